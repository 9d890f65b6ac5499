/*
 * Runs the full IMainActivity against BackendServer to check the home tab's feeds. The tests
 * switch to the second tab and page it to its end, reload it after a pause and resume, open the
 * player from a tapped video, and pull to refresh the first tab. feed finds the nested fragments
 * by the tags FragmentPagerAdapter gives them and waits for the first page. cellOf finds a grid
 * cell by the author text it shows. touch synthesizes a vertical drag at x 100.
 */
package com.gartatia.videomanager.presentation.home.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TwNewestMainViewTest {

    /**
     * The returned server is discarded; these tests rely only on its default answers.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    /** The grid of the home tab at index (0 精品, 1 最新), once its first page is shown. */
    private static RecyclerView feed(IMainActivity main, int index) {
        // The tag has the form "android:switcher:<pager id>:<index>" that FragmentPagerAdapter
        // assigns, so both lookups depend on the two pagers using that adapter.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_home + ":" + index);
        RecyclerView grid = page.getView().findViewById(R.id.listContainer);
        // Both a set adapter and a laid-out child are awaited, as either may still be missing
        // while the first page loads.
        Waits.until("the feed's first page", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    private static View cellOf(RecyclerView grid, String author) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.video_author_name);
            // contentEquals compares with the CharSequence as it is, and cells without an author
            // view, such as the footer, are skipped by the null check.
            if (name != null && author.contentEquals(name.getText())) {
                return grid.getChildAt(i);
            }
        }
        // Only children that are laid out are searched, so an author scrolled off screen also ends
        // here.
        throw new AssertionError("no cell of " + author);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theNewestTabShowsTheFeedAndLoadsTheNextPageAtTheEnd() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.home_toolbar_layout_radio_group);
        assertEquals("最新", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // The tab click must also move the inner pager to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager_home)).getCurrentItem());

        RecyclerView grid = feed(main, 1);
        cellOf(grid, "山人");
        assertEquals(4 + 1, grid.getAdapter().getItemCount()); // four videos and the footer

        // Scrolling past the end reaches the footer and requests the second page, which adds one
        // video to the four.
        grid.scrollBy(0, 5000);
        Waits.until("the next page appended", () -> grid.getAdapter().getItemCount() == 5 + 1);
        grid.scrollBy(0, 5000);
        // After the second page, the next scroll to the end shows the footer's end-of-list text
        // instead of loading more.
        Waits.until("the end told", () -> ((TextView) grid.findViewById(R.id.statusText)).getText().toString().equals("木有更多了"));
        cellOf(grid, "阿灯");
    }

    @Test
    public void theNewestTabStartsAgainFromItsFirstPageWhenTheMainScreenComesBack() {
        ActivityController<IMainActivity> controller = Robolectric.buildActivity(IMainActivity.class).setup();
        RecyclerView grid = feed(controller.get(), 1);
        grid.scrollBy(0, 5000);
        Waits.until("the next page appended", () -> grid.getAdapter().getItemCount() == 5 + 1);
        // Kept so that the wait below can tell when a new adapter replaces the paged one.
        RecyclerView.Adapter paged = grid.getAdapter();

        // Pausing and resuming makes the tab reload, which installs a new adapter; the count falls
        // back from 5 + 1 to the first page's 4 + 1.
        controller.pause().resume();
        Waits.until("the first page shown again", () -> grid.getAdapter() != paged && grid.getChildCount() > 0);
        assertEquals(4 + 1, grid.getAdapter().getItemCount());
        cellOf(grid, "山人");
    }

    @Test
    public void aTappedVideoOpensThePlayerWithIt() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        RecyclerView grid = feed(main, 0);
        // the second video of 精品 sits behind the banner and the "more" row
        cellOf(grid, "阿木").findViewById(R.id.video_image).performClick();

        // The click starts the player through the activity, and Robolectric records the intent
        // instead of launching it.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        // The video travels as a parcelable under the "video" extra, and its title shows which
        // cell was tapped.
        assertEquals("街角咖啡", play.<TwGridListDefaultItemPOJO>getParcelableExtra("video").getTitle());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        RecyclerView grid = feed(main, 0);
        // Kept so that the wait can tell when the refresh installs a new adapter.
        RecyclerView.Adapter first = grid.getAdapter();
        View layout = (View) grid.getParent();

        // Down at 10, moves to 40 and 400, then up at 400: the long second move pulls the header
        // far enough for a refresh.
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 40);
        touch(layout, MotionEvent.ACTION_MOVE, 400);
        touch(layout, MotionEvent.ACTION_UP, 400);

        Waits.until("the first page shown again", () -> grid.getAdapter() != first && grid.getChildCount() > 0);
        // A cell from the first page must be present in the reloaded grid.
        cellOf(grid, "小鹿");
    }
}
