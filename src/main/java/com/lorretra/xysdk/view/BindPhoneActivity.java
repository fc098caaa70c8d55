/*
 * Runs a phone-binding screen that collects a phone number, an SMS code and sometimes a password,
 * then, depending on the "action" extra, finishes a third-party login, registers an account, or
 * binds the phone to the current account. The resend button checks the number format and asks the
 * server about it through smsHandler; a code-98 reply opens an EnsureDialog whose answer shows or
 * hides the password row and then posts code 0 back to smsHandler to request the SMS. The next
 * button checks the code and calls thirdLogin, registerAccount or bindPhone, whose replies arrive
 * on loginHandler or registerHandler. loginHandler and registerHandler dismiss loadingDialog on
 * every reply; smsHandler dismisses it only on code 153 and on error codes.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.NameValuePairImpl;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.view.common.CountDownTimer;
import com.lorretra.xysdk.view.common.ToastHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity implements EnsureDialog.EnsureListener {
    /**
     * Flow selector read from the "action" extra; "login", "Register" and "Demo" have their own
     * branches in back, sendSmsRequest and the next button, and any other value is handled as a
     * plain phone bind.
     */
    private String action;
    /**
     * Starts from AccountStorage.accountLoginType, but onCreate replaces it with the "login_type"
     * extra. It is then compared against the wx and QQ types in init and after a successful login.
     */
    private String thirdPartyLoginType = AccountStorage.accountLoginType;
    /**
     * Filled only by readJsonToThirdLogin from the "password" field of a successful third-party
     * login reply; back passes it to QuickPlayActivity in the "Demo" flow.
     */
    private String thirdLoginPassword;
    /**
     * Raw "json" extra, handed back unchanged to QuickPlayActivity when leaving the "Demo" flow.
     */
    private String jsonData;

    private SDKEditView phoneEditView;
    private SDKEditView codeEditView;
    private LinearLayout nextLayout;

    private LinearLayout closeLayout;    //  关闭按钮
    private LinearLayout registerOutLayout;  //  返回布局
    /**
     * From the "force" extra; when true, init shows the close button and hides the back layout
     * regardless of SdkState.bindPhoneOutsideLogin.
     */
    private boolean forceMode;

    private HintDialog loadingDialog;
    private HintDialog errorDialog;
    private HintDialog successDialog;

    private TextView resendButton;
    private ResendTimer timer;
    /**
     * Number read from phoneEditView on the last resend click. Bind, register and third-party
     * login send this value rather than what the field holds at submit time.
     */
    private String phoneNumber;
    /**
     * From the "parent" extra; used as the prefix of statistics keys such as parent +
     * "-bindingphone".
     */
    private String parent;
    private String userName;   // 账号
    private String inputPassword;  //  注册用的密码

    private LinearLayout userNameContainer;
    private TextView userNameView;
    private RelativeLayout pwdLayout;
    /**
     * Receives the server replies for the SMS step and the internal code 0 posted by ensureRes.
     * Codes 0 and 98 keep loadingDialog showing because another request or the EnsureDialog
     * follows.
     */
    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Posted by ensureRes after the password choice, so the SMS is requested only
                    // once the EnsureDialog has been answered.
                    sendSmsRequest();
                    break;
                case 98:
                    // Opens the EnsureDialog; its answer comes back through ensureRes.
                    showDialog();
                    break;
                case 153:         //短信发送成功回调
                    loadingDialog.dismiss();
                    phoneEditView.clearFocus();
                    codeEditView.requestFocus();
                    successDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    successDialog.showDialogTimeout(
                            HintDialog.DIALOG_SUCCESS, "短信发送成功", 1500L, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                    // 60 000 ms total in 1 000 ms steps; the button stays disabled until onFinish
                    // re-enables it.
                    timer = new ResendTimer(60 * 1000, 1000);
                    timer.start();
                    break;
                default:
                    loadingDialog.dismiss();
                    // Codes not listed below leave this empty, so the error dialog then shows with
                    // no text.
                    String promptContent = "";
                    switch (msg.what) {
                        case -5:
                            promptContent = "登录次数过多，请稍后再试";
                            break;
                        case -7:   //短信发送过多
                            promptContent = "短信发送频繁，请稍后再试";
                            break;
                        case -2: //此手机号已被绑定
                            promptContent = "此号码已被绑定";
                            break;
                        case -100:
                            promptContent = "未知错误";
                            break;
                        case 404:
                            promptContent = "网络连接失败";
                            break;
                    }
                    errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, promptContent,
                            1500L, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
            }
        }
    };

    /**
     * Drives the resend button's countdown. Each tick disables and greys the button, and onFinish
     * restores the colour, the "重新发送" label and clickability.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setClickable(false);
            resendButton.setTextColor(Color.parseColor("#A0A0A0"));
            // Integer division truncates, e.g. 45 700 ms left shows "已发送(45s)".
            resendButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            resendButton.setTextColor(Color.parseColor("#0DC5A0"));
            resendButton.setText("重新发送");
            resendButton.setClickable(true);
        }

    }

    private TextView thirdLoginTypeView;
    private LinearLayout thirdLoginTipsLayout;
    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int points, experience;
            // Dismissed before the switch so every reply, success or error, clears the spinner.
            loadingDialog.dismiss();
            String title = "";
            switch (msg.what) {
                case 11://登录成功回调
                    StatisticsReporter.loginStatistics(
                            BindPhoneActivity.this,
                            "44",
                            "login_third_party");
                    // Runs first so that SdkState.syncBaseInfo has applied the reply and
                    // thirdLoginPassword is set before the account data below is saved.
                    readJsonToThirdLogin(msg.obj.toString());
                    AccountStorage.setThirdPartyLoginType(
                            thirdPartyLoginType);
                    SdkState.loggedIn = true;
                    //  获得登录成功请求的返回结果后，优先判断登录类型
                    if (thirdPartyLoginType.equals(AccountStorage.qqLoginType)) {
                        AccountStorage.setQQAutoLogin();
                    } else if (thirdPartyLoginType.equals(AccountStorage.wxLoginType)) {
                        AccountStorage.setWXAutoLogin();
                    }
                    // Stores the account with the hashed text of the password field, the same hash
                    // thirdLoginRunnable sent as "password".
                    AccountStorage.setAccountOrder(SdkState.phoneNumber, SdkUtils.get32MD5Str(passwordEditView.getText().toString()));
                    //  保存上次登录的三方登录信息
                    AccountStorage.setThirdPartyToken(thirdPartyLoginType, AccountStorage.thirdPartyToken);
                    AccountStorage.setThirdPartyOpenId(thirdPartyLoginType, AccountStorage.thirdPartyOpenId);
                    loadingDialog.dismiss();
                    successDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog", true);
                    title = "登录成功，欢迎 " + SdkState.phoneNumber;
                    successDialog.showDialogTimeout(
                            HintDialog.DIALOG_SUCCESS, title,
                            1500L, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                            // afterLogin runs only after the 1.5 s success tip finishes, so the ID
                            // check or login callback and the finish come after the user has seen
                            // the message.
                            afterLogin();
                        }
                    });
                    break;
                case 0:   //绑定成功回调
                    // A reply that is not valid JSON goes to back() instead of showing success.
                    try {
                        JSONObject obj = new JSONObject((String) msg.obj);
                        points = obj.optInt("bindphonepoints");
                        experience = obj.optInt("bindphoneexperience");
                        successDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                        successDialog.showDialogTimeout(
                                HintDialog.DIALOG_SUCCESS, "绑定成功", 1500L, new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() {
                                // points and experience are 0 when the reply lacks those keys,
                                // since optInt defaults to 0.
                                ToastHelper.XYToast(BindPhoneActivity.this, "绑定手机", points, experience, 0);
                                // When binding was opened outside the login flow, this step only
                                // finishes. Otherwise it completes login, opening IDActivity if ID
                                // verification is needed or reporting code 200.
                                if (!SdkState.bindPhoneOutsideLogin) {
                                    if (SdkState.needVerifyId()) {
                                        Intent intent = new Intent(SdkState.activity, IDActivity.class);
                                        intent.putExtra("parent", "bindingphone-ID");
                                        intent.putExtra("type", 3);
                                        SdkState.activity.startActivity(intent);
                                    } else {
                                        //callback with code 200
                                        SdkState.onLoginCallback(200);
                                    }
                                }
                                finish();
                            }
                        });
                        // These updates and the "Refresh" broadcast happen at once, not after the
                        // tip, so other screens see the new phone state while the success dialog
                        // is still showing.
                        UserDataCache.accountStale = true;
                        SdkState.phoneNumber = phoneNumber;
                        SdkState.loggedIn = true;
                        Intent intent = new Intent();
                        intent.setAction("Refresh");
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        back();
                    }
                    break;
                case -100:
                    title = "未知错误";
                    break;
                case 404:
                    title = "网络连接失败";
                    break;
                case -5:
                    title = "登录次数过多，请稍后再试";
                    break;
                case -4:
                    title = "绑定失败";
                    break;
                case -11:     //手机已绑定其他账号
                    title = "该手机号已绑定其他账号";
                    break;
                case -8:
                    title = "短信验证错误";
                    break;
            }
            // Both success codes skip this; every other code shows the error dialog, unlisted ones
            // with an empty title.
            if (msg.what != 0 && msg.what != 11) {
                errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                errorDialog.showDialogTimeout(
                        HintDialog.DIALOG_ERROR, title,
                        1500L,
                        new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() {

                            }
                        });
            }
        }
    };
    /**
     * Runs on a worker thread started by thirdLogin and sends the third-party login request with
     * the phone, SMS code and hashed password. It maps the result into a Message for loginHandler
     * rather than touching views itself.
     */
    Runnable thirdLoginRunnable = new Runnable() {
        @Override
        public void run() {
            // Obtained from smsHandler, but Handler.sendMessage sets the message's target to the
            // handler it is sent through, so it is delivered to loginHandler.
            Message msg = smsHandler.obtainMessage();
            try {
                // Keys are added in alphabetical order and signed with the app secret; the
                // signature covers only the pairs added before it.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                //  accesstoken openid 获取信息，登录类型
                nameValuePairs.add(new NameValuePairImpl("accesstoken", AccountStorage.thirdPartyToken));
                nameValuePairs.add(new NameValuePairImpl("action", "thirdpartylogin"));
                nameValuePairs.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                nameValuePairs.add(new NameValuePairImpl("channel", SdkState.channel));
                nameValuePairs.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                nameValuePairs.add(new NameValuePairImpl("openid", AccountStorage.thirdPartyOpenId));
                nameValuePairs.add(new NameValuePairImpl("password", SdkUtils.get32MD5Str(passwordEditView.getText().toString())));
                nameValuePairs.add(new NameValuePairImpl("phonenumber", phoneNumber));
                nameValuePairs.add(new NameValuePairImpl("smscode", codeEditView.getText().toString()));
                nameValuePairs.add(new NameValuePairImpl("thirdlogintype", thirdPartyLoginType));
                nameValuePairs.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(nameValuePairs,
                        SdkState.gameParamInfo.getAppsecret())));
                // Added after the signature, so clientversion is not part of the signed content.
                nameValuePairs.add(new NameValuePairImpl("clientversion", "533"));
                String ret = HttpUtils.requestHttp(new URI(SdkState.accountUrl), nameValuePairs);
                // A null or empty body is reported as the network error 404, the same as any
                // exception below.
                if (ret == null || ret.equals("")) {
                    msg.what = 404;
                    loginHandler.sendMessage(msg);
                } else {
                    JSONObject retJson = new JSONObject(ret);
                    int resultCode = retJson.getInt("rc");
                    // Only rc -5, -4 and 0 are passed through. 0 becomes the internal success code
                    // 11 with the raw body attached, and every other rc becomes -100.
                    if (resultCode == -5) {
                        msg.what = -5;  //登陆次数过多，请稍后再试
                        loginHandler.sendMessage(msg);
                    } else if (resultCode == -4) {
                        msg.what = -4;
                        loginHandler.sendMessage(msg);
                    } else if (resultCode == 0) {
                        msg.what = 11;
                        msg.obj = ret;
                        loginHandler.sendMessage(msg);
                    } else {
                        msg.what = -100;
                        loginHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                // Reached for URI, request and JSON errors, including a missing "rc" key, which
                // getInt reports by throwing.
                msg.what = 404;
                loginHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Shared end of a successful third-party login. It opens IDActivity from SdkState.activity
     * with parent "couponsDialog-ID" and type 3 when SdkState.needVerifyId() is true, otherwise
     * reports code 200 through SdkState.onLoginCallback, and then closes this screen.
     */
    private void afterLogin() {
        if (SdkState.needVerifyId()) {
            Intent intent = new Intent(SdkState.activity, IDActivity.class);
            intent.putExtra("parent", "couponsDialog-ID");
            intent.putExtra("type", 3);
            SdkState.activity.startActivity(intent);
        } else {
            SdkState.onLoginCallback(200);
        }
        finish();
    }

    /**
     * Leaves the screen according to action: "login" reopens LoginDialog, "Demo" reopens
     * QuickPlayActivity with the saved password and json, and "Account", "Register" or other
     * values only close.
     */
    private void back() {
        Intent intent = null;
        switch (action) {
            case "login":
                intent = new Intent(this, LoginDialog.class);
                intent.putExtra("parent", "bindingphone");
                startActivity(intent);
                break;
            case "Account":
                break;
            case "Register":
                break;
            case "Demo":
                intent = new Intent(this, QuickPlayActivity.class);
                intent.putExtra("password", thirdLoginPassword);
                intent.putExtra("json", jsonData);
                intent.putExtra("screenShot", false);
                intent.putExtra("parent", "bindingphone");
                startActivity(intent);
                break;
        }
        // Recorded for every action, just before finish.
        StatisticsReporter.clickStatistics(this, parent + "-bindingphone", "98", "");
        finish();
    }

    private void setViewVisible(View view, int visible) {
        // Skips setVisibility when the view already has the requested state.
        if (view.getVisibility() == visible) return;
        view.setVisibility(visible);
    }

    /**
     * Callback from the EnsureDialog opened by smsHandler case 98. OK reveals the password row,
     * cancel hides it, and other codes leave it unchanged; in every case the SMS request is then
     * posted as code 0.
     */
    @Override
    public void ensureRes(int code) {
        if (code == EnsureDialog.DIALOG_OK) {
            setViewVisible(pwdLayout, View.VISIBLE);
        } else if (code == EnsureDialog.DIALOG_CANCEL) {
            setViewVisible(pwdLayout, View.GONE);
        }
        Message msg = smsHandler.obtainMessage();
        msg.what = 0;
        smsHandler.sendMessage(msg);
    }

    private void bindPhone(String password) {
        // Replies go to loginHandler, where code 0 means bind success. An empty password means the
        // password row was hidden at submit time.
        ServerApi.bindPhone(loginHandler, phoneNumber,
                codeEditView.getText().toString(),
                password);
    }

    private void checkAccount() {
        // The reply comes to smsHandler; a code-98 reply leads to the EnsureDialog before the SMS
        // is sent.
        ServerApi.checkBindAccount(smsHandler,
                "check_account", phoneNumber);
    }

    private void readJsonToThirdLogin(String data) {
        // Parse failures are only printed, leaving thirdLoginPassword and SdkState unchanged.
        try {
            JSONObject obj = new JSONObject(data);
            SdkState.syncBaseInfo(obj);
            thirdLoginPassword = obj.optString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showDialog() {
        new EnsureDialog(BindPhoneActivity.this, this).show();
    }

    private void registerAccount() {
        // Uses the user name and password from the launching intent plus the captured phone number
        // and current SMS code; the reply goes to registerHandler.
        ServerApi.registerAccount(registerHandler, userName,
                phoneNumber, codeEditView.getText().toString(),
                inputPassword);
    }

    /**
     * Handles the registration reply. Code 0 saves the account, broadcasts "Register", enables
     * account auto-login and, after the success tip, opens LoginDialog and finishes. Other codes
     * show an error tip and keep the screen open.
     */
    private Handler registerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            String result = "";
            switch (msg.what) {
                case 0: //注册成功回调
                    // Stores the user name with the hashed intent password, the same hash form
                    // used for the third-party login above.
                    AccountStorage.setAccountOrder(userName, SdkUtils.get32MD5Str(inputPassword));
                    Intent intent = new Intent();
                    intent.setAction("Register");
                    sendBroadcast(intent);
                    successDialog = new HintDialog(BindPhoneActivity.this,
                            "XYSDKHintDialog");
                    successDialog.showDialogTimeout(
                            HintDialog.DIALOG_SUCCESS,
                            "注册成功", 1500L,
                            new TipsFinishedListener() {
                                @Override
                                public void onTipsFinished() {
                                    Intent intent = new Intent(BindPhoneActivity.this, LoginDialog.class);
                                    intent.putExtra("parent", "bindingphone");
                                    startActivity(intent);
                                    finish();
                                }
                            });

                    // Runs immediately, while the success tip is still showing, not after it.
                    AccountStorage.setAccountAutoLogin();
                    break;
                case -20:
                    result = "当前版本无法注册新账户，请前往云帆市场下载安装最新版后再注册";
                    break;
                case 404:
                    result = "网络连接失败";
                    break;
                case -3: //注册失败
                    result = "注册失败";
                    break;
                case -8:
                    result = "短信验证错误";
                    break;
                case -100:
                    result = "未知错误";
                    break;
            }

            // Unlisted codes also reach here, with an empty message.
            if (msg.what != 0) {
                errorDialog = new HintDialog(BindPhoneActivity.this,
                        "XYSDKHintDialog");
                errorDialog.showDialogTimeout(
                        HintDialog.DIALOG_ERROR, result,
                        1500L,
                        new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() {

                            }
                        });
            }

        }

    };

    private void sendSmsRequest() {
        // Picks the SMS type by flow: "5" for login, "1" for Register and "4" for every other
        // action, so a plain bind sends "4".
        String smsType = "4";
        if (action.equals("login")) {
            smsType = "5";
        } else if (action.equals("Register")) {
            smsType = "1";
        }
        ServerApi.sendSms(smsHandler, phoneNumber, smsType);
    }

    @SuppressLint("SetTextI18n")
    public void init() {
        thirdLoginTipsLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(
                getApplicationContext(), "id", "xysdk_third_login_tips"));
        thirdLoginTypeView = (TextView) findViewById(ResourceUtils.getIdByName(
                getApplicationContext(), "id", "xysdk_third_login_type"));
        // The greeting banner appears only in the login flow; a type other than wx or QQ gets the
        // generic greeting.
        if (action.equals("login")) {
            if (thirdLoginTipsLayout.getVisibility() != View.VISIBLE) {
                thirdLoginTipsLayout.setVisibility(View.VISIBLE);
            }
            if (thirdPartyLoginType.equals(AccountStorage.wxLoginType)) {
                thirdLoginTypeView.setText("尊敬的微信用户");
            } else if (thirdPartyLoginType.equals(AccountStorage.qqLoginType)) {
                thirdLoginTypeView.setText("尊敬的QQ用户");
            } else {
                thirdLoginTypeView.setText("尊敬的云帆用户");
            }
        } else {
            if (thirdLoginTipsLayout.getVisibility() != View.GONE) {
                thirdLoginTipsLayout.setVisibility(View.GONE);
            }
        }
        closeLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_close_btn"));
        phoneEditView = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_phone"));
        nextLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_next"));
        registerOutLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_out"));
        LinearLayout resendLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_resend_btn_layout"));
        resendButton = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_resend_btn"));
        codeEditView = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_code"));
        userNameContainer = (LinearLayout) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "container_user_name"));
        userNameView = (TextView) findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "tv_user_name"));
        if ("Register".equals(action)) {
            userNameContainer.setVisibility(View.VISIBLE);
            userNameView.setText(userName);
        }
        pwdLayout = (RelativeLayout) findViewById(ResourceUtils.getIdByName(
                getApplicationContext(), "id", "xysdk_pwd_rl"));
        // The password row starts visible only for login; in other flows ensureRes can reveal it
        // later.
        pwdLayout.setVisibility(action.equals("login") ? View.VISIBLE : View.GONE);
        passwordEditView = (SDKEditView) findViewById(ResourceUtils.getIdByName(
                getApplicationContext(), "id", "xysdk_set_pwd_se"));
        // Outside the login flow the close button replaces the back layout, and forceMode below
        // gives the same layout. Both buttons call back().
        if (SdkState.bindPhoneOutsideLogin) {
            closeLayout.setVisibility(View.VISIBLE);
            registerOutLayout.setVisibility(View.INVISIBLE);
        } else {
            closeLayout.setVisibility(View.INVISIBLE);
            registerOutLayout.setVisibility(View.VISIBLE);
        }
        if ( forceMode) {
            closeLayout.setVisibility(View.VISIBLE);
            registerOutLayout.setVisibility(View.INVISIBLE);
        }

        // 重新发送短信
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phoneNumber is overwritten before the format check, so even a rejected entry
                // replaces the previous value.
                phoneNumber = phoneEditView.getText().toString();
                if (!SdkUtils.isPhoneNumber(phoneNumber)) {
                    errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "手机号格式输入错误",
                            1500L, new TipsFinishedListener() {

                                @Override
                                public void onTipsFinished() {

                                }
                            });
                    return;
                }
                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                // Starts the check-then-SMS chain; loadingDialog stays up until smsHandler gets
                // code 153 or an error.
                checkAccount();
            }
        });


        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatisticsReporter.clickStatistics(BindPhoneActivity.this, parent + "-bindingphone", "11", "");

                // Only the SMS code is checked here; the phone number used is the one captured at
                // the last resend click.
                if (TextUtils.isEmpty(codeEditView.getText())) {
                    errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "验证码不能为空",
                            1500L, new TipsFinishedListener() {

                                @Override
                                public void onTipsFinished() {

                                }
                            });
                    return;
                }

                // "login" runs the third-party login on a worker thread, "Register" registers, and
                // any other action binds the phone.
                switch (action) {
                    case "login":
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                        thirdLogin();
                        break;
                    case "Register":
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                        registerAccount();
                        break;
                    default:
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                        String password = "";
                        // The password is sent only when the row is visible; a hidden row binds
                        // with an empty string.
                        if (pwdLayout.getVisibility() == View.VISIBLE) {
                            password = passwordEditView.getText().toString().trim();
                        }
                        bindPhone(password);
                        break;
                }
            }
        });
        registerOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void thirdLogin() {
        // Each call starts a new thread running the same Runnable.
        new Thread(thirdLoginRunnable).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that a touch outside the window never finishes the
        // activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Created before init because the button listeners and all three handlers show or dismiss
        // it.
        loadingDialog = new HintDialog(this, "XYSDKHintDialog");
        setContentView(ResourceUtils.getIdByName(
                getApplicationContext(), "layout",
                "xysdk_bind_dialog"));
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        // Replaces the field default; if the extra is missing, the value becomes null.
        thirdPartyLoginType = intent.getStringExtra("login_type");
        jsonData = intent.getStringExtra("json");
        forceMode = intent.getBooleanExtra("force", false);
        parent = intent.getStringExtra("parent");
        userName = intent.getStringExtra("user_name");
        inputPassword = intent.getStringExtra("password");
        StatisticsReporter.detailStatistics(BindPhoneActivity.this,
                "bindingphone", parent);
        // Runs after the extras are read because init branches on action and forceMode and shows
        // userName.
        init();

    }

    @Override
    protected void onDestroy() {
        // Closes any open dialogs and cancels the countdown so ResendTimer stops updating
        // resendButton after the screen is gone.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through back() and is consumed; repeated key events while the
        // key is held fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Password row input, read by the bind branch, by thirdLoginRunnable and by loginHandler when
     * it saves the account.
     */
    private SDKEditView passwordEditView;
}
