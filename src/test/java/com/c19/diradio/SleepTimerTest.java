/*
 * Checks the sleep timer's life cycle across MainActivity, SettingsActivity, TidurTimer and
 * PlayerBgService, observed through their static fields. The first test picks a time in Settings,
 * returns to MainActivity and runs TidurTimer's task by hand until the process is killed; the
 * second starts from a stored preference and shows that a screen-on broadcast or opening Settings
 * cancels the timer.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.TimerTask;

/** The sleep timer: chosen in Settings in minutes, run by PlayerBgService, ending the app. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void sleepTimeChosenInSettingsCountsDownFromTheReturnAndEndsTheApp() throws Exception {
        MainActivity main = Host.startApp();
        assertNull(MainActivity.mTidurTimer);
        // Kept to show later that returning from Settings replaced the service's timer.
        java.util.Timer first = PlayerBgService.timer;
        Host.drawer(main, "Settings");
        // Peeked so the same request can be answered after Settings finishes.
        Intent opened = shadowOf(main).peekNextStartedActivityForResult().intent;
        SettingsActivity settings = Host.next(main, SettingsActivity.class);
        settings.getListView().performItemClick(null, 0, 0);
        // Tapping "15 minutes" picks it; the dialog then closes itself (a post Robolectric leaves).
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 in the choices is 15 minutes.
        choices.getListView().performItemClick(null, 1, 1);
        choices.dismiss();
        Host.settle();
        assertEquals(15, GlobalParameter.SLEEP_TIME);
        settings.finish();
        // The result is RESULT_CANCELED with no data, yet the timer still starts, so the return
        // itself picks up the saved time.
        shadowOf(main).receiveResult(opened, android.app.Activity.RESULT_CANCELED, null);
        Host.settle();
        assertNotNull(MainActivity.mTidurTimer);
        // timeout counts seconds: 15 minutes gives 15 * 60 = 900.
        assertEquals(15 * 60, TidurTimer.timeout);
        // The return started PlayerBgService again: its first notification timer has ended.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {}
        }, 60000));
        // Each second the timer ticks once: 15 minutes of ticks end the process, and playback with it.
        TimerTask tick = TidurTimer.timerTask;
        // Runs the task 900 times by hand instead of waiting real seconds; the last tick kills the
        // process and clears the timer.
        for (int i = 0; i < 15 * 60; i++) tick.run();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(TidurTimer.timer);
    }

    @Test
    public void screenOnAndOpeningSettingsStopTheSleepTimer() throws Exception {
        // A saved "30" makes startup create the timer without visiting Settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsActivity.KEY_PREF_SLEEP_TIME, "30").commit();
        MainActivity main = Host.startApp();
        assertNotNull(MainActivity.mTidurTimer);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.settle();
        assertNull(MainActivity.mTidurTimer);
        assertNull(TidurTimer.timer);

        // A new start builds the timer again, so the nulls below come from opening Settings alone.
        main = Host.startApp();
        assertNotNull(TidurTimer.timer);
        Host.drawer(main, "Settings");
        Host.next(main, SettingsActivity.class);
        assertNull(MainActivity.mTidurTimer);
        assertNull(TidurTimer.timer);
    }
}
