package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c19.diradio.serialize.Station;
import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Finding stations: the popular list, search, provinces and countries, and opening a station. */
@RunWith(RobolectricTestRunner.class)
public class StationBrowseTest {

    static List<String> screen(MainActivity main) {
        return Host.texts(main.getWindow().getDecorView());
    }

    static SearchView searchView(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView s = searchView(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /** The popular list's stations (without the ad rows between them). */
    static List<String> popular() {
        List<String> out = new java.util.ArrayList<String>();
        for (Station s : CacheEngine.stationList) if (s.getNativeAd() == null) out.add(s.getCaption());
        return out;
    }

    /** Types the text into the search box of the screen's menu and submits it. */
    static void search(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.menu_search).performClick();
        Host.settle();
        searchView(main.getWindow().getDecorView()).setQuery(text, true);
        Host.settle();
    }

    @Test
    public void popularIsLocalisedPagesAsItScrollsAndOpensAStation() throws Exception {
        final MainActivity main = Host.startApp();
        // The IP country (the stand-in places 127.* in Indonesia) localises the list from now on.
        Host.until(() -> CacheEngine.mProfiling != null);
        Host.pull(FragmentPopular.swipeContainer);
        Host.until(() -> popular().size() == 10);
        RecyclerView rv = (RecyclerView) FragmentPopular.rootView.findViewById(R.id.recycler_view);
        // A page that fails (the backend is down) is asked for again on the next scroll.
        Core.SERVER_URL = "http://127.0.0.1:1/diradio/";
        rv.scrollBy(0, 10000);
        Host.until(() -> !FragmentPopular.isLoading);
        Host.backend();
        rv.scrollBy(0, -10000);
        rv.scrollBy(0, 10000);
        // Indonesia has 11 of the 14 stations: the second page brings one, the third none.
        Host.until(() -> popular().size() == 11);
        Host.settle();
        rv.scrollBy(0, 10000);
        Host.settle();
        // The empty third page ends the paging: scrolling on at the end asks for nothing more.
        assertEquals(-1, FragmentPopular.currentPageTab1);
        rv.scrollBy(0, -10000);
        rv.scrollBy(0, 10000);
        Host.settle();
        assertFalse(Host.log().contains("page=-1"));
        assertTrue(screen(main).contains("Klasik Radio Jakarta FM"));
        assertEquals(11, popular().size());
        for (String s : popular()) assertFalse(s, s.matches(".*(Selangor|KL|Merlion).*"));

        rv.scrollBy(0, -10000);
        Host.settle();
        Host.tap(rv, "Radio Kota Jakarta FM");
        final List<String> page = Host.texts(FragmentLive.rootView);
        assertEquals(page.toString(), page.subList(page.indexOf("Radio Kota Jakarta FM"), page.indexOf("Comments")),
                Arrays.asList("Radio Kota Jakarta FM", "Jakarta", "0", "0", "0"));
        final ImageView logo = (ImageView) FragmentLive.rootView.findViewById(R.id.stationAvatar);
        Host.until(() -> logo.getDrawable() != null);

        // A push opens the main screen again and the earlier one goes: a pull there ends its spinner.
        Robolectric.buildActivity(MainActivity.class).setup();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        FragmentPopular.swipeContainer.setRefreshing(true);
        Host.pull(FragmentPopular.swipeContainer);
        Host.until(() -> !FragmentPopular.swipeContainer.isRefreshing());
    }

    @Test
    public void searchByNameFromTheMenus() throws Exception {
        final MainActivity main = Host.startApp();
        List<String> popular = popular();
        // The search screen opened before anything was typed asks for nothing and lists nothing.
        Host.drawer(main, main.getString(R.string.searchMenu));
        Host.settle();
        assertTrue(CacheEngine.searchList.isEmpty());
        Host.drawer(main, main.getString(R.string.popularMenu));

        search(main, "jakarta");
        Host.until(() -> "Search (6)".equals(Host.drawerRow(main, "Search")));
        assertTrue(screen(main).contains("Radio Kota Jakarta FM"));
        // Pulling the results down searches again; the popular list stays as it was.
        Host.pull(FragmentSearch.swipeContainer);
        Host.settle();
        Host.until(() -> CacheEngine.searchList.size() == 6);
        assertEquals(popular, popular());

        search(main, "atlantis");
        Host.until(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Search", Host.drawerRow(main, "Search"));
        assertFalse(screen(main).contains("Radio Kota Jakarta FM"));

        search(main, "dangdut");
        Host.until(() -> screen(main).contains("Radio Dangdut Ria FM"));
        // The results screen lists the last query's stations; the one tapped opens in the main screen.
        Host.drawer(main, "Search results");
        final SearchResults results = Host.next(main, SearchResults.class);
        Host.until(() -> !SearchResults.isLoading && Host.texts(results.getWindow().getDecorView()).contains("Radio Dangdut Ria FM"));
        // A failed search there lets the next one through; a query sent while one loads lists its own stations.
        String url = Core.SERVER_URL;
        Core.SERVER_URL = "http://127.0.0.1:1/diradio/";
        results.goSearch("bandung");
        Host.until(() -> !SearchResults.progressDialog.isShowing());
        Core.SERVER_URL = url;
        results.goSearch("bandung");
        results.goSearch("dangdut");
        Host.until(() -> CacheEngine.searchList.size() == 1 && CacheEngine.searchList.get(0).getCaption().equals("Radio Dangdut Ria FM"));
        Host.tap(results.getWindow().getDecorView(), "Radio Dangdut Ria FM");
        assertTrue(results.isFinishing());
        new Instrumentation().callActivityOnResume(main);
        Host.settle();
        assertTrue(Host.texts(FragmentLive.rootView).contains("Radio Dangdut Ria FM"));

        // A main screen opened again (a push, a link) builds its own search screen and lists the query once.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.drawer(again, again.getString(R.string.searchMenu));
        Host.until(() -> !FragmentSearch.isLoading && screen(again).contains("Radio Dangdut Ria FM"));
        assertTrue(FragmentSearch.rootView.getContext() == again);
        assertEquals(1, CacheEngine.searchList.size());

        // Left by its up button, the results screen still opens from the drawer.
        Host.drawer(again, "Search results");
        Host.next(again, SearchResults.class).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Host.drawer(again, "Search results");
        assertFalse(Host.next(again, SearchResults.class).isFinishing());
    }

    /** Picks the item of the screen's menu (in the bar or its overflow), as a tap on it does. */
    static void menuItem(MainActivity main, int id) throws Exception {
        View v = main.getWindow().getDecorView();
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<View>(java.util.Collections.singleton(v));
        while (!(v instanceof ActionMenuView)) {
            v = q.remove();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i));
        }
        assertTrue(((ActionMenuView) v).getMenu().performIdentifierAction(id, 0));
        Host.settle();
    }

