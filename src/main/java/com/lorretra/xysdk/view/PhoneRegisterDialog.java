/*
 * Runs a phone-number registration screen: the user enters a number, requests an SMS code,
 * optionally sets a password, and submits the registration. Sending a code is two chained network
 * calls on background threads, an account check and then the SMS request. Their outcomes come back
 * as message codes to sendCodeHandler on the UI thread. A check result of 98 pauses the chain for
 * an EnsureDialog choice, and ensureRes resumes it. Submitting goes through
 * ServerApi.registerAccount, whose result reaches registerHandler, which stores the account and
 * moves on to LoginDialog on success, while onDestroy tears down the shared dialogs and
 * resendTimer.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.NameValuePairImpl;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.view.common.CountDownTimer;
import com.lorretra.xysdk.view.common.ToastHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterDialog extends Activity implements EnsureDialog.EnsureListener{
    
    private TextView backButton;
    
    private RelativeLayout phoneContainer;
    private SDKEditView phoneEdit;
    
    // 验证码
    private RelativeLayout codeContainer;
    private SDKEditView codeEdit;
    private TextView sendButton;
    
    // 密码
    private RelativeLayout passwordContainer;
    private SDKEditView passwordEdit;
    
    // 同意用户协议
    private CheckBox agreeCheckBox;
    private TextView protocolText;
    
    
    // 用户名注册
    private TextView userNameRegisterButton;
    
    // 完成注册
    private TextView finishButton;
    
    // 来源界面
    private String parentName;
    
    /**
     * loadingDialog is created once in initView and reused; hintDialog and successDialog are
     * replaced by a fresh HintDialog for each tip, so only the latest one is held for dismissal in
     * onDestroy.
     */
    private HintDialog loadingDialog;
    private HintDialog hintDialog;
    private HintDialog successDialog;
    /**
     * Assigned only after an SMS is reported sent; it stays null until then, which is why
     * onDestroy checks it before cancelling.
     */
    private CountDownTimer resendTimer;
    
    /**
     * Accepts 6 to 18 characters drawn from letters, digits, underscore, slash and dot, anchored
     * over the whole string: "abc_123" matches, while "abc12" (5 characters) and "pass word"
     * (contains a space) do not.
     */
    Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
    /**
     * Rebuilt on each finish click from the current password text; it carries nothing between
     * clicks.
     */
    Matcher passwordMatcher;
    
    // 返回
    private void back() {
        // parentName comes from the launching intent and may be null, in which case string
        // concatenation produces the prefix "null". The return always goes to LoginDialog,
        // whichever screen opened this one.
        StatisticsReporter.clickStatistics(this, parentName+"-register-phonenumber", "98",
                "");
        Intent intent = new Intent(this, LoginDialog.class);
        intent.putExtra("parent", "register-phonenumber");
        startActivity(intent);
        finish();
    }
    
    // 初始化数据
    private void initData() {
        // 设置返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                back();
            }
        });
       
        // Each field's focus is mirrored onto its surrounding container's hovered state so the
        // container can be styled as active; the three listeners work independently.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 有焦点时，设置容器的悬停状态
                phoneContainer.setHovered(hasFocus);
            }
        });
        
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                codeContainer.setHovered(hasFocus);
            }
        });
        
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        
        
        sendButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without the agreement box ticked the click does nothing and shows no message;
                // the phone format is then checked locally, so a malformed number never triggers a
                // request.
                if(!agreeCheckBox.isChecked()){
                    return ;
                }
                // 检测手机号合法性
                if(!SdkUtils.isPhoneNumber(phoneEdit.getText().toString())){
                    hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "手机号格式输入错误", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                    return ;
                }

                // The loading dialog stays up across both the account check and the SMS request;
                // it is dismissed only in sendCodeHandler once a final success or error code
                // arrives.
                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is obtained before the request so that every exit path,
                        // including the catch, posts exactly one result code to sendCodeHandler.
                        Message message = sendCodeHandler.obtainMessage();
                        try {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new NameValuePairImpl("action", "check_account"));
                            params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                            params.add(new NameValuePairImpl("channel", SdkState.channel));
                            params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                            params.add(new NameValuePairImpl("phonenumber", phoneEdit.getText().toString()));
                            // The signature covers only the parameters added so far, so
                            // clientversion, appended afterwards, is not part of the signed
                            // content.
                            params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                            params.add(new NameValuePairImpl("clientversion", "533"));
                            String response = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
                            // A null or empty response is treated as a network failure (404), the
                            // same code used for any exception in the catch below.
                            if (response == null || response.equals("")) {
                                message.what = 404;
                                sendCodeHandler.sendMessage(message);
                                return;
                            } else {
                                JSONObject json = new JSONObject(response);
                                int res = json.getInt("rc");
                                // Server rc values are translated into this screen's own codes: -2
                                // becomes -4 (number already registered), -16 becomes 98 (ask the
                                // user before continuing), any other non-zero value becomes -100,
                                // and 0 lets the SMS step start.
                                if(res == -2) // 手机号已经被注册
                                {
                                    message.what = -4;
                                    sendCodeHandler.sendMessage(message);
                                    return;
                                } else if(res == -16) // 存在第二步的操作流程
                                {
                                    message.what = 98;
                                    sendCodeHandler.sendMessage(message);
                                    return;
                                }
                                
                                if(res != 0) // account server 的其他错误，按未知错误处理
                                {
                                    message.what = -100;
                                    sendCodeHandler.sendMessage(message);
                                } else {
                                    message.what = 0;
                                    sendCodeHandler.sendMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            message.what = 404;
                            sendCodeHandler.sendMessage(message);
                            return ;
                        }
                    }
                    }).start();
            }
        });
        // 协议
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openXYProtocolWeb(PhoneRegisterDialog.this, "register-phonenumber");
            }
        });
        
        // When the flag is set, the entry is hidden and its listener removed; otherwise the entry
        // opens UserRegisterDialog and closes this screen.
        if(SdkState.userNameRegisterHidden){ // 隐藏用户名注册入口
            userNameRegisterButton.setVisibility(View.GONE);
            userNameRegisterButton.setOnClickListener(null);
        }else{
            userNameRegisterButton.setVisibility(View.VISIBLE);
            userNameRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.clickStatistics(PhoneRegisterDialog.this, "register-phonenumber", "9",
                            "");
                    Intent jumpIntent = new Intent(PhoneRegisterDialog.this, UserRegisterDialog.class);
                    jumpIntent.putExtra("parent", "register-phonenumber");
                    startActivity(jumpIntent);
                    finish();
                }
            });
        }
        
        // 完成注册
        finishButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(PhoneRegisterDialog.this, "register-phonenumber", "99",
                        "");
                // Checks run in order: the code must be present, then the password is validated
                // only when its container is visible. The phone number is not rechecked here.
                if(TextUtils.isEmpty(codeEdit.getText())){
                    hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "请输入手机验证码", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                    return ;
                }
                // Stays empty while the password container is hidden, so registerAccount is then
                // called with an empty password.
                String passwordStr = "";
                if(passwordContainer.getVisibility() == View.VISIBLE){
                    passwordStr = passwordEdit.getText().toString();
                    passwordMatcher = passwordPattern.matcher(passwordStr);
                    if(TextUtils.isEmpty(passwordEdit.getText()) || !passwordMatcher.matches()){
                        hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                        hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "密码必须由6~18位字母、数字组成", 1500, new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() {
                            }
                        });
                        return ;
                    }
                }
                
                
                // registerAccount receives registerHandler and an empty first argument; its result
                // is handled asynchronously in registerHandler, which also dismisses this loading
                // dialog.
                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                ServerApi.registerAccount(registerHandler, "", phoneEdit.getText().toString(), codeEdit.getText().toString(), passwordStr);
            }
        });
    }
    
    // 初始化界面
    private void initView() {
        // Created before initData runs, because the send and finish handlers attached there show
        // it.
        loadingDialog = new HintDialog(this, "XYSDKHintDialog");
        Context context = getApplicationContext();
        // Layout and view ids are resolved by name at runtime through ResourceUtils rather than
        // through generated R constants. initView must run before initData, which attaches
        // listeners to these fields.
        setContentView(ResourceUtils.getIdByName(context, "layout", "xy_dialog_quick_register"));
        backButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_back"));
        phoneContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_phone_number"));
        phoneEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_phone_number"));
        
        codeContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_verification_code"));
        codeEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_verification_code"));
        sendButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_send"));
        
        passwordContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_password"));
        passwordEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_password"));
        
        agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getIdByName(context, "id", "chk_agree"));
        protocolText = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "tv_protocol"));
        
        userNameRegisterButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_user_name_register"));
        
        finishButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_finish"));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close this activity, so leaving goes through the back
        // key or the screen's own buttons and flows.
        setFinishOnTouchOutside(false);
        // 从那个界面跳转过来
        Intent intent = getIntent();
        // Read only by the statistics calls: here for the screen-view event and later as the
        // prefix of the back event.
        parentName = intent.getStringExtra("parent");

        StatisticsReporter.detailStatistics(this, "register-phonenumber", parentName);
        initView();
        initData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and the countdown is cancelled so that none of them outlives the
        // activity; the null checks cover paths that never created them.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        
        if(hintDialog != null){
            hintDialog.dismiss();
        }
        
        if(successDialog != null){
            successDialog.dismiss();
        }
        
        if(resendTimer != null){
            resendTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled (repeat count 0), so holding the key does not
        // call back() repeatedly; returning true suppresses the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    };
    
    // 仅在可见性变化时设置
    private void setViewVisible(View view, int visible){
        // ensureRes calls this on every dialog answer, so a repeated choice leaves the view
        // untouched.
        if(view.getVisibility() == visible)
            return ;
        view.setVisibility(visible);
    }
    
    // 已注册的弹框
    private void showDialog()
    {
        // This activity is passed as the listener, so the user's choice comes back through
        // ensureRes.
        new EnsureDialog(this, this).show();
    }
    
    // 处理账号检查与短信发送的结果
    private Handler sendCodeHandler = new Handler() {
        // The Handler is built with the no-argument constructor during activity construction, so
        // results posted from the background threads are handled on that thread's looper, the UI
        // thread. Results that arrive while the screen is finishing are dropped, so no new SMS
        // request or dialog starts.
        public void handleMessage(Message msg) {
            // 界面已关闭时不再发送短信或弹框
            if(isFinishing()){
                return ;
            }
            if(msg.what == 0)
            {
                // Code 0 means the account check passed or the user answered the EnsureDialog, so
                // the SMS request runs next on another thread; the loading dialog remains visible
                // meanwhile.
                new Thread(sendCodeTask).start();
            } else if(msg.what == 98)
            {
                // Code 98 pauses the chain: the loading dialog stays up while EnsureDialog asks
                // the user, and ensureRes later posts 0 to resume.
                showDialog();
            } else if(msg.what == 153) {
                loadingDialog.dismiss();
                successDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "短信发送成功" ,1500,  new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
                // Runs for 60 seconds with one tick per second, keeping the send button disabled;
                // onFinish makes it clickable again.
                resendTimer = new ResendTimer(60*1000, 1000).start();
            } else {
                // Every other code is an error; codes not listed below leave tips empty, so an
                // error dialog without text is shown.
                loadingDialog.dismiss();
                String tips = "";
                switch (msg.what) {
                case -100:
                    tips = "未知错误";
                    break;
                case 404:
                    tips = "网络连接失败";
                    break;
                case -4:
                    tips = "输入的手机号已注册";
                    break;
                case -7:
                    tips = "短信发送频繁，请稍后再试";
                    break;
                default:
                    break;
                }
                
                hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, tips , 1500, new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
                return ;
            }
            
            
        };
    };
    
    // 发送验证码
    Runnable sendCodeTask = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread after sendCodeHandler receives 0; each handled outcome posts
            // one result code back to sendCodeHandler.
            Message message = sendCodeHandler.obtainMessage();
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                params.add(new NameValuePairImpl("channel", SdkState.channel));
                params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                params.add(new NameValuePairImpl("phonenumber", phoneEdit.getText().toString()));
                
                /**
                 * 短信类型： 1-注册
                 */
                params.add(new NameValuePairImpl("type", ""+1));
                // Signs appid, channel, hostchannel, phonenumber and type with the same app secret
                // as the account check.
                params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                String response = HttpUtils.requestHttp(new URI(SdkState.sendSmsUrl), params);
                if (response == null || response.equals("")) {
                    message.what = 404;
                        
                    sendCodeHandler.sendMessage(message);
                    return;
                } else {
                    JSONObject json = new JSONObject(response);
                    // success is read as a string and compared with "false"; any other value, such
                    // as "true", counts as sent and yields 153.
                    String success = json.getString("success");
                    if (success.equals("false")) {
                        String errorcode = json.getString("errorcode");
                        // The rate-limit error code maps to -7 (sending too often); every other
                        // failure maps to -100.
                        if(errorcode.equals("isv.BUSINESS_LIMIT_CONTROL")) // 短信发送频繁
                        {
                            message.what = -7;
                            sendCodeHandler.sendMessage(message);
                        } else { // 其他错误
                            message.what = -100;
                            sendCodeHandler.sendMessage(message);
                        }
                    } else {
                        message.what = 153;
                        sendCodeHandler.sendMessage(message);
                    }
                }
            } catch (URISyntaxException e) {
                // A malformed sendSmsUrl, or a response that cannot be parsed or lacks a key such
                // as success, is reported as 404, the network-failure code.
                message.what = 404;
                sendCodeHandler.sendMessage(message);
            } catch (JSONException e) {
                message.what = 404;
                sendCodeHandler.sendMessage(message);
            }
        }
    };
    
    /**
     * 注册结果的回调
     * 注册成功之后走登录流程
     */
    private Handler registerHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed before the finishing check so it closes on every
            // result. If the screen is finishing, failures are ignored, but a success still saves
            // the account.
            loadingDialog.dismiss();
            // 界面已关闭时不再弹框；注册成功仍保存账号
            if(isFinishing() && msg.what != 0){
                return ;
            }
            
            switch(msg.what)
            {
            case 0:
                try {
                    // On success msg.obj is read as the JSON response string; a parse failure only
                    // prints the stack trace, which skips storage and navigation.
                    JSONObject res = new JSONObject((String)msg.obj);
                    // Rewards add the base and phone-binding amounts, with missing keys counted as
                    // 0: points 10 and bindphonepoints 5 give 15.
                    int points = res.optInt("points") + res.optInt("bindphonepoints");
                    int exp = res.optInt("experience") + res.optInt("bindphoneexperience");
                    // Saves the phone number together with the MD5 of the password field's current
                    // text as the stored account, rather than the text itself.
                    AccountStorage.setAccountOrder(phoneEdit.getText().toString(),SdkUtils.get32MD5Str(passwordEdit.getText().toString()));
                    Intent intent=new Intent();
                    intent.setAction("Register");
                    // A broadcast with action "Register" announces the registration to any
                    // receiver listening for it.
                    sendBroadcast(intent);
                    
                    // The success tip and the jump to LoginDialog happen only while the screen is
                    // still open; auto-login and the reward toast below run in either case.
                    if(!isFinishing()){
                        successDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                        successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "注册成功" ,1500, new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() 
                            {
                                Intent jumpIntent = new Intent(PhoneRegisterDialog.this, LoginDialog.class);
                                jumpIntent.putExtra("parent", "register-phonenumber");
                                startActivity(jumpIntent);
                                finish();
                            }
                        });
                    }
                    
                    // 设置自动登录
                    AccountStorage.setAccountAutoLogin();
                    
                    
                    // 显示积分情况
                    ToastHelper.XYToast(PhoneRegisterDialog.this, "手机注册", points, exp, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                break;
            // -8, -3 and -20 each have a dedicated message (wrong SMS code, registration failed,
            // version unable to register); every other code falls to default.
            case -8:
            {
                hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "短信验证错误",1500,  new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
            }break;
            case -3: {
                hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "注册失败",1500,  new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
            }break;
            case -20:
            {
                hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "当前版本无法注册新账户，请前往逍遥市场下载安装最新版后再注册" ,1500, new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
                
            }break;
            // Only -100 and 404 get text here; unknown codes show an error dialog with empty text.
            default:
                String tips = "";
                switch (msg.what) {
                case -100:
                    tips = "未知错误";
                    break;
                case 404:
                    tips = "网络连接失败";
                    break;
                default:
                    break;
                }
                
                hintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, tips,1500,  new TipsFinishedListener() {
                    @Override
                    public void onTipsFinished() 
                    {
                    }
                });
            }
        }
    };
    
    // 重新发送验证码的定时器
    class ResendTimer extends CountDownTimer{

        /**
         * Takes the total duration and the tick interval in milliseconds and passes them straight
         * to CountDownTimer.
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the plain resend label returns and the button becomes
            // clickable again.
            sendButton.setText(TextFormatter.getString(sendButton.getContext(), "xy_btn_resend"));
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is cleared on every tick, so the button stays disabled for the whole
            // countdown.
            sendButton.setClickable(false);
            String text = TextFormatter.getString(sendButton.getContext(), "xy_btn_resend");
            // Integer division drops the fraction: 59 400 ms remaining shows "(59s)", and 400 ms
            // shows "(0s)".
            text += "("+ millisUntilFinished/1000 + "s)";
            sendButton.setText(text);
        }
        
    }

    @Override
    public void ensureRes(int type) {
        // OK shows the password field, so the finish handler will validate and send a password;
        // cancel hides it, and an empty password is sent instead.
        if(type == EnsureDialog.DIALOG_OK) // 显示密码输入框
        {
            setViewVisible(passwordContainer, View.VISIBLE);
        } else if(type == EnsureDialog.DIALOG_CANCEL) // 隐藏密码输入框
        {
            setViewVisible(passwordContainer, View.GONE);
        }
        // Whatever the choice, posting 0 resumes the chain in sendCodeHandler and starts the SMS
        // request.
        Message message = sendCodeHandler.obtainMessage();
        message.what = 0;
        sendCodeHandler.sendMessage(message);
    }
}
