/*
 * Robolectric test that opens the collect screen as a signed-in user and checks its title, the
 * backend call behind the list, and how a row is drawn.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void loadsTheCollectListWithAuthorNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 4444, "收藏者");
        Intent intent = new Intent(app, CollectActivity.class).putExtra("title", "我的收藏").putExtra("type", 20480);
        CollectActivity activity = Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
        assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_collect);
        // The list is filled asynchronously, so the test polls until the list is visible and row 0
        // has a bound view holder; reading the row before that would give null.
        Waits.until("the collect list", () -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(0) != null);
        // The trailing & keeps a longer action, such as a paged one, from matching, and userId and
        // token must be the values signIn derived from 4444.
        MineTestSupport.request("do=User.Collect.List&", "userId=4444", "token=tok-4444");
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Collect rows show the author's name and avatar but hide the like count.
        assertEquals("收藏作者", ((TextView) row.findViewById(R.id.video_author_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_author_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.video_like_num).getVisibility());
    }
}
