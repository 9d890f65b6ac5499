/*
 * Robolectric tests of the video play screen against one shared backend server. Each test signs
 * the user in or out through the AuthManager singleton, opens the screen on a fixed item, advances
 * the main-looper clock by set amounts, and then checks the views and the requests the server
 * recorded. Requests are taken from the server's queue in order: actionsSent drains the queue, and
 * request skips ahead to the next matching action. A test that expects no calls drains the queue
 * first, so requests from earlier steps don't count. Tests that swap a server answer restore it in
 * finally, so later tests get the default answers.
 */
package com.gartatia.videomanager.play.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.share.ShareActivity;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.AuthManager;
import com.jalmelio.mxauth.ui.activity.LoginActivity;
import com.jalmelio.share.pojo.SharePOJO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.vov.vitamio.widget.VideoView;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {

    /**
     * Set once per class; every helper reads, and so consumes, this server's request queue.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(null);
    }

    /** The signed-in user lives in a process-wide singleton: leave it signed out for other tests. */
    @After
    public void logOut() {
        logIn(false);
    }

    /** The do= actions of the requests not yet taken; the analytics collector's posts carry none. */
    private static List<String> actionsSent() throws Exception {
        List<String> actions = new ArrayList<>();
        RecordedRequest request;
        // The loop stops at the first null, so a zero wait drains only requests already queued;
        // anything still on its way is missed, which is why callers sleep in real time first.
        while ((request = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
            String action = request.getRequestUrl().queryParameter("do");
            // Requests without do= are still taken off the queue, so they can't show up in a later
            // call.
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /** The next request the server got for this do= action (older ones are skipped). */
    private static HttpUrl request(String action) throws Exception {
        return server.nextRequest(action).getRequestUrl();
    }

    private static void logIn(boolean in) {
        // A null JSON gives signed-out info; the signed-in JSON carries token tk9 and uid 42,
        // which tests later find as the token and userId query parameters.
        UserAuthInfo info = UserAuthInfo.fromJson(in ? "{\"token\":\"tk9\",\"user\":{\"uid\":42}}" : null);
        AuthManager.getInstance(RuntimeEnvironment.getApplication()).saveAuthInfo(info);
    }

    private static TwGridListDefaultItemPOJO item() {
        TwGridListDefaultItemPOJO item = new TwGridListDefaultItemPOJO();
        item.resid = 7;
        item.title = "海边的日落";
        // 5 matches the count waitForDetail waits for; a like turns it into 6.
        item.downnum = 5;
        item.userName = "小林";
        item.cover = server.url() + "img/avatar.png";
        item.url = server.url() + "video/7.mp4";
        item.width = 1280;
        item.height = 720;
        // The first entry becomes the share image URL; a test empties this list to check that
        // case.
        item.mpic = new ArrayList<>(Arrays.asList(server.url() + "img/7.jpg"));
        // The screen requests this URL with do=Video.Info; a test swaps the do= value to get a
        // different answer.
        item.detailUrl = server.url() + "json.php?do=Video.Info&videoId=7";
        return item;
    }

    /** Opens the play screen on the item and runs its first initialisation (100 ms after resume). */
    private static MediaPlayActivity open() {
        return open(item());
    }

    private static MediaPlayActivity open(TwGridListDefaultItemPOJO item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class);
        intent.putExtra("video", item);
        // setup() drives create, start and resume; advancing 100 ms then fires the posted
        // initialisation, and every later timing is counted from this point.
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void waitForDetail(Activity activity) {
        // The like count is shown once the detail has come.
        Waits.until("the detail", () -> countOf(activity).equals("5"));
    }

    private static int iconOf(Activity activity, int control) {
        ImageView image = activity.findViewById(control).findViewById(R.id.media_play_image);
        // getCreatedFromResId gives the drawable resource the icon was built from, so tests
        // compare it with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String countOf(Activity activity) {
        // The like count is the media_play_text inside the like control.
        return textOf(activity.findViewById(R.id.video_control_prise_11), R.id.media_play_text);
    }

    private static String textOf(Activity activity, int id) {
        return textOf(activity.getWindow().getDecorView(), id);
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheItemInALoopAndReportsThePlayAfterFiveAndAHalfSeconds() throws Exception {
        logIn(false);
        // Drains requests left by earlier tests so the empty-list check below sees only this
        // screen's calls.
        actionsSent();
        MediaPlayActivity activity = open();
        assertEquals("小林", textOf(activity, R.id.video_author_name));
        assertEquals("海边的日落", textOf(activity, R.id.video_info));
        VideoView video = activity.findViewById(R.id.video_view_play);
        // Runs tasks already posted to the main looper, which starts playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());

        // The clock is now 5400 ms past initialisation, just short of 5.5 s; the real 300 ms sleep
        // gives any request already sent time to reach the server, so the empty list shows that
        // none was sent.
        ShadowLooper.idleMainLooper(5400, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), actionsSent());
        // Crossing 5500 ms fires the report, sent as a Video.Detail action.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        HttpUrl report = request("Video.Detail");
        assertEquals("7", report.queryParameter("videoId"));
        // Signed out, the report has no userId but still carries a non-empty imei.
        assertNull(report.queryParameter("userId"));
        assertFalse(report.queryParameter("imei").isEmpty());

        // The stand-in clip ends at 15 s; the screen loads it again and plays on.
        ShadowLooper.idleMainLooper(VideoView.STAND_IN_DURATION_MS - 5300, TimeUnit.MILLISECONDS);
        assertTrue(video.isPlaying());
        // The clock is about 200 ms past the end (5500 + 15000 − 5300 from initialisation), so a
        // position under 1000 ms shows that playback restarted rather than stopping at the end.
        assertTrue(video.getCurrentPosition() < 1000);
    }

    @Test
    public void likeAndCollectMarkTheItemAtOnceAndCallTheServerAndASecondLikeIsRefused() throws Exception {
        logIn(true);
        MediaPlayActivity activity = open();
        // The detail request carries the token and uid from logIn(true).
        HttpUrl detail = request("Video.Info");
        assertEquals("tk9", detail.queryParameter("token"));
        assertEquals("42", detail.queryParameter("userId"));
        assertFalse(detail.queryParameter("imei").isEmpty());
        waitForDetail(activity);

        // The icon and count change before any answer arrives; the request is checked afterwards.
        activity.findViewById(R.id.video_control_prise_11).performClick();
        assertEquals(R.drawable.tw_video_prise, iconOf(activity, R.id.video_control_prise_11));
        assertEquals("6", countOf(activity));
        HttpUrl like = request("Video.Prise");
        assertEquals("7", like.queryParameter("videoId"));
        assertEquals("42", like.queryParameter("userId"));

        // A second tap on an item already liked is refused on the spot with a toast.
        activity.findViewById(R.id.video_control_prise_11).performClick();
        assertEquals("不可以多次点赞哦！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.video_control_collect).performClick();
        assertEquals(R.drawable.tw_video_collect, iconOf(activity, R.id.video_control_collect));
        assertEquals("7", request("Video.Collect").queryParameter("videoId"));
    }

    @Test
    public void aLikeAnswerWithACodeOtherThan200ShowsTheError() throws Exception {
        logIn(true);
        // The server now gives the Video.Prise.Error answer to likes; finally passes null to
        // restore the default.
        server.answer("Video.Prise", "Video.Prise.Error");
        try {
            MediaPlayActivity activity = open();
            waitForDetail(activity);
            activity.findViewById(R.id.video_control_prise_11).performClick();
            // Waits for the like request first; the error toast can only follow the server's
            // answer.
            request("Video.Prise");
            Waits.until("the error toast", () -> "点赞出错".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.answer("Video.Prise", null);
        }
    }

    @Test
    public void loggedOutALikeGoesToLoginAndIsReplayedAfterIt() throws Exception {
        logIn(false);
        MediaPlayActivity activity = open();
        // Signed out, the tap opens LoginActivity for a result, carrying an action extra that
        // marks it as a like.
        activity.findViewById(R.id.video_control_prise_11).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent login = started.intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MediaPlayActivity.REQUEST_LOGIN, started.requestCode);
        assertEquals(MediaPlayActivity.LOGIN_ACTION_PRISE, login.getIntExtra("action", -1));

        // LoginActivity stores the user and answers RESULT_OK with the intent it was started with.
        logIn(true);
        // Delivering RESULT_OK makes the screen reload the detail, now with userId 42, and then
        // replay the like, so the count goes from 5 to 6.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, login);
        assertEquals("42", request("Video.Info").queryParameter("userId"));
        Waits.until("the like", () -> countOf(activity).equals("6"));
        assertEquals("7", request("Video.Prise").queryParameter("videoId"));
        assertEquals(R.drawable.tw_video_prise, iconOf(activity, R.id.video_control_prise_11));
    }

    @Test
    public void theFollowLabelOnlyChangesItsLook() {
        logIn(false);
        MediaPlayActivity activity = open();
        TextView follow = activity.findViewById(R.id.tv_attention_detail);
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        assertEquals(R.drawable.attention_over, shadowOf(follow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void shareOpensThePickerWithTheDetailsShareDataAndWithoutDetailToastsTheError() throws Exception {
        logIn(true);
        // no detail: the server has none to give (no data file, 404); a quick answer could otherwise come first
        server.answer("Video.Info", "Video.Info.None");
        try {
            MediaPlayActivity without = open();
            // Waits until the detail was asked for, then idles so its failed answer is handled
            // before the tap.
            request("Video.Info");
            shadowOf(Looper.getMainLooper()).idle();
            without.findViewById(R.id.video_control_share).performClick();
            assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
        } finally {
            server.answer("Video.Info", null);
        }

        MediaPlayActivity activity = open();
        waitForDetail(activity);
        activity.findViewById(R.id.video_control_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        SharePOJO pojo = share.getParcelableExtra("SHAREPOJO");
        // Title, description and URL come from the detail answer, while the image is the item's
        // first mpic entry.
        assertEquals("好看的短视频", pojo.getTitle());
        assertEquals("来看看这段视频", pojo.getDescription());
        assertEquals(server.url() + "share/video.html", pojo.getUrl());
        assertEquals(server.url() + "img/7.jpg", pojo.getImageUrl());
        // An empty category id is sent, not null.
        assertEquals("", pojo.getCateId());
    }

    @Test
    public void shareOfAnItemWithoutPreviewImagesOpensThePickerWithoutAnImage() {
        logIn(true);
        TwGridListDefaultItemPOJO item = item();
        item.mpic = new ArrayList<>();
        MediaPlayActivity activity = open(item);
        waitForDetail(activity);
        activity.findViewById(R.id.video_control_share).performClick();
        SharePOJO pojo = shadowOf(activity).getNextStartedActivity().getParcelableExtra("SHAREPOJO");
        assertEquals("好看的短视频", pojo.getTitle());
        // With no preview images the share has a null image rather than failing on the empty list.
        assertNull(pojo.getImageUrl());
    }

    @Test
    public void theDetailSetsTheIconsAndALikedOrCollectedItemIsNotSentAgain() throws Exception {
        logIn(true);
        TwGridListDefaultItemPOJO liked = item();
        // A different do= picks the answer that marks the item as already liked and collected.
        liked.detailUrl = server.url() + "json.php?do=Video.Info.Liked&videoId=8";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class).putExtra("video", liked);
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitForDetail(activity);
        assertEquals(R.drawable.tw_video_prise, iconOf(activity, R.id.video_control_prise_11));
        assertEquals(R.drawable.tw_video_collect, iconOf(activity, R.id.video_control_collect));
        // Drains the detail request so only requests caused by the taps below would be found.
        actionsSent();
        activity.findViewById(R.id.video_control_collect).performClick();
        assertEquals("已经收藏过了哦！", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.video_control_prise_11).performClick();
        assertEquals("不可以多次点赞哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("5", countOf(activity));
        // The count stays at 5 and nothing is sent, so both refusals happen without calling the
        // server.
        assertEquals(Collections.emptyList(), actionsSent());
    }

    @Test
    public void withoutAVideoTheScreenCloses() {
        // Without a "video" extra, create() alone is enough: the screen finishes itself during
        // onCreate.
        assertTrue(Robolectric.buildActivity(MediaPlayActivity.class).create().get().isFinishing());
    }

    @Test
    public void leavingBeforeFiveAndAHalfSecondsSendsNoReport() throws Exception {
        logIn(false);
        actionsSent();
        MediaPlayActivity activity = open();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.media_title_back).performClick();
        assertTrue(activity.isFinishing());
        // The clock is now 6100 ms past initialisation, beyond the 5500 ms mark, so a timer that
        // outlived the screen would have fired; the real 500 ms sleep lets such a request arrive.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertEquals(Collections.emptyList(), actionsSent());
    }
}
