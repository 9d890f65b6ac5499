/*
 * Runs queued downloads one at a time for each key. getInstance keeps one instance per key in a
 * static map. addDownload appends a MusicDownEntity and posts HANDLE_START, and the handler starts
 * the head of the queue through DownloadManager unless a download is active. The callback passes
 * start, progress, success and error on to the listener. After success or failure it posts
 * HANDLE_NEXT 100 ms later, which drops the head and starts the next job. On an empty queue it
 * posts HANDLE_FINISH instead, which clears the busy flag and posts HANDLE_START again.
 */
package com.gartatia.videomanager.transcribe.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.DownloadManager;
import com.mx.zendezo.entity.BaseEntity;

import java.util.HashMap;
import java.util.LinkedList;

public class ThemeDownload {

    public static final int HANDLE_START = 0x5000;
    public static final int HANDLE_NEXT = 0x5001;
    public static final int HANDLE_FINISH = 0x5002;
    /**
     * Entries are never removed, so each keyed instance and its queue live as long as the class.
     */
    private static HashMap<String, ThemeDownload> downloadHashMap;

    static {
        downloadHashMap = new HashMap<String, ThemeDownload>();
    }

    private Context mContext;
    private LinkedList<BaseEntity> themePOJOs;
    private BaseEntity themePOJO;
    private OnThemeDownloadListener mDownloadListener = null;
    private DownloadManager mDownloadClient;
    /**
     * Set true only in the callback's onStart and cleared only by HANDLE_FINISH. It gates
     * HANDLE_START.
     */
    private boolean isAnyDownloading = false;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_START:
                    // The head stays in the list while it downloads; only HANDLE_NEXT removes it.
                    if (isAnyDownloading || themePOJOs.size() <= 0) {
                        break;
                    }
                    download(themePOJOs.get(0));
                    break;
                case HANDLE_NEXT:
                    // Drops any pending START, because this branch starts the next head itself.
                    mHandler.removeMessages(HANDLE_START);
                    // The job that ended is always index 0, because download is only ever given
                    // themePOJOs.get(0).
                    themePOJOs.remove(0);

                    if (themePOJOs.size() == 0) {
                        mHandler.sendEmptyMessage(HANDLE_FINISH);
                    } else {
                        download(themePOJOs.get(0));
                    }
                    break;
                case HANDLE_FINISH:
                    // Posting START after clearing the flag picks up any job queued after the last
                    // one ended.
                    isAnyDownloading = false;
                    mHandler.removeMessages(HANDLE_NEXT);
                    mHandler.sendEmptyMessage(HANDLE_START);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On a key already seen, the given context and listener are ignored and the first instance is
     * returned.
     */
    public static ThemeDownload getInstance(Context context, String key, OnThemeDownloadListener downloadListener) {
        if (!downloadHashMap.containsKey(key)) {
            downloadHashMap.put(key, new ThemeDownload(context, downloadListener));
        }
        return downloadHashMap.get(key);
    }

    private ThemeDownload(Context context, OnThemeDownloadListener downloadListener) {
        mContext = context;
        themePOJOs = new LinkedList<>();
        mDownloadListener = downloadListener;
        mDownloadClient = DownloadManager.getInstance(context);
    }

    public void addDownload(MusicEntity musicPOJO) {
        themePOJOs.add(new MusicDownEntity(mContext, musicPOJO));
        mHandler.sendEmptyMessage(HANDLE_START);
    }

    private void download(BaseEntity themePOJO) {
        Log.v("ygl", "加入下载文件");
        mDownloadClient.download(mContext, themePOJO, callBack);
        // Every callback below reports this field rather than its own argument.
        this.themePOJO = themePOJO;
    }

    private DownloadListener<BaseEntity> callBack = new DownloadListener<BaseEntity>() {
        @Override
        public void onStart() {
            Log.v("ygl", "onStart");
            isAnyDownloading = true;
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(themePOJO);
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onPending() {

        }

        @Override
        public void onProgress(long pos, long max) {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadProgress(themePOJO, pos, max);
            }
        }

        @Override
        public void onSuccess() {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadSuccess(themePOJO);
            }
            // A finished job leaves the queue after 100 ms through HANDLE_NEXT.
            mHandler.sendEmptyMessageDelayed(HANDLE_NEXT, 100);
        }

        @Override
        public void onFailed(String msg) {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadError(themePOJO, msg);
            }
            // A failed job is dropped the same way as a finished one, with no retry.
            mHandler.sendEmptyMessageDelayed(HANDLE_NEXT, 100);
        }

        @Override
        public void onData(BaseEntity baseEntity) {

        }

    };

    public interface OnThemeDownloadListener {
        void onDownloadStart(BaseEntity themePOJO);

        void onDownloadProgress(BaseEntity themePOJO, long pos, long max);

        void onDownloadSuccess(BaseEntity themePOJO);

        void onDownloadError(BaseEntity themePOJO, String msg);
    }
}
