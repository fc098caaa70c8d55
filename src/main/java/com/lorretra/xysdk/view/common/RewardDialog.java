/*
 * Shows the daily sign-in reward dialog, and also offers a helper that sets a view's size in
 * pixels.
 */
package com.lorretra.xysdk.view.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 连续签到奖励对话框
 */
public class RewardDialog {

    /**
     * Builds a new dialog on each call, so two calls show two dialogs. The text is built from both
     * numbers; for example, points 5 and experience 10 read "+5积分  +10经验".
     */
    public static void showDialog(Activity activity, int points, int experience) {
        final Dialog dialog = new Dialog(activity);
        // Must be requested before setContentView, because window features cannot be changed once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getLayId(activity, "xysdk_bonus_dialog"));
        TextView infoView = (TextView) dialog.findViewById(ResourceUtils.getWidgetId(activity, "tv_info"));
        infoView.setText("+" + points + "积分  +" + experience + "经验");
        dialog.findViewById(ResourceUtils.getWidgetId(activity, "btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only closes the dialog; it returns nothing to the caller.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 设置View的宽高（像素）
     */
    public static void setSize(View view, int width, int height) {
        // A view that has never been added to a parent may have no layout params, so new base
        // ViewGroup.LayoutParams are made for it.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // The params are set again even when they were changed in place, so the view lays itself
        // out with the new size.
        view.setLayoutParams(params);
    }
}
