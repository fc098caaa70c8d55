/*
 * Dialog that moves the account's bound phone number to a new one, using one SMS code sent to the
 * current number and another sent to the new number. initView finds the widgets by name, and
 * initListener wires focus highlighting, the two send-code buttons and the finish button. initData
 * shows the masked current number and clears the inputs. Each send-code button starts its own
 * 60-second countdown and calls sendSmsRequest, while finish runs requestData, which validates the
 * inputs and submits them. Server callbacks post back to the UI thread through SdkState.activity,
 * and a successful rebind writes the new number into SdkState.phoneNumber.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.callback.TipsFinishedListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.SmsCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.util.InputUtils;
import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.util.TipsHelper;

public class ChangePhoneDialog extends BaseAlertDialog {

    private TextView currentPhone;
    private RelativeLayout oldAuthContainer;
    private EditText oldAuthEdit;
    private RelativeLayout newPhoneContainer;
    private EditText newPhoneEdit;
    private RelativeLayout newAuthContainer;
    private EditText newAuthEdit;
    private TextView closeBtn;
    private TextView oldAuthBtn;
    private TextView newAuthBtn;
    private TextView finishBtn;

    /**
     * Each timer is created on the first click of its button and reused on later clicks; it runs
     * 60000 ms in total with 1000 ms ticks.
     */
    private SmsCountDownTimer oldTimer;
    private SmsCountDownTimer newTimer;
    /**
     * Optional: requestData checks it for null before reporting a successful change, so the dialog
     * works without one.
     */
    AuthListener listener;

    public ChangePhoneDialog(Context context) {
        super(context);
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * Checks in a fixed order and stops at the first failure with a tip. A current number must be
     * stored, the old code must be 6 characters after trimming, the new number must be 11
     * characters and pass SdkUtils.isPhoneNumber, and the new code must be 6 characters. Only then
     * is a click statistic reported and the rebind request sent. For example, an old code of
     * "12345" fails the length check and nothing is sent.
     */
    private void requestData() {

        if (TextUtils.isEmpty(SdkState.phoneNumber)) {
            TipsHelper.showPhoneNotExist(getContext());
            return;
        }

        String oldCode = oldAuthEdit.getText().toString().trim();
        if (oldCode.length() != 6) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_old_phone_auth");
            return;
        }

        final String newPhone = newPhoneEdit.getText().toString().trim();
        if (newPhone.length() != 11 || !SdkUtils.isPhoneNumber(newPhone)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_new_phone");
            return;
        }

        String newCode = newAuthEdit.getText().toString().trim();
        if (newCode.length() != 6) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_new_phone_auth");
            return;
        }

        StatisticsReporter.clickStatistics(getContext(),"rebindingphone", "12", "");
        ServerApi.rebindPhone(oldCode, newPhone, newCode, new ResultCallback<BaseResultBean>() {
            @Override
            public void onFailure(int error, String message) {
                // Tips are posted to SdkState.activity's UI thread before they touch views. Error
                // 1 shows the network tip, and any other code shows the bind-error tip.
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == error) {
                            TipsHelper.showNetworkConnectError(getContext());
                        } else {
                            TipsHelper.showBindError(getContext());
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final BaseResultBean result) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rc 0 is success, -8 shows the SMS error tip, -11 shows the already-bound
                        // tip, and any other value shows the unknown-error tip.
                        switch (result.getRc()) {
                            case 0:
                                // The dialog closes only when the success tip finishes, so the
                                // steps below run while it is still on screen.
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_bind_success", new TipsFinishedListener() {
                                    @Override
                                    public void onTipsFinished() {
                                        dismiss();
                                    }
                                });
                                // The number must be stored before initData runs, because initData
                                // reads SdkState.phoneNumber to render the masked current number;
                                // it also empties all three inputs.
                                SdkState.phoneNumber = newPhone;
                                initData();
                                if (null != listener) {
                                    listener.onChangeSuccess();
                                }
                                break;
                            case -8:
                                TipsHelper.showSmsError(getContext());
                                break;
                            case -11:
                                TipsHelper.showPhoneHasBeenBind(getContext());
                                break;
                            default:
                                TipsHelper.showUnknownError(getContext());
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getLayout() {
        return "xy_dialog_change_phone";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {

        String prefix = TextFormatter.getString(getContext(), "xy_prefix_bind_phone");
        if (TextUtils.isEmpty(SdkState.phoneNumber)) {
            currentPhone.setText(prefix);
        } else {
            currentPhone.setText(prefix + TextFormatter.getMaskPhoneNumber(SdkState.phoneNumber));
        }

        oldAuthEdit.setText("");
        newPhoneEdit.setText("");
        newAuthEdit.setText("");
    }

    @Override
    protected void initListener() {

        // Each input mirrors its focus onto its container's hovered state.
        oldAuthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                oldAuthContainer.setHovered(hasFocus);
            }
        });

        newPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newPhoneContainer.setHovered(hasFocus);
            }
        });

        newAuthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newAuthContainer.setHovered(hasFocus);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        oldAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old code is sent to the number stored in SdkState, not to anything typed in
                // the dialog.
                final String phone = SdkState.phoneNumber;
                if (!SdkUtils.isPhoneNumber(phone)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                    return;
                }
                // The button is made unclickable before the countdown starts, so further taps do
                // not send more requests.
                oldAuthBtn.setClickable(false);
                if (oldTimer == null) {
                    oldTimer = new SmsCountDownTimer(60000, 1000, oldAuthBtn, getContext());
                }
                oldTimer.start();
                // Type "3" is used for the current number and "4" for the new one; sendSmsRequest
                // passes it to the server unchanged.
                sendSmsRequest(phone, "3");
            }
        });

        newAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike requestData, this reads the text without trimming it before the format
                // check.
                final String phone = newPhoneEdit.getText().toString();
                if (!SdkUtils.isPhoneNumber(phone)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                    return;
                }
                newAuthBtn.setClickable(false);
                if (newTimer == null) {
                    newTimer = new SmsCountDownTimer(60000, 1000, newAuthBtn, getContext());
                }
                newTimer.start();
                sendSmsRequest(phone, "4");
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    @Override
    public void initView(Window window) {

        currentPhone = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));

        oldAuthContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_old_auth"));
        oldAuthEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_old_auth"));

        newPhoneContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new_phone"));
        newPhoneEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new_phone"));

        newAuthContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new_auth"));
        newAuthEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new_auth"));

        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        oldAuthBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_old_auth"));
        newAuthBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_new_auth"));
        finishBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));

        // setFilters replaces any filters declared in the layout, so the phone input is limited
        // only by InputUtils' tel filter.
        newPhoneEdit.setFilters(new InputFilter[]{InputUtils.getTelFilter()});
    }

    /**
     * Requests an SMS for the given number and type. A failure always shows the network tip, while
     * a success shows a tip chosen by the bean's success flag; both are posted to the UI thread.
     */
    private void sendSmsRequest(final String phone, final String type) {
        ServerApi.sendChangeSms(phone, type, new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int error, String message) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final SmsInfoBean bean) {
                SdkState.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showSmsSuccessOrError(getContext(), bean.getSuccess());
                    }
                });
            }
        });
    }
}
