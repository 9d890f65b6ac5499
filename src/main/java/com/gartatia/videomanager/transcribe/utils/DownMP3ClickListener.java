/*
 * Downloads a music entity's zip from its URL into the download-music folder on a new background
 * thread. It reports start, byte progress, success or failure to a DownloadListener. The worker
 * thread only posts message codes, and the Handler delivers them to the callback. That delivery
 * happens on the thread whose Looper the Handler was bound to when this object was built. The
 * Handler reads the shared currentProgress and allSize fields at delivery time.
 */
package com.gartatia.videomanager.transcribe.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gartatia.videomanager.transcribe.data.MusicEntity;
import com.mx.zendezo.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载mp3的单击事件
 */
public class DownMP3ClickListener {

    private final int HANDLE_START = 1000;
    private final int HANDLE_PROGRESS = 1001;
    private final int HANDLE_SUCCESS = 1002;
    private final int HANDLE_FAIL = 1003;

    private MusicEntity musicEntity;
    private Context mContext;
    private DownloadListener<MusicEntity> callback;
    /**
     * Bytes written so far and the response's total length; the worker thread writes them and the
     * Handler reads them.
     */
    private int currentProgress;
    private int allSize;

    public DownMP3ClickListener(Context mContext, MusicEntity musicEntity, DownloadListener<MusicEntity> callback) {
        this.callback = callback;
        this.mContext = mContext;
        this.musicEntity = musicEntity;
    }

    public void down() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(HANDLE_START);
                URL url = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    url = new URL(musicEntity.downUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestProperty("Accept-Encoding",
                            "identity");

                    String downMusicPath = ThemeUtil.getDownMusicPath(mContext);
                    // The file name comes from themeName, so it is checked before connecting; a
                    // name that resolves outside the download folder throws IOException and ends
                    // in onFailed.
                    String filePath = downMusicPath + File.separator + musicEntity.themeName + ".zip";
                    File file = new File(filePath);
                    if (!isInside(new File(downMusicPath + File.separator), file)) {
                        throw new IOException("invalid theme name: " + musicEntity.themeName);
                    }
                    conn.connect();

                    // getContentLength returns -1 when the server sends no length, and that -1 is
                    // then passed to onProgress as the total.
                    allSize = conn.getContentLength();
                    is = conn.getInputStream();
                    // 如果文件存在则删除原文件
                    if (file.isFile() && file.exists()) {
                        // An existing file is removed and recreated so the download always starts
                        // from an empty file.
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    byte[] bytes = new byte[4096];
                    int len;
                    while ((len = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                        currentProgress = currentProgress + len;
                        // One message is posted per read of up to 4096 bytes; because the Handler
                        // reads the fields when it handles each message, several messages can
                        // report the same count.
                        mHandler.sendEmptyMessage(HANDLE_PROGRESS);
                    }
                    fos.flush();

                    mHandler.sendEmptyMessage(HANDLE_SUCCESS);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception travels in msg.obj, and the Handler passes its toString to
                    // onFailed.
                    Message msg = new Message();
                    msg.obj = e;
                    msg.what = HANDLE_FAIL;
                    mHandler.sendMessage(msg);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        System.out.println("success");
                    } catch (IOException e) {
                        System.out.println("fail");
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first; the added separator
     * stops a sibling such as music2 from matching base music. Example: base /d/music with
     * themeName ../x gives /d/x.zip, which does not start with /d/music/, so the result is false.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * listener, and every callback method runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_START:
                    callback.onStart();
                    break;
                case HANDLE_PROGRESS:
                    callback.onProgress(currentProgress, allSize);
                    break;
                case HANDLE_SUCCESS:
                    callback.onSuccess();
                    break;
                case HANDLE_FAIL:
                    callback.onFailed(msg.obj.toString());
                    break;

            }
        }
    };

}
