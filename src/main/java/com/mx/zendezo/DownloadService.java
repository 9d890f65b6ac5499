/*
 * Runs a started download service: onStartCommand turns add, pause and stop extras into calls that
 * work on two static lists, pending and downloading, which every instance and worker thread share.
 * addEntity lets each module type run up to three tasks, each on its own thread whose DownloadTask
 * reports back through the handler, and queues the rest. When a final state arrives, the handler
 * frees the slot and startNextPending promotes a waiting task of that module, stopping the service
 * once both lists are empty. Task records live in the store created in onCreate, which must
 * precede any command.
 */
package com.mx.zendezo;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.control.BroadcastControl;
import com.mx.zendezo.control.DownloadControl;
import com.mx.zendezo.control.EntityUtils;
import com.mx.zendezo.event.DownloadEvents;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件下载服务：添加、暂停、停止下载任务
 */
public class DownloadService extends Service {
	private static final String TAG = DownloadService.class.getName();
	private DownloadControl store = null;
	private BroadcastControl broadcastControl = new BroadcastControl(this);
	/**
	 * Both lists are static, so they outlive a single service instance and are seen by every
	 * worker; addEntity checks both for an id, so an entity sits in at most one of them.
	 */
	public static final ArrayList<BaseEntity> pendingEntities = new ArrayList<>();
	public static final ArrayList<BaseEntity> downloadingEntities = new ArrayList<>();

	/**
	 * 每个模块同时下载的任务数
	 */
	private final int maxConcurrentDownloads = 3;

	private Thread workThread = null;
	private DownloadTask worker;

