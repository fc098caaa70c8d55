/*
 * Offers to download and install a plugin APK from a dialog. The install button starts a
 * DownloadTask on a new thread, and the task reports back through onDownloadStatus on that thread;
 * each report is moved onto the UI thread to update the button or finish up. canDismiss stays
 * false from the install click until the task reports an error, a cancel or completion. While it
 * is false, dismiss does nothing, so the dialog cannot be closed mid-download. On completion the
 * APK is installed through SdkUtils.install and the dialog closes itself.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.tools.DownloadListener;
import com.lorretra.xysdk.tools.DownloadTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;

public class XYPayPluginDialog extends Dialog implements DownloadListener {

    /**
     * Public and mutable, so other code can change the download source before the install button
     * is tapped.
     */
    public static String url = "http://203.0.113.35/tp5/XYPay.apk";
    private static final String PLUGIN_FILE_NAME = "XYPay.apk";

    private ImageView closeButton;
    private TextView installButton;
    private DownloadTask downloadTask;
    /**
     * True while idle; false from the install click until status 2, 3 or 4 arrives.
     */
    private boolean canDismiss;
    private Activity activity;


    public XYPayPluginDialog(Activity context) {
        super(context, ResourceUtils.getIdByName(context.getApplicationContext(),
                "style", "XYSDKLoadingDialogStyle"));
        // The activity is kept for resource lookups, for runOnUiThread and for the install call.
        this.activity = context;
    }

    private void initView() {
        closeButton = (ImageView) findViewById(ResourceUtils.getIdByName(
                this.activity.getApplicationContext(), "id", "xysdk_plugin_close"));
        installButton = (TextView) findViewById(ResourceUtils.getIdByName(
                this.activity.getApplicationContext(), "id", "xysdk_plugin_download"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking dismiss and the button before the task starts keeps a second download
                // from starting and stops the dialog from closing mid-download.
                canDismiss = false;
                installButton.setClickable(false);
                startDownload(url, PLUGIN_FILE_NAME);
            }
        });
    }

    /**
     * Skips setText when the trimmed text already matches, since repeated progress reports often
     * carry the same percentage.
     */
    private void setStatus(String str) {
        String text = installButton.getText().toString().trim();
        if (!text.equals(str.trim())) {
            installButton.setText(str);
        }
    }

    private void startDownload(String downloadUrl, String fileName) {
        downloadTask = new DownloadTask(downloadUrl, fileName, this);
        new Thread(downloadTask).start();
    }

    @Override
    public void dismiss() {
        // While a download is running, every close path that goes through dismiss (the close
        // button, Back, a cancel) returns here without closing.
        if (!canDismiss) return;
        if (downloadTask != null) {
            downloadTask.setUserCancel();
        }
        super.dismiss();
    }

    @Override
    public void onDownloadStatus(final int status, final long speed, final long currentSize, final long totalSize) {
        // Progress arrives on the download thread, so all view changes are posted to the UI
        // thread.
        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    // A user cancel only clears the task and re-allows dismiss, without changing
                    // the button text.
                    case 4://用户取消
                        downloadTask = null;
                        canDismiss = true;
                        return;
                    // A download error re-enables the button, so tapping it starts a fresh
                    // download.
                    case 2://下载错误
                        setStatus("网络错误，点击重试");
                        downloadTask = null;
                        canDismiss = true;
                        installButton.setClickable(true);
                        return;
                    case 3://下载完成
                        setStatus("下载完成，正在安装...");
                        // The file path is read before downloadTask is cleared, and canDismiss is
                        // set true before the dismiss call below so that call is not ignored.
                        SdkUtils.install(activity, downloadTask.getFilePath());
                        downloadTask = null;
                        canDismiss = true;
                        dismiss();
                        return;
                    case 1://下载中
                        // Multiplying before dividing keeps integer precision: currentSize 512 and
                        // totalSize 2048 give 51200 / 2048 = 25, shown as "25%".
                        final long percentage = (currentSize * 100) / totalSize;
                        setStatus("下载中... " + (int) percentage + "%");
                        return;
                }
            }
        };
        activity.runOnUiThread(uiTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtils.getIdByName(this.activity.getApplicationContext(),
                "layout", "xysdk_dialog_xypay_plugin"));
        this.setCanceledOnTouchOutside(false);
        // Starts dismissible, so the close button works until a download begins.
        canDismiss = true;
        initView();
    }

    @Override
    public void show() {
        super.show();
    }
}
