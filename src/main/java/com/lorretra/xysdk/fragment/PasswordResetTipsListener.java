/*
 * Listener given to the success tip of a password reset; it keeps no reference to the task and
 * does nothing when the tip finishes.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.listener.TipsFinishedListener;

class PasswordResetTipsListener extends TipsFinishedListener {
    PasswordResetTipsListener(PasswordResetResultTask passwordResultTask) {
    }

    @Override
    public void onTipsFinished() {
    }
}