    @Test
    public void provincesAndCountriesListTheirStations() throws Exception {
        final MainActivity main = Host.startApp();
        Host.drawer(main, main.getString(R.string.locationMenu));
        Host.until(() -> screen(main).containsAll(Arrays.asList("DKI Jakarta", "6", "Jawa Barat", "3")));
        Host.tap(FragmentLocation.rootView, "Jawa Barat");
        Host.until(() -> screen(main).contains("Wilayah Jawa Barat"));
        assertEquals(Arrays.asList("Bandung Kreatif FM", "Radio Priangan FM", "Hujan Radio Bogor FM"), captions(main));
        // A second location screen in the same main screen refreshes its own list.
        FragmentLocation second = new FragmentLocation();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, second).commitNow();
        second.refreshList();
        Host.until(() -> screen(main).containsAll(Arrays.asList("DKI Jakarta", "Jawa Barat")));

        // A push or a link opens the main screen again: its location screen starts afresh.
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.drawer(again, again.getString(R.string.locationMenu));
        Host.until(() -> screen(again).containsAll(Arrays.asList("DKI Jakarta", "6", "Jawa Barat", "3")));
        Host.tap(FragmentLocation.rootView, "Jawa Barat");
        Host.until(() -> screen(again).contains("Wilayah Jawa Barat"));
        again.onBackPressed();
        Host.until(() -> screen(again).contains("Jawa Barat"));

        menuItem(again, R.id.menu_country);
        Host.until(() -> screen(again).containsAll(Arrays.asList("Indonesia", "11", "Malaysia", "2", "Singapore", "1")));
        Host.tap(FragmentLocation.rootView, "Malaysia");
        Host.until(() -> screen(again).contains("Wilayah Malaysia"));
        assertEquals(Arrays.asList("Radio Selangor Ceria FM", "KL Night Radio FM"), captions(again));
        Host.tap(FragmentLocation.rootView, "KL Night Radio FM");
        assertTrue(Host.texts(FragmentLive.rootView).contains("KL Night Radio FM"));
    }

    /** The station names the screen shows. */
    static List<String> captions(MainActivity main) {
        List<String> out = new java.util.ArrayList<String>();
        for (String t : screen(main)) if (t.endsWith(" FM")) out.add(t);
        return out;
    }
}
