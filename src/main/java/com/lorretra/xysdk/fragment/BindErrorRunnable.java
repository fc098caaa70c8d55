/*
 * Shows the tip for a failed phone rebind on the UI thread: error code 1 gets the
 * network-connection tip, and every other code gets the generic bind-error tip.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.util.TipsHelper;

class BindErrorRunnable implements Runnable {
    final RebindCallback callback;
    final int errorCode;

    BindErrorRunnable(RebindCallback callback, int errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (1 == errorCode) {
            TipsHelper.showNetworkConnectError(callback.fragment.getContext());
        } else {
            TipsHelper.showBindError(callback.fragment.getContext());
        }
    }
}
