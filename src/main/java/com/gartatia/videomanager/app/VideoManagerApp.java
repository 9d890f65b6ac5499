/*
 * Runs the app's one-time set-up in Application.onCreate, before any activity starts. Each library
 * gets this context, and the order makes the version name, the header interceptor's context and
 * the display width ready before any screen sends a request or lays out.
 */
package com.gartatia.videomanager.app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galvatra.alc.sdk.PageTracker;
import com.galvatra.alc.sdk.service.DeviceInfo;
import com.gartatia.videomanager.common.ConfigInitializer;
import com.gartatia.videomanager.data.api.HeaderInterceptor;
import com.jalmelio.mxauth.srv.AuthManager;
import com.mx.zendezo.DownloadManager;
import com.yixia.camera.VCamera;

import org.wlf.filedownloader.FileDownloader;

/**
 * The app's start-up: everything the code reads before anything else would set it.
 */
public class VideoManagerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        VCamera.initialize(this);
        AppVersion.init(this);
        // The returned instances are dropped; these calls matter only for what getInstance does
        // with the context.
        DownloadManager.getInstance(getApplicationContext());
        AuthManager.getInstance(this);
        DeviceInfo.getInstance(this);
        HeaderInterceptor.getInstance().attachContext(this);
        ConfigInitializer.init(this);
        FileDownloader.init(this);
        PageTracker.startSession(this);
    }
}
