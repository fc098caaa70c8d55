/*
 * Stand-in for UnionPay's com.unionpay.UPPayAssistEx (the UnionPay payment plugin helper), which
 * no registry serves. Only the member the SDK calls is here.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    /**
     * The real helper offers to install the UnionPay payment plugin; there is no plugin to
     * install here, so this does nothing.
     */
    public static void installUPPayPlugin(Context context) {
    }
}
