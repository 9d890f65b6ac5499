/*
 * Robolectric test of the signed-in user's follow list: it checks the first row and the request
 * behind it, then unfollows that row.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineFollowActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void listsMyFollowsAndUnfollowsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 4848, "小绿");
        MineFollowActivity activity = Robolectric.buildActivity(MineFollowActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        // Rows arrive asynchronously; reading row 0 before it has a view holder would throw.
        Waits.until("the follows", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("关注一", MineFansActivityTest.text(list, 0, R.id.itemNickName));
        // without a uid extra the list is the signed-in user's
        MineTestSupport.request("do=User.Follows&", "userId=4848");

        // Tapping the button on an already followed row unfollows it: a toast appears, the
        // relation text turns to 加关注, and User.Unfollow gets uid=911 as its body.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemFollow).performClick();
        Waits.until("the unfollow", () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加关注", MineFansActivityTest.text(list, 0, R.id.itemRelationText));
        // request consumes recorded requests up to the match, so this lookup must come after the
        // User.Follows one above.
        assertEquals("uid=911", MineTestSupport.request("do=User.Unfollow").getBody().readUtf8());
    }
}
