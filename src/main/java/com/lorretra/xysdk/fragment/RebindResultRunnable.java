/*
 * Acts on the server's rc code after a phone rebind, on the UI thread.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.util.TipsHelper;

class RebindResultRunnable implements Runnable {
    final RebindCallback callback;
    final BaseResultBean result;

    RebindResultRunnable(RebindCallback callback, BaseResultBean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        int rc = result.getRc();
        switch (rc){
            case 0://绑定手机成功
                TipsHelper.showCenterTipsById(callback.fragment.getContext(), "xy_tips_bind_success", new TipsFinishedCallback(this));
                // The new number is stored before initData runs, because initData reads
                // SdkState.phoneNumber to show the masked current number; it also empties the
                // three inputs.
                SdkState.phoneNumber = callback.newPhone;
                callback.fragment.initData();
                // changeListener is optional, and success is reported only if one was set.
                if(callback.fragment.changeListener != null){
                    callback.fragment.changeListener.onChangeSuccess();
                }
                break;
            case -11://您绑定的新手机号在小云已经存在，请更换手机号
                TipsHelper.showPhoneHasBeenBind(callback.fragment.getContext());
                break;
            case -8://手机验证码错误
                TipsHelper.showSmsError(callback.fragment.getContext());
                break;
            // Any rc other than 0, -11 or -8 gets the generic unknown-error tip.
            default:
                TipsHelper.showUnknownError(callback.fragment.getContext());
                break;
        }
    }
}
