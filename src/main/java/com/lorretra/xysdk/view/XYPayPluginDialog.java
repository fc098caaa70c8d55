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

    public static String url = "http://203.0.113.35/tp5/XYPay.apk";
    private static final String xypay = "XYPay.apk";

    private ImageView xypay_close;
    private TextView xypay_install;
    private DownloadTask runnable;
    private boolean canDimiss;
    private Activity activity;


    public XYPayPluginDialog(Activity context) {
        super(context, ResourceUtils.getIdByName(context.getApplicationContext(),
                "style", "XYSDKLoadingDialogStyle"));
        this.activity = context;
    }

    private void initView() {
        xypay_close = (ImageView) findViewById(ResourceUtils.getIdByName(
                this.activity.getApplicationContext(), "id", "xysdk_plugin_close"));
        xypay_install = (TextView) findViewById(ResourceUtils.getIdByName(
                this.activity.getApplicationContext(), "id", "xysdk_plugin_download"));
        xypay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        xypay_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canDimiss = false;
                xypay_install.setClickable(false);
                startDownload(url, xypay);
            }
        });
    }

    private void setStatus(String str) {
        String text = xypay_install.getText().toString().trim();
        if (!text.equals(str.trim())) {
            xypay_install.setText(str);
        }
    }

    private void startDownload(String u, String file) {
        runnable = new DownloadTask(u, file, this);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void dismiss() {
        if (!canDimiss) return;
        if (runnable != null) {
            runnable.setUserCancel();
        }
        super.dismiss();
    }

    @Override
    public void onDownloadStatus(final int status, final long aSpeed, final long currentSize, final long totalSize) {
        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 4://用户取消
                        runnable = null;
                        canDimiss = true;
                        return;
                    case 2://下载错误
                        setStatus("网络错误，点击重试");
                        runnable = null;
                        canDimiss = true;
                        xypay_install.setClickable(true);
                        return;
                    case 3://下载完成
                        setStatus("下载完成，正在安装...");
                        SdkUtils.install(activity, runnable.getFilePath());
                        runnable = null;
                        canDimiss = true;
                        dismiss();
                        return;
                    case 1://下载中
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
        canDimiss = true;
        initView();
    }

    @Override
    public void show() {
        super.show();
    }
}
