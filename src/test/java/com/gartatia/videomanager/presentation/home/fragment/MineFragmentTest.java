/*
 * Tests the mine page inside IMainActivity. Signed out, the header offers login and every row
 * leads to LoginActivity. After the auth broadcast from MineTestSupport.signIn, the header shows
 * the name and "id:" plus the uid, and each row opens its own screen. On resume the header reads
 * the stored user. tap idles the main looper after each click so that next() sees the activity the
 * click started.
 */
package com.gartatia.videomanager.presentation.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.home.activities.IMainActivity;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;
import com.gartatia.videomanager.presentation.mine.activities.CollectActivity;
import com.gartatia.videomanager.presentation.mine.activities.MineWorkActivity;
import com.gartatia.videomanager.presentation.setting.activites.InstallActivity;
import com.jalmelio.mxauth.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Before
    public void signedOut() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
    }

    private static void tap(IMainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idles the main looper so anything the click posted, such as starting an activity, has
        // run before next() is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(IMainActivity main) {
        // Pops one started activity from the shadow's queue, or null when it is empty.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void signedOutTheHeaderOffersLoginAndTheRowsAskForIt() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.headerLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.headerUserInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_mine_and_collect).getVisibility());
        // Pops whatever the launch itself may have started, so the taps below are checked against
        // their own result.
        next(main);

        tap(main, R.id.headerLogin);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main, R.id.mine_collect);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main, R.id.mine_praise);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void theAuthBroadcastShowsTheUserAndTheRowsOpenTheirScreens() {
        IMainActivity main = Robolectric.buildActivity(IMainActivity.class).setup().get();
        // Signing in after setup checks that the page reacts to the broadcast, not only to the
        // state it was created with.
        MineTestSupport.signIn(app, 4242, "小明");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.headerLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.headerUserInfo).getVisibility());
        assertEquals("小明", ((TextView) main.findViewById(R.id.headerUsername)).getText().toString());
        assertEquals("id:4242", ((TextView) main.findViewById(R.id.headerUserId)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_mine_and_collect).getVisibility());
        // Empties the started-activity queue so each tap's result is read on its own.
        while (next(main) != null) {
        }

        tap(main, R.id.mine_praise);
        assertEquals(MineWorkActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main, R.id.mine_set);
        assertEquals(InstallActivity.class.getName(), next(main).getComponent().getClassName());
        tap(main, R.id.mine_collect);
        Intent collect = next(main);
        assertEquals(CollectActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals("我的收藏", collect.getStringExtra("title"));
        // The row passes a fixed type extra, which the test pins at 20480.
        assertEquals(20480, collect.getIntExtra("type", 0));
        tap(main, R.id.mine_feedback);
        // Feedback opens by URI rather than by class, so the whole data string is compared.
        assertEquals("kuaimiao://feedback/api?qq=10000000&key=FEEDBACK_KEY_PLACEHOLDER",
                next(main).getDataString());
    }

    @Test
    public void onResumeTheHeaderReadsTheStoredUser() {
        ActivityController<IMainActivity> controller = Robolectric.buildActivity(IMainActivity.class).setup();
        // The user is stored directly with no broadcast, so only the header read in onResume can
        // show the new name.
        com.jalmelio.mxauth.srv.AuthManager.getInstance(app).saveAuthInfo(com.jalmelio.mxauth.entity.UserAuthInfo
                .fromJson("{\"token\":\"t\",\"user\":{\"uid\":77,\"nickname\":\"回来了\"}}"));
        // The pause and resume are what trigger that read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回来了", ((TextView) controller.get().findViewById(R.id.headerUsername)).getText().toString());
    }
}
