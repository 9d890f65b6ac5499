/*
 * Hands download requests to a task queue. getInstance lazily creates the shared manager, queue
 * and store and records the latest context. download checks the network first, then wraps the
 * entity and listener in a holder for TaskQueue.addTask.
 */
package com.mx.zendezo;

import android.content.Context;
import android.util.Log;

import com.mx.zendezo.control.DownloadControl;
import com.mx.zendezo.control.TaskQueue;
import com.gartatia.videomanager.util.NetworkUtils;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.DownloadEntityHolder;

import java.util.ArrayList;

/**
 * 下载管理器
 * 
 */
public class DownloadManager {
	public static DownloadManager instance;
	public static TaskQueue scheduler;
	public static DownloadControl store;
	public static Context appContext;
	private static final String TAG = DownloadManager.class.getName();

	/**
	 * Must run before getAllEntities, because the static scheduler and store are only assigned
	 * here; appContext is overwritten on every call.
	 */
	public static DownloadManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		if (scheduler == null) {
			scheduler = TaskQueue.getInstance(ctx);
		}
		if (store == null) {
			store = DownloadControl.getInstance(ctx);
		}
		appContext = ctx;
		return instance;
	}

	/**
	 * Logs only the first null it finds, in the order context, callback, entity, and neither
	 * throws nor returns a result, so download carries on afterwards.
	 */
	private void checkArguments(Context context, BaseEntity entity,
			DownloadListener<?> callback) {
		if (context == null) {
			Log.e(TAG, "context\u4e3a\u7a7a!");
		} else if (callback == null) {
			Log.e(TAG, "callback\u4e3a\u7a7a!");
		} else if (entity == null) {
			Log.e(TAG, "BaseEntity\u4e3a\u7a7a!");
		}
	}

	public ArrayList<BaseEntity> getAllEntities() {
		return store.getAllEntities();
	}

	/**
	 * 下载文件
	 */
	public void download(Context context, BaseEntity entity,
			DownloadListener<?> callback) {
		checkArguments(context, entity, callback);
		// Without a network the failure goes straight to the callback and nothing is queued.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			callback.onFailed("\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} else {
			DownloadEntityHolder deh = new DownloadEntityHolder();
			deh.setCallback(callback);
			deh.setEntity(entity);
			TaskQueue.addTask(context, deh);
		}
	}

}
