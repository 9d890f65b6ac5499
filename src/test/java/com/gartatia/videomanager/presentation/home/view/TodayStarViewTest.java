/*
 * Inflates tw_today_star_view in a bare Robolectric activity and checks that each click on the
 * follow text flips it between its two labels, starting from the unfollowed one.
 */
package com.gartatia.videomanager.presentation.home.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.gartatia.videomanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodayStarViewTest {

    @Test
    public void eachTapOnTheFollowTextTogglesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.tw_today_star_view);
        TextView follow = activity.findViewById(R.id.tv_attention);
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        // The second click must bring back the first label, so the view keeps the toggle state
        // rather than only setting it.
        follow.performClick();
        assertEquals("+关注", follow.getText().toString());
    }
}
