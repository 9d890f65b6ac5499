/*
 * Builds and posts status-bar notifications for downloads. showNotification turns an entity into
 * either an in-progress notification with a percentage bar and sizes in MB, or a completed one
 * whose tap opens IntentActivity with the file path. The entity's request time is both the
 * notification id and the PendingIntent request code, so later calls for the same request replace
 * the earlier notification. showMessage posts a ticker-only notification. Both methods catch and
 * print every exception, so callers never see one.
 */
package com.mx.zendezo.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mx.zendezo.IntentActivity;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.quabetra.ResourceIds.DrawableIds;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NotificationControl {
	private Context context;
	private static NotificationControl instance;
	private static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	public NotificationControl(Context context) {
		this.context = context;

	}

	public static NotificationControl getInstance(Context context) {
		if (instance == null)
			instance = new NotificationControl(context);
		return instance;
	}

	public void showNotification(BaseEntity entity) {
		try {
			NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			File file = new File(entity.getFilePath());
			DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
			// Sizes are shown in MB rounded to two decimals. Example: 1572864 bytes gives "1.50",
			// which is parsed back to 1.5 and shown as "1.5". The point is fixed whatever the
			// device locale, so parseFloat can read it.
			float downloadSize = Float.parseFloat(format.format(entity.getDownloadSize() / 1024F / 1024F));
			float totalSize = Float.parseFloat(format.format(entity.getTotalSize() / 1024F / 1024F));
			String downloadSizeStr = downloadSize + "";
			String totalSizeStr = totalSize + "";
			if (downloadSize < 1 && !String.valueOf(downloadSize).contains("0."))
				downloadSizeStr = "0." + downloadSize;
			if (totalSize < 1 && !String.valueOf(totalSize).contains("0."))
				totalSizeStr = "0." + totalSize;
			totalSizeStr = "总大小:" + totalSizeStr + "MB";
			String currentSizeStr = "已完成:" + downloadSizeStr + "MB,";
			long fileSize = entity.getTotalSize();
			long downloadBytes = entity.getDownloadSize();
			String contentTitle = "";
			String contentText = "";
			Intent intent = new Intent();
			// Counts as finished either when the state is success, or when the downloaded and
			// total byte counts match and the file is on disk.
			if (FileState.STATUS_DOWNLOAD_SUCCESS.equals(entity.getFileState()) || (entity.getDownloadSize() == entity.getTotalSize() && file.exists())) {
				contentTitle = entity.getFileName() + " 下载完成";
				contentText = "点击安装";
				builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
				// Auto-cancel removes the completed notification once the user taps it.
				builder.setAutoCancel(true);
				intent.setClass(context, IntentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("filePath", entity.getFilePath());
				bundle.putString("tag", "download_complete");
				intent.putExtras(bundle);
			} else {
				contentTitle = "正在下载: " + entity.getFileName();
				contentText = currentSizeStr + totalSizeStr;
				intent.setClass(context, IntentActivity.class);
				Bundle bundle = new Bundle();
				// The in-progress notification carries the whole entity under "data", tagged
				// "download_fail", for IntentActivity to use.
				bundle.putString("tag", "download_fail");
				bundle.putSerializable("data", entity);
				intent.putExtras(bundle);
				builder.setAutoCancel(false);
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
			}
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// request code, so a tap always delivers the latest entity.
			PendingIntent sender = PendingIntent.getActivity(context, (int) entity.getRequestTime(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Progress is a percentage out of 100, for example 512 of 2048 bytes gives
			// 512*100/2048 = 25. When the total size is zero the long division throws and the
			// catch below skips the notification.
			Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setProgress(100, (int) (downloadBytes * 100 / fileSize), false)
					.setWhen(System.currentTimeMillis())
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.jalmelio_notification_icon))
					.setContentIntent(sender).build();
			manager.notify((int)entity.getRequestTime(), notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMessage(String message) {
		try {
			NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new NotificationCompat.Builder(context).setTicker(message).setSmallIcon(DrawableIds.jalmelio_notification_icon).build();
			// Each message reuses id 1 and is cancelled straight after posting, so only the ticker
			// text is meant to show and no entry stays listed.
			manager.notify(1, notification);
			manager.cancel(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
