/*
 * Resets the password of the account bound to SdkState.phoneNumber using an SMS code. initData
 * shows the masked bound number, clears both inputs, highlights each input's container while it
 * has focus, and wires the send-code and finish buttons. The send-code button checks the stored
 * number, starts a 60-second SmsCountDownTimer on the button and requests an SMS; the reply
 * becomes a tip on the UI thread. The finish button runs requestData, which validates the code,
 * number and new password and hands the server reply to ResetPasswordCallback.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends PagedFragment {
    private TextView currentPhoneView;
    private RelativeLayout authContainer;
    private EditText authCodeInput;
    private RelativeLayout passwordContainer;
    private EditText passwordInput;
    private TextView sendAuthButton;
    private TextView finishButton;

    private SmsCountDownTimer authCountDownTimer;

    /**
     * Checks run in the order code, phone number, password format, and stop at the first failure.
     * Unlike the change-password page, there is no confirm field.
     */
    private void requestData() {
        //获取验证码编辑框里面的内容
        String authCode = this.authCodeInput.getText().toString();
        if (TextUtils.isEmpty(authCode)) {
            //如果验证码为空，则提示填写验证码
            TipsHelper.showCenterTipsById(this.getContext(), "xy_tips_pls_fill_phone_auth");
            return;
        }
        //获取手机号码
        String phoneNumber = SdkState.phoneNumber;
        if (TextUtils.isEmpty(phoneNumber)) {
            //如果手机号码为空，则显示手机号码不存在
            TipsHelper.showPhoneNotExist(this.getContext());
            return;
        }
        //获取新密码的编辑框内容
        String password = passwordInput.getText().toString();
        // Same rule as the change-password page: 6 to 18 letters, digits, underscores, slashes or
        // dots.
        Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
        Matcher passwordMatcher = passwordPattern.matcher(password);
        if (!passwordMatcher.matches()) {
            //如果新密码不符合格式，则提示密码格式错误
            TipsHelper.showCenterTipsById(this.getContext(), "xy_tips_password_format_error");
            return;
        }
        //校验通过后调用重置密码的网络请求接口
        StatisticsReporter.clickStatistics(getContext(), "forgetpassword", "20", "");
        // The phone number and password go to the callback, so a successful reset can save them
        // without reading the inputs again.
        ServerApi.resetPwd(password, phoneNumber, authCode, new ResetPasswordCallback(this, phoneNumber, password));
    }

    /**
     * 发送短信验证码的网络请求
     * 1.一分钟内发送多次短信提示业务控制异常
     */
    private void sendSmsRequest(String phoneNumber) {
        ServerApi.sendSms(phoneNumber, "2", new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final SmsInfoBean info) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips;
                        // A failed send is split by its error code. isv.BUSINESS_LIMIT_CONTROL
                        // gets the too-frequent tip, and any other code gets the generic
                        // send-error tip.
                        if (info.getSuccess()) {
                            tips = "xy_tips_send_sms_success";
                        } else {
                            if ("isv.BUSINESS_LIMIT_CONTROL".equals(info.getErrorcode())) {
                                //一分钟内发送多次短信提示业务控制异常
                                tips = "xy_tips_send_sms_frequent";
                            } else {
                                tips = "xy_tips_send_sms_error";
                            }
                        }
                        // All three outcomes are resource keys, so a single call shows whichever
                        // one was chosen.
                        TipsHelper.showCenterTipsById(getContext(), tips);
                    }
                });
            }
        });
    }

    /**
     * 用于获取加载时所需要的参数
     * 目前尚未使用
     */
    @Override
    protected void getParameter(Bundle arguments) {

    }

    /**
     * 用于加载界面所需要的数据
     */
    @Override
    protected void initData() {
        String phoneNumberTips = TextFormatter.getString(getContext(), "xy_prefix_bind_phone");
        // With no bound number, only the prefix text is shown; otherwise the masked form from
        // TextFormatter is appended to it.
        if (!TextUtils.isEmpty(SdkState.phoneNumber)) {
            String maskPhone = TextFormatter.getMaskPhoneNumber(SdkState.phoneNumber);
            currentPhoneView.setText(phoneNumberTips + maskPhone);
        } else {
            currentPhoneView.setText(phoneNumberTips);
        }

        // Clearing both inputs each time initData runs keeps an earlier code or password from
        // carrying over when the page is shown again.
        authCodeInput.setText("");
        passwordInput.setText("");
        //注册焦点改变的监听器,用于控制自定义Edittext与Button的关联
        authCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // setHovered on the container follows the input's focus, so the layout can style
                // the whole row.
                authContainer.setHovered(hasFocus);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });

        this.sendAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.先判断保存的手机号码格式是否正确
                String phone = SdkState.phoneNumber;
                // The stored number is checked and sent, not anything the user types, so this page
                // only targets the bound phone.
                if (!SdkUtils.isPhoneNumber(phone)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                    return;
                }
                //2.无论是否发送成功都设置一遍验证码的倒计时为1分钟
                sendAuthButton.setClickable(false);
                // The timer is created on the first tap and restarted on later taps, staying tied
                // to the same button and context.
                if (authCountDownTimer == null) {
                    // 60 * 1000 is the 60-second total, and 1000 is the one-second step.
                    authCountDownTimer = new SmsCountDownTimer(60 * 1000, 1000, sendAuthButton, getContext());
                }
                authCountDownTimer.start();
                //3.发送短信验证码的网络请求
                sendSmsRequest(phone);
            }
        });
        //完成按钮被按下之后，发送网络数据请求
        this.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * 用于绑定ui界面的控件
     */
    @Override
    protected void initView(View view) {
        this.currentPhoneView = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));
        this.authContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        this.authCodeInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        this.passwordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        this.passwordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        this.sendAuthButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        this.finishButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_forget_password");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String logTag() {
        return ForgetPasswordFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }
}
