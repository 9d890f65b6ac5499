/*
 * Adds no behavior: all three constructors pass straight to SimpleDraweeView, so layouts can name
 * this type while Fresco still does the image loading and rounding.
 */
package com.gartatia.videomanager.transcribe.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The theme icon of tw_view_theme_item. The adapters use it as a SimpleDraweeView (image URI,
 * rounding); ThemeView sets plain images on it through the ImageView methods.
 */
public class BitmapImageView extends SimpleDraweeView {

    public BitmapImageView(Context context) {
        super(context);
    }

    public BitmapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitmapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
