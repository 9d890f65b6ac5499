// Stand-in for org.wlf.filedownloader (FileDownloader), which no registry serves: a small working
// downloader. The HTTP work is done by OkHttp; each file is saved under its URL's last path
// segment in the download folder, and every registered listener hears of it on the main thread.
package org.wlf.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final CopyOnWriteArrayList<OnFileDownloadStatusListener> sListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, Call> sRunning = new ConcurrentHashMap<>();
    private static OkHttpClient sClient;
    private static File sDownloadDir;

    /** Sets the download folder to <external or internal cache>/FileDownloader. */
    public static synchronized void init(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        sDownloadDir = new File(base, "FileDownloader");
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null) {
            sListeners.addIfAbsent(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        sListeners.remove(listener);
    }

    /** Downloads url; a download of the same url already running is not started twice. */
    public static void start(final String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            final DownloadFileInfo info = new DownloadFileInfo(null, null);
            failed(url, info, new FileDownloadStatusFailReason("url is illegal: " + url));
            return;
        }
        if (sRunning.containsKey(url)) {
            return;
        }
        String name = httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
        if (name.length() == 0) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        File dir = downloadDir();
        final DownloadFileInfo info = new DownloadFileInfo(name, new File(dir, name).getAbsolutePath());
        Call call = client().newCall(new Request.Builder().url(httpUrl).build());
        sRunning.put(url, call);
        notifyPrepared(info);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sRunning.remove(url);
                if (!call.isCanceled()) {
                    failed(url, info, new FileDownloadStatusFailReason(e.getMessage(), e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failed(url, info, new FileDownloadStatusFailReason("HTTP " + response.code()));
                        return;
                    }
                    save(response.body(), info);
                    completed(info);
                } catch (IOException e) {
                    new File(info.getFilePath()).delete();
                    if (!call.isCanceled()) {
                        failed(url, info, new FileDownloadStatusFailReason(e.getMessage(), e));
                    }
                } finally {
                    response.close();
                    sRunning.remove(url);
                }
            }
        });
    }

    /** Stops every running download; stopped downloads report nothing more. */
    public static void pauseAll() {
        // Cancelled calls report nothing more here, whereas the library's pauseAll sends each
        // stopped download a paused status.
        for (Call call : sRunning.values()) {
            call.cancel();
        }
        sRunning.clear();
    }

    private static void save(ResponseBody body, final DownloadFileInfo info) throws IOException {
        File file = new File(info.getFilePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create " + parent);
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is measured: no listener shows a speed or a remaining time.
                for (OnFileDownloadStatusListener l : sListeners) {
                    // Sent once per download, before any byte is read; the library sends this
                    // status repeatedly as bytes arrive.
                    l.onFileDownloadStatusDownloading(info, 0, -1);
                }
            }
        });
        InputStream in = body.byteStream();
        // The file is always rewritten from its first byte and no Range header is sent, whereas
        // the library resumes a partly downloaded file.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private static void notifyPrepared(final DownloadFileInfo info) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : sListeners) {
                    l.onFileDownloadStatusPrepared(info);
                }
            }
        });
    }

    private static void completed(final DownloadFileInfo info) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : sListeners) {
                    l.onFileDownloadStatusCompleted(info);
                }
            }
        });
    }

    private static void failed(final String url, final DownloadFileInfo info, final FileDownloadStatusFailReason reason) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : sListeners) {
                    l.onFileDownloadStatusFailed(url, info, reason);
                }
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private static synchronized File downloadDir() {
        if (sDownloadDir == null) {
            sDownloadDir = new File(System.getProperty("java.io.tmpdir"), "FileDownloader");
        }
        return sDownloadDir;
    }
}
