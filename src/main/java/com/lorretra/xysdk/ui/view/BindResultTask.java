/*
 * Runs on the UI thread with the server's reply to a phone bind and branches on its rc value. For
 * 0 it shows a success tip that closes the dialog when the tip finishes, then records the phone in
 * SdkState, clears the fields and notifies the dialog's listener if one is set. Replies of -2 and
 * -8 each get their own tip, and any other value gets the unknown-error tip.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.util.TipsHelper;

class BindResultTask implements Runnable {

    final BindPhoneCallback callback;
    final BaseResultBean result;

    BindResultTask(BindPhoneCallback callback, BaseResultBean result)
    {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        switch (result.getRc()) {
            case 0:
                TipsHelper.showCenterTipsById(callback.dialog.getContext(), "xy_tips_bind_success",new BindSuccessTipsListener(this));
                // These steps run right after the tip is shown, not when it finishes, so the new
                // number is stored while the dialog is still open.
                SdkState.phoneNumber = callback.phone;
                callback.dialog.initData();
                if (callback.dialog.listener != null) {
                    callback.dialog.listener.onChangeSuccess();
                }
                break;
            case -2:
                TipsHelper.showPhoneHasBeenBind(callback.dialog.getContext());
                break;
            case -8:
                TipsHelper.showSmsError(callback.dialog.getContext());
                break;
            default:
                TipsHelper.showUnknownError(callback.dialog.getContext());
                break;
        }
    }
}
