/*
 * Drives the station page through its public statics on FragmentLive and checks what the page
 * shows. open starts the app, optionally logs in, scrolls the popular list to the station's row
 * and opens it. Then menu taps one floating-menu item, send fills the dialog that item opened, and
 * counts reads back the header's figures. Each test builds on app state that Host.startApp sets
 * up, so the helpers must be called in that order: open, then menu, then send or a check.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The station page: its tabs, likes, comments, ratings, favourites and dead-stream reports. */
@RunWith(RobolectricTestRunner.class)
public class StationPageTest {

    /** Starts the app, logs in when an e-mail is given, and opens the station from the popular list. */
    static MainActivity open(String email, String pass, String station) throws Exception {
        // Each call starts the app afresh, so a second open in one test yields a new MainActivity
        // rather than reusing the first.
        MainActivity main = Host.startApp();
        if (email != null) Host.login(email, pass);
        RecyclerView rv = (RecyclerView) FragmentPopular.rootView.findViewById(R.id.recycler_view);
        // If the caption occurs more than once the last match wins; if it is absent no scroll
        // happens and openStation must still find the row on screen.
        for (int i = 0; i < CacheEngine.stationList.size(); i++) {
            if (station.equals(CacheEngine.stationList.get(i).getCaption())) rv.scrollToPosition(i);
        }
        // Lets the scroll lay out the station's row before openStation looks for it.
        Host.settle();
        PlaybackTest.openStation(main, station);
        assertTrue(Host.texts(FragmentLive.rootView).contains(station));
        return main;
    }

    /** Opens the station page's floating menu and taps its item number i. */
    static void menu(int i) throws Exception {
        // The first child of the button opens the menu; the sub-items exist only while it is open.
        // By the tests below, index 1 is favourite, 2 rating, 3 like, 4 comment and 6 report.
        FragmentLive.rightLowerButton.getChildAt(0).performClick();
        FragmentLive.rightLowerMenu.getSubActionItems().get(i).view.performClick();
        Host.settle();
    }

    /** Fills the open comment or rating dialog and taps its button. */
    static void send(String text, String button) throws Exception {
        // Relies on the latest dialog being the one just opened by menu, so send must follow the
        // menu call directly.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtComment)).setText(text);
        Host.tap(d.getWindow().getDecorView(), button);
    }

    /** The likes, comments and rating the page's header shows. */
    static List<String> counts() {
        List<String> t = Host.texts(FragmentLive.rootView);
        int i = t.indexOf(GlobalParameter.currentStation.getCaption());
        // The header lists caption, city, then likes, comments and rating. For example, a caption
        // at index 5 gives entries 7 to 9 and skips the city at 6.
        return t.subList(i + 2, i + 5);
    }

