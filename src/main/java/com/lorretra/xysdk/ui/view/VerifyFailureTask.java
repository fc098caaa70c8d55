/*
 * Runs on the UI thread after saving ID info fails and shows a centred tip with the
 * xy_tips_id_error_1 text for two seconds over a lightly dimmed screen. The server's error code
 * and message are not used.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.util.TextFormatter;

class VerifyFailureTask implements Runnable {

    final IdVerifyCallback callback;

    VerifyFailureTask(IdVerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String message = TextFormatter.getString(callback.dialog.getContext(), "xy_tips_id_error_1");
        new TipsDialog(callback.dialog.getContext(), "XYTipsDialog")
                .setDimAmount(0.25f)
                .setAutoCloseTime(2000)
                .setShowInCenter(true)
                .showDialog(message);
    }

}
