/*
 * Handles the result of a third-party auto-login request. Both outcomes are moved onto the
 * activity's UI thread. On success it copies the returned account data into SdkState. It then
 * either opens the bind-phone dialog and keeps the user logged out, or marks the user logged in
 * and reports code 200. On failure it marks the user logged out.
 */
package com.lorretra.xysdk;

import android.app.Activity;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.util.NavigationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login type is passed through unchanged to the bind-phone dialog.
 */
class ThirdPartyLoginCallback extends ResultCallback<String> {
    final Activity activity;
    final String loginType;

    ThirdPartyLoginCallback(Activity activity, String loginType) {
        this.activity = activity;
        this.loginType = loginType;
    }

    @Override
    public void onSuccess(final String result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the body is not valid JSON, the error is only printed and the bind-phone
                // check below runs on whatever SdkState already holds.
                try {
                    SdkState.syncBaseInfo(new JSONObject(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (SdkState.isShowBindPhoneDialog()) {
                    NavigationUtils.showBindPhoneDialog(activity, "Account", "login", loginType, true);
                    XYSDK.setLoginInvalid();
                } else {
                    XYSDK.setLoginValid();
                    SdkState.onLoginCallback(200);
                }
            }
        });
    }

    @Override
    public void onFailure(int responseCode, String messageBody) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XYSDK.setLoginInvalid();
            }
        });
    }
}
