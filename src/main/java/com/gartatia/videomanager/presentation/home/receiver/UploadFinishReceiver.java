/*
 * Forwards broadcasts whose action is upload_finish to the UploadFinishListener given at
 * construction, and ignores every other action.
 */
package com.gartatia.videomanager.presentation.home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadFinishReceiver extends BroadcastReceiver {
    public interface UploadFinishListener {
        void onUploadFinished();
    }

    private UploadFinishListener listener;

    public UploadFinishReceiver(UploadFinishListener uploadFinishListener){
        // The listener is kept for the receiver's lifetime and is called from onReceive, which
        // Android runs on the main thread unless a Handler was given at registration.
        this.listener = uploadFinishListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("upload_finish")){
            listener.onUploadFinished();
        }
    }
}
