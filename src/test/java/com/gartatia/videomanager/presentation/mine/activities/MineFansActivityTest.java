/*
 * Robolectric tests of the fans list. One checks the title, paging on to a second page, and
 * following a fan. The other makes the second page fail and checks that scrolling asks for it
 * again. Both sign in first; the text helper here is also used by the club and follow tests.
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineFansActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    /**
     * Reads a text view in a bound row; it throws if the row at that position has no view holder
     * yet, so callers wait first.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFansPagesOnMetaNextAndFollowsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 4646, "小红");
        // The uid extra picks whose fans are listed (4747, not the signed-in 4646), and the name
        // extra forms the title 小蓝的粉丝.
        Intent intent = new Intent(app, MineFansActivity.class).putExtra("uid", 4747).putExtra("name", "小蓝");
        MineFansActivity activity = Robolectric.buildActivity(MineFansActivity.class, intent).setup().get();
        assertEquals("小蓝的粉丝", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        // Row 2 holding the third fan shows that the second page was appended after the first.
        Waits.until("both pages", () -> list.findViewHolderForAdapterPosition(2) != null
                && "粉丝三".equals(text(list, 2, R.id.itemNickName)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
        assertEquals("粉丝一", text(list, 0, R.id.itemNickName));
        MineTestSupport.request("do=User.Fans&", "userId=4747");

        // Following row 0 posts uid=901 as the form body, shows a toast, and switches the row's
        // relation text to 已关注.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemFollow).performClick();
        Waits.until("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", text(list, 0, R.id.itemRelationText));
        assertEquals("uid=901", MineTestSupport.request("do=User.Follow").getBody().readUtf8());
    }

    /** Whether the server got a request for this do= action since the last look (skipping others). */
    private static boolean requested(BackendServer server, String action) {
        try {
            RecordedRequest request;
            // A zero timeout returns null at once when the queue is empty, so each call looks only
            // at what has already arrived and consumes every request it takes.
            while ((request = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
                if (action.equals(request.getRequestUrl().queryParameter("do"))) {
                    return true;
                }
            }
            return false;
        } catch (InterruptedException e) {
            // The exception is rethrown unchecked so the method needs no throws clause and can sit
            // inside the wait condition.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aFailedPageIsAskedForAgainOnALaterScroll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 4646, "小红");
        BackendServer server = BackendServer.start(null);
        // The second-page action is given the Missing answer, so that page fails while the first
        // one loads.
        server.answer("User.Fans.Page2", "Missing");
        Intent intent = new Intent(app, MineFansActivity.class).putExtra("uid", 4747);
        MineFansActivity activity = Robolectric.buildActivity(MineFansActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        Waits.until("the first page", () -> list.findViewHolderForAdapterPosition(1) != null);
        server.nextRequest("User.Fans.Page2");
        // Shrinking the list to 40 pixels makes it scrollable, so scrolling can reach its end and
        // ask for more.
        list.getLayoutParams().height = 40;
        list.requestLayout();
        Waits.until("a second try", () -> {
            // Each poll scrolls up and back down so the end is reached again, and polling stops
            // once a fresh Page2 request shows up.
            list.scrollBy(0, -1000);
            list.scrollBy(0, 1000);
            return requested(server, "User.Fans.Page2");
        });
    }
}
