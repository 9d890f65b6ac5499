/*
 * One message row in a conversation, holding the sender direction, the send status and a free-form
 * JSON payload that the typed row views parse. The factory methods build outgoing items that are
 * already in the loading state, ready for the bottom menu to add and send.
 */
package com.gartatia.videomanager.presentation.message.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;
import com.gartatia.videomanager.presentation.common.pojo.UniversalImagePOJO;

public class DialogItem extends BaseTargetPOJO {
    /**
     * The send status is STATUS_LOADING while a request runs, and the send subscriber then sets
     * STATUS_OK or STATUS_FAIL. Items from the server keep the default STATUS_OK.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAIL = 2;

    public static final int RECEIVER = 0;
    public static final int SENDER = 1;

    public long timestamp;
    public String type;
    public int direction; // 0: receiver, 1: sender
    public String message;
    public MessagePOJO.Author author;
    public JsonElement data;
    public String image;
    public UniversalImagePOJO img;
    public int status = STATUS_OK;

    public static DialogItem newTextSendItem(String text) {
        DialogItem item = new DialogItem();
        item.status = STATUS_LOADING;
        item.message = text;
        item.direction = DialogItem.SENDER;
        return item;
    }

    public static DialogItem newImageSendItem(String path) {
        DialogItem item = new DialogItem();
        item.status = STATUS_LOADING;
        item.image = path;
        item.type = "image";
        item.direction = DialogItem.SENDER;
        return item;
    }

    /**
     * Converts the raw JSON payload to the given class with a new Gson on each call; setData does
     * the reverse.
     */
    public <T> T getData(Class<T> clazz) {
        return new Gson().fromJson(data, clazz);
    }

    /**
     * A null or empty type reads as "text", so items from newTextSendItem, which leaves type
     * unset, count as text.
     */
    public String getType() {
        return TextUtils.isEmpty(type) ? "text" : type;
    }

    public boolean isSender() {
        return direction == SENDER;
    }

    public <T> void setData(T object) {
        data = new Gson().toJsonTree(object);
    }
}
