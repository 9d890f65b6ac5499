/*
 * Exercises the download stack end to end under Robolectric against a local BackendServer that
 * serves files/upgrade.apk. A test builds entities with entity and requests them through download,
 * which hands a Calls recorder to the DownloadManager singleton. It then starts DownloadService by
 * hand with the recorded start intents from DownloadTestSupport.nextStart, and polls with
 * Waits.until until the callbacks have ended and the service has stopped itself. Names carry
 * System.nanoTime() so each test's temp and finished files are its own. The static
 * DownloadService.downloadingEntities and pendingEntities lists are read directly to check slots.
 */
package com.mx.zendezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.gartatia.videomanager.Waits;
import com.mx.zendezo.control.DownloadControl;
import com.mx.zendezo.control.NotificationControl;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private Application app;
    /**
     * Download address given to every entity; setUp rebuilds it before each test from the
     * backend's url().
     */
    private String url;

    /**
     * Starts the backend once before any test; setUp calls start(null) again and takes the address
     * from its url().
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(null);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        url = BackendServer.start(null).url() + "files/upgrade.apk";
    }

    /** Records the callbacks in the order they come. */
    private static class Calls extends DownloadListener<BaseEntity> {
        final List<String> calls = new ArrayList<>();
        /**
         * Last entity passed to onData, null until then; tests read its getFilePath() to find the
         * finished file.
         */
        BaseEntity data;

        @Override public void onData(BaseEntity entity) { data = entity; }
        @Override public void onPending() { calls.add("pending"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess() { calls.add("success"); }
        /**
         * Failures are kept as "failed:" plus the message so a test can compare the exact text.
         */
        @Override public void onFailed(String error) { calls.add("failed:" + error); }
    }

    /**
     * Id and file name are both the given name and the file type is ".zip"; only MODULE_THEME gets
     * a ThemeEntity, with the name as its license. The tests expect a finished file at folder +
     * fileName + id + fileType, so name "off" gives "offoff.zip".
     */
    private BaseEntity entity(ModuleType module, String name) {
        BaseEntity entity = module == ModuleType.MODULE_THEME ? new ThemeEntity() : new BaseEntity();
        if (entity instanceof ThemeEntity) {
            ((ThemeEntity) entity).setLicense(name);
        }
        entity.setId(name);
        entity.setModuleType(module);
        entity.setFileName(name);
        entity.setFileType(".zip");
        entity.setDownloadUrl(url);
        return entity;
    }

    /**
     * Callbacks that DownloadManager sends at once, such as the early failures and the success for
     * a file already on disk, are already in calls when this returns.
     */
    private Calls download(BaseEntity entity) {
        Calls calls = new Calls();
        DownloadManager.getInstance(app).download(app, entity, calls);
        return calls;
    }

    /** The listener has had its last word (success or a failure). */
    private static boolean ended(Calls calls) {
        // pending and start do not count; any entry beginning with "failed" does, whatever its
        // message.
        return calls.calls.stream().anyMatch(call -> call.equals("success") || call.startsWith("failed"));
    }

    /**
     * Polls every 20 ms for at most 500 rounds, about 10 seconds, and returns without error on
     * timeout, leaving it to later checks to notice a missing file.
     */
    private static void untilFile(File file) throws InterruptedException {
        for (int i = 0; i < 500 && !file.exists(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Both entities start with a 4000-byte part file of zeros; resumed stores a total equal to the
     * served length, stale one byte less. The resumed download must keep those zeros and fetch
     * only the rest, while the stale one must start over and match the served bytes exactly.
     */
    @Test
    public void resumesAPartialFileWithRangeWhenTheStoredTotalMatches() throws Exception {
        byte[] served = DownloadTestSupport.servedFile();
        BaseEntity resumed = entity(ModuleType.MODULE_THEME, "resume" + System.nanoTime());
        BaseEntity stale = entity(ModuleType.MODULE_THEME, "stale" + System.nanoTime());
        // left by an earlier run: 4000 bytes on disk (zeros, so a resume shows) and the total it was told
        resumed.setTotalSize(served.length);
        stale.setTotalSize(served.length - 1);
        for (BaseEntity entity : Arrays.asList(resumed, stale)) {
            // The part file is named with fileName twice plus ".tmp" under THEME_TEMP_FOLDER, for
            // example "resume42resume42.tmp".
            File part = new File(DownloadConstants.THEME_TEMP_FOLDER + entity.getFileName() + entity.getFileName() + ".tmp");
            part.getParentFile().mkdirs();
            Files.write(part.toPath(), new byte[4000]);
        }
        Calls calls = download(resumed);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                DownloadTestSupport.nextStart(app)).create().startCommand(0, 1);
        // The second request reaches the already running service as another onStartCommand with
        // start id 2, not a new service.
        download(stale);
        service.withIntent(DownloadTestSupport.nextStart(app)).startCommand(0, 2);
        File resumedFile = new File(resumed.getFilePath());
        File staleFile = new File(stale.getFilePath());
        // Waits for stopSelf too, so both tasks are finished before the files are compared.
        Waits.until("both downloads", () -> calls.calls.contains("success") && staleFile.exists()
                && shadowOf(service.get()).isStoppedBySelf());

        assertEquals(Arrays.asList("start", "success"), calls.calls);
        byte[] expected = served.clone();
        // Only bytes from 4000 onward came over the network; the first 4000 stay the zeros written
        // above.
        Arrays.fill(expected, 0, 4000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(resumedFile.toPath()));
        assertArrayEquals(served, Files.readAllBytes(staleFile.toPath()));
    }

    @Test
    public void runsAtMostThreePerModuleAndStartsTheNextOfThatModule() throws Exception {
        // an apk update finishes while only theme tasks wait
        Calls other = download(entity(ModuleType.MODULE_OTHER, "other" + System.nanoTime()));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                DownloadTestSupport.nextStart(app)).create().startCommand(0, 1);
        // Waits for the MODULE_OTHER file before any theme is queued.
        untilFile(new File(other.data.getFilePath()));
        List<Calls> themes = new ArrayList<>();
        // Four theme requests with start ids 2 to 5, one more than the per-module limit of three.
        for (int i = 0; i < 4; i++) {
            themes.add(download(entity(ModuleType.MODULE_THEME, "theme" + i + "x" + System.nanoTime())));
            // as the system does, without running the main looper in between
            service.get().onStartCommand(DownloadTestSupport.nextStart(app), 0, 2 + i);
        }
        // 4 downloading is the three themes up to the limit plus the MODULE_OTHER task not yet
        // removed; the fourth theme is the 1 pending.
        assertEquals(4, DownloadService.downloadingEntities.size());
        assertEquals(1, DownloadService.pendingEntities.size());

        // the service stops on its handler message, which can be run before the last status broadcast is
        Waits.until("all downloads", () -> shadowOf(service.get()).isStoppedBySelf()
                && ended(other) && themes.stream().allMatch(DownloadManagerTest::ended));
        assertEquals(Arrays.asList("start", "success"), other.calls);
        // Only the fourth theme went through pending before it started.
        assertEquals(Arrays.asList("pending", "start", "success"), themes.get(3).calls);
        for (Calls theme : themes) {
            assertTrue(new File(theme.data.getFilePath()).exists());
        }
        // Every slot is freed once the service has stopped.
        assertTrue(DownloadService.downloadingEntities.isEmpty());
    }

    /**
     * The entity is first stored through DownloadControl as STATUS_DOWNLOAD_PAUSE; asking for it
     * again still runs the download through the service, ending in start then success with no
     * pending.
     */
    @Test
    public void aStoredUnfinishedThemeIsDownloadedWhenAskedForAgain() throws Exception {
        BaseEntity theme = entity(ModuleType.MODULE_THEME, "stored" + System.nanoTime());
        theme.setFileState(FileState.STATUS_DOWNLOAD_PAUSE);
        DownloadControl.getInstance(app).insertEntity(theme);
        Calls calls = download(theme);
        DownloadService service = DownloadTestSupport.runService(app);
        Waits.until("download", () -> ended(calls) && shadowOf(service).isStoppedBySelf());
        assertEquals(Arrays.asList("start", "success"), calls.calls);
    }

    @Test
    public void aPauseWhileWaitingToRetryFreesTheSlotAndStopsTheService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseEntity entity = entity(ModuleType.MODULE_OTHER, "retry" + System.nanoTime());
        // An address expected to refuse connections, so the first try fails and the task waits to
        // retry.
        entity.setDownloadUrl("http://127.0.0.1:1/refused.zip");
        download(entity);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                DownloadTestSupport.nextStart(app)).create().startCommand(0, 1);
        Waits.until("first try failed", () -> DownloadService.downloadingEntities.get(0).getFileState()
                == FileState.STATUS_DOWNLOAD_PROGRESS);
        // A pause is a start intent with "type" "pause" and "itemdata" the entity id, here start
        // id 2; the test expects it to free the slot and stop the service even during the retry
        // wait.
        service.withIntent(new Intent().putExtra("type", "pause").putExtra("itemdata", entity.getId()))
                .startCommand(0, 2);
        Waits.until("service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(DownloadService.downloadingEntities.isEmpty());
    }

    /**
     * The expected text shows dots although the default locale is GERMANY, which writes decimals
     * with a comma: 1572864 bytes / 1048576 = 1.5 MB done and 3145728 / 1048576 = 3.0 MB total.
     */
    @Test
    public void theProgressNotificationIsShownUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BaseEntity entity = entity(ModuleType.MODULE_OTHER, "comma");
            entity.setFilePath(new File(app.getCacheDir(), "comma.zip").getPath());
            entity.setDownloadSize(1572864);
            entity.setTotalSize(3145728);
            new NotificationControl(app).showNotification(entity);
        } finally {
            // Restored in finally so later tests keep their locale even if showNotification
            // throws.
            Locale.setDefault(locale);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the content text of the first active notification, the one just shown, since this
        // test posts no other.
        assertEquals("已完成:1.5MB,总大小:3.0MB", shadowOf(manager.getActiveNotifications()[0].getNotification())
                .getContentText());
    }

    @Test
    public void isAnsweredAtOnceWhenInvalidOfflineOrAlreadyDownloaded() throws Exception {
        BaseEntity noUrl = entity(ModuleType.MODULE_OTHER, "nourl");
        noUrl.setDownloadUrl(null);
        // A null URL fails within download itself, before any service is involved.
        assertEquals(Arrays.asList("failed:没有指定downloadUrl"), download(noUrl).calls);

        BaseEntity there = entity(ModuleType.MODULE_OTHER, "there" + System.nanoTime());
        there.setOpenFile(true);
        // Puts a file at the finished path first: DEFAULT_FILE_FOLDER + fileName + id + ".zip".
        File done = new File(DownloadConstants.DEFAULT_FILE_FOLDER + there.getFileName() + there.getId() + ".zip");
        done.getParentFile().mkdirs();
        Files.write(done.toPath(), new byte[10]);
        assertEquals(Arrays.asList("success"), download(there).calls);
        // With setOpenFile(true) the existing file is also opened, through an activity whose data
        // path is that file.
        assertEquals(done.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request must fail at once and start no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("failed:网络不可用，请稍后再试"), download(entity(ModuleType.MODULE_OTHER, "off")).calls);
        assertNull(shadowOf(app).getNextStartedService());
        // Runs what is queued on the main looper, so anything the offline request posted has run
        // before checking that no offoff.zip was written.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(DownloadConstants.DEFAULT_FILE_FOLDER + "offoff.zip").exists());
    }
}
