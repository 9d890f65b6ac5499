package com.mx.zendezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mx.zendezo.control.NotificationControl;
import com.mx.zendezo.control.TaskQueue;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.BackendServer;

/** The download manager's JVM-wide state made fresh for a test, and the service Robolectric only records. */
public final class DownloadTestSupport {

    private DownloadTestSupport() {
    }

    /** Queued holders and running lists of earlier tests go; notifications go to this test's application. */
    public static void reset() throws Exception {
        TaskQueue.tasks.clear();
        DownloadService.pendingEntities.clear();
        DownloadService.downloadingEntities.clear();
        Field instance = NotificationControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the DownloadService the last download asked for (Robolectric records startService only). */
    public static DownloadService runService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** The file the backend stand-in serves at files/upgrade.apk. */
    public static byte[] servedFile() throws Exception {
        return Files.readAllBytes(new File(BackendServer.DEFAULT_DATA, "files/upgrade.apk").toPath());
    }
}
