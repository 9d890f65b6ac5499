/*
 * Runs one entity's download on the calling thread, resuming from a temp file with an HTTP Range
 * request, writing through RandomAccessFile, and finally renaming the temp file to the entity's
 * file path. Every state or progress change is saved through DownloadControl and announced both as
 * a broadcast and as handler message 2001. The entity's file state doubles as shared control: the
 * loops only run while it is START or PROGRESS, so any other code that changes it ends the
 * transfer. startDownload is the entry point; it sets START and then calls runDownload.
 */
package com.mx.zendezo;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.c.HttpConnector;
import com.mx.zendezo.control.DownloadControl;
import com.mx.zendezo.event.DownloadEvents;
import com.gartatia.videomanager.util.NetworkUtils;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 下载执行器
 * 
 */
public class DownloadTask {
	private final static String TAG = DownloadTask.class.getName();
	private Context context = null;
	private BaseEntity entity = null;
	// 网络异常时的重试次数
	private int retryCount = 0;
	/**
	 * Receives message 2001 carrying the entity after each state or progress change.
	 */
	private Handler handler = null;
	private DownloadControl store = null;

	public DownloadTask(Context context, Handler handler, BaseEntity entity) {
		super();
		this.context = context;
		this.handler = handler;
		this.entity = entity;
		store = DownloadControl.getInstance(context);
	}

