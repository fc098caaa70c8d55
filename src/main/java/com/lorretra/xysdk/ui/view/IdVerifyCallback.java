/*
 * Receives the result of ServerApi.saveIdInfo for an AuthDialog and posts VerifySuccessTask or
 * VerifyFailureTask to the UI thread through SdkState.activity. It keeps the dialog together with
 * the unmasked name and ID number that were submitted, which the success task passes to
 * setSuccessStatus.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.callback.ResultCallback;

class IdVerifyCallback extends ResultCallback<BaseResultBean> {

    final AuthDialog dialog;
    final String name;
    final String idNumber;

    IdVerifyCallback(AuthDialog authDialog, String name, String idNumber) {
        this.dialog = authDialog;
        this.name = name;
        this.idNumber = idNumber;
    }

    @Override
    public void onSuccess(BaseResultBean data) {
        SdkState.activity.runOnUiThread(new VerifySuccessTask(this));
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        SdkState.activity.runOnUiThread(new VerifyFailureTask(this));
    }

}
