/*
 * Receives the reset-password reply and posts its handling to the UI thread of SdkState.activity.
 * A failure becomes a NetworkErrorTask and a reply becomes a PasswordResetResultTask. It keeps the
 * fragment for its context, plus the phone number and password that the success path saves.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.listener.ResultCallback;

class ResetPasswordCallback extends ResultCallback<BaseResultBean> {
    final ForgetPasswordFragment fragment;
    final String phoneNumber;
    final String password;

    ResetPasswordCallback(ForgetPasswordFragment forgetPasswordFragment, String phoneNumber, String password) {
        this.fragment = forgetPasswordFragment;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }

    /**
     * 请求重置密码的接口时候的回调接口
     */
    @Override
    public void onFailure(int statusCode, String errorMsg) {
        SdkState.activity.runOnUiThread(new NetworkErrorTask(this));
    }

    @Override
    public void onSuccess(final BaseResultBean result) {
        SdkState.activity.runOnUiThread(new PasswordResetResultTask(this, result));
    }
}
