/*
 * Shows a web page in a popup sized to a 16:9 box in landscape or a 9:16 box in portrait, with a
 * close button and an optional 8-second auto close. newInstance stores the URL and the auto-close
 * flag, and getParameter reads them back. initView binds the web view and labels. initData sizes
 * and configures the web view, loads the URL, wires the close button, starts the countdown and
 * adds one to today's show count for the URL. Closing by button or by countdown asks
 * fragmentChangeListener to hide this fragment, and onDestroyView stops the timer and destroys the
 * web view.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.DisplayUtils;
import com.lorretra.xysdk.util.PreferenceHelper;

/**
 * web显示充值弹框时候的碎片
 */
public class RechargePopupFragment extends TimedPopupFragment {
    private WebView webView;
    private TextView closeButton;
    private TextView autoCloseTipsView;

    private String imageUrl;
    private boolean autoClose;

    /**
     * The one-argument form turns auto close on.
     */
    public static RechargePopupFragment newInstance(String imageUrl) {
        return newInstance(imageUrl, true);
    }

    public static RechargePopupFragment newInstance(String imageUrl, boolean autoClose) {
        Bundle arguments = new Bundle();
        arguments.putString("image_url", imageUrl);
        arguments.putBoolean("auto_close", autoClose);
        RechargePopupFragment fragment = new RechargePopupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void updateAutoCloseTips(int countDown) {
        autoCloseTipsView.setText(countDown + "秒后关闭 ");
    }

    /**
     * 调用{@link #startTimer(long)}方法倒计时结束时调用的回调接口
     */
    @Override
    protected void onTimerFinish() {
        if (fragmentChangeListener != null) {
            fragmentChangeListener.onFragmentHide(RechargePopupFragment.this);
        }

    }

    /**
     * 获取参数
     * 1.获取充值网页中的链接，以便于我们打开充值链接
     * 2.获取是否自动关闭的参数
     */
    @Override
    protected void getParameter(Bundle arguments) {
        imageUrl = arguments.getString("image_url");
        // Bundle.getBoolean returns false for a missing key, so without auto_close no countdown
        // starts.
        autoClose = arguments.getBoolean("auto_close");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        //按屏幕方向和宽高比计算网页弹框的大小
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        int webWidth = 0;
        int webHeight = 0;
        if (DisplayUtils.isLandscape(context)) {
            double aspectRatio = screenWidth * 1.0 / screenHeight;
            // A screen at least as wide as 16:9 is limited by its height. For example, 2400x1080
            // gives a ratio of about 2.22, so the box is 864 high and 1536 wide.
            if (aspectRatio >= 16.0 / 9) {
                float height = screenHeight * 0.8f;
                webWidth = (int) (height * (16.0 / 9));
                webHeight = (int) height;
            } else if (aspectRatio < 16.0 / 9) {
                // A narrower landscape screen is limited by its width. For example, 1280x800 gives
                // a ratio of 1.6, so the box is 1024 wide and 576 high.
                float width = screenWidth * 0.8f;
                webWidth = (int) width;
                webHeight = (int) (width * (9.0 / 16));
            }
        } else {
            double aspectRatio = screenWidth * 1.0 / screenHeight;
            // In portrait the same rule uses 9:16. For example, 1080x1920 is exactly 0.5625, so it
            // takes this branch with a box 1536 high and 864 wide.
            if (aspectRatio >= 9.0 / 16) {
                float height = screenHeight * 0.8f;
                webWidth = (int) (height * (9.0 / 16));
                webHeight = (int) height;
            } else if (aspectRatio < 9.0 / 16) {
                // A taller portrait screen is limited by its width. For example, 1080x2400 (ratio
                // 0.45) gives a box 864 wide and 1536 high.
                float width = screenWidth * 0.8f;
                webWidth = (int) width;
                webHeight = (int) (width * (16.0 / 9));
            }
        }
        webView.getLayoutParams().width = webWidth;
        webView.getLayoutParams().height = webHeight;

        // A transparent background lets whatever is behind the web view show through areas the
        // page does not paint.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setAnimation(AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "xy_fade_in")));

        WebSettings mWebSettings = webView.getSettings();
        //设置网页可以自适应屏幕大小
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
        //用于声明支持JS脚本
        mWebSettings.setJavaScriptEnabled(true);
        //设置缩放
        //包括内置的和与平台无关的缩放机制。
        mWebSettings.setSupportZoom(true);
        //用于控制不同焦距视图之间的变化
        mWebSettings.setDisplayZoomControls(true);
        //再浏览器hmls5实现离线存储的使用
        mWebSettings.setAppCacheEnabled(true);
        //优先使用缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setBuiltInZoomControls(true);

        //加载网页
        webView.loadUrl(imageUrl);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first stops the countdown from sending a second hide after the button
                // has already hidden the popup.
                cancelTimer();
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(RechargePopupFragment.this);
                }
            }
        });
        if (autoClose) {
            // 8000 ms matches the 8 shown right away below, and each tick then shows the remaining
            // whole seconds.
            startTimer(8000);
            autoCloseTipsView.setVisibility(View.VISIBLE);
            updateAutoCloseTips(8);
        }
        // The count goes up each time initData runs, whether or not the page loads.
        PreferenceHelper.addShowPopupWindowCountToday(context, imageUrl);
    }

    /**
     * 用于绑定ui界面的控件
     */
    @Override
    protected void initView(View view) {
        webView = (WebView) view.findViewById(ResourceUtils.getWidgetId(context, "web_view"));
        closeButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_close"));
        autoCloseTipsView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_auto_close_tips"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_activity_recharge");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String logTag() {
        return RechargePopupFragment.class.getName();
    }

    @Override
    public void onDestroyView() {
        cancelTimer();
        // The null check and reset let this run again without touching a destroyed WebView.
        // Loading is stopped and child views removed before destroy releases the view.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * 调用{@link #startTimer(long)}方法时，每次倒计时更新调用的回调接口
     */
    @Override
    protected void onTimerTick(long remainder) {
        updateAutoCloseTips((int) (remainder / 1000));
    }

    @Override
    public void updateData() {

    }
}
