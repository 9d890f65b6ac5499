package com.galvatra.alc.sdk.request;

import android.app.Activity;

import com.galvatra.alc.sdk.net.callback.ResponseCallback;
import com.galvatra.alc.sdk.network.UploadService;

import rx.Observable;
import rx.functions.Func1;

/**
 * Holds the callback, activity and flags that NetworkClient.execute copies into its
 * ResponseSubscriber for one request.
 */
public abstract class ApiTransformer<T> implements Func1<T, T> {
    private ResponseCallback tracker;
    private boolean enabled;
    private Activity activity;
    /**
     * Nothing assigns this after construction, so getReady always returns false.
     */
    private boolean ready = false;
    public ApiTransformer(ResponseCallback _tracker,Activity _activity) {
        setTracker(_tracker);
        setActivity(_activity);
        // New transformers start enabled.
        setEnabled(true);
    }

    /**
     * Builds the request from the shared service; execute calls this once per run.
     */
    public abstract Observable createObservable(UploadService service);

    @Override
    public T call(T t) {
        // The response passes through unchanged unless a subclass overrides this.
        return t;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTracker(ResponseCallback tracker) {
        this.tracker = tracker;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getReady() {
        return ready;
    }

    public ResponseCallback getTracker() {
        return tracker;
    }

    public Activity getActivity() {
        return activity;
    }
}
