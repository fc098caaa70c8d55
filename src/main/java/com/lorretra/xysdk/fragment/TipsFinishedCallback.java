/*
 * Finish listener for the bind-success tip; finishing the tip triggers nothing further.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.callback.TipsFinishedListener;

class TipsFinishedCallback extends TipsFinishedListener {

    TipsFinishedCallback(RebindResultRunnable runnable) {
    }

    @Override
    public void onTipsFinished() {

    }
}
