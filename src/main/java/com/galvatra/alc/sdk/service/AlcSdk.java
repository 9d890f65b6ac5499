/*
 * Gives one process-wide facade that forwards activity and page lifecycle calls to an
 * EventRecorder. init must run before the other calls, except that onResume initializes from the
 * application context on its own. onPause and the page methods use the recorder directly.
 */
package com.galvatra.alc.sdk.service;

import android.content.Context;

import java.util.Map;

public class AlcSdk {

    private static final String TAG = AlcSdk.class.getSimpleName();

    private Context context;
    private EventRecorder recorder;
    private Boolean initialized = false;

    private AlcSdk() {
    }

    public static AlcSdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        init(context, false);
    }

    /**
     * pushPrevious asks the store provider to upload any pending session and start a new one.
     */
    public void init(Context context, boolean pushPrevious) {
        this.context = context;
        this.recorder = new EventRecorder(this.context);
        this.initialized = true;

        if (pushPrevious) {
            this.recorder.deleteSession(true);
        }
    }

    public void onResume(Context context) {

        if (!this.initialized) {
            this.init(context.getApplicationContext());
        }

        String name = context.getClass().getName();
        recorder.onActivityStart(name);
    }

    public void onPause(Context context) {
        String name = context.getClass().getName();
        recorder.onActivityEnd(name);
    }

    public void onPageStart(String pageName,Map<String,String> pageParams) {
        recorder.onPageStart(pageName,pageParams);
    }

    public void onPageEnd(String pageName,Map<String,String> pageParams) {
        recorder.onPageEnd(pageName,pageParams);
    }

    /**
     * The holder class creates the instance on the first getInstance call, through class-loading
     * laziness.
     */
    private static class InstanceHolder {
        static final AlcSdk INSTANCE = new AlcSdk();
    }
}
