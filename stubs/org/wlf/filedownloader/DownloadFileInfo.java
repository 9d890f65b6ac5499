// Stand-in for org.wlf.filedownloader (FileDownloader), which no registry serves: what is known
// about one download.
package org.wlf.filedownloader;

public class DownloadFileInfo {

    private final String mFileName;
    private final String mFilePath;

    DownloadFileInfo(String fileName, String filePath) {
        mFileName = fileName;
        mFilePath = filePath;
    }

    /** Name of the saved file, e.g. "cat.zip". */
    public String getFileName() {
        return mFileName;
    }

    /** Full path of the saved file. */
    public String getFilePath() {
        return mFilePath;
    }
}
