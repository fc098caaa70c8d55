/*
 * Stand-in for the Ping++ payment activity (com.pingplusplus.android.PaymentActivity), which
 * NavigationUtils.getPingPPIntent starts for result and which no registry serves. It pays
 * nothing: it answers at once with RESULT_OK and extra "pay_result" = "cancel", unless a test
 * has set payResult.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    /** The answer given for every charge; only a test's own call may change it. */
    public static String payResult = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing in the starting Intent is read here, unlike the Ping++ activity, which pays the
        // charge it is given.
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
