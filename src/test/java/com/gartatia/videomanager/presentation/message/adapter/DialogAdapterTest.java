/*
 * Tests DialogAdapter without a RecyclerView. A holder is created for row 0's view type and bound
 * to row 0 and then to row 1, as a recycled row would be, to check that nothing from the first
 * item carries over to the second. Items come from JSON that Gson parses into DialogPOJO. A last
 * test checks the position addItem returns and the insert it reports.
 */
package com.gartatia.videomanager.presentation.message.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.DialogPOJO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** Rows the chat reuses for another item, and rows it adds. */
@RunWith(RobolectricTestRunner.class)
public class DialogAdapterTest {

    @Test
    public void aReusedNoticeRowShowsTheCoverAndMoreAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Row 0 is a notice without a cover or more link, and row 1 has both, so this order checks
        // that views hidden for row 0 are shown again for row 1.
        DialogPOJO page = new Gson().fromJson("{\"list\":["
                + "{\"type\":\"notice\",\"data\":{\"title\":\"维护\",\"desc\":\"今晚维护\"}},"
                + "{\"type\":\"notice\",\"data\":{\"title\":\"活动\",\"desc\":\"日落\",\"more\":\"查看详情\","
                + "\"cover\":{\"url\":\"http://localhost/c.png\"},\"targetType\":\"HTML\",\"targetData\":\"http://localhost/h5\"}}]}",
                DialogPOJO.class);
        DialogAdapter adapter = new DialogAdapter(activity, null);
        adapter.setDialog(page.list, null, null);
        // The FrameLayout serves only as the parent for inflation; the holder is never attached to
        // a list.
        DialogAdapter.DialogViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.itemImage).getVisibility());
        TextView more = (TextView) holder.itemView.findViewById(R.id.itemMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("查看详情", more.getText().toString());
    }

    /** Binds one holder to row 0, then to row 1, as a recycled row is. */
    private static View rebound(String rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogAdapter adapter = new DialogAdapter(activity, null);
        // The rows string is wrapped as the list of a dialog page, so it must be comma-separated
        // JSON objects.
        adapter.setDialog(new Gson().fromJson("{\"list\":[" + rows + "]}", DialogPOJO.class).list, null, null);
        // Both rows have the same type, so one holder fits both.
        DialogAdapter.DialogViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return holder.itemView;
    }

    @Test
    public void aReusedRowDropsTheLastItemsTarget() {
        // Text and image rows are checked the same way: the first row's author has a target URL
        // and the second has only a nickname.
        for (String type : new String[]{"text", "image"}) {
            View row = rebound("{\"type\":\"" + type + "\",\"author\":{\"targetUrl\":\"http://localhost/u1\"}},"
                    + "{\"type\":\"" + type + "\",\"author\":{\"nickname\":\"u2\"}}");
            // A click listener left from row 0 would let a tap on row 1's avatar open row 0's
            // target.
            assertFalse(type, row.findViewById(R.id.itemAvatar).hasOnClickListeners());
        }
        // A notice keeps its target in data, and its click is checked on the description view.
        View notice = rebound("{\"type\":\"notice\",\"data\":{\"desc\":\"a\",\"targetUrl\":\"http://localhost/h5\"}},"
                + "{\"type\":\"notice\",\"data\":{\"desc\":\"b\"}}");
        assertFalse(notice.findViewById(R.id.itemDesc).hasOnClickListeners());
    }

    @Test
    public void anAddedItemIsSignalledAsInserted() {
        // No RecyclerView is attached, so the observer receives the adapter's notifications
        // directly.
        DialogAdapter adapter = new DialogAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null);
        final int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        // The single starting item is wrapped in an ArrayList, which can grow, unlike the
        // singletonList inside it.
        adapter.setDialog(new ArrayList<>(Collections.singletonList(new DialogItem())), null, null);
        // With one item present, the added item lands at position 1, which is both returned and
        // reported as the start of the insert.
        assertEquals(1, adapter.addItem(new DialogItem()));
        assertEquals(1, inserted[0]);
    }
}
