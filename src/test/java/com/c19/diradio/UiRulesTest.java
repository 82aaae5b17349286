/*
 * Checks the com.c19.ui widgets outside any app screen. One test builds a bare activity with a
 * SlidingTabLayout above a ViewPager fed by a CacheFragmentStatePagerAdapter. It checks that the
 * tabs and the pager stay in sync in both directions and that the adapter hands back the fragments
 * it created. The other test builds a FloatingActionMenu with two sub-buttons and checks its open
 * and close states, when the buttons detach, and what its listener hears.
 */
package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c19.ui.CacheFragmentStatePagerAdapter;
import com.c19.ui.FloatingActionButtonFragment;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.SubActionButton;
import com.c19.ui.widget.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of com.c19.ui that the station page's tabs and the floating menus rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

    @Test
    public void tabsAndPagerFollowEachOtherAndAdapterKeepsItsPages() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(a);
        ViewPager pager = new ViewPager(a);
        // A fragment state adapter adds its pages into the pager's container by id, so the pager
        // needs one.
        pager.setId(View.generateViewId());
        root.addView(tabs);
        // A fixed height gives the pager room to lay out and create its pages.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        a.setContentView(root);
        // Uses FragmentLive's tab titles, so the tab strip here matches the station page's.
        CacheFragmentStatePagerAdapter adapter = new CacheFragmentStatePagerAdapter(a.getSupportFragmentManager()) {
            @Override
            protected Fragment createItem(int position) {
                return new Fragment();
            }

            @Override
            public int getCount() {
                return FragmentLive.TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return FragmentLive.TITLES[position];
            }
        };
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // Runs the pending layout and fragment transactions so that tabs and pages exist before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FragmentLive.TITLES), Host.texts(tabs));
        Fragment first = adapter.getItemAt(0);
        assertTrue(first != null && first.isAdded());
        assertSame(first, adapter.getItemAt(0));
        // With the pager's default off-screen limit of one, only pages 0 and 1 are created at
        // first. getItemAt therefore has nothing cached for page 2.
        assertNull(adapter.getItemAt(2));

        // The tab strip is the layout's first child, and its children are the tabs in title order,
        // so index 2 is the third tab.
        View twitter = ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
        twitter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(twitter.isSelected());
        assertTrue(adapter.getItemAt(2).isAdded());

        // Changing the page on the pager side must move the selection back onto the tab strip.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(twitter.isSelected());
        assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(1).isSelected());
    }

    @Test
    public void floatingMenuOpensClosesAndTellsItsListener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingActionButtonFragment fab = new FloatingActionButtonFragment.Builder(a).setContentView(new ImageView(a)).build();
        SubActionButton.Builder sub = new SubActionButton.Builder(a);
        FloatingActionMenu menu = new FloatingActionMenu.Builder(a)
                .addSubActionView(sub.setContentView(new ImageView(a)).build())
                .addSubActionView(sub.setContentView(new ImageView(a)).build())
                .attachTo(fab).build();
        final List<String> heard = new ArrayList<>();
        menu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu m) {
                heard.add("opened");
            }

            @Override
            public void onMenuClosed(FloatingActionMenu m) {
                heard.add("closed");
            }
        });
        View item = menu.getSubActionItems().get(1).view;

        // An animated open attaches the sub-buttons at once.
        menu.open(true);
        assertTrue(menu.isOpen() && item.getParent() != null);
        // isOpen turns false immediately, but the buttons detach only when the closing animation
        // ends, hence the one-second idle.
        menu.close(true);
        assertFalse(menu.isOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(item.getParent());

        // Opened again while the closing animation runs: the buttons stay.
        menu.open(false);
        // The animated close is cut short by the next open, whose buttons must not be removed when
        // that animation would have ended.
        menu.close(true);
        menu.open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isOpen() && item.getParent() != null);
        // The listener hears each open and close call, including the interrupted close, giving
        // five events.
        assertEquals(Arrays.asList("opened", "closed", "opened", "closed", "opened"), heard);
    }
}
