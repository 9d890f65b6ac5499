/*
 * Holds the process-wide list of download tasks and turns a caller's request into a started
 * download. addTask first merges unfinished records from the database, then validates the entity
 * and fills in its id, paths and request time. If the file is already on disk it reports success
 * at once; otherwise it queues the task and starts DownloadService with type "add". Because the
 * list and the database handle are static, getInstance must run with a context before loadTasks or
 * addTask so that database is set. BroadcastControl reads and trims the same list as status
 * broadcasts arrive.
 */
package com.mx.zendezo.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.DownloadConstants;
import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.entity.ADEntity;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.DownloadEntityHolder;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ThemeEntity;

import java.io.File;
import java.util.ArrayList;

public class TaskQueue {
	private static TaskQueue instance;
	public static ArrayList<DownloadEntityHolder> tasks = new ArrayList<DownloadEntityHolder>();
	public static DownloadControl database;
	private static final String TAG = TaskQueue.class.getName();

	public static TaskQueue getInstance(Context context) {
		if (null == instance) {
			instance = new TaskQueue();
		}
		if (database == null)
			database = DownloadControl.getInstance(context);
		return instance;
	}

	/**
	 * 加载未完成的下载任务
	 */
	public static void loadTasks() {
		// Adds each stored entity whose id is not queued yet, with a null callback. Ids already in
		// the list are skipped, so repeated calls do not grow it.
		ArrayList<BaseEntity> list = database.getAllEntities();// 从数据库中获取相应的记录
		for (BaseEntity entity : list) {
			boolean isFind = false;
			for (DownloadEntityHolder holder : tasks) {
				if (holder.getEntity().getId().equals(entity.getId())) {
					isFind = true;
				}
			}
			if (!isFind) {
				DownloadEntityHolder entityHolder = new DownloadEntityHolder();
				entityHolder.setEntity(entity);
				entityHolder.setCallback(null);
				tasks.add(entityHolder);
			}
		}
		Log.e(TAG, "未完成的任务：" + tasks.size());
	}

	/**
	 * 为任务添加，开始等操作
	 */
	public static void addTask(Context context, DownloadEntityHolder entityHolder) {
		// Stored tasks are reloaded first. A stored record with the same id counts as queued only
		// while a caller's callback is attached to it; otherwise this request replaces it.
		TaskQueue.loadTasks();
		BaseEntity entity = entityHolder.getEntity();
		DownloadListener downloadListener = entityHolder.getCallback();
		// On a failed check the listener gets the message that validateEntity set, and nothing is
		// queued.
		if (!validateEntity(entity)) {
			downloadListener.onFailed(entity.getErrorMsg());
		} else {
			// onData receives the entity after validation has filled in its id and paths.
			downloadListener.onData(entity);
			// Holds the final file path built in validateEntity, not a folder.
			File dir = new File(entity.getFilePath());
			if (!dir.exists())// 判断下载文件是否已存在
			{
				String requestId = entity.getId();
				boolean isContainId = false;
				for (DownloadEntityHolder task : tasks)// 判断下载任务队列中是否已经有本条下载任务
					if (task.getEntity().getId().equals(requestId)) {
						// A record restored by loadTasks has no callback and no download running:
						// this request takes its place and starts it.
						isContainId = task.getCallback() != null;
						if (!isContainId)
							tasks.remove(task);
						break;
					}
				// If a task with this id already has a callback, this request does nothing and its
				// listener is never attached to that task.
				if (!isContainId) {
					tasks.add(entityHolder);
					Intent i = new Intent(context, DownloadService.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "add");
					bundle.putSerializable("itemdata", entity);
					i.putExtras(bundle);
					context.startService(i);
				}
			} else {
				downloadListener.onSuccess();
				if (entity.isOpenFile()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Opens the file with the APK MIME type whatever the entity's file type is.
					intent.setDataAndType(Uri.fromFile(dir), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Sets an error message and returns false when the module type, file type or download URL is
	 * missing, checked in that order. Otherwise it picks the id and folders by module type, lets a
	 * caller-set folder override both, and builds the paths. Example: folder "/d/", name "app", id
	 * "42" and type ".apk" give file "/d/app42.apk" and temp "/d/temp/app42.tmp".
	 */
	private static boolean validateEntity(BaseEntity entity) {
		String requestId = null;
		String filePathFolder = DownloadConstants.DEFAULT_FILE_FOLDER;
		String tempPathFolder = DownloadConstants.DEFAULT_TEMP_FOLDER;
		boolean isVali = true;
		if (entity.getModuleType() == null) {
			entity.setErrorMsg("没有指定moduleType");
			isVali = false;
		} else if (TextUtils.isEmpty(entity.getFileType())) {
			entity.setErrorMsg("没有指定fileType");
			isVali = false;
		} else if (TextUtils.isEmpty(entity.getDownloadUrl())) {
			entity.setErrorMsg("没有指定downloadUrl");
			isVali = false;
		} else {

			switch (entity.getModuleType()) {
			case MODULE_THEME:
				requestId = ((ThemeEntity) entity).getLicense();
				filePathFolder = DownloadConstants.THEME_FILE_FOLDER;
				tempPathFolder = DownloadConstants.THEME_TEMP_FOLDER;
				break;
			case MODULE_AD:
				requestId = ((ADEntity) entity).getAdId();
				filePathFolder = DownloadConstants.AD_FILE_FOLDER;
				tempPathFolder = DownloadConstants.AD_TEMP_FOLDER;
				break;
			case MODULE_PLUGIN:
				requestId = "plugin_" + entity.getFileName();
				filePathFolder = DownloadConstants.PLUGIN_FILE_FOLDER;
				tempPathFolder = DownloadConstants.PLUGIN_TEMP_FOLDER;
				break;
			case MODULE_OTHER:
				// MODULE_OTHER keeps the caller's own id and the default folders.
				requestId = entity.getId();
				break;
			default:
				break;
			}

			if (!TextUtils.isEmpty(entity.getFilePathFolder())) {
				filePathFolder = entity.getFilePathFolder();
				tempPathFolder = entity.getFilePathFolder() + "temp/";
			}

			entity.setId(requestId);
			// The request time later becomes the notification id and the PendingIntent request
			// code.
			entity.setRequestTime((int) java.lang.System.currentTimeMillis());
			entity.setTempPathFolder(tempPathFolder);
			entity.setFilePathFolder(filePathFolder);
			entity.setFilePath(filePathFolder + entity.getFileName() + entity.getId() + entity.getFileType());
			entity.setTempPath(tempPathFolder + entity.getFileName() + entity.getId() + ".tmp");
			Log.e("DownloadTask", "getFileName:" + entity.getFileName());
			Log.e("DownloadTask", "getId:" + entity.getId());
			// The state is reset to unknown whatever the caller set before.
			entity.setFileState(FileState.STATUS_DOWNLOAD_UNKNOW);
			isVali = true;

		}
		return isVali;
	}
}
