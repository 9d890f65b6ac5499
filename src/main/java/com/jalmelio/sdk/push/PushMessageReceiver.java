/*
 * Filters broadcasts down to the push action, turns the intent into a PushMessage and passes it to
 * the overridable onMessageReceived.
 */
package com.jalmelio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the push service's broadcasts (action ACTION_MESSAGE, extras as PushMessage reads them)
 * and hands each one to onMessageReceived, which subclasses override to act on the message.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.jalmelio.sdk.push.message";

    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is dropped here, so onMessageReceived sees only push
        // messages even if the receiver gets other broadcasts.
        if (intent == null || !ACTION_MESSAGE.equals(intent.getAction())) {
            return;
        }
        onMessageReceived(context, PushMessage.fromIntent(intent));
    }

    /**
     * Called on the main thread for every push message. Overrides call super first; this part
     * only logs the message.
     */
    protected void onMessageReceived(Context context, PushMessage message) {
        Log.d(TAG, "message received: " + message);
    }
}
