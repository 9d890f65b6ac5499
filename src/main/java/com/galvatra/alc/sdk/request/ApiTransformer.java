/*
 * Base class for a request. A subclass supplies the Observable to run against UploadService, while
 * this class carries the callback, activity and loading-dialog flags that NetworkClient.execute
 * passes to its ResponseSubscriber. call returns its argument unchanged, so the map step in
 * execute passes each result straight through unless a subclass overrides it.
 */
package com.galvatra.alc.sdk.request;

import android.app.Activity;

import com.galvatra.alc.sdk.net.callback.ResponseCallback;
import com.galvatra.alc.sdk.network.UploadService;

import rx.Observable;
import rx.functions.Func1;

public abstract class ApiTransformer<T> implements Func1<T, T> {
    private ResponseCallback callback;
    private boolean showLoading;
    private Activity activity;
    /**
     * Nothing assigns this after construction, so getCancelLoading always returns false.
     */
    private boolean cancelLoading = false;
    public ApiTransformer(ResponseCallback _callback,Activity _activity) {
        setCallback(_callback);
        setActivity(_activity);
        // New transformers start with the loading dialog shown.
        setShowLoading(true);
    }

    /**
     * execute calls this once per run, so the observable reflects whatever state the subclass
     * holds at that moment.
     */
    public abstract Observable createObservable(UploadService service);

    /**
     * Runs on the main thread, because execute places map after observeOn.
     */
    @Override
    public T call(T t) {
        return t;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean getShowLoading() {
        return showLoading;
    }

    public boolean getCancelLoading() {
        return cancelLoading;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public Activity getActivity() {
        return activity;
    }
}
