/*
 * Takes the user through deleting the logged-in account: request an SMS code to the phone stored
 * in SdkState, enter the password and the code, tick the agreement box, then confirm in a second
 * dialog. The ensure button checks the box and then each field, stopping at the first failure with
 * a tip, and only then opens a confirmation dialog that is built once and reused. That dialog's
 * ensure button calls requestEnsure, which sends the username, password and code to
 * ServerApi.cancelAccount. Every server callback is moved to the activity's UI thread before tips
 * are shown. A successful deletion dismisses this dialog after its tip and then informs the
 * AccountExitListener.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.listener.AccountExitListener;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;

/**
 * 注销账号
 *
 */
public class CancelAccountDialog extends BaseAlertDialog {

    private TextView closeBtn;
    private TextView account;
    private TextView authBtn;

    private EditText passwordEdit;
    private EditText authEdit;

    private RelativeLayout passwordContainer;
    private RelativeLayout authContainer;

    private TextView protocol;// 用户协议
    private TextView ensureBtn;// 确定按钮
    private CheckBox agreeChk;// 我同意

    /**
     * Created on the first code request and reused by later ones.
     */
    private SmsCountDownTimer timer;// 短信倒计时

    /**
     * Built on the first confirmation and kept, so its warning tip is set only once and later
     * presses show the same instance again.
     */
    private CommonEnsureDialog commonEnsureDialog;//提示对话框

    /**
     * Stays null until setListener is called; the success path checks for null before calling
     * onExitAccount.
     */
    private AccountExitListener listener;// 账号注销监听

    public CancelAccountDialog(Context context) {
        super(context);
    }

    /**
     * The isShowing guard skips the show and the listener swap while the confirmation is already
     * visible, for example after a double tap on the ensure button.
     */
    private void onShowEnsureDialog() {
        // 显示二次确认框
        if (commonEnsureDialog == null) {
            commonEnsureDialog = new CommonEnsureDialog(getContext());
            commonEnsureDialog.setTips("账户信息将被清除且无法找回，请谨慎操作！");
        }
        if (!commonEnsureDialog.isShowing()) {
            commonEnsureDialog.show();

            // 提示信息
            commonEnsureDialog.getContentView().setText("是否确认注销账号？");

            // 确定按钮点击事件
            // The click listener is reassigned on every show; the request is sent only after the
            // confirmation is dismissed.
            commonEnsureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonEnsureDialog.dismiss();
                    requestEnsure();
                }
            });
        }
    }

    private void requestAuth() {
        // A code can only be requested once SdkState.phoneNumber has been set, which
        // BindResultTask does after a successful bind. Otherwise a tip is shown and no request is
        // sent.
        if (TextUtils.isEmpty(SdkState.phoneNumber)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_bing_phone_and_cancel_account");
            return;
        }

        // The button is locked and the countdown started before the request goes out, just as in
        // BindPhoneDialog.
        authBtn.setClickable(false);
        if (timer == null) {
            timer = new SmsCountDownTimer(60000, 1000, authBtn, getContext());
        }
        timer.start();

        // The code is sent to the stored number, not to anything the user typed, using type "6"
        // where BindPhoneDialog uses "4".
        sendSmsRequest(SdkState.phoneNumber, "6");
    }

    /**
     * 申请注销请求
     */
    private void requestEnsure() {
        // Password and code are sent exactly as typed, without trimming. Their only checks are the
        // non-empty tests in the ensure button's listener.
        StatisticsReporter.clickStatistics(getContext(), "cancelaccount", "23", "");
        ServerApi.cancelAccount(SdkState.username, passwordEdit.getText().toString(), authEdit.getText().toString(), new ResultCallback<BaseResultBean>() {
            @Override
            public void onSuccess(final BaseResultBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.getRc()) {
                            case 0:// 注销成功
                                // On 0, the dismissal and the onExitAccount call are deferred
                                // until the success tip finishes, so the listener is informed only
                                // after the tip has been shown.
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_cancel_account_success", new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {
                                        dismiss();
                                        if (listener != null) {
                                            listener.onExitAccount();
                                        }
                                    }
                                });
                                break;
                            case -4:// 密码错误
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_error");
                                break;
                            case -8:// 验证码错误
                                TipsHelper.showSmsError(getContext());
                                break;
                            case -19:// 账户存在xyb，不允许注销账号
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_xyb_exist_not_allow_cancel_account");
                                break;
                            default:
                                TipsHelper.showUnknownError(getContext());
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure code of 1 shows the network-connection tip, and any other code
                        // falls back to the binding-error tip, the same split that BindFailureTask
                        // uses.
                        if (1 == code) {
                            TipsHelper.showNetworkConnectError(getContext());
                        } else {
                            TipsHelper.showBindError(getContext());
                        }
                    }
                });
            }
        });
    }

    /**
     * 请求短信
     */
    private void sendSmsRequest(String phone, String type) {
        // Behaves like the BindPhoneDialog version: a reply shows showSmsSuccessOrError on the UI
        // thread, and any failure shows the network-connection tip.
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
        return "xy_dialog_cancel_account";
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initData() {
        // The label is the xy_account string followed directly by SdkState.username. If the
        // username were null, string concatenation would append the text "null".
        account.setText(TextFormatter.getString(account.getContext(), "xy_account") + SdkState.username);
        passwordEdit.setText("");
        authEdit.setText("");
    }

    @Override
    protected void initListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelAccountDialog.this.dismiss();
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        authEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                authContainer.setHovered(hasFocus);
            }
        });
        // The only entry to requestAuth, which reads the stored phone rather than any input field.
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuth();
            }
        });
        protocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到注销账号协议界面
                NavigationUtils.openXYDisclaimerWeb(getContext(), "cancelaccount");
            }
        });
        // The checks run in a fixed order: agreement, then password, then code. With the box
        // unticked and both fields empty, only the agreement tip appears.
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 是否同意勾选
                if (!agreeChk.isChecked()) {
                    // The tip embeds the protocol view's current text, so it follows whatever
                    // label the layout gives that view.
                    TipsHelper.showCenterTips(getContext(), "请阅读并同意" + protocol.getText().toString());
                    return;
                }

                // 判断是否有输入
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {// 密码为空
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_empty");
                    return;
                }
                if (TextUtils.isEmpty(authEdit.getText().toString())) {// 验证码为空
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_phone_auth");
                    return;
                }

                // 显示确定提示框
                onShowEnsureDialog();
            }
        });
    }

    @Override
    public void initView(Window root) {
        closeBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        account = root.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_account"));
        passwordContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        passwordEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        authContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        authBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        // These two views are looked up through the dialog's own findViewById using the "id"
        // resource type, while the other views are looked up through the window.
        agreeChk = findViewById(ResourceUtils.getIdByName(getContext(), "id", "chk_agree"));
        protocol = findViewById(ResourceUtils.getIdByName(getContext(), "id", "tv_protocol"));
        ensureBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_ensure"));
    }

    /**
     * Replaces any earlier listener; without one, a successful deletion only dismisses the dialog.
     */
    public void setListener(AccountExitListener listener) {
        this.listener = listener;
    }
}
