/*
 * Follows the upgrade path from the dialog's positive button to the installed file.
 * DownloadService fetches the apk from the local backend and shows a start toast and a finish
 * toast. It then posts a completion notification, starts a view intent for the file and stops
 * itself. A tap on the notification later reopens the file through IntentActivity.
 */
package com.gartatia.videomanager.presentation.update.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.setting.activites.InstallActivity;
import com.gartatia.videomanager.presentation.update.pojo.UpgradePOJO;
import com.mx.zendezo.DownloadConstants;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.IntentActivity;
import com.mx.zendezo.DownloadTestSupport;
import com.gartatia.videomanager.util.SearchTextUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Test
    public void installDownloadsTheApkWithANotificationAndOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpgradePOJO pojo = new UpgradePOJO();
        pojo.type = "manual";
        pojo.version_name = "2.0.0";
        pojo.version_code = 200;
        pojo.url = BackendServer.start(null).url() + "files/upgrade.apk";
        // The expected file is the download folder, the name with version code 200, and
        // SearchTextUtil's id of the URL; deleting it first keeps a file left by an earlier run
        // from passing.
        File apk = new File(DownloadConstants.DEFAULT_FILE_FOLDER + "示例应用内测版_200" + SearchTextUtil.toId(pojo.url) + ".apk");
        apk.delete();

        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        UpgradeDialog.show(activity, pojo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the service start is queued before runService is called.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadService service = DownloadTestSupport.runService(app);
        // The finish toast marks the end of the download, so the file and the notification are
        // only checked after it.
        Waits.until("the download", () -> "升级包下载完成".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(ShadowToast.showedToast("开始下载升级包"));
        assertArrayEquals(DownloadTestSupport.servedFile(), Files.readAllBytes(apk.toPath()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification is the one whose title names the finished file.
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("示例应用内测版_200 下载完成", shadowOf(done).getContentTitle().toString());
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent points at the exact downloaded file through a file URI.
        assertEquals(Uri.fromFile(apk), open.getData());
        Waits.until("the service to stop", () -> shadowOf(service).isStoppedBySelf());

        // a tap on the notification opens the file through IntentActivity
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        IntentActivity opener = Robolectric.buildActivity(IntentActivity.class, tap).setup().get();
        assertEquals(Uri.fromFile(apk), shadowOf(opener).getNextStartedActivity().getData());
        // IntentActivity starts the view of the file and then finishes itself.
        assertTrue(opener.isFinishing());
    }
}
