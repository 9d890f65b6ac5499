/*
 * Builds the picker's folder popup with two folders, lays out its list, and checks that the gap
 * between rows equals the item_divider drawable's height.
 */
package com.jalmelio.photopickerlib.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.model.LocalMediaFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderPopupWindowTest {

    @Test
    public void folderRowsAreSpacedByTheDividersHeight() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FolderPopupWindow window = new FolderPopupWindow(host);
        window.setFolders(Arrays.asList(new LocalMediaFolder("all"), new LocalMediaFolder("DCIM")));
        RecyclerView list = (RecyclerView) window.getContentView().findViewById(R.id.folder_list);
        // An exact width of 480 and a height of at most 800; the layout that follows places the
        // rows so their edges can be compared.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());

        int dividerHeight = host.getResources().getDrawable(R.drawable.item_divider).getIntrinsicHeight();
        // Row 1's top minus row 0's bottom is the space the divider leaves between them.
        assertEquals(dividerHeight, list.getChildAt(1).getTop() - list.getChildAt(0).getBottom());
    }
}
