package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.c19.diradio.serialize.Station;
import com.c19.util.CacheEngine;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Playing a station from its page: both play buttons, now playing, lyrics, the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PlaybackTest {

    /** Opens the station named caption from the popular list, as a tap on its row. */
    static View openStation(MainActivity main, String caption) throws Exception {
        // The popular list that startApp waited to load.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Rows exist only once the list has laid them out; only rows that are children at this
        // moment are searched, and a missing caption fails with the texts that are shown.
        Host.until(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Host.texts(row).contains(caption)) {
                // Cleared so that the wait below sees the fragment this click opens, not one left
                // over from an earlier station.
                MainActivity.mFragmentLive = null;
                row.performClick();
                Host.until(() -> MainActivity.mFragmentLive != null && MainActivity.mFragmentLive.isResumed());
                // Callers look up stationPlayButton, showlirik and SeekBar01 in this root.
                return MainActivity.mFragmentLive.getView();
            }
        }
        throw new AssertionError("no row " + caption + " in " + Host.texts(list));
    }

    /**
     * The resource id the button's drawable was built from, compared with R.drawable.music_play or
     * music_paused to tell the shown state.
     */
    static int icon(View root) {
        ImageView v = (ImageView) root.findViewById(R.id.stationPlayButton);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The play item of the floating menu, after opening the menu with its main button. */
    static void floatingPlay() throws Exception {
        ((ViewGroup) FragmentLive.rightLowerButton).getChildAt(0).performClick();
        Host.settle();
        // Sub item 0 is play; it toggles, so the same call starts or stops playback, and settle
        // gives the toggle time because it has no visible end.
        FragmentLive.rightLowerMenu.getSubActionItems().get(0).view.performClick();
        Host.settle();
    }

    /** The playback notification once posted, as the status bar shows it. */
    static View notification() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the app posts under id 191919; each later call reads that id again, so a
        // reposted notification is picked up.
        Host.until(() -> shadowOf(nm).getNotification(191919) != null);
        // The RemoteViews are applied into a real view so tests can read its texts and click its
        // buttons as the status bar would.
        return shadowOf(nm).getNotification(191919).contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    /** The app's process ends with each test: its notification timer and play state with it. */
    @After
    public void endProcess() {
        // The timer would otherwise keep firing into the next test, which sees the same static
        // field.
        if (PlayerBgService.timer != null) PlayerBgService.timer.cancel();
        FragmentLive.boolMusicPlaying = false;
    }

    @Test
    public void headerButtonPlaysStationWithItsStreamTitleAndFloatingMenuStops() throws Exception {
        MainActivity main = Host.startApp();
        Station st = CacheEngine.stationList.get(3);
        String song = st.getNow_playing();
        // The song is kept before clearing, so the title checked below must come from the stream
        // itself; with no title, the lyrics link starts hidden.
        st.setNow_playing("");
        View root = openStation(main, st.getCaption());
        assertFalse(root.findViewById(R.id.showlirik).isShown());

        root.findViewById(R.id.stationPlayButton).performClick();
        Host.until(() -> CacheEngine.isPlaying() && FragmentLive.mPlayInfo.getText().toString().contains(song));
        // Expected format, e.g. song "X" shows as "Now Playing : X ..." followed by more text.
        assertTrue(FragmentLive.mPlayInfo.getText().toString().startsWith("Now Playing : " + song + " ..."));
        assertTrue(root.findViewById(R.id.showlirik).isShown());
        // While playing, the button offers pause.
        assertEquals(R.drawable.music_paused, icon(root));

        floatingPlay();
        Host.until(() -> !CacheEngine.isPlaying());
        assertEquals(R.drawable.music_play, icon(root));
        // Neither the fragment's state nor the radio manager may still report playback after the
        // floating stop.
        assertFalse(MainActivity.mRadioManager.isPlaying());
    }

    @Test
    public void otherStreamTypePlaysInServiceFromFloatingMenuAndHeaderStops() throws Exception {
        MainActivity main = Host.startApp();
        // A tablet with wifi only: it has no mobile network at all.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null entry for TYPE_MOBILE leaves the device with no mobile network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        Station st = CacheEngine.stationList.get(1);
        // With type "ogg" the stream plays in myPlayServices instead of mRadioManager, as the
        // later asserts check.
        st.setType("ogg");
        View root = openStation(main, st.getCaption());
        floatingPlay();
        SeekBar seek = (SeekBar) root.findViewById(R.id.SeekBar01);
        // 60000 is the duration that Host's media info provider gives every source, so the seek
        // bar reaching it shows the service prepared the stream.
        Host.until(() -> seek.getMax() == 60000);
        assertTrue(CacheEngine.isPlaying());
        assertFalse(MainActivity.mRadioManager.isPlaying());

        root.findViewById(R.id.stationPlayButton).performClick();
        Host.settle();
        // Host.pump destroys a service when stopService is seen, so running turns false only after
        // the app stopped it.
        assertFalse(Host.running(myPlayServices.class));
        assertFalse(CacheEngine.isPlaying());
        assertEquals(R.drawable.music_play, icon(root));
    }

    @Test
    public void lyricsLinkBeforeAnythingPlayedShowsAndSharesTheSong() throws Exception {
        MainActivity main = Host.startApp();
        // As if nothing had played in this process yet.
        GlobalParameter.radioPlaying = null;
        View root = openStation(main, CacheEngine.stationList.get(0).getCaption());
        root.findViewById(R.id.showlirik).performClick();
        Host.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        LirikActivity lirik = Host.next(main, LirikActivity.class);
        View screen = lirik.getWindow().getDecorView();
        // The lyrics screen joins artist and title with " - ".
        assertTrue(Host.texts(screen).contains("Neon Harbour - Sunset Drive"));

        screen.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(lirik).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text puts artist and title on separate lines split by \r\n, with the lyrics
        // after them.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Neon Harbour\r\nSunset Drive"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Lights come on along the water"));

        // With no current song, share starts no activity at all.
        FragmentLive.currentSong = null; // as on the screen restored after the process ended
        screen.findViewById(R.id.shareBtn).performClick();
        assertNull(shadowOf(lirik).getNextStartedActivity());
    }

    /** A stream that ends is reconnected; one that then cannot be opened is tried three times. */
    @Test
    public void lostStreamIsRetriedThenShownStopped() throws Exception {
        MainActivity main = Host.startApp();
        Station st = CacheEngine.stationList.get(0);
        View root = openStation(main, st.getCaption());
        root.findViewById(R.id.stationPlayButton).performClick();
        Host.until(() -> CacheEngine.isPlaying());

        // Every later open of this URL now throws, so reconnects fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(st.getUrl()), new IOException("unreachable"));
        // Running 61 s of looper time passes the 60000 ms duration, so the stream ends and the app
        // reconnects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Host.until(() -> MainActivity.counterPlayError == 3 && !CacheEngine.isPlaying());
        Host.settle();
        // Checked again after settle: no fourth attempt follows the third failure.
        assertEquals(3, MainActivity.counterPlayError);
        assertFalse(MainActivity.mRadioManager.isPlaying());
        assertEquals(R.drawable.music_play, icon(root));
    }

    @Test
    public void notificationButtonPlaysAndStops() throws Exception {
        MainActivity main = Host.startApp();
        PlayerBgService.counterNotif = 3; // an earlier play in this process had its reposts
        Station st = CacheEngine.stationList.get(2);
        View root = openStation(main, st.getCaption());
        root.findViewById(R.id.stationPlayButton).performClick();
        // Waits for the post caused by the click above.
        View n = notification();
        assertTrue(Host.texts(n).contains("Listening " + st.getCaption()));
        // Stops from the header; the notification view n built earlier stays usable for the click
        // below.
        root.findViewById(R.id.stationPlayButton).performClick();
        Host.until(() -> !CacheEngine.isPlaying());

        n.findViewById(R.id.playstop).performClick();
        // The notification's play button goes through DismissActivity, which resumes play,
        // finishes, and starts the app again with the station under "STATION".
        DismissActivity dismiss = Host.next(main, DismissActivity.class);
        Host.until(() -> CacheEngine.isPlaying());
        assertTrue(dismiss.isFinishing());
        Intent back = shadowOf(dismiss).getNextStartedActivity();
        assertEquals(st.getId(), ((Station) back.getSerializableExtra("STATION")).getId());

        // A fresh view of the notification as it is posted now, since play state changed it.
        notification().findViewById(R.id.playstop).performClick();
        Host.next(main, DismissActivity.class);
        Host.until(() -> !CacheEngine.isPlaying());
        assertFalse(MainActivity.mRadioManager.isPlaying());
    }

    @Test
    public void notificationOpensTheStationThatPlaysNow() throws Exception {
        MainActivity main = Host.startApp();
        View first = openStation(main, CacheEngine.stationList.get(5).getCaption());
        first.findViewById(R.id.stationPlayButton).performClick();
        notification();
        first.findViewById(R.id.stationPlayButton).performClick();
        main.onBackPressed();
        Station st = CacheEngine.stationList.get(6);
        openStation(main, st.getCaption()).findViewById(R.id.stationPlayButton).performClick();
        // The notification is reposted for the second station; notification() is called on each
        // try until it names it.
        Host.until(() -> Host.texts(notification()).contains("Listening " + st.getCaption()));

        // The notification body must open the station playing now, not the first one played.
        notification().findViewById(R.id.notiflayout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(st.getId(), ((Station) open.getSerializableExtra("STATION")).getId());
    }

    /** Stopped from the notification, a stream of the service shows stopped when the app is back. */
    @Test
    public void notificationStopsServiceStreamAndAppShowsItOnReturn() throws Exception {
        MainActivity main = Host.startApp();
        Station st = CacheEngine.stationList.get(1);
        st.setType("ogg");
        View root = openStation(main, st.getCaption());
        floatingPlay();
        View n = notification();
        // Pausing main first puts the app in the background, as when the notification is used from
        // outside it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        n.findViewById(R.id.playstop).performClick();
        Host.next(main, DismissActivity.class);
        Host.settle();
        assertFalse(Host.running(myPlayServices.class));
        assertFalse(CacheEngine.isPlaying());
        // Stopping the service stream also removes its notification.
        assertNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(191919));

        // On return, the header must show play for a stream stopped while the app was away.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Host.settle();
        assertEquals(R.drawable.music_play, icon(root));
    }
}
