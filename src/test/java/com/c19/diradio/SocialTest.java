/*
 * Exercises other users' profiles, follows, wall comments and the Facebook and Twitter log-ins
 * against Host's backend. start seeds that backend only on its first call, guarded by the static
 * seeded flag, then every test logs in and reaches Listener's ProfilePopup from a station comment
 * through listenersProfile. Network work finishes later, so tests poll with Host.until and read
 * ProfilePopup's static tabs and lists. lastPush reads the most recent push the backend recorded.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.c19.util.CacheEngine;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Other users' profiles (lists, follow, wall) and the Facebook and Twitter side. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Set before seeding so later start calls skip the seeding calls.
     */
    private static boolean seeded;

    /**
     * Starts the app. Before, once: Listener follows Tester, comments on a station and writes ten
     * times on the wall of a new user, "fan" (id 3), who follows Listener: twelve timeline
     * entries, one following, one follower.
     */
    static MainActivity start() throws Exception {
        Host.backend();
        if (!seeded) {
            seeded = true;
            // The new user becomes id 3, which the follow and wall calls below refer to.
            AccountTest.call("drlogin/signupv3.php?sid=f1&email=fan@example.com&pass=pw&nickname=fan");
            AccountTest.call("follow.php?uids=2&userid=3");
            AccountTest.call("follow.php?uids=1&userid=2");
            AccountTest.call("addcomments.php?ids=1001&userid=2&msg=Love+this+station");
            for (int i = 1; i <= 10; i++) AccountTest.call("adducomments.php?uids=3&userid=2&msg=Hi+fan+" + i);
        }
        return Host.startApp();
    }

    /** Tester opens Listener's profile from Listener's comment on a station's page. */
    static ProfilePopup listenersProfile(MainActivity main) throws Exception {
        AccountTest.logIn(main, "tester@example.com", "secret1");
        Host.drawer(main, "Popular");
        RecyclerView stations = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Waits until the list shows the station whose comments include Listener's.
        Host.until(() -> Host.texts(stations).contains("Radio Kota Jakarta FM"));
        Host.tap(stations, "Radio Kota Jakarta FM");
        Host.until(() -> FragmentLive.commentsTab != null && FragmentLive.commentsTab.getView() != null
                && Host.texts(FragmentLive.commentsTab.getView()).contains("Listener"));
        Host.tap(FragmentLive.commentsTab.getView(), "Listener");
        // Tapping the name starts ProfilePopup later, so this waits until a start is recorded.
        Host.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Host.next(main, ProfilePopup.class);
    }

    static View list(com.c19.ui.parallax.ViewPagerTab2RecyclerViewFragment f) {
        // Every tab's recycler view has id scroll; the tab must already have a view.
        return f.getView().findViewById(R.id.scroll);
    }

    @Test
    public void anotherUsersListsPageAndOpenTheirUsers() throws Exception {
        ProfilePopup p = listenersProfile(start());
        View screen = p.getWindow().getDecorView();
        assertTrue(Host.texts(screen).contains("Listener"));
        Host.until(() -> ProfilePopup.tws.size() == 12);
        ((RecyclerView) list(ProfilePopup.timelinesTab)).scrollBy(0, 100000);
        // The wait ends only when the follow of Tester has shown and page1 is -1; the progress row
        // for more must then be hidden.
        Host.until(() -> Host.texts(list(ProfilePopup.timelinesTab)).contains("Is now following Tester") && ProfilePopup.page1 == -1);
        assertEquals(View.GONE, p.findViewById(R.id.progress_more).getVisibility());
        Host.tap(screen, "Following");
        Host.until(() -> Host.texts(list(ProfilePopup.followingTab)).contains("Tester"));
        // Listener follows only Tester, so fan appears among followers, not following.
        assertFalse(Host.texts(list(ProfilePopup.followingTab)).contains("fan"));
        Host.tap(screen, "Follower");
        Host.until(() -> Host.texts(list(ProfilePopup.followerTab)).contains("fan"));
        Host.tap(list(ProfilePopup.followerTab), "fan");
        // Tapping fan reloads the same ProfilePopup with fan's profile.
        Host.until(() -> nickname(p).equals("fan"));
        // Back to Listener from fan's following: the timelines page again from their start.
        Host.tap(screen, "Following");
        Host.until(() -> Host.texts(list(ProfilePopup.followingTab)).contains("Listener"));
        Host.tap(list(ProfilePopup.followingTab), "Listener");
        // Twelve entries again show paging restarted from the first page.
        Host.until(() -> nickname(p).equals("Listener") && ProfilePopup.tws.size() == 12);
    }

    static String nickname(ProfilePopup p) {
        return ((TextView) p.findViewById(R.id.userNickname)).getText().toString();
    }

    @Test
    public void followUnfollowAndWriteOnTheWall() throws Exception {
        MainActivity main = start();
        ProfilePopup p = listenersProfile(main);
        View screen = p.getWindow().getDecorView();
        // Item 0 toggles: following raises Listener's followers from 1 to 2, the second tap brings
        // it back to 1.
        menu(0);
        Host.until(() -> Host.texts(screen).contains("Following :1 Followers:2"));
        assertEquals("follow successful", ShadowToast.getTextOfLatestToast());
        // The follow also records a push of kind "follow" at the backend.
        assertEquals("follow", lastPush().getString("kind"));
        menu(0);
        Host.until(() -> Host.texts(screen).contains("Following :1 Followers:1"));
        assertEquals("unfollow successful", ShadowToast.getTextOfLatestToast());

        menu(1);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtComment)).setText("Nice profile");
        Host.tap(d.getWindow().getDecorView(), "Add Comment");
        // Both the toast and the comment push must arrive before moving on.
        Host.until(() -> "Successfull".equals(ShadowToast.getTextOfLatestToast()) && "comment".equals(lastPush().getString("kind")));
        Host.tap(screen, "Comments");
        Host.until(() -> Host.texts(list(ProfilePopup.commentsTab)).contains("Nice profile"));

        // Back on the own profile, it is reloaded with the follow made here.
        menu(0);
        Host.until(() -> Host.texts(screen).contains("Following :1 Followers:2"));
        // Tester now follows Listener and is followed by Listener, so the own profile shows one of
        // each once reloaded.
        p.onBackPressed();
        Host.back(main);
        Host.until(() -> Host.texts(AccountTest.profile()).contains("Following :1 Followers:1"));
    }

    /** Taps an item of the floating menu of the profile: 0 follow or unfollow, 1 comment. */
    static void menu(int item) throws Exception {
        ProfilePopup.fabIconNew.performClick();
        ProfilePopup.rightLowerMenu.getSubActionItems().get(item).view.performClick();
        Host.settle();
    }

    static JSONObject lastPush() {
        List<JSONObject> all = Host.pushes();
        // An empty JSONObject when nothing was pushed makes getString throw JSONException rather
        // than return a kind.
        return all.isEmpty() ? new JSONObject() : all.get(all.size() - 1);
    }

    /** Writes msg in the share dialog, sends it and waits for the app to report it posted. */
    static void post(String msg) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(msg);
        AccountTest.ok();
        // Host.alert gives the latest alert's message; posting ends with "Posted".
        Host.until(() -> Host.alert().equals("Posted"));
    }

    @Test
    public void facebookLogInAndPost() throws Exception {
        MainActivity main = start();
        // Android gives every installed package its signature; Robolectric's package has none.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("3082")};
        // With no account set, the first log-in ends cancelled.
        LoginManager.setAccount(null, null, null);
        Host.drawer(main, "Profile");
        View button = AccountTest.profile().findViewById(R.id.lfblogin);
        button.performClick();
        FbActivity fb = Host.next(main, FbActivity.class);
        Host.until(fb::isFinishing);
        assertEquals("Login cancelled by user!", ShadowToast.getTextOfLatestToast());

        // With an account set the second tap logs in; the profile then shows the account's name
        // and the share button.
        LoginManager.setAccount("700100", "Fiona Book", "fbtoken1");
        button.performClick();
        FbActivity again = Host.next(main, FbActivity.class);
        Host.until(again::isFinishing);
        Host.back(main);
        Host.until(() -> Host.texts(AccountTest.profile()).contains("Fiona Book"));
        assertEquals(View.VISIBLE, MainActivity.menuFbShare.getVisibility());
        MainActivity.menuFbShare.performClick();
        post("Listening now");
    }

    @Test
    public void twitterLogInAndPost() throws Exception {
        MainActivity main = start();
        // Sets the account the Twitter log-in returns.
        TwitterCore.setAccount(4242L, "tweeter", "twtoken", "twsecret");
        Host.drawer(main, "Profile");
        AccountTest.profile().findViewById(R.id.ltwlogin).performClick();
        TwitterActivity tw = Host.next(main, TwitterActivity.class);
        Host.until(tw::isFinishing);
        Host.back(main);
        // Waits for a cached user and a profile with no follows either way.
        Host.until(() -> CacheEngine.mUser != null && Host.texts(AccountTest.profile()).contains("Following :0 Followers:0"));
        android.view.Menu menu = shadowOf(main).getOptionsMenu();
        // Called by hand so the share item's visibility reflects the new log-in before it is
        // clicked.
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_share_social).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_share_social);
        post("Tuned in");
    }

    @Test
    public void likeThePage() throws Exception {
        MainActivity main = start();
        Host.drawer(main, "Like us");
        FbLikeActivity a = Host.next(main, FbLikeActivity.class);
        TextView like = (TextView) a.findViewById(R.id.likeView);
        // One tap switches the like view's text to "Liked".
        like.performClick();
        assertEquals("Liked", like.getText().toString());
    }
}
