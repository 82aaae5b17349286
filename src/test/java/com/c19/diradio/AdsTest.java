/*
 * Checks how the ad config from the backend places ads: the bottom banner, native rows among the
 * stations, the stored config, rotation across providers, no ads for flagged users or config, and
 * the inline ad screen. The tests read MainActivity and AdsMediationTask statics directly (adcfg,
 * mAds, menuNoAds, timer, timerTask). They wait with Host.until because config and ads arrive
 * asynchronously. Tests that change backend data restore the default data in a finally block.
 */
package com.c19.diradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.c19.util.CacheEngine;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static int banners(MainActivity main) {
        // Counts the ad views in both slots: one placed banner gives 1, and ads switched off give
        // 0.
        return ((ViewGroup) main.findViewById(R.id.ad_top)).getChildCount()
                + ((ViewGroup) main.findViewById(R.id.ad_bottom)).getChildCount();
    }

    @Test
    public void backendConfigPlacesBannerNativeRowsAndRotation() throws Exception {
        MainActivity main = Host.startApp();
        ViewGroup bottom = (ViewGroup) main.findViewById(R.id.ad_bottom);
        // The wait needs both the config to arrive and the bottom slot to get its child, because
        // the banner is placed only after the config is read.
        Host.until(() -> MainActivity.adcfg != null && bottom.getChildCount() == 1);
        assertTrue(bottom.getChildAt(0) instanceof AdView);
        assertEquals(1, banners(main));

        // Audience Network row after the first page of rows (FBNative 4: then every 4th page).
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Eleven rows: the first page's ten stations, then the native ad row at index 10.
        Host.until(() -> CacheEngine.stationList.size() == 11);
        assertTrue(CacheEngine.stationList.get(10).getNativeAd() != null);
        // Scrolling the row into view makes the adapter bind it, which is when its ad text
        // appears.
        list.scrollToPosition(10);
        Host.settle();
        assertTrue(Host.texts(list).contains("Ad"));
        // Bound again, the row still shows its ad once.
        list.getAdapter().notifyDataSetChanged();
        Host.settle();
        // frequency counts exact matches of "Ad", so a second ad view added on rebinding would
        // give 2.
        assertEquals(1, java.util.Collections.frequency(Host.texts(list), "Ad"));

        // The config is stored: a later start reads it back before the backend answers.
        MainActivity.adcfg = null;
        CacheEngine.loadAdConfig();
        // The stored ads array holds the single provider id 1.
        assertArrayEquals(new int[]{1}, MainActivity.adcfg.getAds());

        // A push opens the main screen again: the earlier screen's rotation stops, one runs on.
        Timer earlier = AdsMediationTask.timer;
        // A second MainActivity built and set up plays the screen a push opens; its start must
        // cancel the old Timer and create a new one.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.until(() -> AdsMediationTask.timer != earlier);
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // fail means the old rotation was left running.
            earlier.schedule(new TimerTask() { public void run() { } }, 1000);
            fail("the earlier rotation still runs");
        } catch (IllegalStateException cancelled) {
        }

        // The rotation runs through the providers in turn, each reaching MainActivity.
        AdsMediationTask.timer.cancel();
        // Two providers and three direct runs of the task make the index wrap: 1, 2, then 1 again.
        MainActivity.mAds = new int[]{1, 2};
        for (int i = 0; i < 3; i++) AdsMediationTask.timerTask.run();
        Host.settle();
        List<String> shown = new ArrayList<>();
        // Provider ids are read back from the log; only the last three matter, because earlier
        // rotation runs logged as well.
        Matcher m = Pattern.compile("ads provider (\\d)").matcher(Host.log());
        while (m.find()) shown.add(m.group(1));
        assertEquals("[1, 2, 1]", shown.subList(shown.size() - 3, shown.size()).toString());
    }

    @Test
    public void noAdsForUserOrConfigThatSaySo() throws Exception {
        JSONObject data = Host.data();
        // Flags the second user in the backend data as ad-free; this test then logs in as that
        // user.
        data.getJSONArray("users").getJSONObject(1).put("no_ads", 1);
        Host.backendWith(data);
        try {
            MainActivity main = Host.startApp();
            Host.until(() -> MainActivity.adcfg != null && banners(main) == 1);
            AccountTest.logIn(main, "listener@example.com", "secret2");
            // Logging in as the flagged user removes the banner and enaAds turns false; logging
            // out brings the banner back.
            Host.until(() -> banners(main) == 0);
            assertFalse(MainActivity.enaAds());
            FragmentProfile.fabIconNew.performClick();
            FragmentProfile.rightLowerMenu.getSubActionItems().get(1).view.performClick();
            Host.until(() -> banners(main) == 1);

            data.getJSONObject("adconfig").put("menuNoAds", 1);
            Host.backendWith(data);
            // adcfg is cleared so that the wait below sees the newly fetched config, with
            // menuNoAds set, rather than the earlier one.
            MainActivity.adcfg = null;
            MainActivity next = Host.startApp();
            Host.until(() -> MainActivity.adcfg != null && MainActivity.menuNoAds == 1);
            assertEquals(0, banners(next));
        } finally {
            Host.backendWith(Host.data());
        }
    }

    @Test
    public void sponsoredScreenShowsInlineAdOnRequest() throws Exception {
        MainActivity main = Host.startApp();
        Host.drawer(main, "Sponsored");
        InlineActivity inline = Host.next(main, InlineActivity.class);
        View request = inline.findViewById(R.id.request_button);
        request.performClick();
        Host.settle();
        // After the click the request button hides, and the container holds an ad view showing
        // "Ad".
        assertEquals(View.GONE, request.getVisibility());
        assertTrue(Host.texts(inline.findViewById(R.id.ad_container)).contains("Ad"));
    }
}
