/*
 * Base class for all card views. It is a LinearLayout that holds a Gson instance subclasses use to
 * parse CardEntity.data, the Context, and a navigation listener. Subclasses find their children in
 * onFinishInflate and fill them in bind.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;

public abstract class CardView extends LinearLayout {
    protected Gson gson = new Gson();
    protected Context context;
    protected NavigationCallbacks listener;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The listener is set only when the context itself implements NavigationCallbacks.
        // Otherwise it stays null, and subclasses check for null before they navigate.
        if (context instanceof NavigationCallbacks)
            this.listener = (NavigationCallbacks) context;
    }

    /**
     * @param cardEntity
     * @return true if card content can support to show
     */
    public abstract boolean bind(CardEntity cardEntity);

}
