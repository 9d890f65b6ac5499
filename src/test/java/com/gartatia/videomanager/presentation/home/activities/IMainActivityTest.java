/*
 * Tests IMainActivity's start-up work and main controls. The bottom buttons move the pager between
 * pages 0 and 1, showing the heads view only on page 1. Back shows an exit toast and closes the
 * app, along with every activity tracked by IBaseActivity, only when pressed again within four
 * seconds. Each start checks for updates, storing the answer so the next start can offer it, scans
 * media at most once per interval and unpacks default stickers and masks. Recording is refused
 * unless more than 200 MiB is free. The backend is started once for the class and shared by every
 * launch.
 */
package com.gartatia.videomanager.presentation.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.home.view.MainViewPager;
import com.gartatia.videomanager.transcribe.activities.MediaRecordActivity;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.gartatia.videomanager.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IMainActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    private static IMainActivity launch() {
        return Robolectric.buildActivity(IMainActivity.class).setup().get();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text starts with the prefix; it
     * stops at the first match and returns false for a leaf that is not a TextView, null included.
     */
    private static boolean shows(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void back(Activity activity) {
        // Only the key-down event is dispatched, so the test relies on the activity acting on it
        // alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theBottomButtonsSwitchBetweenHomeAndMine() {
        IMainActivity main = launch();
        MainViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.main_bottom_live).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.heads).getVisibility());

        main.findViewById(R.id.main_bottom_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.heads).getVisibility());
    }

    @Test
    public void backOnceOnlyToastsAndTwiceWithinFourSecondsClosesTheApp() {
        IMainActivity main = launch();
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        // A second activity registered with IBaseActivity shows that exit finishes every tracked
        // activity, not just the main one.
        IBaseActivity.addActivity(other);
        String hint = main.getString(R.string.tw_exit_app);

        back(main);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Waiting past four seconds lets the first press expire, so the next press only shows the
        // toast again.
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        back(main);
        assertFalse("a press after 4 s only arms again", main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // A second press within four seconds of the previous one exits.
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theDailyUpdateCheckStoresTheAnswerAndTheNextStartOffersIt() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences upgrade = app.getSharedPreferences("tm_upgrade_info", Context.MODE_PRIVATE);
        launch();
        // The first start only fetches and stores the answer; no dialog is shown yet.
        assertNull(ShadowDialog.getLatestDialog());
        Waits.until("the update answer stored", () -> upgrade.contains("data"));
        // The stored day, in yyyyMMdd form, is what the next start compares against.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                PrefUtils.getPrefString(app, "last_check_update", ""));

        // The second start reads the stored answer and shows the update dialog, whose text starts
        // with the new-version prefix.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "发现新版本: V"));
    }

    @Test
    public void theStartScansMediaOncePerDayAndUnpacksTheDefaultStickersAndMasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        clip.getParentFile().mkdirs();
        // A one-byte file under DCIM gives the media scan a path to report.
        Files.write(clip.toPath(), new byte[1]);
        launch();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
        Waits.until("stickers and masks unpacked", () -> new File(ThemeUtil.getCacheDir(app), "StickerAssets").isDirectory()
                && new File(ThemeUtil.getCacheDir(app), "MaskAssets").isDirectory());

        ShadowMediaScannerConnection.reset();
        // A last scan one minute ago falls inside the scan interval, so the next start must not
        // scan.
        PrefUtils.putPrefLong(app, "scan_last_time", System.currentTimeMillis() - 60000);
        launch();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void recordingNeedsMoreThan200MiBFree() {
        IMainActivity main = launch();
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        // Block count matching 200 MiB at the shadow's block size; with 4096-byte blocks that is
        // 209715200 / 4096 = 51200.
        int mib200 = 200 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

        // Exactly 200 MiB free and available is refused, so the check is strictly greater than.
        ShadowStatFs.registerStats(root, mib200 * 4, mib200, mib200);
        main.findViewById(R.id.btn_record).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "剩余内存不足"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // One more block is enough to pass the check and open MediaRecordActivity.
        ShadowStatFs.registerStats(root, mib200 * 4, mib200 + 1, mib200 + 1);
        main.findViewById(R.id.btn_record).performClick();
        assertEquals(MediaRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