	/**
	 * The handler is built with the no-argument constructor, so reports posted from worker threads
	 * are handled on the thread that constructed the service, not on the workers.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseEntity entity = (BaseEntity) msg.obj;
			ModuleType moduleType = entity.getModuleType();
			// Only messages whose what is 2001 are acted on. Stop and fail also delete the files
			// and the store record, while pause and success keep them; each of these four frees
			// the module's slot, and resume changes nothing.
			if (msg.what == 2001) {
				switch (entity.getFileState()) {
				case STATUS_DOWNLOAD_STOP:
					Log.i(TAG, "handler-->stop()");
					downloadingEntities.remove(entity);
					cleanupEntity(entity);
					startNextPending(moduleType);
					break;
				case STATUS_DOWNLOAD_PAUSE:
					Log.i(TAG, "handler-->pause()");
					downloadingEntities.remove(entity);
					startNextPending(moduleType);
					break;
				case STATUS_DOWNLOAD_RESUME:
					Log.i(TAG, "handler-->resume()");
					break;
				case STATUS_DOWNLOAD_FAIL:
					Log.i(TAG, "handler-->fail()");
					cleanupEntity(entity);
					downloadingEntities.remove(entity);
					startNextPending(moduleType);
					break;
				case STATUS_DOWNLOAD_SUCCESS:
					Log.i(TAG, "handler-->success()");
					downloadingEntities.remove(entity);
					startNextPending(moduleType);
					break;
				default:
					break;
				}
			}
		}
	};

	private void addEntity(BaseEntity entity) {
		if (entity == null) {
			Log.e(TAG, "下载失败，BaseEntity为空");
			return;
		}
		String id = entity.getId();
		if (TextUtils.isEmpty(id)) {
			Log.i(TAG, "任务ID为空");
			// An entity without an id is marked failed and broadcast, but it is never queued or
			// stored.
			entity.setFileState(FileState.STATUS_DOWNLOAD_FAIL);
			entity.setErrorMsg("任务ID为空");
			DownloadEvents.send(this, "com.mx.zendezo.download_status", entity);
			return;
		}

		// A task whose id is already pending or running is ignored, so repeated add commands for
		// the same id never start a second thread.
		if (!EntityUtils.containsId(pendingEntities, id) && !EntityUtils.containsId(downloadingEntities, id)) {

			int count = EntityUtils.countByModuleType(downloadingEntities, entity.getModuleType());
			if (count == maxConcurrentDownloads) {
				Log.i(TAG, "添加新任务至等待队列:"+entity.getId());
				pendingEntities.add(entity);
				entity.setFileState(FileState.STATUS_DOWNLOAD_PENDING);
				DownloadEvents.send(this, "com.mx.zendezo.download_status", entity);
			} else {
				Log.i(TAG, "添加新任务至下载队列:"+entity.getId());
				downloadingEntities.add(entity);
				startWorkThread(entity);
			}

			// The record is written after the thread is started; an id the store already knows is
			// updated rather than inserted again.
			if (store.getTheme(id) == null) {
				store.insertEntity(entity);
			} else {
				store.updateEntity(entity);
			}
		} else
			Log.i(TAG, "下载任务已存在 ");
	}

	private void startNextPending(ModuleType moduleType) {
		// This runs after each slot is freed; with nothing pending or running, the service stops
		// itself.
		if (pendingEntities.size() == 0 && downloadingEntities.size() == 0) {
			Log.i(TAG, "没有下载任务，下载Service停止");
			pendingEntities.clear();
			downloadingEntities.clear();
			stopSelf();
		} else {
			// Only the module that just freed a slot is refilled, and only when a task of that module
			// waits; pending tasks of other modules wait for their own module's event.
			if (EntityUtils.countByModuleType(downloadingEntities, moduleType) < maxConcurrentDownloads && EntityUtils.findByModuleType(pendingEntities, moduleType) != null) {
				// For example, take a module with three running tasks and one waiting: a success
				// drops its count to two, so the waiting task gets a thread and moves from
				// pendingEntities to downloadingEntities.
				BaseEntity entity = EntityUtils.findByModuleType(pendingEntities, moduleType);
				startWorkThread(entity);
				downloadingEntities.add(entity);
				pendingEntities.remove(entity);
			}
		}
	}

	/**
	 * Deletion errors are only logged, so cleanup of the other path and of the store record still
	 * goes on.
	 */
	private void deleteLocalFile(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * 暂停任务；deleteFile为true时停止任务并删除文件
	 */
	private void pauseTask(String downloadID, boolean deleteFile) {
		// The thrown exception is caught in onStartCommand, so an empty id only logs and leaves
		// both lists unchanged.
		if(TextUtils.isEmpty(downloadID)){
			Log.e(TAG, "操作失败，下载的任务id为空");
			throw new NullPointerException("操作失败，下载的任务id为空");
		}
		// deleteFile picks the target state: pause keeps files and record, while stop removes
		// them.
		FileState state = FileState.STATUS_DOWNLOAD_PAUSE;
		if (deleteFile)
			state = FileState.STATUS_DOWNLOAD_STOP;

		// A pending task has no thread yet, so it is finished here directly: it is removed from
		// the queue and either cleaned up or saved with its paused state.
		BaseEntity entity = EntityUtils.findById(pendingEntities, downloadID);
		if (entity != null) {
			Log.i(TAG, "任务在等待下载列表中:"+state);
			entity.setFileState(state);
			DownloadEvents.send(this, "com.mx.zendezo.download_status", entity);
			if(deleteFile)
				cleanupEntity(entity);
			else
				store.updateEntity(entity);
			EntityUtils.removeById(pendingEntities, downloadID);
			return;
		}

		BaseEntity tempEntity = EntityUtils.findById(downloadingEntities, downloadID);
		if (tempEntity != null) {
			Log.i(TAG, "任务在正在下载列表中:"+state);
			// For START and PROGRESS, the entity only gets its new state and stays in
			// downloadingEntities; it leaves the list when the handler later receives a pause or
			// stop report for it.
			if(FileState.STATUS_DOWNLOAD_START.equals(tempEntity.getFileState())){
				tempEntity.setFileState(state);
				store.updateEntity(tempEntity);
				DownloadEvents.send(this, "com.mx.zendezo.download_status", tempEntity);
			}else if(FileState.STATUS_DOWNLOAD_PROGRESS.equals(tempEntity.getFileState())){
				tempEntity.setFileState(state);
				DownloadEvents.send(this, "com.mx.zendezo.download_status", tempEntity);
			}else{
				// In any other state, the entity is cleaned up and removed from the running list
				// here at once.
				tempEntity.setFileState(state);

				/** 删除下载临时文件和缓存记录 */
				cleanupEntity(tempEntity);
				downloadingEntities.remove(tempEntity);
				DownloadEvents.send(this, "com.mx.zendezo.download_status", tempEntity);
			}
		}else{
			Log.i(TAG, "任务没有在下载:" + state);
			// A task that is neither queued nor running is handled only on stop, using the stored
			// record to find its files; pausing such a task does nothing.
			if(deleteFile){
				BaseEntity histEntity = store.getTheme(downloadID);
				if(histEntity!=null){
					cleanupEntity(histEntity);
					histEntity.setFileState(state);
					DownloadEvents.send(this, "com.mx.zendezo.download_status", histEntity);
				}
			}
		}
	}

	/**
	 * Both the finished file and the temporary file are deleted, then the record is dropped under
	 * MODULE_THEME whatever the entity's own module type.
	 */
	private void cleanupEntity(BaseEntity entity) {
		deleteLocalFile(entity.getFilePath());
		deleteLocalFile(entity.getTempPath());
		store.removeEntity(ModuleType.MODULE_THEME, entity.getId());
	}

	/**
	 * 为一个任务启动下载线程
	 * @param entity
     */
	private void startWorkThread(final BaseEntity entity) {
		Log.i(TAG, "startWorkThread()");
		// The lock only guards the assignment of workThread; each call starts a new thread at
		// priority 2, below Thread.NORM_PRIORITY, and worker ends up holding the task of the
		// latest thread to run.
		synchronized (this) {
			workThread = new Thread() {
				@Override
				public void run() {
					Log.i(TAG, "启动下载线程："+entity.getId());
					worker = new DownloadTask(DownloadService.this, handler, entity);
					worker.startDownload();
				}
			};
			workThread.setPriority(2);
			workThread.start();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so clients can drive the service only through start commands.
		throw new UnsupportedOperationException("Cannot bind to eoeMarket " + "DownloadService");
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		// The receiver listens on the same action that status events are sent with, so the
		// service's own broadcasts reach broadcastControl.
		filter.addAction("com.mx.zendezo.download_status");
		registerReceiver(broadcastControl, filter);
		// The store must exist before onStartCommand calls addEntity or pauseTask.
		if (store == null)
			store = DownloadControl.getInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This removes the receiver registered in onCreate, keeping registration and
		// unregistration paired.
		unregisterReceiver(broadcastControl);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Bundle data = null;
			if (intent != null && (data = intent.getExtras()) != null) {
				// A missing or empty type ends the command with nothing done.
				String operate = "";
				if (!TextUtils.isEmpty(data.getString("type")))
					operate = data.getString("type");
				else
					return super.onStartCommand(intent, flags, startId);

				// An unknown type string leaves opera at -1, which matches no case and is ignored.
				int opera = -1;
				switch (operate) {
				case "add":
					opera = 0;
					break;
				case "pause":
					opera = 1;
					break;
				case "stop":
					opera = 2;
					break;
				}
				switch (opera) {
				case 0:
					Log.i(TAG, "onStartCommand() --> add");
					// add carries a serialized BaseEntity under itemdata, while pause and stop
					// carry the task id string under the same key.
					addEntity((BaseEntity) data.getSerializable("itemdata"));
					break;
				case 1:
					Log.i(TAG, "onStartCommand() --> pause");
					pauseTask(data.getString("itemdata"), false);
					break;
				case 2:
					Log.i(TAG, "onStartCommand() --> stop");
					pauseTask(data.getString("itemdata"), true);
					break;
				}
			}
		} catch (Exception ex) {
			// Any exception from a command, including the empty-id NullPointerException, is
			// printed, and the service keeps running.
			ex.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
