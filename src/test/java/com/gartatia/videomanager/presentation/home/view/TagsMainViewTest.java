/*
 * Drives TagsMainView in a Robolectric activity against a BackendServer started once for the
 * class. The tests cover a retried next page, a failed pull-to-refresh, a tag tapped while a page
 * is loading, and recycled sub-tag rows. Each test calls open first, which inflates the layout and
 * registers a child-view listener that collects error messages. open then waits until the sub-tag
 * list shows rows. touch synthesizes single events, and Waits.until polls conditions while the
 * view loads asynchronously.
 */
package com.gartatia.videomanager.presentation.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.common.listener.ChildViewContracts;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** The tags browser (tm_home_view_tags): tags on the left, the chosen tag's paged sub-tags on the right. */
@RunWith(RobolectricTestRunner.class)
public class TagsMainViewTest {

    /**
     * Shared by every test in the class, and the tests change its answers per action name.
     */
    private static BackendServer server;
    /**
     * Filled by onEvent(int, String) on the listener; the refresh-failure test waits for it to
     * become non-empty.
     */
    private final List<String> errors = new ArrayList<>();
    private TagsMainView view;
    private RecyclerView subTags;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null);
    }

    /** Shows the view in an activity and waits for its first page (12 sub-tags and the footer). */
    private void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.tm_home_view_tags);
        // The TagsMainView is reached as the parent of tagsContainer, so the cast holds only while
        // tagsContainer sits directly inside it.
        view = (TagsMainView) activity.findViewById(R.id.tagsContainer).getParent();
        view.setOnChildViewListener(new ChildViewContracts.ChildViewListener() {
            public void onEvent(int event) {
            }

            public void onEvent(int event, String message) {
                errors.add(message);
            }
        });
        subTags = view.findViewById(R.id.subTagsContainer);
        Waits.until("the first page", () -> subTags.getChildCount() > 0);
    }

    /**
     * Sends one synthetic event with equal down and event times and no meta state; the event is
     * recycled after dispatch because MotionEvent.obtain takes it from a pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnTheNextScroll() {
        // The second page is made to fail before opening, so the first scroll to the end meets the
        // failing answer.
        server.answer("Tag.List.Page2", "Tag.List.Gone");
        open();
        // Scrolling 5000 px down reaches past the 12 rows to the footer, which asks for the next
        // page.
        subTags.scrollBy(0, 5000);
        // The failed load is detected by a log entry under the TagsMainView tag.
        Waits.until("the next page's failure", () -> !ShadowLog.getLogsForTag("TagsMainView").isEmpty());
        // Passing null switches the action back to its normal answer before the retry.
        server.answer("Tag.List.Page2", null);
        // Each poll nudges the list up and back so a fresh scroll reaches the view; 13 + 1 means
        // one sub-tag was appended after the first 12, plus the footer.
        Waits.until("the next page", () -> {
            subTags.scrollBy(0, -10);
            subTags.scrollBy(0, 10);
            return subTags.getAdapter().getItemCount() == 13 + 1;
        });
    }

    @Test
    public void aFailedPullToRefreshClosesTheHeader() {
        open();
        server.answer("Tag.List", "Tag.List.Gone");
        // The pull is sent to the list's parent, which handles the refresh gesture.
        View layout = (View) subTags.getParent();
        // A down at y 10, a short move to 40 and a long move to 400 pull the header open before
        // the release.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 40);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 400);
        touch(layout, MotionEvent.ACTION_UP, 100, 400);
        // A positive top right after the release means the header is still open while the refresh
        // runs.
        assertTrue(subTags.getTop() > 0);
        Waits.until("the refresh's failure", () -> !errors.isEmpty());
        // Advancing the main looper by 1500 ms lets the header's closing motion finish before the
        // top is expected back at 0.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(0, subTags.getTop());
    }

    @Test
    public void anotherTagTappedWhileTheNextPageIsOnItsWayShowsOnlyThatTagsPage() throws Exception {
        open();
        subTags.scrollBy(0, 5000);
        // Waits until the page-2 request reaches the server, so the tap below lands while that
        // page is still in flight.
        server.nextRequest("Tag.List.Page2");
        RecyclerView tags = view.findViewById(R.id.tagsContainer);
        View food = tags.getChildAt(1);
        touch(tags, MotionEvent.ACTION_DOWN, 10, food.getTop() + 5);
        touch(tags, MotionEvent.ACTION_UP, 10, food.getTop() + 5);
        // the food tag has one sub-tag and no next page, so its footer goes once the list is shown
        // until the list is laid out again, its first child may still be an earlier row or the footer
        Waits.until("only the food tag's page", () -> {
            RecyclerView.ViewHolder row = subTags.findViewHolderForAdapterPosition(0);
            TextView name = row == null ? null : row.itemView.findViewById(R.id.tagName);
            // Exactly one item must remain, so a row from the earlier tag's second page that
            // arrived late would fail the check.
            return subTags.getAdapter().getItemCount() == 1 && name != null && name.getText().toString().equals("火锅");
        });
    }

    @Test
    public void aRecycledRowShowsNoDescriptionForASubTagWithout() {
        open();
        subTags.scrollBy(0, 5000);
        // Only positions below 12 are sub-tags; the footer at 12 has no description to check.
        for (int i = 0; i < subTags.getChildCount(); i++) {
            int position = subTags.getChildAdapterPosition(subTags.getChildAt(i));
            if (position < 12) {
                TextView desc = subTags.getChildAt(i).findViewById(R.id.tagDesc);
                // Even positions carry the description and odd ones have none, so a recycled row
                // that kept an earlier description fails here.
                assertEquals(position % 2 == 0 ? "跟着跳" : "", desc.getText().toString());
            }
        }
    }
}
