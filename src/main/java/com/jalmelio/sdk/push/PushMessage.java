/*
 * An immutable value built from a push broadcast's extras by fromIntent; the payload stays a raw
 * JSON string until a caller binds it to its own class with parseAs.
 */
package com.jalmelio.sdk.push;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * One push message as the push service broadcasts it (action PushMessageReceiver.ACTION_MESSAGE):
 * the message id, its JSON payload, whether the user clicked its notification, and whether it is a
 * pass-through message (delivered to the app only, never shown as a notification).
 */
public class PushMessage {

    /**
     * The extra keys the sending side must use; fromIntent reads exactly these.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_CLICKED = "clicked";
    public static final String EXTRA_PASS_THROUGH = "pass_through";

    private final String id;
    private final String payload;
    private final boolean clicked;
    private final boolean passThrough;

    public PushMessage(String id, String payload, boolean clicked, boolean passThrough) {
        this.id = id;
        this.payload = payload;
        this.clicked = clicked;
        this.passThrough = passThrough;
    }

    /**
     * Reads a message from the extras of the push broadcast.
     */
    public static PushMessage fromIntent(Intent intent) {
        // Missing extras become null for id and payload and false for both flags, so a bare intent
        // still yields a message.
        return new PushMessage(intent.getStringExtra(EXTRA_ID),
                intent.getStringExtra(EXTRA_PAYLOAD),
                intent.getBooleanExtra(EXTRA_CLICKED, false),
                intent.getBooleanExtra(EXTRA_PASS_THROUGH, false));
    }

    public String getId() {
        return id;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    /**
     * Binds the JSON payload to type. Returns null when there is no payload or it does not parse.
     */
    public <T> T parseAs(Class<T> type) {
        if (payload != null) {
            try {
                // A fresh Gson is made on every call, and only malformed JSON is turned into null;
                // JSON whose fields do not match type still yields an object, with the unmatched
                // fields left at their defaults.
                return new Gson().fromJson(payload, type);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Includes the whole payload, so logging a message also logs its content.
        return "PushMessage{id=" + id + ", clicked=" + clicked + ", passThrough=" + passThrough
                + ", payload=" + payload + "}";
    }
}
