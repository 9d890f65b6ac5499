/*
 * Base for all chat row views. Each subclass fills its views from an author and an item in bind,
 * and uses the Gson, retry callback, row position and navigation callback held here. setListener
 * should run before bind, because the subclasses wire retry taps only when a listener is already
 * set.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.message.callback.ItemActionCallback;
import com.gartatia.videomanager.presentation.message.pojo.DialogItem;
import com.gartatia.videomanager.presentation.message.pojo.MessagePOJO;

public abstract class DialogItemView extends LinearLayout {
    protected Gson gson = new Gson();
    protected ItemActionCallback listener;
    protected NavigationCallbacks activityCallback;
    protected int position;
    protected Context context;

    public DialogItemView(Context context) {
        this(context, null);
    }

    public DialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // activityCallback stays null unless the context implements NavigationCallbacks; the
        // subclasses' tap handlers use it.
        if (context instanceof NavigationCallbacks) {
            this.activityCallback = (NavigationCallbacks) context;
        }
    }

    /**
     * Retry listeners read position when they are clicked, so the latest call here decides which row
     * they update.
     */
    public void setListener(int position, ItemActionCallback listener) {
        this.position = position;
        this.listener = listener;
    }

    public abstract boolean bind(MessagePOJO.Author author, DialogItem item);
}
