/*
 * Deletes three generated-output directories each time the service receives a start command: two
 * paths resolved through ThemeUtil from the service context and one fixed external-storage
 * directory. START_NOT_STICKY keeps the system from recreating the service on its own after it is
 * killed.
 */
package com.gartatia.videomanager.transcribe.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.gartatia.videomanager.presentation.setting.filesize.FileSizeUtil;
import com.gartatia.videomanager.transcribe.utils.ThemeUtil;
import com.yixia.camera.util.Log;

import java.io.File;

/**
 * 清理掉之前生成的文件
 */
public class ClearFileService extends Service {
    private Context mContext;

    public ClearFileService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for clearFile, which needs a context to resolve the ThemeUtil paths; onCreate runs
        // before any onStartCommand, so the field is set in time.
        mContext = this;
        Log.i("jdoe","ClearFileService start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        clearFile();
        return START_NOT_STICKY;
    }

    private void clearFile() {
        //删除剪接生成的文件夹
        File deleteMP3 = new File(ThemeUtil.getVideoSplit(mContext));
        FileSizeUtil.deleteFile(deleteMP3);
        //删除剪切的视频生成路径
        File deleteVideo = new File(ThemeUtil.getInterceptRootOutPath(mContext));
        FileSizeUtil.deleteFile(deleteVideo);
        //删除录像生成文件
        File deleteRecord = new File("/sdcard/DCIM/acme_video");
        FileSizeUtil.deleteFile(deleteRecord);

        Log.i("jdoe","clear all file");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
