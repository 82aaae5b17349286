/*
 * Follows app flows from end to end: the start up to the popular screen, settings that push
 * handling reads back, the news page, the store offer for a newer version, back from the province
 * list, and opening a station from an intent extra. The dialog helpers render each shown alert as
 * "title: message", so waits can match a dialog by its text. Host starts the app and does the
 * waiting, while PushTest sends pushes and CoreParsingTest fetches raw pages. Changes to the
 * backend data are undone in finally blocks.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c19.diradio.serialize.Station;
import com.c19.util.CacheEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** "title: message" of each alert dialog on screen. */
    static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps dialogs listed after they are dismissed, so isShowing filters
            // those out.
            if (d instanceof AlertDialog && d.isShowing()) out.add(text(d));
        }
        return out;
    }

    static String text(Dialog d) {
        // A missing title or message shows as "null" in the joined string.
        return shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage();
    }

    @Test
    public void splashReachesPopularScreenAndTracksIt() throws Exception {
        MainActivity main = Host.startApp();
        Host.settle();
        List<String> screen = Host.texts(main.findViewById(R.id.main_content));
        // The first text in the content area is the Popular menu title, and the first cached
        // station's caption is on screen.
        assertEquals(main.getString(R.string.popularMenu), screen.get(0));
        assertTrue(screen.contains(CacheEngine.stationList.get(0).getCaption()));
        // The screen view must reach the tracker, which is seen in the captured log.
        assertTrue(Host.log().contains("I/[Tracker]: screen [FragmentPopular]"));
    }

    @Test
    public void settingsAreReadBackByPushMessages() throws Exception {
        MainActivity main = Host.startApp();
        Host.drawer(main, "Settings");
        SettingsActivity settings = Host.next(main, SettingsActivity.class);
        Host.settle();
        ListView list = settings.getListView();
        // Item 0 is the sleep-time preference; choice 2 in its dialog is the one summarised as 30
        // minutes.
        list.performItemClick(null, 0, 0);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(2);
        choose.dismiss(); // what the dialog posts to its window, which has none here
        Host.settle();
        assertEquals("30 minutes", ((ListPreference) settings.findPreference("prefSleepTime")).getSummary());
        // Item 1 toggles notifications; this click turns them off, so the push below must not be
        // shown.
        list.performItemClick(null, 1, 1);

        // The globals are set to other values first, so the push handler has to read back the
        // saved settings: 30 minutes of sleep time and notifications off.
        GlobalParameter.SLEEP_TIME = 0;
        GlobalParameter.NOTIFON = true;
        assertTrue(!PushTest.push("/topics/diradionews", PushTest.json("1", "Hello")).contains("DIRadio news: Hello"));
        assertEquals(30, GlobalParameter.SLEEP_TIME);
        list.performItemClick(null, 1, 1);
        // Clicking item 1 again turns notifications back on, and the same push is now posted.
        assertTrue(PushTest.push("/topics/diradionews", PushTest.json("1", "Hello")).contains("DIRadio news: Hello"));
    }

    @Test
    public void newsPageFromDrawerOpensLinksOutside() throws Exception {
        MainActivity main = Host.startApp();
        // Waits for the ad config because the news screen places its banner from it.
        Host.until(() -> MainActivity.adcfg != null);
        Host.drawer(main, "News");
        NewsActivity news = Host.next(main, NewsActivity.class);
        WebView view = (WebView) news.findViewById(R.id.newsView);
        assertEquals(Core.POSTSERVER_URL, shadowOf(view).getLastLoadedUrl());
        // Its banner, once loaded, shows where the ad config puts it (bottom).
        Host.settle();
        assertTrue(NewsActivity.mAdView.getVisibility() == View.VISIBLE && NewsActivity.mBanner.getVisibility() == View.GONE);
        // getRules is indexed by rule verb, so a non-zero ALIGN_PARENT_BOTTOM entry means the
        // layout is pinned to the bottom.
        assertTrue(((RelativeLayout.LayoutParams) NewsActivity.mAdmobPositionLayout.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        String page = CoreParsingTest.get(Core.POSTSERVER_URL);
        // Adding 6 skips the six characters of href=" so that the substring starts at the link
        // itself.
        int at = page.indexOf("href=\"") + 6;
        String link = page.substring(at, page.indexOf('"', at));
        // true means the WebView does not load the link itself; the screen starts an ACTION_VIEW
        // intent for it instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Intent out = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(link, out.getDataString());

        // Left and opened again, the page's wait dialog belongs to the new screen.
        news.onBackPressed();
        Host.back(main);
        Host.drawer(main, "News");
        NewsActivity again = Host.next(main, NewsActivity.class);
        assertSame(again, ((ContextWrapper) NewsActivity.progressDialog.getContext()).getBaseContext());
    }

    @Test
    public void newerVersionOffersTheStore() throws Exception {
        JSONObject data = Host.data();
        // The backend now reports version 2 as the latest, which must be newer than the app so
        // that the offer dialog appears.
        data.put("version", 2);
        Host.backendWith(data);
        try {
            MainActivity main = Host.startApp();
            String offer = main.getString(R.string.newVersion) + ": " + main.getString(R.string.newVersionMsg);
            Host.until(() -> dialogs().contains(offer));
            // Presses the positive button of the offer dialog only, which starts the store intent
            // checked below.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (text(d).equals(offer)) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Host.settle();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(GlobalParameter.PLAYSTORE, store.getDataString());
        } finally {
            Host.backendWith(Host.data());
        }
    }

    @Test
    public void backFromProvinceListReturnsToLocations() throws Exception {
        MainActivity main = Host.startApp();
        Host.drawer(main, main.getString(R.string.locationMenu));
        RecyclerView provinces = (RecyclerView) main.findViewById(R.id.recycler_propview);
        Host.until(() -> provinces.getChildCount() > 0);
        // Tapping the first province swaps in its region list, whose title starts with "Wilayah ".
        provinces.getChildAt(0).performClick();
        TextView title = (TextView) FragmentLocation.rootView.findViewById(R.id.frameTitle);
        Host.until(() -> title.getText().toString().startsWith("Wilayah "));
        // Back must restore the location title and the province list, not leave the activity.
        main.onBackPressed();
        Host.settle();
        Host.until(() -> title.getText().toString().equals(main.getString(R.string.locationMenu)));
        assertEquals(View.VISIBLE, provinces.getVisibility());
    }

    @Test
    public void playbackNotificationStationOpensItsPage() throws Exception {
        Host.startApp();
        Station st = CacheEngine.stationList.get(2);
        // A new MainActivity started with a Station extra, as the playback notification does, must
        // open FragmentLive showing that station.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("STATION", st)).setup();
        Host.until(() -> MainActivity.mFragmentLive != null && MainActivity.mFragmentLive.isResumed());
        assertTrue(Host.texts(FragmentLive.rootView).contains(st.getCaption()));
    }
}
