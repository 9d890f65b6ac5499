/*
 * Checks that UniversalImageView, given an image size, shrinks its layout to the maxHeight
 * attribute while keeping the width-to-height ratio.
 */
package com.jalmelio.mxauth.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniversalImageViewTest {

    @Test
    public void aTallImageCappedToTheMaxHeightKeepsItsRatio() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniversalImageView image = new UniversalImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxHeight, "100px").build());
        // Adding the view to a parent gives it the layout params that adjustSize changes.
        new FrameLayout(activity).addView(image, new FrameLayout.LayoutParams(300, 300));
        // A 400x800 image capped at 100 px high is 100 * 400 / 800 = 50 px wide.
        image.adjustSize(400, 800);
        assertEquals(100, image.getLayoutParams().height);
        assertEquals(50, image.getLayoutParams().width);
    }
}
