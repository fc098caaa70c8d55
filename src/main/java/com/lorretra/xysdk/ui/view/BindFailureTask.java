/*
 * Runs on the UI thread after a phone-binding request fails. A failure code of 1 shows the
 * network-connection tip, and any other code shows the generic binding-error tip, both in the
 * dialog's context.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.util.TipsHelper;

class BindFailureTask implements Runnable {

    final BindPhoneCallback callback;
    final int code;

    BindFailureTask(BindPhoneCallback callback, int code)
    {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        if (1 == code) {
            TipsHelper.showNetworkConnectError(callback.dialog.getContext());
        } else {
            TipsHelper.showBindError(callback.dialog.getContext());
        }
    }
}
