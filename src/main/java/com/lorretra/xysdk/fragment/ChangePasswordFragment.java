/*
 * Lets a signed-in user change the password. Three fields are checked locally and then sent to the
 * server. On success, the account entry for SdkState.username is saved with the get32MD5Str form
 * of the new password. initView binds the inputs and buttons, and initData wires the finish button
 * to requestData. The other two buttons open CancelAccountFragment or ForgetPasswordFragment
 * through the shared fragmentChangeListener. Server replies arrive on a callback and are moved to
 * the UI thread of SdkState.activity before any tip is shown.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.listener.ResultCallback;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.TipsHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordFragment extends PagedFragment {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView cancelAccountButton;
    private TextView forgetPasswordButton;
    private TextView finishButton;

    /**
     * Checks stop at the first failure, so the user sees one tip at a time. The order is empty
     * fields, then mismatch, then format, and only a new password that passes all three reaches
     * the server.
     */
    private void requestData() {
        //获取老密码输入框中的内容
        String oldPassword = oldPasswordInput.getText().toString();
        //获取新密码输入框中的内容
        String newPassword = newPasswordInput.getText().toString();
        //获取确认密码输入框中的内容
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (TextUtils.isEmpty(oldPassword) ||
                TextUtils.isEmpty(newPassword) ||
                TextUtils.isEmpty(confirmPassword)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_all_info");
            return;
        }
        // Only the new and confirm fields are compared here; the old password is judged by the
        // server's reply.
        if (!newPassword.equals(confirmPassword)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_new_password_no_match");
            return;
        }

        // Allows 6 to 18 letters, digits, underscores, slashes or dots and nothing else. For
        // example, abc_12 passes, abc12 fails on length and abc 123 fails on the space.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
        Matcher matcher = pattern.matcher(newPassword);
        if (!matcher.matches()) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }
        //调用网络请求的变更密码接口
        StatisticsReporter.clickStatistics(getContext(), "changepassword", "20", "");
        ServerApi.changePassword(oldPassword, newPassword, new ResultCallback<BaseResultBean>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // The callback is not assumed to run on the main thread, so tip display is posted
                // to the activity's UI thread.
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final BaseResultBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int rc = result.getRc();
                        // rc -4 shows the old-password tip and 0 counts as success. Any other code
                        // gets the generic unknown-error tip.
                        if (rc == -4) {
                            TipsHelper.showCenterTipsById(getContext(), "xy_tips_old_password_error");
                        } else if (rc == 0) {
                            // newPassword is captured from the enclosing method, so the saved
                            // entry matches the password that was just sent.
                            AccountStorage.setAccountOrder(SdkState.username, SdkUtils.get32MD5Str(newPassword));
                            TipsHelper.showCenterTipsById(getContext(), "xy_tips_change_password_success", new TipsFinishedListener() {
                                @Override
                                public void onTipsFinished() {

                                }
                            });
                        } else {
                            TipsHelper.showUnknownError(getContext());
                        }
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
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        cancelAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new page and hands it the same listener, so that page can show
                // or hide pages the same way. fragmentChangeListener is called here without a null
                // check, so it must be set.
                PagedFragment cancelAccountFragment = new CancelAccountFragment();
                cancelAccountFragment.setFragmentChangeListener(fragmentChangeListener);
                fragmentChangeListener.onFragmentShow(cancelAccountFragment);
            }
        });
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagedFragment forgetPasswordFragment = new ForgetPasswordFragment();
                forgetPasswordFragment.setFragmentChangeListener(fragmentChangeListener);
                fragmentChangeListener.onFragmentShow(forgetPasswordFragment);
            }
        });
    }

    /**
     * 用于绑定ui界面的控件
     */
    @Override
    protected void initView(View view) {
        RelativeLayout oldPasswordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_old"));
        this.oldPasswordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_old"));
        RelativeLayout newPasswordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new"));
        this.newPasswordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new"));
        RelativeLayout confirmPasswordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_twice"));
        this.confirmPasswordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_twice"));
        ImageView closeImageView = (ImageView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        this.cancelAccountButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel_account"));
        this.forgetPasswordButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_forget"));
        this.finishButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_change_password");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String logTag() {
        return ChangePasswordFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }
}
