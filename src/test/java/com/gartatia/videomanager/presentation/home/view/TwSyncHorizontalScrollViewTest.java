/*
 * Checks that TwSyncHorizontalScrollView shows or hides its left and right arrow images by scroll
 * position once setIndicators has the content and both arrows. The content is 1000 px wide in a
 * 300 px viewport, so the scroll range is 0 to 700.
 */
package com.gartatia.videomanager.presentation.home.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwSyncHorizontalScrollViewTest {

    @Test
    public void theArrowsShowWhichWayTheContentCanStillScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwSyncHorizontalScrollView view = new TwSyncHorizontalScrollView(activity, null);
        View content = new View(activity);
        content.setMinimumWidth(1000);
        view.addView(content, 1000, 50);
        ImageView left = new ImageView(activity);
        ImageView right = new ImageView(activity);
        view.setIndicators(content, left, right, activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 50));
        // Idling lays the view out, so the content and viewport widths are known before scrolling.
        shadowOf(Looper.getMainLooper()).idle();

        view.scrollTo(100, 0);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // 700 is 1000 minus 300, the right end, so nothing remains to scroll toward on the right.
        view.scrollTo(700, 0);
        assertEquals(View.GONE, right.getVisibility());
        // Back at 0, the left arrow hides and only the right arrow remains.
        view.scrollTo(0, 0);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }
}
