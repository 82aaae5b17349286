package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.c19.util.CacheEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own profile: its tabs, their paging, a row opening its user; editing it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The list of the profile tab that shows now. */
    static RecyclerView list(com.c19.ui.parallax.ViewPagerTab2RecyclerViewFragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.scroll);
    }

    @Test
    public void ownProfileTabsPageAndOpenTheirUsers() throws Exception {
        Host.backend();
        AccountTest.call("follow.php?uids=2&userid=1");
        AccountTest.call("follow.php?uids=1&userid=2");
        AccountTest.call("adducomments.php?uids=1&userid=2&msg=Hello+Tester");
        for (int i = 1; i <= 10; i++) AccountTest.call("adducomments.php?uids=2&userid=1&msg=Note+" + i);
        MainActivity main = Host.startApp();
        AccountTest.logIn(main, "tester@example.com", "secret1");
        View root = AccountTest.profile();
        assertTrue(Host.texts(root).contains("Following :1 Followers:1"));

        // Timelines: the first page came with the user, the second follows as the list shows.
        RecyclerView timelines = list(FragmentProfile.timelinesTab);
        Host.until(() -> FragmentProfile.tws.size() == 11);
        timelines.scrollBy(0, 100000);
        Host.until(() -> Host.texts(timelines).contains("Is now following Listener"));
        // The rows are built with the application context, whose theme is dark: the cards stay light.
        assertEquals(Color.WHITE, ((CardView) timelines.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        Host.tap(root, "Comments");
        Host.until(() -> Host.texts(list(FragmentProfile.commentsTab)).contains("Hello Tester"));
        Host.tap(root, "Following");
        Host.until(() -> Host.texts(list(FragmentProfile.followingTab)).contains("Listener"));
        Host.tap(root, "Follower");
        RecyclerView followers = list(FragmentProfile.followerTab);
        Host.until(() -> Host.texts(followers).contains("Listener"));
        Host.tap(followers, "Listener");
        Host.until(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ProfilePopup popup = Host.next(main, ProfilePopup.class);
        assertTrue(Host.texts(popup.getWindow().getDecorView()).contains("Listener"));

        // Unfollowing there reloads this profile on return; its lists page again from the start.
        SocialTest.menu(0);
        Host.until(() -> "unfollow successful".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        popup.onBackPressed();
        Host.back(main);
        Host.until(() -> Host.texts(AccountTest.profile()).contains("Following :0 Followers:1") && FragmentProfile.tws.size() == 11);
    }

    /** Opens the edit screen from the profile's floating menu and types the texts. */
    static EditProfileScreen edit(MainActivity main, String nickname, String aboutMe) throws Exception {
        FragmentProfile.fabIconNew.performClick();
        FragmentProfile.rightLowerMenu.getSubActionItems().get(0).view.performClick();
        EditProfileScreen edit = Host.next(main, EditProfileScreen.class);
        AccountTest.type(edit, R.id.edNickname, nickname);
        AccountTest.type(edit, R.id.edAboutMe, aboutMe);
        return edit;
    }

    /** Saves, and once the edit screen has closed, waits for the profile to show text. */
    static void save(MainActivity main, EditProfileScreen edit, String text) throws Exception {
        edit.findViewById(R.id.btnSave).performClick();
        Host.until(edit::isFinishing);
        Host.back(main);
        Host.until(() -> Host.texts(AccountTest.profile()).contains(text));
    }

    /** On a device in a right-to-left language: the nickname scales from the screen's right edge. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "iw")
    public void editedProfileShowsOnTheProfile() throws Exception {
        Host.backend();
        AccountTest.call("drlogin/signupv3.php?sid=s9&email=editor@example.com&pass=pw&nickname=Editor");
        MainActivity main = Host.startApp();
        AccountTest.logIn(main, "editor@example.com", "pw");
        save(main, edit(main, "Night Owl", "Listens after midnight"), "Night Owl");
        assertTrue(Host.texts(AccountTest.profile()).contains("Listens after midnight"));

        String avatar = CacheEngine.mUser.getImg_url();
        EditProfileScreen edit = edit(main, "Early Bird", "Listens at dawn");
        edit.findViewById(R.id.imgAvatar).performClick();
        AccountTest.pickPicture(edit);
        save(main, edit, "Early Bird");
        assertTrue(Host.texts(AccountTest.profile()).contains("Listens at dawn"));
        assertTrue(!CacheEngine.mUser.getImg_url().equals(avatar));
        assertEquals(main.findViewById(android.R.id.content).getWidth(), AccountTest.profile().findViewById(R.id.userNickname2).getPivotX(), 0);
    }
}
