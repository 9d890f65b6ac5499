// Stand-in for org.wlf.filedownloader (FileDownloader), which no registry serves: what is known
// about one download.
package org.wlf.filedownloader;

public class DownloadFileInfo {

    private final String mUrl;
    private final String mFileName;
    private final String mFilePath;
    volatile long mDownloadedSize;
    volatile long mFileSize = -1;

    DownloadFileInfo(String url, String fileName, String filePath) {
        mUrl = url;
        mFileName = fileName;
        mFilePath = filePath;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Name of the saved file, e.g. "cat.zip". */
    public String getFileName() {
        return mFileName;
    }

    /** Full path of the saved file. */
    public String getFilePath() {
        return mFilePath;
    }

    public long getDownloadedSizeLong() {
        return mDownloadedSize;
    }

    /** Size announced by the server, -1 when unknown. */
    public long getFileSizeLong() {
        return mFileSize;
    }
}
