/*
 * Checks that GridListAdapter's leading row types follow the most recent setData call, not an
 * accumulation of earlier calls, and that the type lookup gives the same answers whichever
 * position is asked first.
 */
package com.gartatia.videomanager.presentation.common.view.recycler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GridListAdapterTest {

    @Test
    public void leadingRowsFollowTheLatestListsInAnyOrderOfAsking() {
        GridListAdapter adapter = new GridListAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        // banner, topic and "more", then a refresh with the same lists
        adapter.setData(new ArrayList<>(), new ArrayList<>(), null, new ArrayList<>());
        // Repeating the call must replace the leading rows rather than append to them; an adapter
        // that appended would report more than four items here.
        adapter.setData(new ArrayList<>(), new ArrayList<>(), null, new ArrayList<>());
        assertEquals(3 + 1, adapter.getItemCount());
        assertEquals(adapter.TYPE_TOPIC_CARD, adapter.getItemViewType(1));
        // Position 0 is asked after position 1, so the answer cannot depend on the order in which
        // positions are queried.
        assertEquals(adapter.TYPE_HEADER, adapter.getItemViewType(0));

        // With the first two lists null, the header and topic rows drop out and the remaining row
        // kinds move up to positions 0 and 1.
        adapter.setData(null, null, new ArrayList<>(), new ArrayList<>());
        assertEquals(adapter.TYPE_POSSIBLE_FRIEND, adapter.getItemViewType(0));
        assertEquals(adapter.TYPE_MORE_RECOMMEND, adapter.getItemViewType(1));
    }
}
