/*
 * Runs a download for each start intent that has the expected action and a DownloadInfo extra.
 * Each job runs as a DownloadTask on its own thread. The task's status callbacks write the sizes
 * back into the DownloadInfo. On success they hand the file to SdkUtils.install, and on failure
 * they show a toast, both on the UI thread of SdkState.activity.
 */
package com.lorretra.xysdk.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.DownloadListener;
import com.lorretra.xysdk.tools.DownloadTask;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.view.common.ToastHelper;

/**
 * 后台下载服务。SDK初始化时启动；收到 com.lorretra.xysdk.startdownload 及 extra "downloadInfo" 时，
 * 把文件下载到DownloadInfo的目录（文件名为包名.apk），完成后调起安装。
 */
public class DownloadService extends Service {

    private static final String ACTION_START_DOWNLOAD = "com.lorretra.xysdk.startdownload";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, as are other actions.
        if (intent != null && ACTION_START_DOWNLOAD.equals(intent.getAction())) {
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("downloadInfo");
            if (info != null) {
                startDownload(info);
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated just to receive a
        // null intent.
        return START_NOT_STICKY;
    }

    private void startDownload(final DownloadInfo info) {
        // A one-element array, so the anonymous listener can reach the task that is assigned only
        // after the listener exists.
        final DownloadTask[] task = new DownloadTask[1];
        task[0] = new DownloadTask(info.getDownloadUrl(), info.getFilePath(), info.getPackageName() + ".apk",
                new DownloadListener() {
                    @Override
                    public void onDownloadStatus(int status, long speed, long currentSize, long totalSize) {
                        // Runs on the download thread for every status, so the sizes are updated
                        // even for progress and cancel events.
                        info.setCurrentSize(String.valueOf(currentSize));
                        info.setTotalSize(String.valueOf(totalSize));
                        // Status 3 means finished and 2 means error; statuses 1 and 4 only update
                        // the sizes.
                        if (status == 3) {
                            // task[0] is already set, because the thread starts only after the
                            // assignment.
                            onFinished(task[0].getFilePath());
                        } else if (status == 2) {
                            onFailed();
                        }
                    }
                });
        new Thread(task[0]).start();
    }

    private void onFinished(final String filePath) {
        // With no current activity, nothing is installed or shown, and the downloaded file stays
        // on disk.
        if (SdkState.activity == null) {
            return;
        }
        // The callback arrives on the worker thread, so the install is posted to the activity's UI
        // thread.
        SdkState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkUtils.install(SdkState.activity, filePath);
            }
        });
    }

    private void onFailed() {
        if (SdkState.activity == null) {
            return;
        }
        SdkState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.XYToast(SdkState.activity, "下载失败，请检查网络");
            }
        });
    }
}
