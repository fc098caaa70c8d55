/*
 * Screen for moving the account's bound phone to a new number. The user requests an SMS code for
 * the current number (type "3") and for the new number (type "4"), and each button starts its own
 * countdown. Finish then validates the three inputs and sends them with ServerApi.rebindPhone. The
 * reply goes through RebindCallback, which on success stores the new number and calls initData
 * again to refresh the shown number and empty the form.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

/**
 * 修改绑定手机
 */
public class ChangePhoneFragment extends PagedFragment {
    private TextView currentPhoneView;
    
    private RelativeLayout oldAuthContainer;
    private EditText oldAuthInput;
    
    private RelativeLayout newPhoneContainer;
    private EditText newPhoneInput;
    
    private RelativeLayout newAuthContainer;
    private EditText newAuthInput;
    
    private TextView oldAuthButton;
    private TextView newAuthButton;
    private TextView finishButton;
    
    private SmsCountDownTimer oldAuthTimer;
    private SmsCountDownTimer newAuthTimer;

    /**
     * Notified by RebindResultRunnable after a successful rebind; it may stay null, in which case
     * no one is notified.
     */
    AuthListener changeListener;

    /**
     * Validates in order and stops at the first failure with its own tip: a stored current phone,
     * then a 6-character old code, then an 11-character new number that passes isPhoneNumber, then
     * a 6-character new code. Inputs are trimmed first, so " 123456 " counts as 6 characters.
     */
    private void requestData() {
        String phone = SdkState.phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            TipsHelper.showPhoneNotExist(getContext());
            return;
        }
        String oldAuth = oldAuthInput.getText().toString().trim();
        if (oldAuth.length() != 6) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_old_phone_auth");
            return;
        }
        String newPhone = newPhoneInput.getText().toString().trim();
        if (newPhone.length() != 11 || !SdkUtils.isPhoneNumber(newPhone)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_new_phone");
            return;
        }
        String newAuth = newAuthInput.getText().toString().trim();
        if (newAuth.length() != 6) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_new_phone_auth");
            return;
        }
        // Only a fully valid form is reported and sent; the statistics click is recorded before
        // the network call.
        StatisticsReporter.clickStatistics(getContext(), "rebindingphone", "12", "");
        ServerApi.rebindPhone(oldAuth, newPhone, newAuth, new RebindCallback(this, newPhone));
    }

    /**
     * type is "3" when called for the current number and "4" for the new one. Both outcomes are
     * posted to SdkState.activity's UI thread before touching views, and a failure shows the
     * network tip whatever its code.
     */
    private void sendSmsRequest(String phone, String type){
        ServerApi.sendChangeSms(phone, type, new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(final int resultCode, String resultMsg) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(ChangePhoneFragment.this.getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final SmsInfoBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showSmsSuccessOrError(ChangePhoneFragment.this.getContext(), result.getSuccess());
                    }
                });
            }
        });
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_change_phone");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        // Also called by RebindResultRunnable after a successful rebind, so it must stay
        // repeatable: it rewrites the current-number label, empties all three inputs and replaces
        // the listeners.
        String hint = TextFormatter.getString(getContext(), "xy_prefix_bind_phone");
        String phone = SdkState.phoneNumber;
        if (!TextUtils.isEmpty(phone)) {
            // Only a masked form of the stored number is shown, after the prefix text; with no
            // stored number, only the prefix appears.
            phone = TextFormatter.getMaskPhoneNumber(phone);
            currentPhoneView.setText(hint + phone);
        } else {
            currentPhoneView.setText(hint);
        }
        oldAuthInput.setText("");
        newPhoneInput.setText("");
        newAuthInput.setText("");
        // Each input's container mirrors that input's focus through its hovered state, so the
        // whole row is highlighted while the user types.
        oldAuthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                oldAuthContainer.setHovered(hasFocus);
            }
        });
        newPhoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newPhoneContainer.setHovered(hasFocus);
            }
        });
        newAuthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newAuthContainer.setHovered(hasFocus);
            }
        });

        oldAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old-number code goes to the number stored in SdkState, not to anything
                // typed, so an invalid stored number stops the request here.
                String phone = SdkState.phoneNumber;
                if(!SdkUtils.isPhoneNumber(phone)){
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                    return;
                }
                // The button is made unclickable before the countdown starts. The timer is created
                // on first use with 60*1000 = 60000 and 1000 as its arguments, and later taps
                // restart the same timer.
                oldAuthButton.setClickable(false);
                if(oldAuthTimer == null){
                    oldAuthTimer = new SmsCountDownTimer(60*1000, 1000, oldAuthButton, getContext());
                }
                oldAuthTimer.start();
                sendSmsRequest(phone, "3");
            }
        });

        newAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-number code is sent to the typed number, which is read without trimming,
                // so it must pass isPhoneNumber exactly as typed.
                String phone = newPhoneInput.getText().toString();
                if(!SdkUtils.isPhoneNumber(phone)){
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                    return;
                }
                newAuthButton.setClickable(false);
                if(newAuthTimer == null){
                    newAuthTimer = new SmsCountDownTimer(60*1000, 1000, newAuthButton, getContext());
                }
                newAuthTimer.start();
                sendSmsRequest(phone, "4");
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        // Widget ids are resolved by name at run time through ResourceUtils, so each name must
        // exist in the layout chosen by layoutId.
        currentPhoneView = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));
        oldAuthContainer = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_old_auth"));
        oldAuthInput = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_old_auth"));
        newPhoneContainer = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new_phone"));
        newPhoneInput = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new_phone"));
        newAuthContainer = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new_auth"));
        newAuthInput = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new_auth"));
        oldAuthButton = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_old_auth"));
        newAuthButton = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_new_auth"));
        finishButton = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected String logTag() {
        return ChangePhoneFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {
        
    }

    @Override
    protected void getParameter(Bundle bundle) {
    }
}
