/*
 * Drives a resend button from the base timer's tick and finish callbacks. Each tick disables the
 * button and shows the resend label with the seconds left; finish restores the plain label and
 * makes the button clickable again.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.widget.TextView;

import com.lorretra.xysdk.util.TextFormatter;
import com.lorretra.xysdk.view.common.CountDownTimer;

/**
 * 短信验证码按钮倒计时：计时中按钮显示"重新发送(Ns)"且不可点，结束后恢复可点
 */
public class SmsCountDownTimer extends CountDownTimer {

    private final TextView button;
    private final Context context;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Seconds come from integer division, so 59500 ms left shows as "(59s)".
        button.setText(TextFormatter.getString(context, "xy_btn_resend") + "(" + millisUntilFinished / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        button.setText(TextFormatter.getString(context, "xy_btn_resend"));
        button.setClickable(true);
    }
}
