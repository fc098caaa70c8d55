/*
 * Shows a WeChat scan-to-pay QR code built from the "wx_pub_qr" extra and waits for payment.
 * onCreate registers a local receiver, then starts WeChatPayResultService, which polls the server
 * and broadcasts on success. The receiver forwards success to resultHandler, which opens
 * PaySuccessActivity with extras chosen by the "from" source, broadcasts a finish action to that
 * source screen and closes this one. Tapping the outer layout or pressing Back asks for
 * confirmation before closing. onDestroy stops the polling service and unregisters the receiver.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.tools.QrCodeGenerator;
import com.lorretra.xysdk.tools.ResourceUtils;

public class WeChatQRActivity extends Activity {
    private String qrUrl; //地址
    /**
     * The "from" extra; "RechargeActivity" and "PayActivity" select the extras and finish
     * broadcast used on success.
     */
    private String source;
    private String category;
    private ImageView qrImage;
    private ImageView wechatIcon;
    private LinearLayout outsideLayout;
    private TextView titleText;
    private TextView qrHintText;
    private AlertDialog confirmDialog = null;
    private PaySuccessReceiver receiver;

    private Bitmap createQR(String content) {
        // Encodes the content into a QR bitmap through QrCodeGenerator.
        return QrCodeGenerator.createQRCode(content, 400);
    }

    private void init() {
        qrImage = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_alipay_qr_image"));
        outsideLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_out"));
        wechatIcon = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_qr_icon"));
        titleText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_title_clause"));
        qrHintText = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_qr_text"));
        titleText.setText("微信扫码支付");
        qrHintText.setText(" 微 信 扫 码 付 款");
        wechatIcon.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable", "xysdk_wechatpay"));

        // A tap on the outer layout opens a confirmation dialog: OK closes this screen, and cancel
        // only hides the prompt. Each tap builds a new AlertDialog.
        outsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog = new AlertDialog.Builder(WeChatQRActivity.this).create();
                confirmDialog.show();
                // The custom layout is set on the window after show(), because AlertDialog
                // installs its own content while it is being shown.
                confirmDialog.getWindow().setGravity(Gravity.CENTER);
                confirmDialog.getWindow().setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_delete_dialog"));
                confirmDialog.getWindow().findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_delete_ok")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        finish();
                    }
                });
                confirmDialog.getWindow().findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_delete_cancel")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
            }
        });

        // The QR image is drawn last, after every view has been looked up.
        qrImage.setImageBitmap(createQR(qrUrl));
    }

    /**
     * setReceiver is called in onCreate before the service starts, so the first success broadcast
     * cannot arrive before the receiver is registered.
     */
    private void setReceiver() {
        receiver = new PaySuccessReceiver();
        IntentFilter filter = new IntentFilter("XYSDK_WeChat_QR_SUCCESS");
        // 支付结果只由本应用的轮询服务在应用内广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private class PaySuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("XYSDK_WeChat_QR_SUCCESS")) {
                // The navigation itself is left to resultHandler under message code 1.
                resultHandler.sendEmptyMessage(1);
            }
        }
    }


    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is handled; other codes are ignored.
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(WeChatQRActivity.this, PaySuccessActivity.class);
                    // For a recharge source, the category is copied only when it is "recharge" or
                    // "monthrecharge"; any other category leaves out the Category extra.
                    if (source.equals("RechargeActivity")) {
                        intent.putExtra("SuccessMode", "RechargeActivity");
                        intent.putExtra("paytype", "QRPAY");
                        if (category.equals("recharge")) {
                            intent.putExtra("Category", "recharge");
                        } else if (category.equals("monthrecharge")) {
                            intent.putExtra("Category", "monthrecharge");
                        }
                        // The finish action goes out through Context.sendBroadcast, not the local
                        // manager used for the success signal.
                        Intent finishIntent = new Intent();
                        finishIntent.setAction("XYSDK_RechargeActivity_Finish");
                        sendBroadcast(finishIntent);

                    } else if (source.equals("PayActivity")) {
                        intent.putExtra("SuccessMode", "PayActivity");
                        intent.putExtra("paytype", "QRPAY");
                        intent.putExtra("Category", "ordinary_pay");

                        Intent finishIntent = new Intent();
                        finishIntent.setAction("XYSDK_PayActivity_Finish");
                        sendBroadcast(finishIntent);
                    }
                    // PaySuccessActivity starts whatever the source; when the source matches
                    // neither branch, the intent carries no extras.
                    startActivity(intent);
                    // Finishing runs onDestroy, which stops the polling service.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(ResourceUtils.getIdByName(this.getApplicationContext(), "layout", "xysdk_qrpay_dialog"));
        Intent intent = getIntent();
        source = intent.getStringExtra("from");
        category = intent.getStringExtra("Category");
        qrUrl = intent.getStringExtra("wx_pub_qr");
        setReceiver();
        init();
        startService(new Intent(this, WeChatPayResultService.class));
    }

    @Override
    protected void onDestroy() {
        // Stopping the service ends polling, and unregistering prevents later success broadcasts
        // from reaching a destroyed activity.
        stopService(new Intent(this, WeChatPayResultService.class));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press shows the same confirmation as an outside tap and consumes the key,
        // so Back never closes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmDialog = new AlertDialog.Builder(this).create();
            confirmDialog.show();
            confirmDialog.getWindow().setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_delete_dialog"));
            confirmDialog.getWindow().findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_delete_ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    finish();
                }
            });
            confirmDialog.getWindow().findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_delete_cancel")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
