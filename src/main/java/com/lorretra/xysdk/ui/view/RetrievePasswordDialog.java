/*
 * Password recovery dialog for the phone number held in SdkState. The auth button sends a
 * verification SMS and starts a 60-second countdown on itself. The finish button validates the
 * code and the new password, then asks the server to reset the password. Server callbacks move to
 * the UI thread through SdkState.activity before any tip is shown. On success, the credentials are
 * stored and the dialog closes when the success tip ends.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

/**
 * 找回密码：向已绑定的手机发送验证码，验证后设置新密码。
 */
public class RetrievePasswordDialog extends BaseAlertDialog {

    /**
     * These fields are assigned in initView from the layout named by getLayout; initData and
     * initListener read them, so both must run after initView.
     */
    private TextView currentPhoneView;
    private RelativeLayout authContainer;
    private EditText authEdit;
    private RelativeLayout passwordContainer;
    private EditText passwordEdit;
    private TextView closeBtn;
    private TextView authBtn;
    private TextView finishBtn;

    /**
     * The timer is created on the first send and reused afterwards, so a later send calls start
     * again on the same timer.
     */
    private SmsCountDownTimer countDownTimer;

    public RetrievePasswordDialog(Context context) {
        super(context);
    }

    private void sendSms() {
        String phone = SdkState.phoneNumber;
        // Uses the stored bound phone, not user input; an invalid or missing number shows a format
        // tip and sends nothing.
        if (!SdkUtils.isPhoneNumber(phone)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
            return;
        }
        // The button is disabled before the request, and the countdown's onFinish re-enables it
        // after 60 seconds, whatever the server answers.
        authBtn.setClickable(false);
        if (countDownTimer == null) {
            countDownTimer = new SmsCountDownTimer(60 * 1000, 1000, authBtn, getContext());
        }
        countDownTimer.start();
        ServerApi.sendSms(phone, "2", new ResultCallback<SmsInfoBean>() {
            @Override
            public void onSuccess(final SmsInfoBean info) {
                // Requires SdkState.activity to be set; the tips touch views, so they are posted
                // to its UI thread.
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips;
                        if (info.getSuccess()) {
                            tips = "xy_tips_send_sms_success";
                        } else if ("isv.BUSINESS_LIMIT_CONTROL".equals(info.getErrorcode())) {
                            // This error code maps to the frequent-sending tip; any other
                            // unsuccessful result shows the generic send-error tip.
                            tips = "xy_tips_send_sms_frequent";
                        } else {
                            tips = "xy_tips_send_sms_error";
                        }
                        TipsHelper.showCenterTipsById(getContext(), tips);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure shows only a connection error, and the countdown
                        // keeps running.
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }
        });
    }

    private void requestData() {
        // The checks run in order and stop at the first failure: code present, bound phone
        // present, then password format.
        String authCode = authEdit.getText().toString();
        if (TextUtils.isEmpty(authCode)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_phone_auth");
            return;
        }
        final String phone = SdkState.phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            TipsHelper.showPhoneNotExist(getContext());
            return;
        }
        final String password = passwordEdit.getText().toString();
        // Six to eighteen letters, digits, underscores, slashes or dots: "abc12" is too short, and
        // "abc_123" passes.
        if (!password.matches("^[a-zA-Z0-9_/.]{6,18}$")) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }
        // The click is reported before the reset request is sent, so it counts attempts, not
        // successes.
        StatisticsReporter.clickStatistics(getContext(), "forgetpassword", "20", "");
        ServerApi.resetPwd(password, phone, authCode, new ResultCallback<BaseResultBean>() {
            @Override
            public void onSuccess(final BaseResultBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.getRc()) {
                            case 0:
                                // Stores the phone together with the 32-character MD5 of the new
                                // password.
                                AccountStorage.setAccountOrder(phone, SdkUtils.get32MD5Str(password));
                                // Dismissal waits for the tip's finished callback, so the user
                                // sees the success message first.
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_change_password_success", new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {
                                        RetrievePasswordDialog.this.dismiss();
                                    }
                                });
                                break;
                            // Nonzero codes each pick a tip: -8 shows the SMS error tip, -3 the
                            // register error tip, and anything else the unknown error tip.
                            case -8:
                                TipsHelper.showSmsError(getContext());
                                break;
                            case -3:
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_register_error");
                                break;
                            default:
                                TipsHelper.showUnknownError(getContext());
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }
        });
    }

    @Override
    protected String getLayout() {
        return "xy_dialog_retrieve_password";
    }

    @Override
    protected void initData() {
        String prefix = TextFormatter.getString(getContext(), "xy_prefix_bind_phone");
        // With no bound phone only the prefix is shown; otherwise the masked number from
        // TextFormatter is appended to it.
        currentPhoneView.setText(TextUtils.isEmpty(SdkState.phoneNumber)
                ? prefix : prefix + TextFormatter.getMaskPhoneNumber(SdkState.phoneNumber));
        authEdit.setText("");
        passwordEdit.setText("");
    }

    @Override
    protected void initListener() {
        authEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is mirrored onto the surrounding container as its hovered state.
                authContainer.setHovered(hasFocus);
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetrievePasswordDialog.this.dismiss();
            }
        });
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    @Override
    protected void initView(Window root) {
        currentPhoneView = root.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));
        authContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        passwordContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        passwordEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        closeBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        authBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        finishBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }
}
