/*
 * Logs a user in with an account name and password, or through a third-party code exchange, and
 * can also log in automatically on creation without ever showing the form. onCreate either starts
 * a ServerApi call straight away (auto-login) or inflates the layout and calls init() to wire the
 * form. ServerApi and the token-exchange worker thread report back through messageHandler by
 * msg.what. Success paths save account data in AccountStorage, show a timed success hint and then
 * route onward in afterLogin; failures go to showLoginError. The shared passwordSource field
 * decides whether getPassword hashes the field text, and thirdPartyType, accessToken and openId
 * carry third-party state from button click to activity result to handler.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.AccountInfo;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.PreferenceHelper;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginDialog extends Activity {

    /**
     * Third-party buttons append only a type query, for example "?type=T", while
     * fetchThirdPartyToken appends both, giving "?type=T&code=C" for type T and code C.
     */
    public static String thirdPartyLoginUrl = "https://account.sdk-login.example/v6/tbd.php";

    private TextView btnClose;
    private RelativeLayout containerUserName;
    private EditText etUserName;
    private TextView btnDrop;
    private TextView btnClean;
    private RelativeLayout containerPassword;
    private EditText etPassword;
    private CheckBox chkAgree;
    private TextView tvProtocol;
    private TextView btnForgetPassword;
    private TextView btnLogin;
    private TextView btnRegister;
    private TextView btnWechatLogin;
    private TextView btnQqLogin;

    /**
     * Created lazily on the first drop-button click, with the width of containerUserName at that
     * moment; it stays null until then.
     */
    private PopupWindow dropdownWindow;
    private ListView userListView;


    /**
     * loadingDialog and transparentDialog are created once in onCreate and reused; successDialog
     * and tipDialog are replaced with a new HintDialog each time one is shown.
     */
    private HintDialog loadingDialog;
    private HintDialog transparentDialog;
    private HintDialog successDialog;
    private HintDialog tipDialog;

    /**
     * Holds the raw response of the latest success message; afterLogin forwards it to
     * QuickPlayActivity as the "json" extra.
     */
    private String loginJson;//登录信息
    /**
     * Set only by readJsonToThirdLogin, so after a plain account login it keeps its previous
     * value, which starts as null.
     */
    private String password;//第三方登录返回的密码
    /**
     * Reset in onCreate, then overwritten by a third-party button click or by the auto-login type;
     * it is read later in onActivityResult, the worker thread and the handler.
     */
    private String thirdPartyType = AccountStorage.accountLoginType;
    /**
     * accessToken and openId are written either from storage during auto-login or by the worker
     * thread in fetchThirdPartyToken, and are read back on the handler side in cases 11 to 13.
     */
    private String accessToken = "";
    private String openId = "";
    /**
     * initData sets 0 or 1, a name match or list pick sets 2, and any password text change sets 1,
     * so code that sets 2 must do so after setting the password text.
     */
    private int passwordSource;//0：使用已保存的账号密码 1：手动输入了密码（需MD5） 2：从账号列表中匹配到的账号

    /**
     * Created while the activity is constructed, so it is bound to the main looper; this lets the
     * worker thread and ServerApi hand results back to code that touches views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://登录成功
                    loginJson = msg.obj.toString();
                    readJsonToLogin(loginJson);

                    String userName;
                    String passWord;
                    // etUserName is null only when onCreate took an auto-login branch and never
                    // inflated the layout, so the credentials come from the first stored account.
                    if (null == etUserName) {//自动登录
                        userName = AccountStorage.getFirstName();
                        passWord = AccountStorage.getFirstPassword();
                    } else {
                        userName = etUserName.getText().toString();
                        passWord = getPassword();
                    }
                    // Chooses the phone or user event, depending on whether the name passes
                    // SdkUtils.isPhoneNumber.
                    loginStatistics(false, SdkUtils.isPhoneNumber(userName));
                    // The list is updated first so that setGlobalAccount receives the list that
                    // already includes this account.
                    AccountStorage.setAccountOrder(userName, passWord);
                    AccountStorage.setAccountAutoLogin();
                    AccountStorage.setGlobalAccount(AccountStorage.getAccountOrder());
                    // 需要弹出绑定手机弹窗
                    if (SdkState.isShowBindPhoneDialog()) {
                        // Leaves before SdkState.loggedIn is set and without a success hint; the
                        // bind-phone screen takes over after the account has been saved.
                        NavigationUtils.showBindPhoneDialog(LoginDialog.this, "Account", "login", thirdPartyType, true);
                        finish();
                        return;
                    }
                    SdkState.loggedIn = true;
                    loadingDialog.dismiss();
                    successDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    // The hint stays up for 1500 ms, and afterLogin runs only from the finish
                    // callback.
                    successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "登录成功，欢迎 " + userName, 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                            afterLogin();
                            PopupManage.getInstance().initData();
                        }
                    });
                    break;
                case 11://第三方登录成功
                    // Recorded as a third-party login whatever the phone state, because isThird is
                    // true.
                    loginStatistics(true, false);
                    loginJson = msg.obj.toString();
                    readJsonToThirdLogin(loginJson);
                    AccountStorage.setThirdPartyLoginType(thirdPartyType);
                    SdkState.loggedIn = true;
                    // Only the qqLoginType and wxLoginType values turn on their auto-login flag;
                    // any other type sets none.
                    if (thirdPartyType.equals(AccountStorage.qqLoginType)) {
                        AccountStorage.setQQAutoLogin();
                    } else if (thirdPartyType.equals(AccountStorage.wxLoginType)) {
                        AccountStorage.setWXAutoLogin();
                    }
                    // The same token and openId are stored both as the current pair and under
                    // thirdPartyType, which the auto-login branch in onCreate reads back.
                    AccountStorage.setThirdPartyLoginTokenAndOpenId(accessToken, openId);
                    AccountStorage.setThirdPartyToken(thirdPartyType, accessToken);
                    AccountStorage.setThirdPartyOpenId(thirdPartyType, openId);
                    loadingDialog.dismiss();
                    successDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    // Greets with SdkState.phoneNumber, because this path has no typed user name.
                    successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "登录成功，欢迎 " + SdkState.phoneNumber, 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                            afterLogin();
                        }
                    });
                    break;
                case 12://第一次第三方登录还没手机号
                    // The pair is stored before finishing, but the response is not parsed here, so
                    // SdkState is not synced on this path.
                    AccountStorage.setThirdPartyLoginTokenAndOpenId(accessToken, openId);
                    loginJson = msg.obj.toString();
                    loadingDialog.dismiss();
                    NavigationUtils.showBindPhoneDialog(LoginDialog.this, "login", "login", thirdPartyType, false);
                    finish();
                    break;
                case 13://获取access_token, openid成功
                    // Posted by the worker thread in fetchThirdPartyToken; it starts the server
                    // login with the fields that thread filled in.
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    ServerApi.thirdPartyLogin(messageHandler, accessToken, openId, thirdPartyType);
                    break;
                case 1:
                    // Expects msg.obj to be a String message from the server.
                    showLoginError((String) msg.obj);
                    break;
                case -4:
                    showLoginError("用户名或密码错误");
                    break;

                case -5:
                    showLoginError("登录次数过多，请稍后再试");
                    break;
                case -15:
                    showLoginError("一键试玩账号已达到当日分配数量上限");
                    break;
                case -100:
                    showLoginError("未知错误");
                    break;
                case 404:
                    showLoginError("网络连接失败");
                    break;
                default:
                    // Unlisted codes show an error hint with empty text.
                    showLoginError("");
                    break;
            }
        }
    };

    /**
     * 登录失败提示，自动登录失败时提示结束后显示登录界面
     */
    private void showLoginError(String message) {
        // Both loading dialogs are closed because a failure can arrive from either the auto-login
        // path or the form path.
        transparentDialog.dismiss();
        loadingDialog.dismiss();
        tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
        tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, message, 1500, new TipsFinishedListener() {
            @Override
            public void onTipsFinished() {
                // A failed auto-login started from onCreate had no layout, so the form is inflated
                // and wired only in that case.
                if (AccountStorage.isAutoLogin()) {
                    setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xy_dialog_login"));
                    init();
                }
                // Cleared after every failure, so a second failure on the same screen does not
                // inflate the layout again.
                AccountStorage.setAutoLogin(false);
            }
        });
    }

    /**
     * 登录后跳转
     */
    private void afterLogin() {
        Intent intent;
        // Three routes: if there is no phone number and the bind-tips preference (default true) is
        // on, QuickPlayActivity opens; otherwise, if no ID check is needed, the caller gets result
        // 200; otherwise IDActivity opens with type 3.
        if (TextUtils.isEmpty(SdkState.phoneNumber) && PreferenceHelper.getBindTips(LoginDialog.this, Boolean.TRUE)) {//弹出绑定弹窗
            intent = new Intent(SdkState.appContext, QuickPlayActivity.class);
            intent.putExtra("password", password);
            intent.putExtra("json", loginJson);
            intent.putExtra("screenShot", false);
            intent.putExtra("parent", "login");
            startActivity(intent);

        } else if (!SdkState.needVerifyId()) {
            SdkState.onLoginCallback(200);
        } else {
            intent = new Intent(SdkState.activity, IDActivity.class);
            intent.putExtra("parent", "login-ID");
            intent.putExtra("type", 3);
            startActivity(intent);
        }
        PopupManage.getInstance().initData();
        // The activity finishes on every route, including the ones that open another activity.
        finish();
    }

    /**
     * 第三方登录
     */
    private void fetchThirdPartyToken(final String code, final String type) {
        // Runs on its own thread because sendGet does blocking network I/O; results reach the UI
        // only through messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When isThirdPartyLogin(type) is false no exchange happens, and message 13 is
                    // posted with whatever accessToken and openId already hold.
                    if (AccountStorage.isThirdPartyLogin(type)) {
                        String dataUrl = String.format(thirdPartyLoginUrl + "?type=%s&code=%s", type, code);
                        String data = sendGet(dataUrl);
                        if (TextUtils.isEmpty(data)) {
                            messageHandler.sendEmptyMessage(-100);
                            return;
                        }
                        // For example, {"access_token":"t","openid":"o"} sets both fields and
                        // falls through to message 13, while a missing or empty key posts -100.
                        JSONObject jsonObject = new JSONObject(data);
                        accessToken = jsonObject.optString("access_token", "");
                        openId = jsonObject.optString("openid", "");
                        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                            messageHandler.sendEmptyMessage(-100);
                            return;
                        }
                    }

                    messageHandler.sendEmptyMessage(13);

                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(-100);
                }
            }
        }).start();
    }

    /**
     * 获取输入的的密码
     */
    private String getPassword() {
        String password;
        // etPassword is null on the auto-login path, so an empty string is returned there.
        if (null == etPassword) {
            password = "";
        } else if (passwordSource == 1) {
            password = etPassword.getText().toString();
            // Only typed passwords are hashed: typing "abc" sends get32MD5Str("abc"), while
            // sources 0 and 2 send the field text unchanged.
            password = SdkUtils.get32MD5Str(password);
        } else {
            password = etPassword.getText().toString();
        }
        return password;
    }

    private void init() {
        // initView must run first, because initData dereferences every view field it finds.
        initView();
        initData();
    }

    private void initData() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String userName = AccountStorage.getFirstName();
        String passWord = AccountStorage.getFirstPassword();
        // Source 0 only when both the stored name and the stored password are non-empty; otherwise
        // the field is treated as typed.
        passwordSource = !userName.equals("") && !passWord.equals("") ? 0 : 1;
        // The text is set before the watchers below are attached, so these calls do not reset
        // passwordSource.
        etUserName.setText(userName);
        etPassword.setText(passWord);

        etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus marks the container as hovered and shows the clean button only while the
                // field has focus and text.
                containerUserName.setHovered(hasFocus);
                btnClean.setVisibility(hasFocus && etUserName.length() != 0 ? View.VISIBLE : View.GONE);
            }
        });
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (0 != etUserName.length()) {
                    btnClean.setVisibility(View.VISIBLE);
                } else {
                    btnClean.setVisibility(View.GONE);
                }
                // Clearing the password triggers the password watcher, which sets source 1; a
                // stored match then refills it and must set 2 after that setText.
                etPassword.setText("");
                List<AccountInfo> users = AccountStorage.getAccountOrder();
                for (int s = 0; s < users.size(); s++) {
                    // Matches the full typed name exactly against each saved account and stops at
                    // the first match.
                    if (etUserName.getText().toString().equals(users.get(s).getName())) {
                        etPassword.setText(users.get(s).getPassword());
                        passwordSource = 2;
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //nothing
            }
        });
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etUserName.setText("");
            }
        });

        btnDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == dropdownWindow) {
                    // Built at click time, so containerUserName has already been measured and
                    // getWidth is non-zero.
                    dropdownWindow = new PopupWindow(userListView, containerUserName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    dropdownWindow.setFocusable(true);
                }
                if (dropdownWindow.isShowing()) {
                    dropdownWindow.dismiss();
                } else {
                    // The vertical offset below the name field comes from a dimen resource looked
                    // up by name.
                    int space = getResources().getDimensionPixelSize(ResourceUtils.getIdByName(getApplicationContext(), "dimen", "xy_common_dialog_space_margin"));
                    dropdownWindow.showAsDropDown(containerUserName, 0, space);
                }
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                containerPassword.setHovered(hasFocus);
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit, including programmatic setText calls, marks the password as typed so
                // that getPassword hashes it.
                if (1 != passwordSource) {
                    passwordSource = 1;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //nothing
            }
        });
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int key, KeyEvent keyEvent) {
                // Only the key-down of Enter is handled, so one press sends one login request.
                if (key == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!chkAgree.isChecked()) {// 未同意协议：同登录按钮，提示阅读协议
                        // Reuses the login button's listener so that the agreement tip appears;
                        // performClick reports whether a listener ran.
                        return btnLogin.performClick();
                    }
                    StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                    // 登录账号
                    if (0 != etUserName.length() && 0 != etPassword.length()) {
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                        ServerApi.accountLogin(messageHandler, etUserName.getText().toString(), getPassword());
                    } else {
                        tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                        tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "用户名和密码不能为空", 1500, new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() {

                            }
                        });
                    }
                    return true;
                } else if ((2 == passwordSource || 0 == passwordSource) && KeyEvent.KEYCODE_DEL == key) {
                    passwordSource = 1;
                    etPassword.setText("");
                    return true;
                } else {
                    // Returning false lets all other keys reach the EditText as normal typing.
                    return false;
                }
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationUtils.openXYProtocolWeb(LoginDialog.this, "login");
            }
        });
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsReporter.clickStatistics(LoginDialog.this, "login", "16", "");
                Intent intent = new Intent(LoginDialog.this, ForgetPassWordActivity.class);
                intent.putExtra("parent", "login");
                startActivity(intent);
                // The login screen closes once the forgot-password screen opens.
                finish();
            }
        });
        // The button is hidden when SdkState.deviceType is "123" or the enable flag is off;
        // otherwise it gets a click listener.
        if ("123".equals(SdkState.deviceType) || !SdkState.wechatLoginEnabled) {
            btnWechatLogin.setVisibility(View.GONE);
        } else {
            btnWechatLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                    // Must be set before the web page opens, because onActivityResult passes this
                    // field on to fetchThirdPartyToken.
                    thirdPartyType = AccountStorage.wxLoginType;
                    String dataUrl = String.format(thirdPartyLoginUrl + "?type=%s", AccountStorage.wxLoginType);

                    // The last argument, 0 here and 1 for the QQ button, matches the two request
                    // codes that onActivityResult accepts.
                    NavigationUtils.openThirdPartyLoginWeb(LoginDialog.this, dataUrl, "login", 0);
                }
            });
        }
        if (!SdkState.qqLoginEnabled) {
            btnQqLogin.setVisibility(View.GONE);
        } else {
            btnQqLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                    thirdPartyType = AccountStorage.qqLoginType;
                    String dataUrl = String.format(thirdPartyLoginUrl + "?type=%s", AccountStorage.qqLoginType);

                    NavigationUtils.openThirdPartyLoginWeb(LoginDialog.this, dataUrl, "login", 1);
                }
            });
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is counted before the agreement check, so blocked attempts are
                // recorded too.
                StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                if (!chkAgree.isChecked()) {
                    tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "请阅读并同意《示例平台服务协议》", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    return;
                }
                if (0 != etUserName.length() && 0 != etPassword.length()) {
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    ServerApi.accountLogin(messageHandler, etUserName.getText().toString(), getPassword());
                } else {
                    tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "用户名和密码不能为空", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {
                        }
                    });
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsReporter.clickStatistics(LoginDialog.this, "", "8", "");
                Intent intent = new Intent(LoginDialog.this, PhoneRegisterDialog.class);
                intent.putExtra("parent", "login");
                startActivity(intent);
                // The login screen closes once the register screen opens.
                finish();
            }
        });

        // The adapter copies the account list once per init, so later changes to storage are not
        // shown until init runs again.
        userListView.setAdapter(new AccountAdapter());
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Items can only be tapped while the popup is showing, so dropdownWindow is
                // non-null here.
                dropdownWindow.dismiss();
                if (userListView.getAdapter() instanceof AccountAdapter) {
                    AccountAdapter accountAdapter = (AccountAdapter) userListView.getAdapter();
                    // Setting the name runs the name watcher and setting the password runs the
                    // password watcher, which sets 1; the explicit 2 afterwards is what sticks.
                    etUserName.setText(accountAdapter.getItem(position).getName());
                    etPassword.setText(accountAdapter.getItem(position).getPassword());
                    passwordSource = 2;
                }
            }
        });
    }

    private void initView() {
        Context context = getApplicationContext();
        // Every view ID is resolved by resource name at runtime through ResourceUtils.
        btnClose = findViewById(ResourceUtils.getIdByName(context, "id", "btn_close"));
        containerUserName = findViewById(ResourceUtils.getIdByName(context, "id", "container_user_name"));
        etUserName = findViewById(ResourceUtils.getIdByName(context, "id", "et_user_name"));
        btnDrop = findViewById(ResourceUtils.getIdByName(context, "id", "btn_drop"));
        btnClean = findViewById(ResourceUtils.getIdByName(context, "id", "btn_clean"));
        containerPassword = findViewById(ResourceUtils.getIdByName(context, "id", "container_password"));
        etPassword = findViewById(ResourceUtils.getIdByName(context, "id", "et_password"));
        chkAgree = findViewById(ResourceUtils.getIdByName(context, "id", "chk_agree"));
        tvProtocol = findViewById(ResourceUtils.getIdByName(context, "id", "tv_protocol"));
        btnForgetPassword = findViewById(ResourceUtils.getIdByName(context, "id", "btn_forget_password"));
        btnLogin = findViewById(ResourceUtils.getIdByName(context, "id", "btn_login"));
        btnRegister = findViewById(ResourceUtils.getIdByName(context, "id", "btn_register"));
        btnWechatLogin = findViewById(ResourceUtils.getIdByName(context, "id", "btn_wechat_login"));
        btnQqLogin = findViewById(ResourceUtils.getIdByName(context, "id", "btn_qq_login"));
        // Inflated with no parent and not attached to the activity layout; it is used only as the
        // content of dropdownWindow.
        userListView = (ListView) LayoutInflater.from(this).inflate(ResourceUtils.getIdByName(context, "layout", "xy_pop_user_list"), null);

    }

    private void loginStatistics(boolean isThird, boolean isPhone) {
        String eventCode;
        String eventName;
        // isThird wins: for example (true, true) still reports "44"; otherwise a phone-shaped name
        // gives "41" and any other name gives "42".
        if (isThird) {
            eventCode = "44";
            eventName = "login_third_party";
        } else if (isPhone) {
            eventCode = "41";
            eventName = "login_phone";
        } else {
            eventCode = "42";
            eventName = "login_user";
        }
        StatisticsReporter.loginStatistics(LoginDialog.this, eventCode, eventName);
    }

    /***
     * 获取登录信息
     */
    private void readJsonToLogin(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            //初始化基础信息
            SdkState.syncBaseInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取第三方登录信息
     */
    private void readJsonToThirdLogin(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            //初始化基础信息
            SdkState.syncBaseInfo(jsonObject);
            // optString gives an empty string when the response has no "password" key.
            password = jsonObject.optString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向指定URL发送GET方法的请求
     */
    private String sendGet(String url) {
        StringBuilder result = new StringBuilder();
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // 建立实际的连接
            connection.connect();
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, which is enough for a one-line JSON body.
                result.append(line);
            }
        } catch (Exception e) {
            // 出错时返回已读取的部分
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // 忽略关闭异常
            }
        }
        return result.toString();
    }


    /*********************************       处理activity返回        *********************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 from request 0 or 1 is handled, and a "code" extra of "-1" starts no
        // exchange.
        if (2 == resultCode && (requestCode == 0 || requestCode == 1)) {
            String code = data.getStringExtra("code");
            if (!"-1".equals(code)) {
                fetchThirdPartyToken(code, thirdPartyType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change on to the superclass.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        int sdkType = SdkState.sdkType;
        // Must be set before super.onCreate; other sdkType values keep the platform default.
        if (sdkType == 2001 || sdkType == 2000) {
            //点击窗体外部不关闭窗体
            setFinishOnTouchOutside(false);
        } else if (sdkType == 2002) {
            //点击窗体外部关闭窗体
            setFinishOnTouchOutside(true);
        }
        super.onCreate(savedInstanceState);
        // Records the screen view with the caller's "parent" extra.
        StatisticsReporter.detailStatistics(LoginDialog.this, "login", getIntent().getStringExtra("parent"));
        if (null == loadingDialog) {
            loadingDialog = new HintDialog(this, "XYSDKHintDialog", true);
        }
        if (null == transparentDialog) {
            // Built with the application context rather than the activity.
            transparentDialog = new HintDialog(SdkState.appContext, "XYSDKHintDialogTransparent");
        }
        thirdPartyType = AccountStorage.accountLoginType;
        // Auto-login type -1 falls through to the normal form; 0 and 1 or 2 send a request and
        // return without a layout, and any other value returns with no layout at all.
        if (AccountStorage.isAutoLogin()) {
            int autoLoginType = AccountStorage.getAutoLoginType();
            switch (autoLoginType) {
                case -1:
                    break;
                case 0:
                    // Logs in with the first stored account; the handler later sees a null
                    // etUserName and reads the same account again.
                    ServerApi.accountLogin(messageHandler, AccountStorage.getFirstName(), AccountStorage.getFirstPassword());
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    return;
                case 1:
                case 2:
                    // Type 1 maps to qqLoginType and type 2 to wxLoginType, and the matching
                    // stored token and openId are loaded into the fields that case 11 saves again.
                    if (autoLoginType == 1) {
                        thirdPartyType = AccountStorage.qqLoginType;
                    } else {
                        thirdPartyType = AccountStorage.wxLoginType;
                    }
                    accessToken = AccountStorage.getThirdPartyToken(autoLoginType);
                    openId = AccountStorage.getThirdPartyOpenId(autoLoginType);
                    ServerApi.thirdPartyLogin(messageHandler, accessToken, openId, thirdPartyType);
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    return;
                default:
                    return;
            }
        }
        // Reached on the manual path or for auto-login type -1.
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xy_dialog_login"));
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialogs are dismissed so that their windows do not outlive the activity.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (null != successDialog) {
            successDialog.dismiss();
        }
        if (null != tipDialog) {
            tipDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press reports 201 to the caller and closes; repeated key-down events go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            SdkState.onLoginCallback(201);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The matching key-up is consumed so that the superclass does not handle Back a second
            // time.
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Lists the ordered saved accounts, falling back to the global account list when the ordered
     * list is empty; item IDs are simply positions.
     */
    private class AccountAdapter extends BaseAdapter {
        private final List<AccountInfo> accounts;

        AccountAdapter() {
            accounts = new ArrayList<>();
            List<AccountInfo> names = AccountStorage.getAccountOrder();
            if (names.isEmpty()) {
                names = AccountStorage.getGlobalAccount();
            }
            if (!names.isEmpty()) {
                accounts.addAll(names);
            }
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public AccountInfo getItem(int i) {
            return accounts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (null == view) {
                view = LayoutInflater.from(LoginDialog.this).inflate(ResourceUtils.getIdByName(LoginDialog.this, "layout", "xy_item_user_name"), null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvUserName.setText(accounts.get(i).getName());
            if (getCount() == 1) {
                viewHolder.container.setHovered(true);
                viewHolder.tvUserName.setHovered(true);
            } else {
                final ViewHolder holder = viewHolder;
                viewHolder.container.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                            holder.container.setHovered(true);
                            holder.tvUserName.setHovered(true);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                            holder.container.setHovered(false);
                            holder.tvUserName.setHovered(false);
                        }
                        // Returning false leaves the hover event unconsumed so that default
                        // handling still runs.
                        return false;
                    }
                });
            }
            return view;
        }

        /**
         * Holds the row container and name view, looked up once per inflated row by resource name.
         */
        class ViewHolder {
            LinearLayout container;
            TextView tvUserName;

            public ViewHolder(View view) {
                container = view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "container"));
                tvUserName = view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "tv_user_name"));
            }
        }
    }


}
