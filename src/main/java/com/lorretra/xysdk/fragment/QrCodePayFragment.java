/*
 * Dialog that shows a scannable QR code for a charge and waits for the payment to complete.
 * newInstance stores the pay type, the code text and the charge id, and shows the dialog at once.
 * getParameter then starts a PayPollTask for the charge id, with this fragment as its listener.
 * When the poller reports success, the dialog closes and the PayResultListener is told. The close
 * button instead asks for confirmation; if the user confirms, polling stops and failure is
 * reported.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.listener.PayResultListener;
import com.lorretra.xysdk.tools.PayPollTask;
import com.lorretra.xysdk.tools.QrCodeGenerator;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

public class QrCodePayFragment extends BaseDialogFragment implements
        PayPollTask.PayPollListener {
    private int payType;
    private String code;

    private TextView titleView;
    private TextView closeButton;
    private ImageView qrCodeView;
    private ImageView appIconView;
    private TextView tipsView;

    private PayPollTask paymentPoller;
    private PayResultListener listener;
    private CommonEnsureDialog ensureDialog;

    /**
     * The dialog is shown before the caller gets the instance, so setListener is called after
     * show; callbacks still reach the listener as long as it is set before the poller reports.
     */
    public static QrCodePayFragment newInstance(FragmentActivity activity, int type, String code, String chargeId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("code", code);
        bundle.putString("charge_id", chargeId);

        QrCodePayFragment fragment = new QrCodePayFragment();
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "pay_qr_code");
        return fragment;
    }

    /**
     * The poller is stopped before dismissing, so it does not keep polling after the dialog is
     * gone.
     */
    private void onDismiss() {
        paymentPoller.setStopFlag();
        dismiss();
    }

    private void onShowEnsureDialog() {
        if (null == ensureDialog) {
            ensureDialog = new CommonEnsureDialog(getContext());
        }
        // The isShowing check keeps repeated close taps from stacking dialogs or re-binding the
        // listener while one dialog is visible.
        if (!ensureDialog.isShowing()) {
            ensureDialog.show();
            ensureDialog.getContentView().setText("是否取消支付？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ensureDialog.dismiss();
                    // Cancelling clears the reload-bill flag that RechargeFragment sets to true
                    // before paying.
                    UserDataCache.setReloadBill(false);
                    onDismiss();
                    if (null != listener) {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    public QrCodePayFragment() {

    }

    @Override
    protected void getParameter(Bundle bundle) {
        payType = bundle.getInt("type");
        code = bundle.getString("code");
        // Polling starts as soon as the arguments are read, before the views are built.
        paymentPoller = new PayPollTask(bundle.getString("charge_id"));
        paymentPoller.setListener(this);
        paymentPoller.start();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowEnsureDialog();
            }
        });

        int sizeId = ResourceUtils.getDimenId(getContext(), "xy_common_qr_code_size");
        int pxSize = getContext().getResources().getDimensionPixelSize(sizeId);
        // The code text is rendered at the pixel size of the xy_common_qr_code_size dimension.
        qrCodeView.setImageBitmap(QrCodeGenerator.createQRCode(code, pxSize, 2));

        // 2000 and 2001 are the same codes RechargeFragment receives from PaymentTask for QR
        // payments; other values leave the title, tips and icon as laid out.
        if (2000 == payType) {
            titleView.setText("支付宝扫码支付");
            tipsView.setText(" 支 付 宝 扫 码 付 款 ");
            appIconView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),
                    "xysdk_pay_icon"));
        } else if (2001 == payType) {
            titleView.setText("微信扫码支付");
            tipsView.setText(" 微 信 扫 码 付 款 ");
            appIconView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(),
                    "xysdk_wechat_pay"));
        }
    }

    @Override
    protected String initModule() {
        return "";
    }

    @Override
    protected View initView() {
        titleView = (TextView) rootView.findViewById(
                ResourceUtils.getWidgetId(getContext(), "tv_title"));
        closeButton = (TextView) rootView.findViewById(
                ResourceUtils.getWidgetId(getContext(), "btn_close"));
        qrCodeView = (ImageView) rootView.findViewById(
                ResourceUtils.getWidgetId(getContext(), "iv_qr_code"));
        appIconView = (ImageView) rootView.findViewById(
                ResourceUtils.getWidgetId(getContext(), "iv_app_icon"));
        tipsView = (TextView) rootView.findViewById(
                ResourceUtils.getWidgetId(getContext(), "tv_tips"));
        return rootView;
    }

    @Override
    protected int initWindowHeight() {
        return getPx("xy_frg_pay_qr_code_height");
    }

    @Override
    protected int initWindowWidth() {
        return getPx("xy_frg_pay_qr_code_width");
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(getContext(), "xy_fragment_pay_qr_code");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The work is posted to the UI thread of SdkState.activity because dismissing the dialog and
     * notifying the listener touch views.
     */
    @Override
    public void onSuccess() {
        SdkState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDismiss();
                if (null != listener) {
                    listener.onSuccess();
                }
            }
        });
    }

    @Override
    public void onTimeout() {
        SdkState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * RechargeFragment registers itself here, so a successful scan leads to its result page.
     */
    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }
}