    @Test
    public void likeCommentAndRateShowInCountsAndLists() throws Exception {
        open("tester@example.com", "secret1", "Suara Senja FM");
        assertEquals(Arrays.asList("0", "0", "0"), counts());
        menu(4);
        // A comment of only spaces is refused with an alert, so the counts stay at zero.
        send("  ", "Add Comment");
        assertEquals("Please fill Comments ", Host.alert());
        menu(4);
        Host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CANCEL");
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        menu(4);
        send("Great jazz", "Add Comment");
        // Only the middle figure moves, because a comment counts under comments and not likes or
        // rating.
        Host.until(() -> counts().equals(Arrays.asList("0", "1", "0")));
        assertEquals(Arrays.asList("Tester", "Great jazz"), Host.texts(FragmentLive.commentsTab.getView()));
        // Kept so that after the rating the same dialog instance can be checked again.
        ProgressDialog progress = FragmentLive.progressDialog;

        menu(2);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.setRating)).setRating(4);
        send("Smooth", "Add Rating");
        Host.until(() -> counts().equals(Arrays.asList("0", "1", "4")));
        // The page's one progress dialog serves every wait, and goes when each ends.
        assertTrue(progress == FragmentLive.progressDialog && !progress.isShowing());
        assertTrue(Host.texts(FragmentLive.ratingsTab.getView()).containsAll(Arrays.asList("Tester", "Smooth")));

        // Like is the first figure; a second like is refused with a toast and leaves the counts
        // unchanged.
        menu(3);
        Host.until(() -> counts().equals(Arrays.asList("1", "1", "4")));
        menu(3);
        Host.until(() -> "Already add like previously".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("1", "1", "4"), counts());

        // A new main screen, as after a rotation, shows the page's waits on itself.
        MainActivity again = open("tester@example.com", "secret1", "Suara Senja FM");
        menu(4);
        send("Again", "Add Comment");
        // The dialog's context wraps the activity, so its base context is compared with the new
        // main screen.
        assertSame(again, ((android.content.ContextWrapper) FragmentLive.progressDialog.getContext()).getBaseContext());
    }

    @Test
    public void tabsPageAsTheyScrollAndOpenAWritersProfile() throws Exception {
        // The backend must be up before the raw requests below write to it.
        Host.backend();
        // Another listener wrote 12 comments and 11 ratings: more than the page of 10 the station brings.
        for (int i = 1; i <= 12; i++) {
            // These writes go straight to the server as user 2 on station 1001, so they appear on
            // the page as another listener's entries.
            new URL(Core.SERVER_URL + "addcomments.php?ids=1001&userid=2&msg=note" + i).openStream().close();
            if (i <= 11) new URL(Core.SERVER_URL + "addrating.php?ids=1001&userid=2&star=3&msg=rate" + i).openStream().close();
        }
        MainActivity main = open("tester@example.com", "secret1", "Radio Kota Jakarta FM");
        RecyclerView comments = (RecyclerView) FragmentLive.commentsTab.getView().findViewById(R.id.scroll);
        // The first scroll to the end fetches the second page, taking comments from 10 to 12.
        comments.scrollBy(0, 10000);
        Host.until(() -> comments.getAdapter().getItemCount() == 12);
        // A further scroll finds nothing more, and the earliest note is still listed.
        comments.scrollBy(0, 10000);
        Host.settle();
        assertTrue(Host.texts(comments).contains("note1"));
        // Tab 1 is ratings and tab 2 the Twitter feed.
        FragmentLive.mPager.setCurrentItem(1);
        Host.settle();
        RecyclerView ratings = (RecyclerView) FragmentLive.ratingsTab.getView().findViewById(R.id.scroll);
        ratings.scrollBy(0, 10000);
        Host.until(() -> ratings.getAdapter().getItemCount() == 11);
        FragmentLive.mPager.setCurrentItem(2);
        Host.settle();
        assertTrue(Host.texts(FragmentLive.twitterTab.getView()).contains("Pagi Jakarta! Morning show starts now."));

        // Tapping a writer's name in the comments opens their profile popup.
        Host.tap(comments, "Listener");
        ProfilePopup popup = Host.next(main, ProfilePopup.class);
        assertTrue(Host.texts(popup.getWindow().getDecorView()).containsAll(Arrays.asList("Listener", "Night owl")));
    }

    @Test
    public void guestsKeepFavouritesAcrossARestart() throws Exception {
        // A null e-mail skips login, so the station is opened as a guest.
        MainActivity main = open(null, null, "Ombak Radio FM");
        // A guest's menu has play, favourite and share only: no rating, like, comment or report.
        assertEquals(3, FragmentLive.rightLowerMenu.getSubActionItems().size());
        menu(1);
        assertEquals("Add Favorite Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Favourites (1)", Host.drawerRow(main, "Favourites"));

        // A new start reads the favourites back from storage.
        CacheEngine.favoriteStationList.clear();
        main = Host.startApp();
        assertEquals("Favourites (1)", Host.drawerRow(main, "Favourites"));
        Host.drawer(main, main.getString(R.string.favMenu));
        Host.tap(main.getWindow().getDecorView(), "Ombak Radio FM");
        // The same item toggles: on a station already in favourites it removes it.
        menu(1);
        assertEquals("Remove Favorite Success", ShadowToast.getTextOfLatestToast());
        Host.drawer(main, main.getString(R.string.favMenu));
        assertFalse(Host.texts(main.getWindow().getDecorView()).contains("Ombak Radio FM"));
        assertEquals("Favourites", Host.drawerRow(main, "Favourites"));
    }

    @Test
    public void reportADeadStream() throws Exception {
        open("listener@example.com", "secret2", "Radio Dangdut Ria FM");
        // Item 6 is the dead-stream report; it first asks for confirmation and only sends after
        // Report is tapped.
        menu(6);
        assertEquals("Apakah Anda akan melaporkan Streaming Radio Radio Dangdut Ria FM tidak aktif ?", Host.alert());
        Host.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Report");
        Host.until(() -> Host.alert().startsWith("Report Not Active Radio sukses"));
    }
}
