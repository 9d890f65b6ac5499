/*
 * Opens a finished download from its notification. With tag download_complete and an existing file
 * at filePath, it starts a viewer chosen by the file's MIME type; in every other case it only
 * closes.
 */
package com.mx.zendezo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mx.zendezo.utils.MimeTypeUtils;

import java.io.File;

/**
 * 下载通知的点击入口（NotificationControl）：下载完成时打开（安装）文件，其他情况直接关闭
 */
public class IntentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		// tag "download_complete" carries filePath; an in-progress tap ("download_fail") only
		// closes this screen.
		if (data != null && "download_complete".equals(data.getString("tag"))) {
			String filePath = data.getString("filePath");
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The viewer is started in a new task, because this screen finishes right
					// after starting it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), MimeTypeUtils.getMimeType(file));
					startActivity(intent);
				}
			}
		}
		finish();
	}
}
