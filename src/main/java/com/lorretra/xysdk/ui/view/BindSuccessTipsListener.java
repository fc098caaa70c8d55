/*
 * Closes the phone-binding dialog when the bind-success tip finishes, reaching the dialog through
 * the result task and that task's callback.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.listener.TipsFinishedListener;

class BindSuccessTipsListener extends TipsFinishedListener {

    final BindResultTask task;

    BindSuccessTipsListener(BindResultTask task)
    {
        this.task = task;
    }

    @Override
    public void onTipsFinished() {
        task.callback.dialog.dismiss();
    }
}
