/*
 * Passes the extras of each broadcast carrying the upload-file action string to the UploadListener
 * given at construction, and ignores every other action.
 */
package com.gartatia.videomanager.presentation.home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UploadReceiver extends BroadcastReceiver {
    public interface UploadListener{
        void onUpload(Bundle bundle);
    }

    private UploadListener listener;

    public UploadReceiver(UploadListener uploadListener) {
        this.listener = uploadListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.miaoying.upload.file")) {
            // getExtras returns null when the intent carries no extras, so onUpload can receive
            // null.
            listener.onUpload(intent.getExtras());
        }
    }
}
