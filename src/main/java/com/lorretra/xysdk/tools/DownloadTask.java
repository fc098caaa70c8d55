/*
 * Downloads one URL to a file over HttpURLConnection, run on whatever thread calls run(). Status 1
 * reports progress, 2 an error, 3 completion and 4 a cancel. setUserCancel can be called from
 * another thread; the loop checks the flag after each read. Streams and the connection are closed
 * in finally on every path.
 */
package com.lorretra.xysdk.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到存储（默认外部存储的Download目录），进度通过DownloadListener通知
 */
public class DownloadTask implements Runnable {

    private final String url;
    private final File file;
    private final DownloadListener listener;
    /**
     * volatile so a cancel set from another thread is seen by the download loop.
     */
    private volatile boolean userCancel = false;

    public DownloadTask(String url, String fileName, DownloadListener listener) {
        // With no directory given, files go to the Download folder of external storage.
        this(url, Environment.getExternalStorageDirectory() + "/Download/", fileName, listener);
    }

    public DownloadTask(String url, String dirPath, String fileName, DownloadListener listener) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.listener = listener;
    }

    public void setUserCancel() {
        userCancel = true;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        long totalSize = 0;
        long currentSize = 0;
        try {
            File dir = file.getParentFile();
            // Missing parent directories are created first, so FileOutputStream can create the
            // file.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any response other than 200 ends the task with status 2 and zero sizes, before any
            // file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                notifyListener(2, 0, 0, 0);
                return;
            }
            // getContentLength returns -1 when the length is unknown; totalSize then stays
            // non-positive, and no progress events are sent.
            totalSize = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long startTime = System.currentTimeMillis();
            long lastNotify = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Cancel is noticed only after a read returns, so a stalled read can delay it up
                // to the 10s read timeout. The partial file is deleted.
                if (userCancel) {
                    out.close();
                    out = null;
                    file.delete();
                    notifyListener(4, 0, currentSize, totalSize);
                    return;
                }
                out.write(buffer, 0, len);
                currentSize += len;
                long now = System.currentTimeMillis();
                // Progress events are throttled to one per 200ms. The first read triggers one at
                // once, because lastNotify starts at 0.
                if (totalSize > 0 && now - lastNotify >= 200) {
                    lastNotify = now;
                    // Average bytes per second since the start: 2,000,000 bytes after 4000ms gives
                    // 500,000. Math.max(1, …) avoids division by zero within the first
                    // millisecond.
                    long speed = currentSize * 1000 / Math.max(1, now - startTime);
                    notifyListener(1, speed, currentSize, totalSize);
                }
            }
            out.close();
            out = null;
            // Both sizes are the bytes actually written, so completion carries a real total even
            // when the length was unknown.
            notifyListener(3, 0, currentSize, currentSize);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception after a cancel request is reported as status 4, and any other exception
            // as status 2.
            notifyListener(userCancel ? 4 : 2, 0, currentSize, totalSize);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * A null listener is allowed; statuses are then dropped.
     */
    private void notifyListener(int status, long speed, long currentSize, long totalSize) {
        if (listener != null) {
            listener.onDownloadStatus(status, speed, currentSize, totalSize);
        }
    }
}
