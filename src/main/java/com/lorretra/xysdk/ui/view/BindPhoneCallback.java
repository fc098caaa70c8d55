/*
 * Receives the outcome of ServerApi.bindPhone for one dialog and one submitted phone number, and
 * moves it onto the activity's UI thread. A server reply goes to BindResultTask and a failure code
 * goes to BindFailureTask; both tasks reach back through this callback's fields.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.listener.ResultCallback;

class BindPhoneCallback extends ResultCallback<BaseResultBean> {

    final BindPhoneDialog dialog;
    final String phone;

    BindPhoneCallback(BindPhoneDialog dialog, String phone)
    {
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onSuccess(BaseResultBean result) {
        SdkState.activity.runOnUiThread(new BindResultTask(this, result));
    }

    @Override
    public void onFailure(int code, String errorMsg) {
        SdkState.activity.runOnUiThread(new BindFailureTask(this, code));
    }
}
