/*
 * Lets the user bind a phone number in two steps: first request an SMS code for the typed number,
 * then submit the number together with that code. Requesting a code disables the code button,
 * starts a countdown shared across requests and calls ServerApi.sendChangeSms, then reports the
 * outcome as a tip on the UI thread. Submitting validates both fields and passes
 * ServerApi.bindPhone a BindPhoneCallback, whose result tasks use this dialog and its listener to
 * show tips, clear the fields and report success. The view fields are only filled by initView, so
 * initListener and initData depend on it having run first.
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
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.listener.AuthListener;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.TipsHelper;

/**
 * 更换手机号码
 *
 */
public class BindPhoneDialog extends BaseAlertDialog {

    private TextView closeBtn;
    private TextView authBtn;
    private TextView finishBtn;

    private EditText phoneEdit;
    private EditText authEdit;

    private RelativeLayout phoneContainer;
    private RelativeLayout authContainer;

    /**
     * Created on the first code request and reused by later ones, so one timer instance drives the
     * button for the dialog's lifetime.
     */
    private SmsCountDownTimer timer;// 短信倒计时

    /**
     * Package-private so that BindResultTask can call onChangeSuccess on it after a successful
     * bind. It stays null until setListener is called, and the task checks for that.
     */
    AuthListener listener;

    public BindPhoneDialog(Context context) {
        super(context);
    }

    /**
     * Checks the raw, untrimmed text with SdkUtils.isPhoneNumber and shows a format tip if the
     * check fails. Only after it passes is the button locked, the countdown started and a code
     * requested with type "4".
     */
    private void requestAuth(String number) {
        if (!SdkUtils.isPhoneNumber(number)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
            return;
        }
        if(TextUtils.isEmpty(number)) {
            return;
        }

        // The button is made unclickable before anything is sent. The timer is then given the
        // button, a 60000 ms total and a 1000 ms interval.
        authBtn.setClickable(false);
        if (timer == null) {
            timer = new SmsCountDownTimer(60000, 1000, authBtn, getContext());
        }
        timer.start();

        sendSmsRequest(number, "4");
    }

    /**
     * 请求数据，验证输入合法性
     */
    private void requestData() {
        // The phone is trimmed and must be exactly 11 characters. Because the OR short-circuits, a
        // 10-character entry gets the tip without isPhoneNumber ever being called.
        final String phone = phoneEdit.getText().toString().trim();
        if(phone.length() != 11 || !SdkUtils.isPhoneNumber(phone)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_phone");
            return;
        }

        // Length is the only check on the trimmed code: "12345" and "1234567" both stop here with
        // the code tip, while any 6 characters pass.
        final String auth = authEdit.getText().toString().trim();
        if(auth.length() != 6) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_phone_auth");
            return;
        }

        // Reached only when both checks pass, so the statistic counts only submissions that are
        // actually sent.
        StatisticsReporter.clickStatistics(getContext(), "bindingphone", "11", "");

        // The callback carries the trimmed phone, so on success BindResultTask stores exactly the
        // submitted number in SdkState.phoneNumber.
        ServerApi.bindPhone(auth, phone, new BindPhoneCallback(this, phone));
    }

    /**
     * 请求短信
     */
    private void sendSmsRequest(String phone, String type) {
        // Each callback is posted to the activity's UI thread before a tip is shown. A reply goes
        // through showSmsSuccessOrError with its success value, and any failure, whatever its
        // code, shows the network-connection tip.
        ServerApi.sendChangeSms(phone, type, new ResultCallback<SmsInfoBean>() {
            @Override
            public void onSuccess(final SmsInfoBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showSmsSuccessOrError(getContext(), result.getSuccess());
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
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
    public String getLayout() {
        return "xy_dialog_bind_phone";
    }

    @Override
    public void initData() {
        // Clears both inputs. BindResultTask also calls this after a successful bind, so the
        // fields are empty once the bind has gone through.
        phoneEdit.setText("");
        authEdit.setText("");
    }

    @Override
    protected void initListener() {
        // Each input mirrors its focus into the hovered state of its surrounding container.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneContainer.setHovered(hasFocus);
            }
        });
        authEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                authContainer.setHovered(hasFocus);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneDialog.this.dismiss();
            }
        });

        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the untrimmed text, whereas requestData trims before it validates.
                requestAuth(phoneEdit.getText().toString());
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
    public void initView(Window root) {
        // Widget ids are resolved by name at run time through ResourceUtils, so each name must
        // match an id in the xy_dialog_bind_phone layout.
        phoneContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_phone"));
        phoneEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_phone"));
        authContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));

        closeBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        authBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        finishBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }
}
