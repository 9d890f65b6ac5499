/*
 * Receives download-status broadcasts, finds the queued task whose entity id matches the broadcast
 * entity, and passes the state change to that task's listener. Along the way it keeps the shared
 * TaskQueue list in step: start and pause write the new state into the queued entity, while stop,
 * success and failure remove the task. Progress and finish events may also raise a notification or
 * open the downloaded file. The static task queue is set only by the Context constructor, so an
 * instance built that way must exist before the static helpers or onReceive run.
 */
package com.mx.zendezo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.DownloadEntityHolder;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.utils.MimeTypeUtils;

import java.io.File;

/**
 * 广播控制类， 控制下载任务状态改变的广播
 * 
 */
public class BroadcastControl extends BroadcastReceiver {
	/**
	 * Used by openFile to start the viewer activity; only the one-argument constructor sets it.
	 */
	private Context context;
	private NotificationControl notificationControl;
	/**
	 * Shared by every instance; the constructor fills it from TaskQueue.getInstance when it is
	 * still null.
	 */
	private static TaskQueue taskQueue;
	private static final String TAG = BroadcastControl.class.getName();

	public BroadcastControl() {
	}

	public BroadcastControl(Context context) {
		this.context = context;
		if (taskQueue == null)
			BroadcastControl.taskQueue = TaskQueue.getInstance(this.context);
		if (notificationControl == null)
			this.notificationControl = NotificationControl.getInstance(this.context);
	}

	/**
	 * Opens the finished file with ACTION_VIEW and the MIME type worked out from the file, and
	 * does nothing when the file is missing. FLAG_ACTIVITY_NEW_TASK lets the activity start from a
	 * context that is not an activity.
	 */
	private void openFile(BaseEntity entity) {
		File file = new File(entity.getFilePath());
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = MimeTypeUtils.getMimeType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		}
	}

	/**
	 * 将完成的请求，从请求列表中删除
	 */
	public static void removeTask(String requestId) {
		// Removes at most one holder, the first whose entity id equals requestId, because the loop
		// breaks after that match.
		for (int i = 0; i < taskQueue.tasks.size(); i++) {
			DownloadEntityHolder entityHolder = taskQueue.tasks.get(i);
			if (entityHolder.getEntity().getId().equals(requestId)) {
				taskQueue.tasks.remove(i);
				i--;
				break;
			}
		}
	}

	/**
	 * 更新任务列表中 任务的下载状态
	 */
	public static void updateFileState(String requestId, FileState status) {
		// Changes only the first holder with this id; an unknown id leaves the list as it is.
		for (int i = 0; i < taskQueue.tasks.size(); i++) {
			DownloadEntityHolder entityHolder = taskQueue.tasks.get(i);
			if (entityHolder.getEntity().getId().equals(requestId)) {
				taskQueue.tasks.get(i).getEntity().setFileState(status);
				break;
			}
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mx.zendezo.download_status".equals(action)) {
			// The new state is written into the queued holder by id through updateFileState, not
			// through this deserialized object.
			BaseEntity entity = (BaseEntity) intent.getSerializableExtra("itemdata");
			if (entity != null) {
				DownloadListener listener = null;
				// Takes the callback of the first queued task with the same id. Tasks restored by
				// TaskQueue.loadTasks carry a null callback, so their broadcasts end at the early
				// return below.
				for (DownloadEntityHolder dataHolder : taskQueue.tasks) {
					if (dataHolder.getEntity().getId().equals(entity.getId())) {
						listener = dataHolder.getCallback();
						break;
					}
				}
				// 当为null时（可能是软件关闭后没有回调了，导致没有回调函数了）
				if (listener == null) {
					Log.i(TAG, "callback为空");
					return;
				}

				switch (entity.getFileState()) {
				case STATUS_DOWNLOAD_UNKNOW:
					break;
				case STATUS_DOWNLOAD_PENDING:
					Log.i(TAG, "STATUS_DOWNLOAD_PENDING");
					listener.onPending();
					break;
				case STATUS_DOWNLOAD_START:
					Log.i(TAG, "STATUS_DOWNLOAD_START");
					updateFileState(entity.getId(), FileState.STATUS_DOWNLOAD_START);
					listener.onStart();
					break;
				case STATUS_DOWNLOAD_PROGRESS:
					// Progress notifications are shown only when the entity asks for one and it is
					// not a theme download.
					if (entity.isNeedNotification() && (!entity.getModuleType().equals(ModuleType.MODULE_THEME))) {
						notificationControl.showNotification(entity);
					}

					listener.onProgress(entity.getDownloadSize(), entity.getTotalSize());
					break;
				case STATUS_DOWNLOAD_PAUSE:
					Log.i(TAG, "STATUS_DOWNLOAD_PAUSE");
					updateFileState(entity.getId(), FileState.STATUS_DOWNLOAD_PAUSE);
					listener.onPause();
					break;
				case STATUS_DOWNLOAD_RESUME:
					Log.i(TAG, "STATUS_DOWNLOAD_RESUME");
					listener.onResume();
					break;
				case STATUS_DOWNLOAD_STOP:
					Log.i(TAG, "STATUS_DOWNLOAD_STOP");
					// The task leaves the queue before the listener is called, so the listener
					// already sees it gone.
					removeTask(entity.getId());
					listener.onStop();
					break;

				case STATUS_DOWNLOAD_SUCCESS:
					Log.i(TAG, "STATUS_DOWNLOAD_SUCCESS");
					removeTask(entity.getId());
					listener.onSuccess();
					// A theme download gets only a short ticker message, while other modules get
					// the full completed notification.
					if (entity.isNeedNotification()) {
						if (!entity.getModuleType().equals(ModuleType.MODULE_THEME))
							notificationControl.showNotification(entity);
						else
							notificationControl.showMessage(entity.getFileName() + " 下载完成");
					}
					if (entity.isOpenFile())
						openFile(entity);
					break;
				case STATUS_DOWNLOAD_FAIL:
					Log.i(TAG, "STATUS_DOWNLOAD_FAIL");
					removeTask(entity.getId());
					listener.onFailed(entity.getErrorMsg());
					// The failure message is shown whether or not the entity asked for
					// notifications.
					notificationControl.showMessage(entity.getFileName() + " 下载失败");
					break;

				default:
					break;
				}

			} else {
				Log.i(TAG, "broadcast接受到的数据为空");
			}
		}

	}

}
