/*
 * Robolectric tests of the topic page. They build the topic link the way a home topic card sends
 * it, open the page from that VIEW intent, and wait for the backend answers to fill its grid of a
 * header, video rows and a footer. Scrolling to the footer loads further pages until the server
 * has no more. A page the server fails shows an error view; tapping it reloads from the first
 * page. Server answers are swapped by do= key and restored in finally.
 */
package com.gartatia.videomanager.presentation.card.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.card.pojo.TwCardTopicPOJO;
import com.gartatia.videomanager.presentation.home.view.TwTopicCardView;
import com.gartatia.videomanager.transcribe.activities.MediaRecordActivity;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import okhttp3.HttpUrl;

import server.BackendServer;

/** The topic page, reached by the VIEW intent a topic card sends. */
@RunWith(RobolectricTestRunner.class)
public class NewbieActivityTest {

    /**
     * Only the base URL is kept; request() gets the server again through start(null).
     */
    private static String server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null).url();
    }

    /** The next request the server got for this do= action (older ones are skipped). */
    private static HttpUrl request(String action) throws Exception {
        // Calls start(null) again instead of keeping a server field; the requests read here are
        // those of the server whose URL the topic link points at.
        return BackendServer.start(null).nextRequest(action).getRequestUrl();
    }

    /** Taps the first topic of a home topic card and returns the intent it sends. */
    private static Intent tapTopic() {
        // The url parameter is encoded so its own ?do= doesn't split the link's query; tid 5 and
        // the title 日落 come back as parameters of the Topic.Video request.
        String link = "jalmelio://topic?url=" + Uri.encode(server + "json.php?do=Topic.Video") + "&tid=5&topic=" + Uri.encode("日落");
        Gson gson = new Gson();
        ArrayList<TwCardTopicPOJO> topics = new ArrayList<>();
        topics.add(gson.fromJson("{\"title\":\"日落\",\"thumb\":\"" + server + "img/t5.png\",\"targetUri\":\"" + link + "\"}", TwCardTopicPOJO.class));
        // The second topic has no targetUri; only the first is tapped.
        topics.add(gson.fromJson("{\"title\":\"街拍\",\"thumb\":\"" + server + "img/t6.png\"}", TwCardTopicPOJO.class));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with no parent: the card is never attached, but its click listeners still work.
        TwTopicCardView card = (TwTopicCardView) LayoutInflater.from(home).inflate(R.layout.tw_topic_card, null);
        card.bindTopics(topics);
        card.findViewById(R.id.img_motion_gather).performClick();
        // Robolectric records the started intent instead of launching it, so the tests can inspect
        // it and start the page themselves.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsTheTopicHeaderAndItsVideoGridAndPages() throws Exception {
        Intent view = tapTopic();
        assertEquals(NewbieActivity.class.getName(),
                view.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        NewbieActivity topic = Robolectric.buildActivity(NewbieActivity.class, view).setup().get();
        assertEquals("日落", ((TextView) topic.findViewById(R.id.tv_report_title)).getText().toString());
        final RecyclerView grid = (RecyclerView) topic.findViewById(R.id.mainView);
        Waits.until("the topic header", () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("小鹿", ((TextView) grid.findViewById(R.id.tv_topic_sponsor)).getText().toString());
        assertEquals("拍下你见过最美的日落", ((TextView) grid.findViewById(R.id.tv_report_content)).getText().toString());
        // 1 header, 4 videos of the first page and 1 footer.
        assertEquals(1 + 4 + 1, grid.getAdapter().getItemCount());
        HttpUrl asked = request("Topic.Video");
        assertEquals("5", asked.queryParameter("tid"));
        assertEquals("日落", asked.queryParameter("topic"));
        // Position 1 is the first video, so position 2 is the second one.
        assertEquals("阿木", ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_author_name)).getText().toString());

        // Reaching the footer at position 5 loads page two, which adds one video: 1 + 5 + 1.
        grid.scrollToPosition(5);
        Waits.until("the next page", () -> grid.getAdapter().getItemCount() == 1 + 5 + 1);
        // Reaching the new footer at 6 asks again; the empty answer ends the paging with the
        // status text and adds no rows.
        grid.scrollToPosition(6);
        Waits.until("the end of the pages", () -> grid.findViewById(R.id.statusText) != null
                && "木有更多了".equals(((TextView) grid.findViewById(R.id.statusText)).getText().toString()));
        assertEquals(1 + 5 + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageShowsTheErrorAndATapReloads() throws Exception {
        NewbieActivity topic = Robolectric.buildActivity(NewbieActivity.class, tapTopic()).setup().get();
        final RecyclerView grid = (RecyclerView) topic.findViewById(R.id.mainView);
        // Waits for the first page (6 items) before swapping the page-two answer, so the first
        // page still loads normally.
        Waits.until("the topic grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        BackendServer server = BackendServer.start(null);
        server.answer("Topic.Video.Page2", "Topic.Video.Missing");
        View error = topic.findViewById(R.id.netErrAndLoad);
        try {
            grid.scrollToPosition(5);
            Waits.until("the error", () -> error.getVisibility() == View.VISIBLE);
        } finally {
            server.answer("Topic.Video.Page2", null);
        }
        // The tap reloads from the first page, so the grid again holds 1 + 4 + 1 rather than
        // adding to the old rows.
        error.performClick();
        Waits.until("the reloaded page", () -> grid.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);
        RecyclerView.Adapter adapter = grid.getAdapter();
        assertEquals(1 + 4 + 1, adapter.getItemCount());
        // Creates and binds position 1 directly rather than depending on layout; it is the first
        // video, by 小鹿.
        RecyclerView.ViewHolder first = adapter.createViewHolder(grid, adapter.getItemViewType(1));
        adapter.bindViewHolder(first, 1);
        assertEquals("小鹿", ((TextView) first.itemView.findViewById(R.id.video_author_name)).getText().toString());
    }

    @Test
    public void theRecordButtonOpensTheRecorderWithTheTitle() {
        NewbieActivity topic = Robolectric.buildActivity(NewbieActivity.class, tapTopic()).setup().get();
        topic.findViewById(R.id.img_show).performClick();
        Intent record = shadowOf(topic).getNextStartedActivity();
        assertEquals(MediaRecordActivity.class.getName(), record.getComponent().getClassName());
        // The title extra is the topic= value from the link.
        assertEquals("日落", record.getStringExtra("title"));
    }
}
