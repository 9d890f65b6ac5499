/*
 * Robolectric test that opens the club list without signing in and checks the first club's title
 * and description once the list is bound.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineClubActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void listsMyClubsFromClubMine() {
        MineClubActivity activity = Robolectric.buildActivity(MineClubActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        // Rows are bound asynchronously, so the wait must end before the borrowed
        // MineFansActivityTest.text helper reads them.
        Waits.until("the clubs", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("摄影社", MineFansActivityTest.text(list, 0, R.id.itemTitle));
        assertEquals("拍照的人", MineFansActivityTest.text(list, 0, R.id.itemDesc));
    }
}
