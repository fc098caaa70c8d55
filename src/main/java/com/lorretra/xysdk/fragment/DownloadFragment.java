/*
 * Fetches app download info from the server and shows its QR code, icon and name, or an error
 * image if the request fails. initView resolves each widget by its resource name at run time.
 * loadData sends the request, and both callbacks post their work to the UI thread through
 * SdkState.activity before touching any view. The success handler uses the image loader created in
 * initData, so initData must have run before a response is handled.
 */
package com.lorretra.xysdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.QrCodeBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.QrCodeGenerator;
import com.lorretra.xysdk.tools.ResourceUtils;

public class DownloadFragment extends PagedFragment {
    /**
     * Set in initData and used only to load the app icon from the URL in the server response.
     */
    private ImageLoaderManager imageLoader;
    private ImageView appIconView;
    private TextView appNameView;
    private ImageView qrCodeView;
    private TextView tipsView;

    /**
     * The bundle is left empty because getParameter reads nothing from it.
     */
    public static DownloadFragment newInstance() {
        Bundle args = new Bundle();
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParameter(Bundle bundle) {
    }

    @Override
    protected void initData() {
        this.imageLoader = ImageLoaderManager.getInstance(getContext());
    }

    @Override
    protected void initView(View root) {
        this.appNameView = (TextView) root.findViewById(ResourceUtils.getWidgetId(this.context, "vt_app_name"));
        this.qrCodeView = (ImageView) root.findViewById(ResourceUtils.getWidgetId(this.context, "iv_qr_code"));
        this.appIconView = (ImageView) root.findViewById(ResourceUtils.getWidgetId(this.context, "iv_app_icon"));
        this.tipsView = (TextView) root.findViewById(ResourceUtils.getWidgetId(this.context, "tv_tips"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(this.context, "xy_fragment_download");
    }

    @Override
    protected void loadData() {
        // The request is sent only when both viewInitialized and firstLoad are true.
        if (this.viewInitialized && this.firstLoad) {
            ServerApi.getQrCodeInfo(new ResultCallback<QrCodeBean>() {
                @Override
                public void onSuccess(final QrCodeBean info) {
                    // Views are changed only after the update is posted to the UI thread of the
                    // host activity held in SdkState.
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached while the request is in flight;
                            // getContext then returns null and the whole update is dropped.
                            if (getContext() == null) {
                                return;
                            }
                            // The QR bitmap size is read from a dimension resource and converted
                            // to pixels, so it follows the layout's size on every screen density.
                            int qrCodeSize = getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "xy_common_qr_code_size"));
                            Bitmap qrCode = QrCodeGenerator.createQRCode(info.getQrCodeUrl(), qrCodeSize, 2);
                            qrCodeView.setImageBitmap(qrCode);
                            imageLoader.displayImage(appIconView, info.getIconUrl());
                            appNameView.setText(info.getName());
                        }
                    });
                }

                @Override
                public void onFailure(int code, String message) {
                    SdkState.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected String logTag() {
        return DownloadFragment.class.getName();
    }

    /**
     * Runs on request failure: it hides the icon and tips and sets an error drawable as the QR
     * view's background, while the name view is left unchanged.
     */
    void showError() {
        this.appIconView.setVisibility(View.GONE);
        this.tipsView.setVisibility(View.GONE);
        this.qrCodeView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "xysdk_qrcode_error"));
    }

    @Override
    public void updateData() {
    }
}
