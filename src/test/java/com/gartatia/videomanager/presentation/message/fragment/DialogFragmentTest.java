/*
 * Drives MessageDialogActivity and its chat list against BackendServer. The tests check a first
 * page's rows, taps on notice and image rows, how the launch intent picks the dialog, text and
 * image sends with failure and retry, loading earlier pages by pulling, and a pushed reply. open
 * starts the activity with an intent and waits until the given number of rows are in the adapter
 * and laid out. openFirstPage does this for a link to target u7, whose first page has seven rows.
 * The tall screen qualifier lets more rows be laid out at once.
 */
package com.gartatia.videomanager.presentation.message.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.message.activities.MessageDialogActivity;
import com.gartatia.videomanager.presentation.message.view.DialogItemImageView;
import com.gartatia.videomanager.presentation.message.view.DialogItemInfoView;
import com.gartatia.videomanager.presentation.message.view.DialogItemNoticeView;
import com.gartatia.videomanager.presentation.message.view.DialogItemTimelineView;
import com.gartatia.videomanager.presentation.subchannel.activities.PreviewActivity;
import com.gartatia.videomanager.presentation.subchannel.pojo.PreviewPOJO;
import com.gartatia.videomanager.presentation.webview.activity.H5Activity;
import com.jalmelio.sdk.push.PushMessage;
import com.jalmelio.sdk.push.PushMessageReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

