/*
 * Sends each activity lifecycle event and page-view event to two analytics back ends: the AlcSdk
 * singleton and MobclickAgent, with a debug log entry first. onResume and onPause pair up per
 * activity, and onPageStart and onPageEnd pair up per named page. Only AlcSdk receives the params
 * map.
 */
package com.galvatra.alc.sdk;

import android.content.Context;
import android.util.Log;

import com.galvatra.alc.sdk.service.AlcSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class PageTracker{
	private static final String TAG = PageTracker.class.getSimpleName();
	/**
	 * 在onResume里面调用这个函数
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
		AlcSdk.getInstance().onResume(context);
		MobclickAgent.onResume(context);
	}

	/**
	 * 在进入页面时调用这个函数
	 */
	public static void onPageStart(String pageName,Map<String, String> params) {
		Log.d(TAG, "onPageStart " + pageName);
		AlcSdk.getInstance().onPageStart(pageName,params);
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * 在onPause里面调用这个函数
	 */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());

		AlcSdk.getInstance().onPause(context);
		MobclickAgent.onPause(context);
	}

	/**
	 * 在离开页面时调用这个函数
	 */
	public static void onPageEnd(String pageName,Map<String, String> params) {
		Log.d(TAG, "onPageEnd " + pageName);
		AlcSdk.getInstance().onPageEnd(pageName,params);
		MobclickAgent.onPageEnd(pageName);
	}
	/**
	 * 开始一次开屏
	 */
	public static void startSession(Context context) {
		// Unlike the other methods, this one writes no log entry and does not reach MobclickAgent.
		// What the true flag means is decided inside AlcSdk.init.
		AlcSdk.getInstance().init(context, true);
	}

}
