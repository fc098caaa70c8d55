/*
 * Shows SDK-styled toasts from one layout with a title and an optional info line. The reward
 * overload builds the info line from up to three items, each with an optional icon that the static
 * ids select. The plain overload shows only the title.
 */
package com.lorretra.xysdk.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * SDK样式的Toast：普通提示，以及带积分/经验/优惠券图标的奖励提示
 */
public class ToastHelper {

    /**
     * Drawable ids for the reward icons; while an id is 0, that item is shown as text without an
     * icon.
     */
    public static int experienceIconId;
    public static int pointsIconId;
    public static int couponIconId;

    /**
     * 奖励提示，如 "绑定手机 +10积分 +20经验"；数量为0的项不显示
     */
    public static void XYToast(Context context, String title, int points, int experience, int couponCount) {
        // Items go in a fixed order: points, experience, coupons. For example, points 10,
        // experience 20 and 0 coupons give "+10积分  +20经验", each with its icon in front when the
        // icon is set.
        SpannableStringBuilder info = new SpannableStringBuilder();
        appendReward(context, info, pointsIconId, points, "积分");
        appendReward(context, info, experienceIconId, experience, "经验");
        appendReward(context, info, couponIconId, couponCount, "张优惠券");
        show(context, title, info);
    }

    public static void XYToast(Context context, String msg) {
        // With null info, show hides the info line, so only the message appears.
        show(context, msg, null);
    }

    private static void appendReward(Context context, SpannableStringBuilder info, int iconId, int count, String unit) {
        // An item with a count of 0 is left out entirely, with no separator and no icon.
        if (count == 0) {
            return;
        }
        // A two-space separator goes only between items, never before the first one.
        if (info.length() > 0) {
            info.append("  ");
        }
        if (iconId != 0) {
            Drawable icon = context.getResources().getDrawable(iconId);
            // An ImageSpan needs a drawable with bounds; the icon's own size is used.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            int start = info.length();
            // One space is appended as the character that the image span covers.
            info.append(" ");
            info.setSpan(new ImageSpan(icon), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Only positive counts get a "+" added; a negative count shows its own minus sign.
        info.append(count > 0 ? "+" : "").append(String.valueOf(count)).append(unit);
    }

    private static void show(Context context, String title, CharSequence info) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayId(context, "xy_showinfo_toast"), null);
        TextView titleView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        TextView infoView = (TextView) view.findViewById(ResourceUtils.getWidgetId(context, "tv_info"));
        titleView.setText(title);
        // An empty info line would leave a blank row, so the info view is hidden instead.
        if (info == null || info.length() == 0) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setText(info);
        }
        // The application context keeps the toast from holding on to the calling activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
