/*
 * Adapts an RxJava subscription to a ResponseCallback, optionally showing a progress dialog while
 * the request runs. onStart shows the dialog, onNext forwards each item to onSuccess, and
 * onCompleted or onError dismisses it; onError also shows a toast. The context is held weakly, so
 * once it is gone the dialog is not shown and errors are neither toasted nor passed to the
 * callback.
 */
package com.galvatra.alc.sdk.net.subscriber;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galvatra.alc.sdk.net.callback.ResponseCallback;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

public class ResponseSubscriber<T> extends Subscriber<T> {


    private ProgressDialog progressDialog;
    private ResponseCallback callback;
    private WeakReference<Context> contextRef;
    private boolean showLoading = true;


    /**
     * The dialog is built here, before subscription, only when showLoading is true and the context
     * is still alive; cancelLoading makes it cancelable and ties its cancel to unsubscribing.
     */
    public ResponseSubscriber(ResponseCallback callback, Context context, boolean showLoading, boolean cancelLoading) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        setShowLoading(showLoading);
        if (showLoading) {
            createDialog(cancelLoading);
        }
    }

    private void createDialog(boolean cancelLoading) {
        Context context = contextRef.get();
        if (progressDialog == null && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelLoading);
            if (cancelLoading) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                });
            }
        }
    }


    /**
     * Shows only when not already showing, so a repeated onStart does not stack dialogs.
     */
    private void showDialog() {
        if (getShowLoading()) {
            Context context = contextRef.get();
            if (progressDialog != null && context != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void dismissDialog() {
        if (getShowLoading()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The check skips a second unsubscribe; the dialog's cancel listener calls this.
     */
    public void cancel() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean getShowLoading() {
        return showLoading;
    }



    @Override
    public void onCompleted() {
        dismissDialog();
    }

    @Override
    public void onError(Throwable e) {

        Context context = contextRef.get();

        if (context != null) {
            // Timeouts and refused connections get the same network message; any other error shows
            // its own message text.
            if (e instanceof SocketTimeoutException) {
                Toast.makeText(context, "网络中断，请检查您的网络状态", Toast.LENGTH_SHORT).show();
            } else if (e instanceof ConnectException) {
                Toast.makeText(context, "网络中断，请检查您的网络状态", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            dismissDialog();
            if (callback != null) {
                callback.onError(e);
            }
        }


    }

    @Override
    public void onNext(T t) {
        // Called once per emitted item; with a null callback items are dropped.
        if (callback != null) {
            callback.onSuccess(t);
        }

    }

    @Override
    public void onStart() {
        showDialog();
    }
}
