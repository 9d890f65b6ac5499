/*
 * Checks that detaching and re-attaching the home tab fragment of IMainActivity rebuilds its view
 * without duplicating its two title tabs, and that the inner pager's first page ends up showing a
 * non-empty feed list.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeQualityFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void aHomeTabAddedAgainShowsEachTitleOnceAndItsFeed() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds page 0 of the outer pager.
        Fragment home = fm.findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        fm.beginTransaction().detach(home).commitNow();
        // commitNow runs each step at once; the re-attach rebuilds the view, which is when
        // duplicate tabs would appear.
        fm.beginTransaction().attach(home).commitNow();

        ViewGroup tabs = home.getView().findViewById(R.id.home_toolbar_layout_radio_group);
        // Exactly two tabs after the rebuild means the titles were not added a second time.
        assertEquals(2, tabs.getChildCount());
        Waits.until("the feed shown", () -> {
            Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_home + ":0");
            // The page or its view can still be null while the feed loads, so the condition keeps
            // polling instead of throwing.
            RecyclerView grid = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.listContainer);
            return grid != null && grid.isShown() && grid.getChildCount() > 0;
        });
    }
}
