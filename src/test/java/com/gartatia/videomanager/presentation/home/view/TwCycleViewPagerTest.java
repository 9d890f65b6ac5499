/*
 * Checks that TwCycleViewPager wraps a three-page adapter so that its wrapper pages map back to
 * outer positions, and that page removal reaches the outer adapter with those outer positions. The
 * outer adapter records every position it is asked to destroy. Jumps between distant wrapper pages
 * without smooth scrolling then push pages out of the pager's window.
 */
package com.gartatia.videomanager.presentation.home.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwCycleViewPagerTest {

    @Test
    public void theInnerAdapterDestroysItsOwnPagesOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwCycleViewPager pager = new TwCycleViewPager(activity);
        activity.setContentView(pager);
        List<Integer> destroyed = new ArrayList<>();
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                destroyed.add(position);
                container.removeView((View) object);
            }
        });
        // Idling lets the pager lay out and instantiate the pages around its first current item.
        shadowOf(Looper.getMainLooper()).idle();
        // wrapper pages 0..4 hold the last page, pages 0..2 and the first page
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(1, false);
        // Sorting makes the check independent of the order in which the pager destroys pages.
        Collections.sort(destroyed);
        assertEquals(Arrays.asList(0, 0, 1, 2, 2), destroyed);
    }
}
