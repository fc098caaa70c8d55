/*
 * Shows a small hint window (an icon with optional text) for info, loading, success, error or
 * ad-loading states, sized from SdkState.screenDpi and placed at the top, centre or bottom of the
 * display. Every public show method goes through showDialogInternal. That method builds a fresh
 * layout and the window geometry in setDialogStyle, shows the dialog, and, when the time is not
 * negative, starts a CountdownTipsTimer that reports to the caller's listener and then dismisses.
 * tipTextView is replaced on every show and is what updateTipsContent later edits. Nothing appears
 * unless the dialog was built with an Activity context that is not yet destroyed.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.CountDownTimer;
import com.lorretra.xysdk.view.common.RewardDialog;

public class HintDialog extends Dialog {

    /**
     * 弹窗类型：信息图标
     */
    public static final int DIALOG_INFO = 0;
    /**
     * 弹窗类型：加载动画
     */
    public static final int DIALOG_LOADING = 1;
    /**
     * 弹窗类型：成功图标
     */
    public static final int DIALOG_SUCCESS = 2;
    /***
     * 弹窗类型：失败图标
     */
    public static final int DIALOG_ERROR = 3;
    /**
     * 弹窗位置：顶部显示
     */
    public static final int DIALOG_TOP = 4;
    /**
     * 弹窗位置：居中显示
     */
    public static final int DIALOG_CENTER = 5;
    /**
     * 弹窗位置：底部显示
     */
    public static final int DIALOG_BOTTOM = 6;
    /**
     * 弹窗类型：广告加载动画，不显示文字，图标半透明
     */
    public static final int DIALOG_AD_LOADING = 7;
    /**
     * Taken from the newly inflated layout on each setDialogStyle call; null until the first show,
     * which updateTipsContent checks.
     */
    private TextView tipTextView;
    /**
     * When true, every type gets the wide 408-unit window and an opaque icon, DIALOG_AD_LOADING
     * included.
     */
    private boolean isLoginActivity = false;

    /**
     * Null when the context is not an Activity; showDialogInternal then shows nothing.
     */
    Activity owner;

    public HintDialog(Context context, String styleName) {
        super(context, ResourceUtils.getStyleId(context, styleName));
        owner = context instanceof Activity ? (Activity) context : null;
    }

    public HintDialog(Context context, String styleName, boolean isLoginActivity) {
        this(context, styleName);
        this.isLoginActivity = isLoginActivity;
    }

    /**
     * Builds the content and window geometry for one show. All sizes scale by screenDpi/192: at
     * 384 dpi the scale is 2.0, so the normal window is 816 by 100 px. Gravity is TOP|LEFT, so
     * lp.x and lp.y are offsets from the top-left corner, and x centres the window horizontally: a
     * 1080 px wide display gives 540 - 408 = 132.
     */
    private void setDialogStyle(int dialogType, int position, String tipText, boolean touchable) {
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        View layout = LayoutInflater.from(getContext()).inflate(ResourceUtils.getIdByName(getContext(), "layout", "xy_dialog_hint"), null);

        LinearLayout rootLayout = (LinearLayout) layout.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_dialog_view"));
        ImageView tipImg = (ImageView) layout.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_img"));
        tipTextView = (TextView) layout.findViewById(ResourceUtils.getIdByName(getContext(), "id", "xysdk_tipTextView"));

        if (dialogType == DIALOG_LOADING || dialogType == DIALOG_AD_LOADING) {
            Animation loadingAnim = AnimationUtils.loadAnimation(getContext(),
                    ResourceUtils.getIdByName(getContext(), "anim",
                            "xysdk_loading_animation"));
            tipImg.startAnimation(loadingAnim);
        } else if (dialogType == DIALOG_SUCCESS) {
            tipImg.setBackgroundResource(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_success"));
        } else if (dialogType == DIALOG_ERROR) {
            tipImg.setBackgroundResource(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_failure"));
        } else if (dialogType == DIALOG_INFO) {
            tipImg.setBackgroundResource(ResourceUtils.getIdByName(getContext(), "drawable", "xysdk_info"));
        }
        if (dialogType == DIALOG_AD_LOADING) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(tipText);
        }
        // The back key can never cancel the dialog; a touch outside cancels it only when touchable
        // is true.
        setCancelable(false);
        if (touchable) {
            this.setCanceledOnTouchOutside(true);
        }
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, llParam);

        //根据设备的dpi设定弹窗尺寸
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP|Gravity.LEFT);
        double scale = (SdkState.screenDpi*1.0)/192d;
        if (isLoginActivity) {
            lp.width = (int)(408*scale);
            tipImg.getBackground().setAlpha(255);
        }
        else {
            if (dialogType == DIALOG_AD_LOADING) {
                lp.width = (int) (100*scale);
                // Integer arithmetic, unlike scale: at 384 dpi the icon is 50*384/192 = 100 px
                // square, and alpha 160 makes the ad loader translucent.
                int size = 50*SdkState.screenDpi/192;
                RewardDialog.setSize(tipImg, size, size);
                tipImg.getBackground().setAlpha(160);
            } else {
                tipImg.getBackground().setAlpha(255);
                lp.width = (int) (408*scale);
            }
        }
        lp.height = (int) (50*scale);
        lp.x = d.widthPixels/2-lp.width/2;
        // A fixed 70 px from the top is used for DIALOG_TOP and any unlisted position; centre and
        // bottom override it and also turn the text white.
        lp.y = 70;
        if (position == DIALOG_CENTER) {
            //居中
            lp.y = d.heightPixels/2-lp.height/2;
            tipTextView.setTextColor(Color.WHITE);
        } else if (position == DIALOG_BOTTOM) {
            tipTextView.setTextColor(Color.WHITE);
            lp.y = d.heightPixels;
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * 弹窗显示提示信息
     *
     * @param dialogType 弹窗类型 正在加载、加载成功、加载报错
     * @param position   弹窗显示的位置 居中、顶部
     * @param tipText    默认提示语
     */
    private void showDialogInternal(int dialogType, int position, String tipText, boolean touchable, long showTime, final TipsFinishedListener listener) {

        // Requires an Activity owner that is not destroyed; otherwise the call returns silently
        // and the listener is never called.
        if (owner != null) {
            if (owner.isDestroyed()) {
                return;
            }
            setDialogStyle(dialogType, position, tipText, touchable);
            show();
            // A negative showTime leaves the dialog up until the caller dismisses it. The
            // showDialog overloads pass -1 together with a null listener, so a listener is needed
            // only when showTime is zero or more.
            if (showTime < 0) {
                return;
            }
            //定时器关闭弹窗
            new CountdownTipsTimer(showTime, showTime, new TipsFinishedListener() {
                @Override
                public void onTipsFinished() {
                    // The caller's listener runs before the dialog is dismissed.
                    listener.onTipsFinished();
                    HintDialog.this.dismiss();
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No auto-dismiss and no back-key cancel, so the caller must dismiss this dialog.
     */
    public void showDialog(int dialogType, int position, String tipText) {
        showDialogInternal(dialogType, position, tipText, false, -1, null);
    }

    public void showDialog(int dialogType, int position, String tipText, boolean touchable) {
        showDialogInternal(dialogType, position, tipText, touchable, -1, null);
    }

    public void showDialogTimeout(int dialogType, String tipText, long showTime, TipsFinishedListener listener) {
        showDialogInternal(dialogType, DIALOG_TOP, tipText, false, showTime, listener);
    }

    /**
     * Centred with empty text, for icon-only feedback that closes after showTime.
     */
    public void showDialogTimeoutCenter(int dialogType, long showTime, TipsFinishedListener listener) {
        showDialogInternal(dialogType, DIALOG_CENTER, "", false, showTime, listener);
    }

    /**
     * Has no effect before the first show, or when the text is hidden for DIALOG_AD_LOADING.
     */
    public void updateTipsContent(String tips) {
        if (tipTextView != null && tipTextView.getVisibility() == View.VISIBLE ) {
            tipTextView.setText(tips);
        }
    }

    /**
     * Receives showTime as both the total and the interval; only onFinish does work, forwarding to
     * the wrapped listener that reports and then dismisses.
     */
    class CountdownTipsTimer extends CountDownTimer {

        private TipsFinishedListener listener;

        public CountdownTipsTimer(long millisInFuture, long countDownInterval, TipsFinishedListener listener) {
            super(millisInFuture, countDownInterval);
            this.listener = listener;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            listener.onTipsFinished();
        }
    }
}
