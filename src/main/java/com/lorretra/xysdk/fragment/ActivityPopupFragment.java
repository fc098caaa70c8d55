/*
 * Shows a square image popup that opens a web link when tapped, can close itself after a
 * countdown, and has a checkbox that is read when the view is torn down. newInstance packs the
 * image URL, link and seconds into the arguments, and getParameter reads them back. initView binds
 * the widgets, and initData sizes the image, wires the clicks and starts the countdown inherited
 * from TimedPopupFragment. The close button and the finished countdown both ask
 * fragmentChangeListener to hide this fragment. onDestroyView stops the timer and, if the box is
 * checked, writes -1 as today's show count for this image URL.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.util.DisplayUtils;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.util.PreferenceHelper;

/**
 * 加载客户端显示弹框的碎片
 */
public class ActivityPopupFragment extends TimedPopupFragment {

    private TextView closeButton;
    private TextView autoCloseTipsView;
    private ImageView activityImageView;
    private CheckBox checkBox;
    private LinearLayout checkContainer;

    private String imageUrl;
    private String linkUrl;
    private int displayTime;

    /**
     * The argument keys here must match those read in getParameter. displayTime is in seconds, and
     * a value of zero or below means initData sets up no auto close.
     */
    public static ActivityPopupFragment newInstance(String imageUrl, String link, int displayTime) {
        Bundle arguments = new Bundle();
        arguments.putString("image_url", imageUrl);
        arguments.putString("link", link);
        arguments.putInt("display_time", displayTime);
        ActivityPopupFragment fragment = new ActivityPopupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    private void updateAutoCloseTips(int countDown) {
        // Called once with the full number of seconds from initData, and then on each tick with
        // the whole seconds that remain.
        autoCloseTipsView.setText(countDown + "秒后关闭 ");
    }


    @Override
    protected void onTimerFinish() {
        // The listener may be unset, so the hide request is skipped in that case rather than
        // throwing.
        if (fragmentChangeListener != null) {
            fragmentChangeListener.onFragmentHide(ActivityPopupFragment.this);
        }

    }

    /**
     * 1.获取弹框的页面的URL，以便于在弹框上加载图片
     * 2.获取弹框中的h5链接地址，以便于我们打开h5页面
     * 3.获取关闭弹框的秒数，客户端弹框结束显示多久之后自动关闭弹框
     */
    @Override
    protected void getParameter(Bundle arguments) {
        imageUrl = arguments.getString("image_url");
        linkUrl = arguments.getString("link");
        // Bundle.getInt returns 0 when the key is missing, and initData treats that as no auto
        // close.
        displayTime = arguments.getInt("display_time");
    }

    @Override
    protected void initData() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTimer();
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(ActivityPopupFragment.this);
                }
            }
        });
        //图片边长取屏幕短边的75%
        int shortEdge = Math.min(DisplayUtils.getScreenHeight(context), DisplayUtils.getScreenWidth(context));
        // Example: a 1080x1920 screen gives shortEdge 1080 and an 810-pixel square, and the cast
        // drops any fraction.
        int length = (int) (shortEdge * 0.75f);
        // Width and height are both set from the short edge, so the image stays square in either
        // orientation.
        activityImageView.getLayoutParams().width = length;
        activityImageView.getLayoutParams().height = length;
        //使用图片加载器加载网络图片
        ImageLoaderManager.getInstance(context).displayImage(activityImageView, imageUrl);
        activityImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击图片之后打开h5链接
                NavigationUtils.startDefWebView(SdkState.activity, linkUrl);
            }
        });
        // The box starts unchecked each time initData runs, so the choice has to be made again on
        // every showing.
        checkBox.setChecked(false);
        checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performClick toggles the box and fires its own listeners, so tapping anywhere in
                // the row acts like tapping the box.
                checkBox.performClick();
            }
        });
        if (displayTime > 0) {
            //设置弹框自动关闭的倒计时
            startTimer(displayTime * 1000);
            autoCloseTipsView.setVisibility(View.VISIBLE);
            // Shows the starting count right away rather than leaving the label empty until the
            // first tick.
            updateAutoCloseTips(displayTime);
        }
    }

    @Override
    protected void initView(View view) {
        this.closeButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "btn_close"));
        this.autoCloseTipsView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_auto_close_tips"));
        this.activityImageView = (ImageView) view.findViewById(ResourceUtils.getWidgetId(context, "iv_activity"));
        this.checkBox = (CheckBox) view.findViewById(ResourceUtils.getWidgetId(context, "btn_check"));
        this.checkContainer = (LinearLayout) view.findViewById(ResourceUtils.getWidgetId(context, "check_container"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_activity_shot");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String logTag() {
        return ActivityPopupFragment.class.getName();
    }

    @Override
    public void onDestroyView() {
        // This relies on initView having bound checkBox. A checked box is recorded by writing -1
        // for this image URL.
        if (checkBox.isChecked()) {
            PreferenceHelper.setShowPopupWindowCountToday(context, imageUrl, -1);
        }
        // Stopping the timer before the view goes away keeps a later tick or finish from touching
        // views that are being destroyed.
        cancelTimer();
        super.onDestroyView();
    }

    @Override
    protected void onTimerTick(long remainder) {
        // Integer division drops the fraction, so 4999 ms left shows as 4 seconds.
        updateAutoCloseTips((int) (remainder / 1000));
    }

    @Override
    public void updateData() {

    }
}
