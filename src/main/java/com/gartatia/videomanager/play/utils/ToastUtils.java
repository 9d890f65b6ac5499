/*
 * Shows centered toasts, mostly through a custom layout. Every text toast ends in the
 * three-argument String overload, which inflates the layout and puts the text in its TextView. The
 * other overloads pick short or long duration, or resolve a string resource first.
 * showToastOnUiThread lets worker threads post a toast through an Activity. showToastImage uses
 * the platform's default toast view to display a drawable.
 */
package com.gartatia.videomanager.play.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.videomanager.R;

public class ToastUtils {
	
	public static void showToast(Context ctx, int resId) {
		showToast(ctx, Toast.LENGTH_SHORT, resId);
	}

	public static void showToast(Context ctx, String text) {
		showToast(ctx, Toast.LENGTH_SHORT, text);
	}

	public static void showToast(Context ctx, int duration, int resId) {
		ToastUtils.showToast(ctx, duration, ctx.getString(resId));
	}
	
	/**
	 * Posts the toast through runOnUiThread so it can be called off the main thread; a null
	 * activity shows nothing.
	 */
	public static void showToastOnUiThread(final Activity ctx, final String text) {
		if (ctx != null) {
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(ctx, text);
				}
			});
		}
	}

	public static void showLongToast(Context ctx, int resId) {
		showToast(ctx, Toast.LENGTH_LONG, resId);
	}

	public static void showLongToast(Context ctx, String text) {
		showToast(ctx, Toast.LENGTH_LONG, text);
	}

	/**
	 * Shows an empty-text toast whose default view gets the drawable as its background; if the
	 * platform returns no view, only the blank toast appears.
	 */
	public static Toast showToastImage(Context ctx, int resId) {
		Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
		View view = toast.getView();
		if (view != null)
			view.setBackgroundResource(resId);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return toast;
	}

	/**
	 * setView replaces the default toast view, so the text shown is the one written into the
	 * inflated layout's toast_name TextView.
	 */
	public static void showToast(Context ctx, int duration, String text) {
		Toast toast = Toast.makeText(ctx, text, duration);
		View view = RelativeLayout.inflate(ctx,
				R.layout.tw_toast_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.toast_name);
		toast.setView(view);
		textView.setText(text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
