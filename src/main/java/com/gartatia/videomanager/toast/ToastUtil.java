/*
 * Single entry point for short text messages; it forwards context and text unchanged to
 * ToastUtils.showToast.
 */
package com.gartatia.videomanager.toast;

import android.content.Context;

import com.gartatia.videomanager.play.utils.ToastUtils;

/**
 * The app's short message toast: the text in the app's own centred toast layout
 * (play.utils.ToastUtils), shown for the short duration.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        ToastUtils.showToast(context, text);
    }
}
