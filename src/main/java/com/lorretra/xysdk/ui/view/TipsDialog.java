/*
 * Non-cancelable tip dialog whose gravity, dimming and auto-close delay are set through chained
 * setters before showDialog. showDialog applies those settings, shows the text, then posts a
 * delayed task that dismisses the dialog if it is still showing and calls the listener.
 */
package com.lorretra.xysdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 提示框：显示一段文字，到时自动关闭，关闭后回调 listener。
 */
public class TipsDialog extends Dialog {
    /**
     * Zero means no dimming; showDialog adds the dim flag only for a positive amount.
     */
    private float dimAmount = 0f;
    /**
     * Delay in milliseconds before the close task runs.
     */
    private long autoCloseTime = 2000;
    private boolean showInCenter = true;
    private TipsFinishedListener listener;
    /**
     * Bound to the constructing thread, which therefore needs a Looper; the close task runs on
     * that thread.
     */
    private final Handler handler = new Handler();

    public TipsDialog(Context context, String styleName) {
        super(context, ResourceUtils.getStyleId(context, styleName));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayId(context, "xy_dialog_tips"));
        // Back presses cannot close the dialog; it ends only through the timed close or an
        // explicit dismiss.
        setCancelable(false);
    }

    public TipsDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public TipsDialog setAutoCloseTime(long autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
        return this;
    }

    /**
     * false 时靠左显示（用户中心面板在左侧）。
     */
    public TipsDialog setShowInCenter(boolean showInCenter) {
        this.showInCenter = showInCenter;
        return this;
    }

    public TipsDialog setListener(TipsFinishedListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog(String msg) {
        TextView messageView = (TextView) findViewById(ResourceUtils.getWidgetId(getContext(), "tv_message"));
        messageView.setText(msg);
        Window window = getWindow();
        // LEFT combined with CENTER_VERTICAL pins the tip to the left edge at mid-height.
        window.setGravity(showInCenter ? Gravity.CENTER : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
        if (dimAmount > 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
                // The listener fires even if the dialog was already dismissed; each showDialog
                // call posts its own task, so repeated calls fire it repeatedly.
                if (listener != null) {
                    listener.onTipsFinished();
                }
            }
        }, autoCloseTime);
    }
}
