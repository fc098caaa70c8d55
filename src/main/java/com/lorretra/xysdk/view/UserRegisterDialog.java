/*
 * Runs the user-name registration screen: it collects a user name, a password typed twice and an
 * agreement tick, checks them locally, then asks the server whether the name is free. initView
 * must run before initData, because initData attaches listeners to the views and dialog that
 * initView creates. A valid submit shows loadingDialog and calls ServerApi.checkAccount with
 * resultHandler. The reply comes back as a Message, and resultHandler either moves on to the
 * bind-phone screen with the entered name and password or shows an error hint. The back button and
 * the Back key both report a statistic and return to PhoneRegisterDialog.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.ui.view.SDKEditView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:用户名注册界面<br>
 */
public class UserRegisterDialog extends Activity {

    private TextView backButton;
    private RelativeLayout userNameContainer;
    private SDKEditView userNameEdit;
    private RelativeLayout setPasswordContainer;
    private SDKEditView setPasswordEdit;
    private RelativeLayout ensurePasswordContainer;
    private SDKEditView ensurePasswordEdit;
    private CheckBox agreeCheckBox;
    private TextView protocolText;
    private TextView finishButton;

    /**
     * Holds the most recent error hint; each error builds a new one, and onDestroy dismisses
     * whichever is current.
     */
    private HintDialog hintDialog;
    private HintDialog pendingDialog;
    private HintDialog loadingDialog;

    /**
     * The "parent" extra of the launching intent; it may be null, and then string concatenation
     * produces the label "null-register-username" in back().
     */
    private String fromSource;

    /**
     * The patterns and matchers are rebuilt on every valid submit and are used only within that
     * click handler.
     */
    private Pattern usernamePattern;
    private Pattern passwordPattern;
    private Pattern firstCharPattern;
    private Matcher accountMatcher;
    private Matcher passwordMatcher;
    private Matcher firstCharMatcher;

    /**
     * Reports click code "98" under a source-prefixed label, opens PhoneRegisterDialog tagged with
     * "register-username" as its parent, then finishes so this form leaves the back stack.
     */
    private void back() {
        StatisticsReporter.clickStatistics(this, fromSource + "-register-username",
                "98", "");

        Intent intent = new Intent(this, PhoneRegisterDialog.class);
        intent.putExtra("parent", "register-username");
        startActivity(intent);
        finish();
    }

