/*
 * Test application for Robolectric: before the normal start-up it brings up the backend server,
 * clears process-wide state and the server's recorded requests, and puts the native loader into
 * test mode; on termination it ends background work before the normal teardown.
 */
package com.gartatia.videomanager.app;

import com.facebook.soloader.SoLoader;

import java.io.IOException;

import server.BackendServer;

/**
 * Robolectric's host part: Fresco's native loader has no library folder there, so it runs in test mode; each
 * test starts as a new process would (FreshProcess), with the backend stand-in already running (the app's
 * addresses are read once, when first loaded) and holding no earlier test's requests or answers.
 */
public class TestVideoManagerApp extends VideoManagerApp {

    @Override
    public void onCreate() {
        try {
            // Runs before super.onCreate(), so the server is up when the app first reads its
            // addresses.
            BackendServer backend = BackendServer.start(null);
            FreshProcess.reset();
            backend.reset();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Set before super.onCreate(), so any native load during app start-up already sees test
        // mode.
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /** Robolectric ends each test with this: the test's background work is stopped or let finish. */
    @Override
    public void onTerminate() {
        FreshProcess.stopBackgroundWork();
        super.onTerminate();
    }
}
