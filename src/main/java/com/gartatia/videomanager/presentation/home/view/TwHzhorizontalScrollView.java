/*
 * HorizontalScrollView subclass with only the XML-inflation constructor, which passes its
 * arguments to the superclass as they are.
 */
package com.gartatia.videomanager.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TwHzhorizontalScrollView extends HorizontalScrollView {
    public TwHzhorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
