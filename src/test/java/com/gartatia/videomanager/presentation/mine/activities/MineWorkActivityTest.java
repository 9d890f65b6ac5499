/*
 * Robolectric tests of the signed-in user's works screen: the header, a list filled from two
 * pages, opening a video, the profile round trip, and the reload after an upload. Every test signs
 * in as 4343 beforehand and clears the static upload flag afterwards, because
 * IMainActivity.uploading is shared by all tests in the process. Item counts read from the adapter
 * include a footer row.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.play.activities.MediaPlayActivity;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.presentation.home.pojo.TwGridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;
import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.AuthManager;
import com.jalmelio.mxauth.ui.activity.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineWorkActivityTest {

    /**
     * Set before each test so the tests and the list helper share one application.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // bindAuth runs first so that no user from an earlier test survives into this one.
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 4343, "作者甲");
    }

    @After
    public void noUpload() {
        // This is static state, so a true value left by the upload test would carry into the next
        // test.
        IMainActivity.uploading = false;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_mine_work);
    }

    @Test
    public void loadsMyWorksWithTheUserAndPagesOnMetaNext() throws Exception {
        MineWorkActivity activity = Robolectric.buildActivity(MineWorkActivity.class).setup().get();
        assertEquals("作者甲", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // s-4343 is the slogan that signIn derives from the uid.
        assertEquals("s-4343", ((TextView) activity.findViewById(R.id.tv_simple)).getText().toString());
        // two items of the first page, one of User.Video.List.Page2, and the footer
        Waits.until("both pages", () -> list(activity).getAdapter().getItemCount() == 4);
        // The works request carries the signed-in uid and token, plus an imei parameter whose
        // value is not checked.
        RecordedRequest first = MineTestSupport.request("do=User.Video.List&", "userId=4343");
        assertEquals("tok-4343", first.getRequestUrl().queryParameter("token"));
        assertTrue(first.getRequestUrl().queryParameterNames().contains("imei"));
        MineTestSupport.request("do=User.Video.List.Page2");

        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(0);
        // Work rows show the like count, unlike collect rows.
        assertEquals("12", ((TextView) row.itemView.findViewById(R.id.video_like_num)).getText().toString());
        row.itemView.findViewById(R.id.video_image).performClick();
        // Tapping the image starts MediaPlayActivity directly, with the row's item as the video
        // extra; 501 is the first item's resid.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(501, ((TwGridListDefaultItemPOJO) play.getParcelableExtra("video")).resid);
    }

    @Test
    public void signedOutItOpensWithAnEmptyHeader() throws Exception {
        // the mine header opens this screen on any tap, signed in or not
        MineTestSupport.bindAuth(app);
        // bindAuth again clears the user that @Before stored, so the screen opens signed out, the
        // name is empty, and the list is requested with userId=0.
        MineWorkActivity activity = Robolectric.buildActivity(MineWorkActivity.class).setup().get();
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        Waits.until("the list", () -> list(activity).getAdapter().getItemCount() > 0);
        MineTestSupport.request("do=User.Video.List&", "userId=0");
    }

    @Test
    public void settingsAndAvatarOpenTheProfileAndItsResultRebindsTheHeader() {
        MineWorkActivity activity = Robolectric.buildActivity(MineWorkActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Both the avatar and the settings icon start an activity for result with request code 1;
        // only the second is checked to be ProfileActivity.
        activity.findViewById(R.id.img_show).performClick();
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
        activity.findViewById(R.id.img_setting).performClick();
        ShadowActivity.IntentForResult profile = shadow.getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(1, profile.requestCode);

        // The new auth info is saved before any result arrives, so only the result handling
        // decides whether the header rereads it.
        AuthManager.getInstance(app).saveAuthInfo(UserAuthInfo.fromJson(
                "{\"token\":\"tok-4343\",\"user\":{\"uid\":4343,\"nickname\":\"新名字\",\"slogan\":\"新签名\"}}"));
        // A cancelled result leaves the header as it was, while RESULT_OK rebinds the name and
        // slogan from the saved info.
        shadow.receiveResult(profile.intent, Activity.RESULT_CANCELED, null);
        assertEquals("作者甲", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        shadow.receiveResult(profile.intent, Activity.RESULT_OK, null);
        assertEquals("新名字", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("新签名", ((TextView) activity.findViewById(R.id.tv_simple)).getText().toString());
    }

    @Test
    public void uploadFinishReloadsTheListWithTheUploadingTileFirst() throws Exception {
        MineWorkActivity activity = Robolectric.buildActivity(MineWorkActivity.class).setup().get();
        Waits.until("both pages", () -> list(activity).getAdapter().getItemCount() == 4);
        MineTestSupport.request("do=User.Video.List&", "userId=4343");

        // The flag is set before the broadcast so the reload puts the uploading tile first.
        IMainActivity.uploading = true;
        app.sendBroadcast(new Intent("upload_finish"));
        // the first page again, with the uploading tile before its two items, and the footer
        Waits.until("reload", () -> list(activity).getAdapter().getItemCount() == 4
                && list(activity).findViewHolderForAdapterPosition(1) != null
                && "12".equals(((TextView) list(activity).findViewHolderForAdapterPosition(1).itemView
                        .findViewById(R.id.video_like_num)).getText().toString()));
        // The reload asks for the first page again, for the same user.
        MineTestSupport.request("do=User.Video.List&", "userId=4343");
        RecyclerView.ViewHolder tile = list(activity).findViewHolderForAdapterPosition(0);
        assertTrue("uploading tile height", tile.itemView.findViewById(R.id.video_image).getLayoutParams().height > 0);
    }
}
