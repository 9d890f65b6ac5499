/*
 * Robolectric tests of the share picker, opened with a SharePOJO extra the way the play screen
 * opens it. open() builds it, and choose() taps a cell of its six-choice grid. answer() runs the
 * SDK screen the picker started for a result and feeds that result back, so the picker's success
 * or cancel toast can be checked. Other choices go to a compose screen, a missing-app toast, a
 * WeChat entry activity or the system chooser, and each test checks the intent or toast that
 * results.
 */
package com.gartatia.videomanager.presentation.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.share.sina.ShareEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The shared link; the tests expect it back in the intents that are sent.
     */
    private static final String URL = "https://share.example/video.html?id=7";

    /** The picker as the play screen opens it. */
    private static ShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        // The title, the description, the image URL and this link come back in the checks below.
        intent.putExtra("SHAREPOJO", new SharePOJO("海边的日落", "", "来看看这段视频",
                "https://share.example/7.jpg", null, URL, "false"));
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static void choose(Activity picker, int position) {
        GridView grid = picker.findViewById(R.id.t_sharegridview);
        // The cell view comes from the adapter, with the position used as both position and id;
        // idling then runs whatever the click posted.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SDK screen the picker started for result and hands its answer back to the picker. */
    private static Intent answer(Activity picker, Class<? extends Activity> sdkScreen) {
        // Takes the pending startActivityForResult record and checks its target class.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(sdkScreen.getName(), started.intent.getComponent().getClassName());
        // The SDK activity is built from the same intent, so its setup sets the result handed back
        // through receiveResult.
        Activity sdk = Robolectric.buildActivity(sdkScreen, started.intent).setup().get();
        shadowOf(picker).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    @Test
    public void theGridShowsSixChoicesAndQqSharesTheLinkAndReportsSuccess() {
        ShareActivity picker = open();
        GridView grid = picker.findViewById(R.id.t_sharegridview);
        String[] names = {"QQ", "新浪微博", "微信好友", "QQ空间", "朋友圈", "更多"};
        // Six cells, labelled in the order of names.
        assertEquals(names.length, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.umeng_socialize_shareboard_pltform_name);
            assertEquals(names[i], label.getText().toString());
        }

        choose(picker, 0);
        // The intent is returned so its extras can be checked: targetUrl carries the link and
        // title carries the title.
        Intent sent = answer(picker, com.tencent.connect.common.AssistActivity.class);
        assertEquals(URL, sent.getStringExtra("targetUrl"));
        assertEquals("海边的日落", sent.getStringExtra("title"));
        assertEquals(picker.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aCancelledQzoneShareToastsTheCancel() {
        ShareActivity picker = open();
        choose(picker, 3);
        // Position 3 starts a screen for result; instead of running it, a cancel with no data is
        // fed back.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The first entry of the imageUrl list is the POJO's image URL.
        assertEquals("https://share.example/7.jpg", started.intent.getStringArrayListExtra("imageUrl").get(0));
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picker.getString(R.string.share_cancle_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboSignsInOnceAndOpensTheComposeScreenWhichPostsTheShare() {
        ShareActivity picker = open();
        choose(picker, 1);
        // The first Weibo share starts the SSO sign-in for result; only after its answer does a
        // plain start open the compose screen.
        answer(picker, com.sina.weibo.sdk.auth.sso.SsoAuthActivity.class);
        Intent compose = shadowOf(picker).getNextStartedActivity();
        assertEquals(ShareEditActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(URL, compose.getStringExtra("shareurl"));

        // The token is kept: the next Weibo share goes straight to the compose screen.
        ShareActivity again = open();
        choose(again, 1);
        assertEquals(ShareEditActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The compose screen is built from the picker's intent and prefills the title, description
        // and link, joined by single spaces.
        ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, compose).setup().get();
        assertEquals("海边的日落 来看看这段视频 " + URL, ((TextView) edit.findViewById(R.id.share_edit_text)).getText().toString());
        edit.findViewById(R.id.share_edit_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void weChatWithoutTheAppToastsAndWithItSendsToWeChat() {
        ShareActivity picker = open();
        // Position 2 with no WeChat package installed toasts and closes the picker.
        choose(picker, 2);
        assertEquals(picker.getString(R.string.share_no_app), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager makes it count as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        choose(open(), 4);
        String entry = RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity";
        // Polls the application-wide queue, since the app's own wxapi.WXEntryActivity is started
        // outside the picker and may come later.
        Waits.until("WeChat's answer", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && entry.equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void moreOpensTheSystemChooser() {
        ShareActivity picker = open();
        // Position 5 wraps an ACTION_SEND intent in the system chooser.
        choose(picker, 5);
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
