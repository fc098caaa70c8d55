/*
 * Confirmation dialog that, on confirm, asks the download service to fetch the market app unless
 * it is already installed. show() removes the big floating window and sets
 * FloatWindowManager.floatWindowVisible to true before displaying. dismiss() resets that flag and
 * recreates the small floating window, and both buttons close through it. SdkState.activity is the
 * context for the service and window calls, and each step skips it when it is null.
 */
package com.lorretra.xysdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.download.DownloadInfo;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.ToastHelper;

public class DownloadEnsureDialog extends AlertDialog {

	public static String marketApkUrl = "https://downloads.vendor.example/new_market/apk/market.20170427.apk";
	public static String marketIconUrl = "https://downloads.vendor.example/new_market/img/market_icon.png";

	/**
	 * The transparent window background lets the inflated layout supply its own shape. Because the
	 * dialog is not cancelable, the back key and outside taps do not close it, only the two
	 * buttons.
	 */
	public DownloadEnsureDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCancelable(false);
	}

	/**
	 * Does nothing without a current activity, and only shows a toast when the package is already
	 * installed. Otherwise it fills a DownloadInfo with zero sizes and the external Download
	 * directory as target, then starts DownloadService with the start-download action.
	 */
	private void downloadMarket() {
		if (SdkState.activity == null)
			return;
		if (SdkState.isApkInstalled(SdkState.activity, "com.lorretra.xymarket")) {
			ToastHelper.XYToast(SdkState.activity, "逍遥市场已安装");
			return;
		}
		DownloadInfo info = new DownloadInfo();
		info.setAppName("逍遥市场");
		info.setDownloadUrl(marketApkUrl);
		info.setPackageName("com.lorretra.xymarket");
		info.setFilePath(Environment.getExternalStorageDirectory() + "/Download/");
		info.setTotalSize("0");
		info.setCurrentSize("0");
		info.setIconUrl(marketIconUrl);
		info.setDownloadFrom("bigview");
		Intent intent = new Intent(SdkState.activity, DownloadService.class);
		intent.putExtra("downloadInfo", info);
		intent.setAction("com.lorretra.xysdk.startdownload");
		SdkState.activity.startService(intent);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		FloatWindowManager.floatWindowVisible = false;
		if (SdkState.activity != null)
			FloatWindowManager.createSmallWindow(SdkState.activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both buttons end in dismiss(), so the floating-window restore runs either way; the
		// confirm button starts the download first.
		setContentView(ResourceUtils.getLayId(getContext(), "xysdk_download_ensure_dialog"));
		findViewById(ResourceUtils.getWidgetId(getContext(), "xysdk_ensure")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadMarket();
				DownloadEnsureDialog.this.dismiss();
			}
		});
		findViewById(ResourceUtils.getWidgetId(getContext(), "xysdk_cancel")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadEnsureDialog.this.dismiss();
			}
		});
	}

	@Override
	public void show() {
		if (SdkState.activity != null)
			FloatWindowManager.removeBigWindow(SdkState.activity);
		FloatWindowManager.floatWindowVisible = true;
		super.show();
	}

}