	// 执行下载，支持断点续传，网络异常时重试
	private void runDownload() {
		Log.i(TAG, "doInBackground()");
		// Holding this monitor is what makes the wait(500) in the retry path legal; without it
		// wait throws IllegalMonitorStateException.
		synchronized (this) {
			retryCount = 0;
			Log.i(TAG, "doInBackground() :STATUS_DOWNLOAD_PROGRESS");
			// Each pass opens a fresh connection; the loop repeats only through the continue in
			// the retry path, since every other outcome returns or breaks.
			while (FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity
					.getFileState())
					|| FileState.STATUS_DOWNLOAD_START.equals(entity
							.getFileState())) {
				int currentPartSize = 4096;
				HttpURLConnection con = null;
				InputStream in = null;
				RandomAccessFile out = null;
				try {
					con = HttpConnector.openConnection(entity.getDownloadUrl());
					File file = generateFile();
					long startSize = 0;
					// 说明以前可能下载过
					Log.i(TAG, "\u68c0\u67e5\u672c\u5730\u7f13\u5b58\u6587\u4ef6\u662f\u5426\u5b58\u5728\uff1a" + file.exists());
					// generateFile creates an empty temp file if none exists, so a first download
					// arrives here with length 0, and that empty file is renamed aside, deleted,
					// and the transfer starts from 0.
					if (file.exists()) {
						Log.i(TAG, "\u672c\u5730\u6587\u4ef6\u5b58\u5728\uff0c\u53ef\u4ee5\u65ad\u70b9\u7eed\u4f20");
						// 本地有下载记录，先检查头文件信息，如果拿不到要把文件从头下载
						startSize = file.length();
						if (startSize <= 0) {
							File fileTmp = new File(file.getAbsolutePath()
									+ System.currentTimeMillis());
							file.renameTo(fileTmp);
							fileTmp.delete();
							startSize = 0;
						}
					}
					Log.i(TAG, "\u662f\u5426\u65ad\u70b9\u7eed\u4f20\uff1a" + (startSize > 0));
					if (startSize > 0) {
						Log.i(TAG, "\u65ad\u70b9\u7eed\u4f20:" + startSize);
						// For example, 1000 bytes already on disk gives "bytes=1000-".
						con.setRequestProperty("Range", "bytes=" + startSize
								+ "-");
						con.connect();
						con.getInputStream();
						int responseCode = con.getResponseCode();
						// The remaining content length plus the bytes on disk; for example, 1000 +
						// 9000 = 10000, which must equal the total stored for this entity.
						long totalSize = startSize + con.getContentLength();
						Log.i(TAG, "ResponseCode:" + responseCode);
						Log.i(TAG,
								"totalSize\uff1a"
										+ store.getTotalSize(
												entity.getModuleType(),
												entity.getId()));
						long loadSize = 0;
						String loadSizeStr = store.getTotalSize(
								entity.getModuleType(), entity.getId());
						// The stored total is parsed only when it is non-empty and not the text
						// "null"; otherwise loadSize stays 0.
						if (!TextUtils.isEmpty(loadSizeStr)
								&& !"null".equals(loadSizeStr)) {
							loadSize = Long.parseLong(store.getTotalSize(
									entity.getModuleType(), entity.getId()));
						}
						// The resume is kept only for a 206 response whose total matches the
						// stored one. Otherwise the offset is dropped and a plain connection is
						// reopened, so writing starts again at byte 0.
						if (responseCode == HttpURLConnection.HTTP_PARTIAL && totalSize >= 0
								&& totalSize == loadSize) {
						} else {
							startSize = 0;
							con.disconnect();
							con = HttpConnector.openConnection(entity
									.getDownloadUrl());
						}
					}
					entity.setDownloadSize(startSize);
					entity.setTotalSize(con.getContentLength() + startSize);
					// The state may have been changed elsewhere since the loop check; if it is no
					// longer START or PROGRESS, the stop is reported and the method returns.
					if (FileState.STATUS_DOWNLOAD_START.equals(entity
							.getFileState())
							|| FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity
									.getFileState())) {
						entity.setFileState(FileState.STATUS_DOWNLOAD_PROGRESS);
						store.updateEntity(entity);
						DownloadEvents.sendBroadcast(context,
								"com.mx.zendezo.download_status", entity);
						DownloadEvents.sendMessage(handler, 2001, entity);
					} else {
						onDownloadStopped();
						return;
					}
					out = new RandomAccessFile(file, "rw");
					// Seeking to startSize makes new bytes follow those already in the temp file.
					out.seek(startSize);
					in = con.getInputStream();
					byte[] buffer = new byte[currentPartSize];
					Log.i(TAG, "\u5f00\u59cb\u8bfb\u53d6\u6570\u636e:" + startSize);
					long progress = startSize / entity.getTotalSize();
					long beginTime = System.currentTimeMillis();
					while (FileState.STATUS_DOWNLOAD_PROGRESS
							.equals(entity.getFileState())) {
						// read returns -1 at end of stream, which ends the copy; the loop also
						// stops as soon as the state leaves PROGRESS.
						int bytesRead = in.read(buffer);
						if (bytesRead <= 0) {
							break;
						}
						// Checked on every chunk, so if the temp file is deleted mid-download the
						// download is marked FAIL.
						if (!file.exists()) {
							entity.setFileState(FileState.STATUS_DOWNLOAD_FAIL);
							entity.setErrorMsg("\u7f13\u5b58\u6587\u4ef6\u88ab\u5220\u9664\uff0c\u4e0b\u8f7d\u5931\u8d25");
							store.updateEntity(entity);
							DownloadEvents.sendBroadcast(context,
									"com.mx.zendezo.download_status",
									entity);
							DownloadEvents.sendMessage(handler, 2001, entity);
							break;
						}
						out.write(buffer, 0, bytesRead);
						startSize += bytesRead;
						long currentTime = System.currentTimeMillis();
						entity.setDownloadSize(startSize);
						// Saved after every chunk so the downloaded size survives for a later
						// resume.
						store.saveEntity(entity);
						// 进度百分比增加且距开始已过800毫秒时通知进度
						if (entity.getDownloadSize() * 100 / entity.getTotalSize() > progress
								&& (currentTime - beginTime) >= 800) {
							progress = entity.getDownloadSize() * 100
									/ entity.getTotalSize();
							store.saveEntity(entity);
							DownloadEvents.sendBroadcast(context,
									"com.mx.zendezo.download_status",
									entity);
							DownloadEvents.sendMessage(handler, 2001, entity);
						}
					}
					// A state still at PROGRESS means the stream ended rather than being stopped,
					// so the temp file is moved to its final path; any other state is persisted
					// and reported as it stands.
					if (entity.getFileState() == FileState.STATUS_DOWNLOAD_PROGRESS) {
						if (file.exists()) {
							file.renameTo(new File(entity.getFilePath()));
						}
						markSuccess();
					} else {
						onDownloadStopped();
					}
				} catch (final Exception e) {
					e.printStackTrace();
					// With the network up and external storage unmounted, the download fails at
					// once; with storage mounted it is retried; with no network it is paused.
					if (NetworkUtils.isNetworkAvailable(context)) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							entity.setFileState(FileState.STATUS_DOWNLOAD_FAIL);
							entity.setErrorMsg("SD\u5361\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5SD\u5361\u662f\u5426\u5b58\u5728");
							store.updateEntity(entity);
							store.saveEntity(entity);
							DownloadEvents.sendBroadcast(context,
									"com.mx.zendezo.download_status",
									entity);
							DownloadEvents.sendMessage(handler, 2001, entity);
							break;
						} else {
							// Pre-increment allows retries on failures 1 to 3; the fourth failure
							// sets FAIL with the exception's message.
							if (++retryCount <= 3) {
								// 重试前最多等待10次，每次500毫秒
								int count = 0;
								// Waits up to 10 × 500 ms before retrying, ending early if the
								// state leaves PROGRESS. A pause or stop in the wait is reported
								// as one during the read is, so the service frees the slot.
								while (entity.getFileState() == FileState.STATUS_DOWNLOAD_PROGRESS
										&& count < 10) {
									try {
										wait(500);
									} catch (InterruptedException ie) {
										ie.printStackTrace();
									}
									count++;
								}
								// continue reopens the connection and resumes from the temp file's
								// current length.
								if (FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity.getFileState())
										|| FileState.STATUS_DOWNLOAD_START.equals(entity.getFileState()))
									continue;
								onDownloadStopped();
								break;
							} else {
								entity.setFileState(FileState.STATUS_DOWNLOAD_FAIL);
								entity.setErrorMsg(e.getMessage());
								store.updateEntity(entity);
								DownloadEvents.sendBroadcast(context,
										"com.mx.zendezo.download_status",
										entity);
								DownloadEvents.sendMessage(handler, 2001, entity);
								break;
							}
						}
					} else {
						// 相当于挂起，不是停止下载
						entity.setFileState(FileState.STATUS_DOWNLOAD_PAUSE);
						store.updateEntity(entity);
						store.saveEntity(entity);
						DownloadEvents
								.sendBroadcast(context,
										"com.mx.zendezo.download_status",
										entity);
						DownloadEvents.sendMessage(handler, 2001, entity);
						break;
					}
				} finally {
					// Runs on every pass, including after return and continue, so the connection
					// and both streams are released; close errors are only logged.
					if (con != null) {
						con.disconnect();
					}

					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							Log.e(TAG, "in.close() error:" + e.getMessage());
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							Log.e(TAG, "out.close() error:" + e.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Setting the downloaded size to the total makes listeners see the transfer as complete.
	 */
	private void markSuccess() {
		entity.setDownloadSize(entity.getTotalSize());
		entity.setFileState(FileState.STATUS_DOWNLOAD_SUCCESS);
		store.updateEntity(entity);
		store.saveEntity(entity);
		DownloadEvents.sendBroadcast(context,
				"com.mx.zendezo.download_status", entity);
		DownloadEvents.sendMessage(handler, 2001, entity);
	}

	/**
	 * Leaves the state untouched, persisting and reporting whatever state the code that stopped
	 * the transfer set.
	 */
	private void onDownloadStopped() {
		Log.i(TAG, "\u4e0b\u8f7d\u88ab\u7ec8\u6b62" + entity.getFileState());
		store.updateEntity(entity);
		DownloadEvents.sendBroadcast(context,
				"com.mx.zendezo.download_status", entity);
		DownloadEvents.sendMessage(handler, 2001, entity);
	}

	/**
	 * Creates the final and temp folders and an empty temp file when missing; on an exception it
	 * logs and returns whatever reference it has, which may be null.
	 */
	private File generateFile() {
		Log.i(TAG, "generateFile()");
		File file = null;
		try {
			File fileDir = new File(entity.getFilePathFolder());
			File fileTmpDir = new File(entity.getTempPathFolder());
			if (fileDir != null && !fileDir.exists()) {
				fileDir.mkdirs();
			}
			if (fileTmpDir != null && !fileTmpDir.exists()) {
				fileTmpDir.mkdirs();
			}
			file = new File(entity.getTempPath());
			if (!file.exists()) {
				file.createNewFile();
			}
			Log.i(TAG, "\u6587\u4ef6\u8def\u5f84\uff1a" + file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "\u6587\u4ef6\u5939\u521b\u5efa\u51fa\u73b0\u95ee\u9898");
		}
		return file;
	}

	/**
	 * Runs synchronously on the caller's thread and does nothing if the entity is already in
	 * PROGRESS. START must be set before runDownload, because its outer loop only runs in START or
	 * PROGRESS.
	 */
	public void startDownload() {
		Log.i(TAG, "startDownload()");
		if (entity.getFileState() == FileState.STATUS_DOWNLOAD_PROGRESS) {
			Log.i(TAG, "fileDownloader \u4efb\u52a1\u5df2\u5728\u4e0b\u8f7d\u4e2d\uff01");
		} else {
			entity.setFileState(FileState.STATUS_DOWNLOAD_START);
			DownloadEvents.sendBroadcast(context,
					"com.mx.zendezo.download_status", entity);
			DownloadEvents.sendMessage(handler, 2001, entity);
			this.store.updateEntity(entity);
			runDownload();
		}
	}

}
