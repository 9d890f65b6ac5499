package com.gartatia.videomanager.app;

import com.facebook.soloader.SoLoader;

/** Robolectric's host part: Fresco's native loader has no library folder there, so it runs in test mode. */
public class TestVideoManagerApp extends VideoManagerApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
