/*
 * Runs the account cancellation screen: it shows the current account, collects the password and an
 * SMS code, and submits a cancel request. initView must run first, because initData writes to the
 * widgets it finds and attaches the click handlers. Tapping the code button goes through
 * requestAuth, which starts a countdown and calls sendSmsRequest. Tapping finish checks the form,
 * then requestEnsure sends the request. Both server calls answer through ResultCallback, and each
 * result is moved onto the UI thread of SdkState.activity before a tip is shown.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

public class CancelAccountFragment extends PagedFragment {
    private TextView accountText;
    private EditText passwordEdit;
    private EditText authEdit;
    private TextView authButton;
    /**
     * Built on the first code request and kept, so later taps restart the same countdown on
     * authButton instead of making a new timer.
     */
    private SmsCountDownTimer smsTimer;
    private CheckBox agreeCheckBox; //协议 checkbox
    private TextView protocolText; //协议

    private TextView finishButton;

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    public void updateData() {

    }

    @Override
    protected void initData() {
        // The label is the localized "xy_account" prefix followed by SdkState.username, which is
        // also the account name sent by requestEnsure.
        accountText.setText(TextFormatter.getString(accountText.getContext(),"xy_account") + SdkState.username);
        // Both inputs are emptied each time initData runs, so a reopened page never resends an old
        // password or code.
        passwordEdit.setText("");
        authEdit.setText("");

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuth();
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openXYDisclaimerWeb(getContext(), "cancelaccount");
            }
        });

        // The checks run in this order: protocol, then password, then SMS code; the first one that
        // fails shows its tip and stops. When all pass, the cancel request is sent.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeCheckBox.isChecked()) {
                    TipsHelper.showCenterTips(getContext(), "请阅读并同意" + protocolText.getText().toString());
                    return;
                }

                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_empty");
                    return;
                }

                String auth = authEdit.getText().toString();
                if (TextUtils.isEmpty(auth)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_phone_auth");
                    return;
                }
                requestEnsure();
            }
        });
    }

    @Override
    protected void initView(View view) {
        accountText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_account"));
        RelativeLayout passwordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(),"container_password"));
        passwordEdit = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(),"et_password"));
        RelativeLayout authContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(),"container_auth"));
        authEdit = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(),"et_auth"));
        authButton = (TextView)view.findViewById(ResourceUtils.getWidgetId(getContext(),"btn_auth"));

        // These two widgets resolve their ids through getIdByName with the "id" type, while the
        // rest of the view uses getWidgetId.
        agreeCheckBox = (CheckBox) view.findViewById(ResourceUtils.getIdByName(getContext(), "id", "chk_agree"));
        protocolText = (TextView) view.findViewById(ResourceUtils.getIdByName(getContext(), "id", "tv_protocol"));

        finishButton = (TextView)view.findViewById(ResourceUtils.getWidgetId(getContext(),"btn_finish"));
    }

    @Override
    protected int layoutId() {
        // The layout is looked up by name at runtime through ResourceUtils, so this resource name
        // must match the layout that holds every widget id used in initView.
        return ResourceUtils.getLayId(context,"xy_fragment_sdk_cancel_account");
    }

    @Override
    protected String logTag() {
        return CancelAccountFragment.class.getSimpleName();
    }

    @Override
    protected void loadData() {

    }

    private void requestAuth(){
        // A code can only go to the phone already stored in SdkState.phoneNumber; with no bound
        // phone, the user only gets a tip and no request is sent.
        if ( !TextUtils.isEmpty(SdkState.phoneNumber) ) {
            // The button becomes unclickable before the countdown starts, so repeated taps cannot
            // send several SMS requests.
            authButton.setClickable(false);
            if (smsTimer == null) {
                // The countdown runs for 60 * 1000 = 60000 ms and ticks every 1000 ms, which gives
                // 60 one-second steps shown on authButton.
                smsTimer = new SmsCountDownTimer(60*1000, 1000, authButton, getContext());
            }
            smsTimer.start();
            // This fixed business code is passed unchanged to ServerApi.sendChangeSms along with
            // the phone number.
            String businessCode = "6";
            sendSmsRequest(SdkState.phoneNumber, businessCode);
        } else {
            // 未绑定手机
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_bing_phone_and_cancel_account");
        }
    }

    private void requestEnsure() {

        StatisticsReporter.clickStatistics(getContext(), "cancelaccount", "23", "");

        // The password and code are read again from the fields at send time; the click handler has
        // already checked that neither is empty.
        ServerApi.cancelAccount(SdkState.username, passwordEdit.getText().toString(), authEdit.getText().toString(), new ResultCallback<BaseResultBean>() {
            @Override
            public void onFailure(final int reason, String desc) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure reason of 1 shows the network-connection tip, and any other
                        // reason shows the generic bind-error tip.
                        if (1 == reason ) {
                            TipsHelper.showNetworkConnectError(getContext());
                        } else {
                            TipsHelper.showBindError(getContext());
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final BaseResultBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only rc 0 counts as success. The listed negative codes each map to a
                        // specific tip, and any other code falls to the unknown-error tip.
                        switch (result.getRc()) {
                            case 0:
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_cancel_account_success", new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {
                                    }
                                });

                                break;
                            case -4:
                                // pwd of acc is not correct
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_error");
                                break;
                            case -8:
                                // sms auth is not correct
                                TipsHelper.showSmsError(getContext());
                                break;
                            case -19:
                                // account has xyb left
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_xyb_exist_not_allow_cancel_account");
                                break;
                            default:
                                TipsHelper.showUnknownError(getContext());
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送短信
     */
    private void sendSmsRequest(String mobile, final String businessCode) {
        // Any failure, whatever its reason, is shown as a network-connection error. On success,
        // the tip depends on the bean's getSuccess flag.
        ServerApi.sendChangeSms(mobile, businessCode, new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int reason, String desc) {

                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                        return;
                    }
                });

            }

            @Override
            public void onSuccess(SmsInfoBean smsInfo) {
                // The anonymous Runnable below can only capture a final local, so the callback
                // argument is copied into one first.
                final SmsInfoBean finalInfo = smsInfo; // 变成final
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showSmsSuccessOrError(getContext(), finalInfo.getSuccess());
                    }
                });
            }
        });
    }
}
