/*
 * Receives the server result of a phone rebind and hands it to the UI thread. Failures go to
 * BindErrorRunnable with the result code, and successes go to RebindResultRunnable, which reads
 * the fragment and the new phone number kept here.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.callback.ResultCallback;

class RebindCallback extends ResultCallback<BaseResultBean> {

    final ChangePhoneFragment fragment;
    final String newPhone;

    RebindCallback(ChangePhoneFragment fragment, String newPhone) {
        this.fragment = fragment;
        this.newPhone = newPhone;
    }

    @Override
    public void onFailure(int resultCode, String resultMsg) {
        SdkState.activity.runOnUiThread(new BindErrorRunnable(this, resultCode));
    }

    @Override
    public void onSuccess(BaseResultBean result) {
        SdkState.activity.runOnUiThread(new RebindResultRunnable(this, result));
    }
}
