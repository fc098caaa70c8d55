/*
 * Holds one download job as plain strings. It is Serializable so DownloadService can read it from
 * the intent extra "downloadInfo". filePath is used as the target directory: DownloadService
 * passes it to DownloadTask as dirPath.
 */
package com.lorretra.xysdk.download;

import java.io.Serializable;

/**
 * 一个下载任务：下载地址、保存目录、应用信息，以及已下载/总大小（字节，字符串）
 */
public class DownloadInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting stored instances after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String appName;
    private String downloadUrl;
    private String packageName;
    private String filePath;
    /**
     * totalSize and currentSize are set by DownloadService's listener through String.valueOf on
     * each status callback.
     */
    private String totalSize;
    private String currentSize;
    private String iconUrl;
    private String downloadFrom;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setCurrentSize(String currentSize) {
        this.currentSize = currentSize;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDownloadFrom(String downloadFrom) {
        this.downloadFrom = downloadFrom;
    }
}
