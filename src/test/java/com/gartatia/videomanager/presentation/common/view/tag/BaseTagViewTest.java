/*
 * Checks how BaseTagView wraps its children: tags are placed left to right from the left padding
 * with a fixed gap between them, and a tag whose right edge would pass the width minus the right
 * padding starts a new row back at the left padding.
 */
package com.gartatia.videomanager.presentation.common.view.tag;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTagViewTest {

    @Test
    public void aTagThatWouldPassThePaddingStartsTheNextRowAtThePadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTagView tags = new BaseTagView(activity);
        tags.setPadding(10, 0, 10, 0);
        for (int i = 0; i < 3; i++) {
            View tag = new View(activity);
            tag.setMinimumWidth(100);
            // The test relies on each tag measuring 100 wide.
            tags.addView(tag);
        }
        // 10 + 100 + 8 + 100 + 8 + 100 passes 330 - 10
        tags.measure(MeasureSpec.makeMeasureSpec(330, MeasureSpec.EXACTLY), 0);
        tags.layout(0, 0, 330, tags.getMeasuredHeight());
        // The second tag starts at 10 + 100 + 8 = 118, which pins the gap between tags at 8.
        assertEquals(118, tags.getChildAt(1).getLeft());
        // The third tag would end at 118 + 100 + 8 + 100 = 326, past 320, so it wraps to x = 10.
        assertEquals(10, tags.getChildAt(2).getLeft());
    }
}
