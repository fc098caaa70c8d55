/*
 * Runs on the UI thread after ID info is saved. It sets bit 0x04 of SdkState.verifyFlags when
 * SdkState.needVerifyId() is true, masks and locks the dialog's fields through setSuccessStatus,
 * and shows the xy_tips_id_success tip for one second.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.util.TextFormatter;

class VerifySuccessTask implements Runnable {

    final IdVerifyCallback callback;

    VerifySuccessTask(IdVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (SdkState.needVerifyId()) {
            SdkState.verifyFlags |= 0x04;
        }
        callback.dialog.setSuccessStatus(callback.name, callback.idNumber);
        // The user flag is set to 1 only when a listener is registered; without one, gameUserInfo
        // is left unchanged and nobody is notified.
        if (callback.dialog.listener != null) {
            SdkState.gameUserInfo.setUserflag(1);
            callback.dialog.listener.onAuthSuccess();
        }
        String message = TextFormatter.getString(callback.dialog.getContext(), "xy_tips_id_success");
        new TipsDialog(callback.dialog.getContext(), "XYTipsDialog")
                .setDimAmount(0.25f)
                .setAutoCloseTime(1000)
                .setShowInCenter(true)
                .showDialog(message);
    }
}