/** The chat: first page, sending, earlier pages and pushed replies, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DialogFragmentTest {

    /**
     * Shared by all tests, and request reads from it in order, so a test sees requests left over
     * from earlier ones unless it skips them.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null);
    }

    /** The next request the server got for this do= action (older ones are skipped). */
    private static RecordedRequest request(String action) throws Exception {
        return server.nextRequest(action);
    }

    /** The next request for the first page of the dialog with this target (others are skipped). */
    private static HttpUrl dialogRequest(String target) throws Exception {
        // Loops until a request with that target arrives, dropping first-page requests made for
        // other dialogs.
        while (true) {
            HttpUrl url = request("Message.Dialog").getRequestUrl();
            if (target.equals(url.queryParameter("target"))) {
                return url;
            }
        }
    }

    /**
     * Builds the same link form MessageActivity sends: the path message/dialog with target and
     * type query parameters.
     */
    private static Uri dialogLink(String target, String type) {
        return BaseActivity.newUriBuilder().appendPath("message/dialog")
                .appendQueryParameter("target", target).appendQueryParameter("type", type).build();
    }

    private static RecyclerView open(Intent intent, int rows) {
        MessageDialogActivity activity = Robolectric.buildActivity(MessageDialogActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        Waits.until("the dialog rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static RecyclerView openFirstPage() {
        // The target is the full Message.Dialog request URL on the server, so the chat loads its
        // first page from that address.
        Intent intent = new Intent(Intent.ACTION_VIEW, dialogLink(server.url() + "json.php?do=Message.Dialog&target=u7", "personal"));
        return open(intent, 7);
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the row is not laid out, which is why the waits check
        // for a holder before calling it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.itemText)).getText().toString();
    }

    /**
     * Sends a down at y 10, then moves every 60 px up to 1200 with rising times, then an up at
     * 1300 ms after the down. None of these events is recycled.
     */
    private static void pull(View refreshLayout) {
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    @Test
    public void aLinkOpensTheChatWithEveryKindOfRow() {
        RecyclerView list = openFirstPage();
        Activity activity = (Activity) list.getContext();
        assertEquals("小鹿", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // The first page holds a timeline row, text at rows 1, 5 and 6, an image at 2, a notice at
        // 3 and an info card at 4.
        assertTrue(row(list, 0) instanceof DialogItemTimelineView);
        assertEquals("晚上一起拍日落吗", text(row(list, 1)));
        assertTrue(row(list, 2) instanceof DialogItemImageView);
        assertTrue(row(list, 3) instanceof DialogItemNoticeView);
        assertEquals("活动通知", ((TextView) row(list, 3).findViewById(R.id.itemTitle)).getText().toString());
        assertTrue(row(list, 4) instanceof DialogItemInfoView);
        assertEquals("海边日落", ((TextView) row(list, 4).findViewById(R.id.itemCtxTitle)).getText().toString());
        assertEquals("分享了一个视频", text(row(list, 5)));
        assertEquals("好啊", text(row(list, 6)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonMenu).getVisibility());
    }

    @Test
    public void aNoticeOpensItsWebPage() {
        RecyclerView list = openFirstPage();
        // Tapping the notice row starts H5Activity with the page's address as the url extra.
        row(list, 3).performClick();
        Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "h5/sunset.html", page.getStringExtra("url"));
    }

    @Test
    public void anImageRowOpensTheViewerOnItsImage() {
        RecyclerView list = openFirstPage();
        row(list, 2).findViewById(R.id.itemImage).performClick();
        Intent viewer = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets a PreviewPOJO whose position selects the tapped image among previewImgs.
        PreviewPOJO images = viewer.getParcelableExtra("pojo");
        assertEquals(server.url() + "img/sunset.png", images.previewImgs.get(images.position).url);
    }

    @Test
    public void theExtrasAskForThatDialog() throws Exception {
        // With targetData "personal:helper", the part before the colon is sent as type and the
        // rest as target.
        open(new Intent().putExtra("targetData", "personal:helper"), 7);
        HttpUrl url = dialogRequest("helper");
        assertEquals("personal", url.queryParameter("type"));

        open(new Intent().putExtra("url", server.url() + "json.php?do=Message.Dialog&target=u9").putExtra("type", "club"), 7);
        // With a url extra, the request goes to target u9 and the type extra is not passed on, so
        // the request has no type.
        assertEquals(null, dialogRequest("u9").queryParameter("type"));
    }

    @Test
    public void sendingTextAddsTheRowAndMarksItSent() throws Exception {
        RecyclerView list = openFirstPage();
        Activity activity = (Activity) list.getContext();
        ((EditText) activity.findViewById(R.id.editorTextInput)).setText("六点见");
        // Submitting adds the row at once, in its sending state, before the server replies.
        activity.findViewById(R.id.editorSubmit).performClick();
        // After idling, the adapter must already hold the eighth row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(8, list.getAdapter().getItemCount());
        Waits.until("the sent row", () -> list.findViewHolderForAdapterPosition(7) != null
                && row(list, 7).findViewById(R.id.itemLoading).getVisibility() == View.GONE);
        assertEquals("六点见", text(row(list, 7)));
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.itemFail).getVisibility());
        // The send is read back from the server to check its form fields.
        RecordedRequest sent = request("Message.Send.Text");
        String body = sent.getBody().readUtf8();
        // The body is form-encoded: the colon in personal:u7 appears as %3A, and the message
        // appears as its UTF-8 percent-encoding.
        assertTrue(body, body.contains("target=personal%3Au7") && body.contains("message=%E5%85%AD%E7%82%B9%E8%A7%81"));
    }

    @Test
    public void aRefusedTextIsMarkedFailedAndRetried() {
        RecyclerView list = openFirstPage();
        Activity activity = (Activity) list.getContext();
        // Text sends are refused until the finally block resets the answer, even if the wait below
        // fails.
        server.answer("Message.Send.Text", "Message.Send.Refused");
        try {
            ((EditText) activity.findViewById(R.id.editorTextInput)).setText("六点见");
            activity.findViewById(R.id.editorSubmit).performClick();
            Waits.until("the failed row", () -> list.findViewHolderForAdapterPosition(7) != null
                    && row(list, 7).findViewById(R.id.itemFail).getVisibility() == View.VISIBLE);
            // The refusal also shows a toast.
            assertEquals("消息发送失败:对方不接收私信", ShadowToast.getTextOfLatestToast());
        } finally {
            server.answer("Message.Send.Text", null);
        }
        // Tapping the fail mark resends the same row; the count stays 8, so the retry reuses the
        // row instead of adding one.
        row(list, 7).findViewById(R.id.itemFail).performClick();
        Waits.until("the resent row", () -> row(list, 7).findViewById(R.id.itemFail).getVisibility() == View.GONE
                && row(list, 7).findViewById(R.id.itemLoading).getVisibility() == View.GONE);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("六点见", text(row(list, 7)));
    }

    @Test
    public void aFailedImageSendIsMarkedFailedAndRetried() throws Exception {
        RecyclerView list = openFirstPage();
        Activity activity = (Activity) list.getContext();
        // Opens the picture picker, whose started intent is captured so a result can be returned
        // to it.
        activity.findViewById(R.id.ll_select_pictur).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picked file does not exist yet, and the first send fails.
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The result carries the picked paths under outputList.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));
        Waits.until("the failed row", () -> list.getAdapter().getItemCount() == 8 && list.findViewHolderForAdapterPosition(7) != null
                && row(list, 7).findViewById(R.id.itemFail).getVisibility() == View.VISIBLE);
        assertTrue(row(list, 7) instanceof DialogItemImageView);

        // Creating the file before the retry lets the resend succeed.
        assertTrue(photo.createNewFile());
        row(list, 7).findViewById(R.id.itemFail).performClick();
        Waits.until("the resent row", () -> row(list, 7).findViewById(R.id.itemFail).getVisibility() == View.GONE
                && row(list, 7).findViewById(R.id.itemLoading).getVisibility() == View.GONE);
        // The image send's body names the dialog as personal:u7.
        assertTrue(request("Message.Send.Image").getBody().readUtf8().contains("personal:u7"));
    }

    @Test
    public void pullingLoadsTheEarlierPageUntilTheTop() {
        RecyclerView list = openFirstPage();
        Activity activity = (Activity) list.getContext();
        // mainView is the refresh layout that takes the pull and shows the status text.
        View refresh = activity.findViewById(R.id.mainView);
        pull(refresh);
        // The earlier page adds one row, and its message appears at position 0.
        Waits.until("the earlier page", () -> list.getAdapter().getItemCount() == 8);
        Waits.until("the earlier row", () -> list.findViewHolderForAdapterPosition(0) != null
                && "在吗".equals(text(row(list, 0))));
        // The next pull counts only once the layout is enabled again and the header shows its idle
        // text.
        Waits.until("the header back", () -> refresh.isEnabled() && ((TextView) refresh.findViewById(R.id.statusText)).getText().toString().equals("下拉刷新"));
        // The earlier page was the last one, so this pull reaches the top: the status text
        // changes, the layout is disabled and no row is added.
        pull(refresh);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已经到顶了", ((TextView) refresh.findViewById(R.id.statusText)).getText().toString());
        assertFalse(refresh.isEnabled());
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aPushFromThisTargetLoadsTheNextPage() {
        RecyclerView list = openFirstPage();
        // The payload's title gives the dialog type and its link gives the target, matching the
        // open dialog.
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessage.EXTRA_ID, "p1")
                .putExtra(PushMessage.EXTRA_PAYLOAD, "{\"type\":\"user_message\",\"data\":{\"title\":\"personal\",\"link\":\"u7\"}}");
        // Sent as a broadcast with the push receiver's action; a matching push makes the chat load
        // the next page, which holds one reply.
        list.getContext().sendBroadcast(push);
        Waits.until("the pushed reply", () -> list.getAdapter().getItemCount() == 8 && list.findViewHolderForAdapterPosition(7) != null);
        assertEquals("六点海边见", text(row(list, 7)));
    }
}
