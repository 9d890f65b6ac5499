/*
 * Base for banner card views, holding the context, a Gson instance and a navigation listener. The
 * listener is set only when the context implements NavigationCallbacks, so subclasses must expect
 * it to be null otherwise.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;

public abstract class TwCardBannerBaseView extends LinearLayout {

    protected Context context;
    protected NavigationCallbacks listener;
    protected Gson gson = new Gson();

    public TwCardBannerBaseView(Context context) {
        this(context, null);
    }

    public TwCardBannerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        if (context instanceof NavigationCallbacks) {
            listener = (NavigationCallbacks)context;
        }
    }
}
