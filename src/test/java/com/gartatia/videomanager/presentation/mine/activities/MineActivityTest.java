/*
 * Robolectric tests of the mine page: it shows the stored user, asks the backend for User.Mine,
 * and follows sign-out through mxauth's broadcast. A second test only checks that the page view
 * can be built inside a plain BaseActivity.
 */
package com.gartatia.videomanager.presentation.mine.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;
import com.gartatia.videomanager.presentation.mine.view.MineMainView;
import com.jalmelio.mxauth.AuthManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void showsTheUserAsksUserMineAndFollowsTheAuthBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MineTestSupport.bindAuth(app);
        MineTestSupport.signIn(app, 5050, "老用户");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("老用户", ((TextView) activity.findViewById(R.id.headerUsername)).getText().toString());
        // User.Mine must already have been requested on opening, before the sign-out below.
        MineTestSupport.request("do=User.Mine");

        AuthManager.logout(app);
        // The logout broadcast is delivered on the main looper, so the looper is idled before the
        // header is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerLogin).getVisibility());
        // Signing out makes the page ask for User.Mine once more.
        MineTestSupport.request("do=User.Mine");
    }

    @Test
    public void theMinePageBuildsInAnotherNavigatingActivity() {
        // There is no assertion: the test passes if constructing the view does not throw.
        new MineMainView(Robolectric.buildActivity(BaseActivity.class).setup().get());
    }
}
