/*
 * Runnable that ResetPasswordCallback posts to the UI thread when the reset request fails. It
 * shows the network-error tip using the context of the fragment held by the callback.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.util.TipsHelper;

class NetworkErrorTask implements Runnable {
    final ResetPasswordCallback callback;

    NetworkErrorTask(ResetPasswordCallback resetPasswordCallback) {
        this.callback = resetPasswordCallback;
    }

    /**
     * 如果请求失败则显示网络连接错误的提示
     */
    @Override
    public void run() {
        TipsHelper.showNetworkConnectError(callback.fragment.getContext());
    }
}
