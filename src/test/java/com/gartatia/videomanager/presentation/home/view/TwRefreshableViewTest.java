/*
 * Puts a TwRefreshableView over a ScrollView in a bare activity and checks its pull-to-refresh
 * header. A full pull calls the refresh listener once and opens the header, and finishRefresh
 * closes it again. With refresh turned off, a pull changes nothing. The header is the view's first
 * child, and its position is read from its top margin after time has been advanced.
 */
package com.gartatia.videomanager.presentation.home.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TwRefreshableViewTest {

    private TwRefreshableView view;
    /**
     * Incremented by the refresh listener set in showOverAScrollView.
     */
    private int refreshes;

    @Before
    public void showOverAScrollView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TwRefreshableView(activity, null);
        // Vertical orientation stacks the header above the ScrollView, which the top-margin
        // reading relies on.
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(new ScrollView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setRefreshListener(v -> refreshes++);
        activity.setContentView(view);
    }

    /** Pulls the header 800 px down (past its full height) and lets go. */
    private void pullAndRelease() {
        long now = SystemClock.uptimeMillis();
        // A down at y 0, one move to 800 and an up at 800, all with the same time.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], 10, step[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private int headerTop() {
        // Advancing the looper 1000 ms and calling computeScroll lets any header motion settle
        // before the margin is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        view.computeScroll();
        return ((ViewGroup.MarginLayoutParams) view.getChildAt(0).getLayoutParams()).topMargin;
    }

    @Test
    public void aFinishedRefreshClosesTheHeader() {
        pullAndRelease();
        assertEquals(1, refreshes);
        assertEquals(0, headerTop());
        view.finishRefresh();
        // -220 is the closed header's top margin, the same value a pull with refresh off leaves in
        // place.
        assertEquals(-220, headerTop());
    }

    @Test
    public void withRefreshOffAPullNeitherMovesTheHeaderNorRefreshes() {
        view.setRefreshEnabled(false);
        pullAndRelease();
        assertEquals(0, refreshes);
        assertEquals(-220, headerTop());
    }
}
