/*
 * Runs DownloadService in tests as a device would. runService builds, creates and starts the
 * service at start id 1 with the intent nextStart returns, which is the next recorded start,
 * copied through a Parcel. servedFile gives the expected bytes to compare downloads with.
 */
package com.mx.zendezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import server.BackendServer;

/** The service Robolectric only records, run as a device runs it, and the file the stand-in serves. */
public final class DownloadTestSupport {

    private DownloadTestSupport() {
    }

    /** Runs the DownloadService the last download asked for (Robolectric records startService only). */
    public static DownloadService runService(Application app) {
        return Robolectric.buildService(DownloadService.class, nextStart(app)).create().startCommand(0, 1).get();
    }

    /**
     * The next recorded startService intent as the service gets it: through a Parcel, so its entity is a copy, as
     * on a device (Robolectric hands over the caller's own objects).
     */
    public static Intent nextStart(Application app) {
        // Takes the next recorded start; if none is left it is null and writeToParcel throws
        // NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return delivered;
    }

    /** The file the backend stand-in serves at files/upgrade.apk. */
    public static byte[] servedFile() throws Exception {
        return Files.readAllBytes(new File(BackendServer.DEFAULT_DATA, "files/upgrade.apk").toPath());
    }
}
