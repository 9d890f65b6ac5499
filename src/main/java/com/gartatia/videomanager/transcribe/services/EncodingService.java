/*
 * Runs a transcoding command line through the native filter parser, then polls its progress until
 * it reaches 100. Once it does, the service broadcasts a finish action and stops itself two
 * seconds later. onStartCommand stores the command, startEncoding initialises the parser and posts
 * the first poll, and the Handler reposts the poll every five seconds. All progress checks, the
 * broadcast and stopSelf go through that one Handler, so they run in order on its thread.
 */
package com.gartatia.videomanager.transcribe.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.yixia.camera.util.StringUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

/**
 * 主要负责转码
 */
public class EncodingService extends Service {
    private Handler mHandler = null;
    private String cmdLine;
    /**
     * Last percentage read from the parser; a value of 100 or more ends polling.
     */
    private int progress = 0;
    private final int HANDLE_UPDATE_PROGRESS = 0x6000;
    private final int HANDLE_FINISH_SELF = 0x6001;
    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public EncodingService() {
    }

    @Override
    public void onCreate() {
        Log.v("jdoe", "转码服务开启");
        super.onCreate();
        initHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mHandler == null) {
            initHandler();
        }
        cmdLine = intent.getStringExtra("cmdLine");
        startEncoding();
        // If the process is killed, the system restarts the service with the same intent, so
        // cmdLine is read again and encoding starts over.
        return Service.START_REDELIVER_INTENT;
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_UPDATE_PROGRESS:
                        progress = UtilityAdapter.FilterParserInfo(UtilityAdapter.FILTERINFO_PROGRESS);
                        Log.v("jdoe", "当前转码进度：" + progress);
                        // Example: a read of 100 removes pending polls and calls finishEncoding; a
                        // read of 40 schedules the next check five seconds later.
                        if (progress >= 100) {
                            mHandler.removeMessages(HANDLE_UPDATE_PROGRESS);
                            finishEncoding();
                        } else {
                            mHandler.sendEmptyMessageDelayed(HANDLE_UPDATE_PROGRESS, 5 * 1000);
                        }
                        break;
                    case HANDLE_FINISH_SELF:
                        stopSelf();
                        break;

                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 开始转码
     */
    private void startEncoding() {
        startTime = System.currentTimeMillis();
        // A null or empty command posts no poll, so neither the finish broadcast nor stopSelf
        // follows.
        if (!StringUtils.isEmpty(cmdLine)) {
            UtilityAdapter.FilterParserInit(cmdLine, null);
            mHandler.sendEmptyMessage(HANDLE_UPDATE_PROGRESS);
        }
    }

    /**
     * 结束后操作
     */
    private void finishEncoding() {
        long end = System.currentTimeMillis();
        Log.v("jdoe", "总转码时间:" + (end - startTime));
        Intent intent = new Intent();
        intent.setAction("com.jdoe.finish.encoding");
        sendBroadcast(intent);
        // The two-second delay lets receivers handle the broadcast before the service stops
        // itself.
        mHandler.sendEmptyMessageDelayed(HANDLE_FINISH_SELF, 2 * 1000);
    }
}
