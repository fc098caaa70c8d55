package com.lorretra.xysdk.tools;

/**
 * 下载进度回调，在下载线程上调用。
 * status：1 下载中，2 出错，3 完成，4 用户取消。
 * 下载中时 currentSize 为已下载字节数，totalSize 为文件总字节数（只在总大小已知时回调1）。
 */
public interface DownloadListener {

    /**
     * speed is in bytes per second since the start. It is nonzero only for status 1.
     */
    void onDownloadStatus(int status, long speed, long currentSize, long totalSize);
}
