/*
 * Robolectric tests of the settings screen: the cache row shows the size of the cache folder, and
 * a tap clears it. A missing folder reads as zero and is not recreated, and the logout row appears
 * only when signed in. Auth is bound to the application before each test. A private flag is read
 * by reflection to wait for the background clearing to end, and files are written straight into
 * AppVersion.CACHE_DIR.
 */
package com.gartatia.videomanager.presentation.setting.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.app.AppVersion;
import com.gartatia.videomanager.presentation.mine.MineTestSupport;
import com.jalmelio.mxauth.AuthManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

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

    /**
     * Reads the itemNotify text inside a settings row, the value shown beside its label.
     */
    private static String notify(InstallActivity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.itemNotify)).getText().toString();
    }

    /** The clearing worker deletes the folder and then makes it again; this is true until it is done. */
    private static boolean clearing(InstallActivity activity) {
        // Reflection on a private field; if the field is renamed, every caller fails with an
        // AssertionError.
        try {
            Field field = InstallActivity.class.getDeclaredField("clearingCache");
            field.setAccessible(true);
            return field.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Children are deleted depth-first, since File.delete does not remove a directory that still
     * has entries.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Test
    public void showsTheCacheSizeAndATapClearsIt() throws Exception {
        File cache = new File(AppVersion.CACHE_DIR);
        delete(cache);
        File file = new File(cache, "picture/pic/one.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1536 bytes is 1.5 × 1024, shown with two decimals as "1.50KB".
            out.write(new byte[1536]);
        }
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        Waits.until("the cache size", () -> "1.50KB".equals(notify(activity, R.id.mine_cache)));

        activity.findViewById(R.id.mine_cache).performClick();
        // The row reads "0B" at once, before the clearing worker has finished.
        assertEquals("0B", notify(activity, R.id.mine_cache));
        Waits.until("the clearing thread", () -> !clearing(activity));
        assertFalse(file.exists());
        // After clearing, the folder exists again as a directory.
        assertTrue(cache.isDirectory());
    }

    @Test
    public void withNoCacheFolderTheSizeIsZeroAndNothingTakesItsPlace() throws Exception {
        File cache = new File(AppVersion.CACHE_DIR);
        delete(cache);
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        Waits.until("the cache size", () -> "0B".equals(notify(activity, R.id.mine_cache)));
        // Gives any background work time to create something at the path before the check.
        Thread.sleep(100);
        // a plain file named like the folder would stop downloads and the image cache under it
        assertFalse(cache.exists());
    }

    @Test
    public void logoutShowsOnlyWhenSignedInAndSignsOut() throws Exception {
        InstallActivity signedOut = Robolectric.buildActivity(InstallActivity.class).setup().get();
        assertEquals(View.GONE, signedOut.findViewById(R.id.logout_view).getVisibility());
        // The version row shows "1.0".
        assertEquals("1.0", notify(signedOut, R.id.mine_version));

        // Idling runs what the sign-in posted; a new screen is then built, because the row is
        // expected to be set up from the state at creation.
        MineTestSupport.signIn(app, 4545, "要退出");
        shadowOf(Looper.getMainLooper()).idle();
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_view).getVisibility());
        // The logout tap signs out and finishes the screen.
        activity.findViewById(R.id.logout_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthManager.isLoggedIn(app));
        assertTrue(activity.isFinishing());
    }
}
