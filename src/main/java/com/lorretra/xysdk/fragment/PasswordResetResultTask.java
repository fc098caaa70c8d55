/*
 * Runnable posted to the UI thread with the server's reply to a password reset. It maps the
 * reply's rc to a tip. On success, it saves the phone number and the get32MD5Str form of the new
 * password, both taken from the callback.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.util.TipsHelper;

class PasswordResetResultTask implements Runnable {
    final ResetPasswordCallback callback;
    final BaseResultBean result;

    PasswordResetResultTask(ResetPasswordCallback fragmentResetPasswordCallback, BaseResultBean baseResultBean) {
        this.callback = fragmentResetPasswordCallback;
        this.result = baseResultBean;
    }

    /**
     * 根据重置密码的返回码rc显示提示
     * -8: 短信验证码错误
     * -3: 显示注册错误提示
     * 0: 重置密码成功，保存新的账号密码
     * 其它: 未知错误
     */
    @Override
    public void run() {
        int rc = result.getRc();
        if (rc == -8) {
            TipsHelper.showSmsError(callback.fragment.getContext());
        } else if (rc == -3) {
            TipsHelper.showCenterTipsById(callback.fragment.getContext(), "xy_tips_register_error");
        } else if (rc == 0) {
            // The phone number is passed where the change-password page passes SdkState.username.
            AccountStorage.setAccountOrder(callback.phoneNumber, SdkUtils.get32MD5Str(callback.password));
            TipsHelper.showCenterTipsById(callback.fragment.getContext(), "xy_tips_change_password_success", new PasswordResetTipsListener(this));
        } else {//其它错误，一律显示“未知错误”
            TipsHelper.showUnknownError(callback.fragment.getContext());
        }
    }
}
