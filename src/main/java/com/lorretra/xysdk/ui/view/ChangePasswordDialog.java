/*
 * Lets the logged-in user change their password, and offers two links that close this dialog and
 * hand off to account deletion or password retrieval through an AccountActionListener. Submitting
 * checks that all three fields are filled, that the new password matches its repeat and that it
 * fits the allowed pattern, and only then calls ServerApi.changePassword. On the UI thread, a
 * reply of 0 updates the stored account entry and closes the dialog after the success tip; other
 * replies and failures only show tips.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.listener.AccountActionListener;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.TipsHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 更改密码
 *
 */
public class ChangePasswordDialog extends BaseAlertDialog {

    private TextView closeBtn;
    private TextView cancelAccountBtn;
    private TextView forgetBtn;
    private TextView finishBtn;

    private EditText oldEdit;
    private EditText newEdit;
    private EditText twiceEdit;

    private RelativeLayout oldContainer;
    private RelativeLayout newContainer;
    private RelativeLayout twiceContainer;

    /**
     * Stays null until setListener is called; both links check for null before calling it.
     */
    private AccountActionListener listener;

    public ChangePasswordDialog(Context context) {
        super(context);
    }

    /**
     * 请求数据，验证输入合法性
     */
    private void requestData() {
        // The fields are read untrimmed, so leading or trailing spaces count as content and a
        // space in the new password then fails the pattern.
        final String oldPwd = oldEdit.getText().toString();
        final String newPwd = newEdit.getText().toString();
        final String reTwice = twiceEdit.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(reTwice)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_all_info");
            return;
        }

        //校验newPwd和reTwice是否一致
        if (!newPwd.equals(reTwice)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_new_password_no_match");
            return;
        }

        //校验newPwd是否复合要求
        Pattern p = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
        Matcher m = p.matcher(newPwd);
        if(!m.matches()) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }

        // Recorded only after all local checks pass, just before the request is sent.
        StatisticsReporter.clickStatistics(getContext(), "changepassword", "20", "");

        ServerApi.changePassword(oldPwd, newPwd, new ResultCallback<BaseResultBean>() {
            @Override
            public void onSuccess(final BaseResultBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.getRc()) {
                            case 0:
                                // On success, the stored entry for SdkState.username is updated
                                // with the get32MD5Str value of the new password before the tip
                                // appears. newPwd is final so that this inner class can read it.
                                AccountStorage.setAccountOrder(SdkState.username, SdkUtils.get32MD5Str(newPwd));
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_change_password_success", new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {
                                        ChangePasswordDialog.this.dismiss();
                                    }
                                });
                                break;
                            // -4 shows the old-password tip. Any other non-zero rc shows the
                            // unknown-error tip, and in both cases the dialog stays open for
                            // another try.
                            case -4:
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_old_password_error");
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
                // Unlike CancelAccountDialog, every failure code here shows the network-connection
                // tip.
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
        return "xy_dialog_change_password";
    }

    @Override
    public void initData() {
        oldEdit.setText("");
        newEdit.setText("");
        twiceEdit.setText("");
    }

    @Override
    protected void initListener() {
        oldEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                oldContainer.setHovered(hasFocus);
            }
        });
        newEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newContainer.setHovered(hasFocus);
            }
        });
        twiceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                twiceContainer.setHovered(hasFocus);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordDialog.this.dismiss();
            }
        });
        // Both links dismiss this dialog first and then notify the listener if one is set; with no
        // listener they just close the dialog.
        cancelAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancelAccount();
                }
            }
        });
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordDialog.this.dismiss();
                if (listener != null) {
                    listener.onRetrievePassword();
                }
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
        oldContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_old"));
        oldEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_old"));
        newContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new"));
        newEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new"));
        twiceContainer = root.findViewById(ResourceUtils.getWidgetId(getContext(), "container_twice"));
        twiceEdit = root.findViewById(ResourceUtils.getWidgetId(getContext(), "et_twice"));

        closeBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        cancelAccountBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel_account"));
        forgetBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_forget"));
        finishBtn = root.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
        // 设置下划线
        cancelAccountBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Replaces any earlier listener for the deletion and retrieval links.
     */
    public void setListener(AccountActionListener listener) {
        this.listener = listener;
    }
}
