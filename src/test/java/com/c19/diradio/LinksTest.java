package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.c19.diradio.serialize.Station;
import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Test
    public void sharedStationLinkOpensItsPage() throws Exception {
        MainActivity main = Host.startApp();
        Station st = CacheEngine.stationList.get(1);
        PlaybackTest.openStation(main, st.getCaption());
        ((ViewGroup) FragmentLive.rightLowerButton).getChildAt(0).performClick();
        // The third sub item of the floating menu opened just above is share: its click starts a
        // chooser that wraps an ACTION_SEND intent.
        FragmentLive.rightLowerMenu.getSubActionItems().get(2).view.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("diradio://"));
        assertEquals(st.getId(), Uri.parse(link).getQueryParameter("ids"));

        // Someone opens the link, 6 s after another link was handled: the system starts the
        // splash with it.
        CacheEngine.savePref("IdentityId", "diradio://open?ids=other");
        CacheEngine.savePref("LastIdentityId", (System.currentTimeMillis() - 6000) + "");
        // Clearing these means the checks below can pass only if opening the link set them, not
        // the station page opened above.
        GlobalParameter.currentStation = null;
        MainActivity.mFragmentLive = null;
        MainActivity opened = openLink(link);
        Host.until(() -> MainActivity.mFragmentLive != null && MainActivity.mFragmentLive.isResumed());
        assertEquals(st.getId(), GlobalParameter.currentStation.getId());
        assertTrue(Host.texts(FragmentLive.rootView).contains(st.getCaption()));
        // Identity, not equality: the activity the link started must be the one the app now keeps
        // as its current main screen.
        assertTrue(opened == MainActivity.mThis);

        // The same link delivered again at once is handled once: the new screen shuts down.
        assertTrue(openLink(link).isFinishing());
    }

    private static MainActivity openLink(String link) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // peek leaves the intent queued, so Host.next can still take it and check that it names
        // MainActivity.
        Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Host.next(splash, MainActivity.class);
    }

    @Test
    public void linkWithNothingInItEndsTheSplash() throws Exception {
        Host.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("diradio://open"))).setup().get();
        Host.until(() -> splash.isFinishing());
        // Nothing was queued before the splash finished, so the link without ids led nowhere.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