    private void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Each edit field mirrors its focus onto its container's hovered state, so the container
        // can be styled to highlight the field being edited.
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userNameContainer.setHovered(hasFocus);
            }
        });

        setPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setPasswordContainer.setHovered(hasFocus);
            }
        });

        ensurePasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ensurePasswordContainer.setHovered(hasFocus);
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openXYProtocolWeb(UserRegisterDialog.this, "register-username");
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic is sent before any check, so every tap is counted, even when the
                // agreement box is unticked.
                StatisticsReporter.clickStatistics(UserRegisterDialog.this, "register-username",
                        "99", "");

                // With the agreement box unticked the tap does nothing further and shows no hint.
                if (agreeCheckBox.isChecked()) {
                    String account = userNameEdit.getText().toString();
                    String pwd = setPasswordEdit.getText().toString();
                    String repeatpwd = ensurePasswordEdit.getText().toString();
                    // All three fields must be non-empty; otherwise the incomplete-input hint in
                    // the else branch is shown.
                    if (!account.equals("") && account != null && !pwd.equals("") && pwd != null
                            && !repeatpwd.equals("") && repeatpwd != null) {

                        if (agreeCheckBox.isChecked()) {
                            // substring(0, 1) cannot throw here, because account was just checked
                            // to be non-empty.
                            String firstString = account.substring(0, 1);
                            // Password: 6 to 18 characters from letters, digits, underscore, slash
                            // and dot. User name: 5 to 15 characters from the same set. First
                            // character: a single ASCII letter.
                            passwordPattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
                            usernamePattern = Pattern.compile("^[a-zA-Z0-9_/.]{5,15}$");
                            firstCharPattern = Pattern.compile("^[a-zA-Z]$");
                            //校验密码
                            passwordMatcher = passwordPattern.matcher(pwd);
                            //校验账号
                            accountMatcher = usernamePattern.matcher(account);
                            //校验账号首字符
                            firstCharMatcher = firstCharPattern.matcher(firstString);
                            String errInfo = "";


                            // The three checks run in order and each failure overwrites errInfo,
                            // so only the last failing rule is shown. For example, the user name
                            // "1ab" fails both the first-letter and the length rule, and the
                            // length message is the one displayed; if the password also fails, the
                            // password message replaces both.
                            if (!firstCharMatcher.matches()) {
                                errInfo = "账号首字符必须是字母";
                            }
                            if (!accountMatcher.matches()) {
                                errInfo = "账号必须由5~15位字母、数字组成";
                            }
                            if (!passwordMatcher.matches()) {
                                errInfo = "密码必须由6~18位字母、数字组成";
                            }
                            if (errInfo != "") {
                                hintDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errInfo, 1500, new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {

                                    }
                                });
                            } else if (!pwd.equals(repeatpwd)) {

                                hintDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                                hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "两次密码输入有误", 1500, new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {

                                    }
                                });
                            } else {
                                // loadingDialog is shown here and dismissed by resultHandler when
                                // the server reply arrives.
                                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");

                                // The result is delivered to resultHandler as a Message whose what
                                // code is handled in the switch below.
                                ServerApi.checkAccount(resultHandler, "check_account", account, 0);
                            }
                        }


                    } else {
                        hintDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                        hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "用户名密码输入不完整", 1500, new TipsFinishedListener() {
                            @Override
                            public void onTipsFinished() {

                            }
                        });
                    }
                }
            }
        });


    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch views.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The spinner is dismissed before the finishing check, so it is closed even when the
            // reply arrives after the screen has started closing.
            loadingDialog.dismiss();
            // 界面已关闭时不再弹框或跳转
            if (isFinishing()) {
                return;
            }

            // Reply codes: 0 means the name is free, 404 a network failure, -2 a name already
            // taken, and any other value falls to the unknown-error hint.
            switch (msg.what) {
                case 0:   //用户名可用
                    StatisticsReporter.clickStatistics(UserRegisterDialog.this, "register-username",
                            "11", "");
                    // The name and password are read from the fields again at reply time, so the
                    // bind-phone screen receives whatever the fields hold when the reply arrives.
                    NavigationUtils.showBindPhoneDialog(UserRegisterDialog.this,
                            "Register", "register-username",
                            "", userNameEdit.getText().toString(), ensurePasswordEdit.getText().toString());
                    // Finishing here keeps Back on the next screen from returning to this form.
                    finish();
                    break;

                case 404:
                    hintDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "网络连接失败", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                case -2:
                    hintDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "用户名已存在", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                default:
                    hintDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                    hintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "未知错误", 1500, new TipsFinishedListener() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Layout and view ids are looked up by name at runtime through ResourceUtils instead of
     * through generated R fields.
     */
    private void initView() {
        // One loading dialog is created up front and reused for every submit.
        loadingDialog = new HintDialog(this, "XYSDKHintDialog");

        Context context = this.getApplicationContext();
        setContentView(ResourceUtils.getIdByName(context, "layout", "xy_dialog_user_register"));
        backButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_back"));
        userNameContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context,
                "id", "container_user_name"));
        userNameEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(context,
                "id", "et_user_name"));
        setPasswordContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context,
                "id", "container_set_password"));
        setPasswordEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(context,
                "id", "et_set_password"));
        ensurePasswordContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context,
                "id", "container_ensure_password"));
        ensurePasswordEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(context,
                "id", "et_ensure_password"));
        agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getIdByName(context,
                "id", "chk_agree"));
        protocolText = (TextView) findViewById(ResourceUtils.getIdByName(context,
                "id", "tv_protocol"));
        finishButton = (TextView) findViewById(ResourceUtils.getIdByName(context,
                "id", "btn_finish"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the dialog-styled window does not close it.
        setFinishOnTouchOutside(false);

        // The source tag is recorded for statistics and later prefixes the back-click label.
        fromSource = getIntent().getStringExtra("parent");
        StatisticsReporter.detailStatistics(this, "register-username", fromSource);

        initView();
        initData();
    }

    /**
     * Dismisses any dialog still showing, so none outlives the activity window it belongs to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press (repeat count 0) is handled; returning true consumes
        // it, so the default Back handling does not also finish the activity. Held-key repeats
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
