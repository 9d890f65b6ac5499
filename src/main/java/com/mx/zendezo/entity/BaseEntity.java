/*
 * Holds the mutable state of one download as a serializable bean: the source URL, the final and
 * temporary folders and paths, byte counts, a FileState, a ModuleType, a request time and several
 * flags. Each field is read and written only through a plain getter and setter that stores the
 * value as given, with no checks. Callers therefore keep fields consistent with each other
 * themselves. The TAG_ constants are fixed string keys, one for each field except errorMsg and
 * isSelect.
 */
package com.mx.zendezo.entity;

import java.io.Serializable;

/**
 * Subclasses such as ThemeEntity inherit every field and accessor here, and also the Serializable
 * contract.
 */
public class BaseEntity implements Serializable {
    /** id */
    public static final String TAG_id = "_id";
    /** 文件名 */
    public static final String TAG_file_name = "file_name";
    /** 保存路径 文件夹 */
    public static final String TAG_file_path_folder = "file_path_folder";
    /** 保存路径 */
    public static final String TAG_file_path = "file_path";
    /** 临时保存路径 文件夹 */
    public static final String TAG_temp_path_folder = "temp_path_folder";
    /** 临时保存路径 */
    public static final String TAG_temp_path = "temp_path";
    /** 下载地址 */
    public static final String TAG_download_url = "download_url";
    /** 已下载 */
    public static final String TAG_progress_size = "progress_size";
    /** 总大小 */
    public static final String TAG_total_size = "total_size";
    /** 文件类型 */
    public static final String TAG_file_type = "file_type";
    /** 文件下载状态 */
    public static final String TAG_file_status = "file_status";
    /** 请求时间 */
    public static final String TAG_request_time = "request_time";
    /** 是否打开文件 */
    public static final String TAG_is_open_file = "is_open_file";
    /** 模块类型 */
    public static final String TAG_module_type = "module_type";
    /** 是否需求通知 */
    public static final String TAG_is_notification = "is_notification";
    /** 是否覆盖下载 */
    public static final String TAG_is_cover_download = "is_cover_download";

    /**
     * Java serialization compares this value when reading an object back, so changing it makes
     * earlier serialized BaseEntity data fail to deserialize.
     */
    private static final long serialVersionUID = 8183124059712859653L;

    private String id;  //基类

    private String fileName;
    private String filePathFolder;
    private String filePath;
    private String tempPathFolder;
    private String tempPath;
    private String downloadUrl;
    /**
     * Its key is TAG_progress_size, not a name built from downloadSize. Like totalSize it stays 0
     * until set, and no code here keeps it at or below totalSize.
     */
    private long downloadSize;
    private long totalSize;
    private String fileType;
    /**
     * Its key is TAG_file_status, although the field is named fileState. It is null until
     * setFileState runs.
     */
    private FileState fileState;
    private long requestTime;
    private boolean isOpenFile;
    private ModuleType moduleType;
    /**
     * Its key is TAG_is_notification, which is shorter than the field name.
     */
    private boolean isNeedNotification;
    private boolean isCoverDownload;

    /**
     * Neither this field nor isSelect has a TAG_ key, unlike every field above.
     */
    private String errorMsg;
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePathFolder() {
        return filePathFolder;
    }

    public void setFilePathFolder(String filePathFolder) {
        this.filePathFolder = filePathFolder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTempPathFolder() {
        return tempPathFolder;
    }

    public void setTempPathFolder(String tempPathFolder) {
        this.tempPathFolder = tempPathFolder;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public FileState getFileState() {
        return fileState;
    }

    public void setFileState(FileState fileState) {
        this.fileState = fileState;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Boolean accessors drop the "is" from the setter name, so JavaBeans tools see these
     * properties as openFile, needNotification, coverDownload and select.
     */
    public boolean isOpenFile() {
        return isOpenFile;
    }

    public void setOpenFile(boolean isOpenFile) {
        this.isOpenFile = isOpenFile;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public boolean isNeedNotification() {
        return isNeedNotification;
    }

    public void setNeedNotification(boolean isNeedNotification) {
        this.isNeedNotification = isNeedNotification;
    }

    public boolean isCoverDownload() {
        return isCoverDownload;
    }

    public void setCoverDownload(boolean isCoverDownload) {
        this.isCoverDownload = isCoverDownload;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
