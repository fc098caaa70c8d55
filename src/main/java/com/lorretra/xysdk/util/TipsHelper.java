/*
 * Shows short auto-closing tip dialogs, all built on TipsDialog with the "XYTipsDialog" name and
 * an auto-close time of 2000. Center and side variants differ only in setShowInCenter, and most
 * set a 0.25 dim and an optional finish listener. The ById and named helpers turn a string
 * resource name into text through TextFormatter.getString before showing it.
 */
package com.lorretra.xysdk.util;

import android.content.Context;

import com.lorretra.xysdk.listener.TipsFinishedListener;
import com.lorretra.xysdk.ui.view.TipsDialog;

public class TipsHelper {

    public static void showBindError(Context context) {
        showCenterTipsById(context, "xy_tips_bind_error");
    }

    public static void showCenterTips(Context context, String msg) {
        showCenterTips(context, msg, null);
    }

    /**
     * A null listener, as passed by the two-argument overload, is handed to setListener unchanged.
     */
    public static void showCenterTips(Context context, String msg, TipsFinishedListener listener) {
        TipsDialog dialog = new TipsDialog(context, "XYTipsDialog");
        dialog.setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(true);
        dialog.setListener(listener);
        dialog.showDialog(msg);
    }

    public static void showCenterTipsById(Context context, String tipsId) {
        showCenterTipsById(context, tipsId, null);
    }

    /**
     * tipsId is a string resource name, not a numeric id; it is resolved before the dialog is
     * built.
     */
    public static void showCenterTipsById(Context context, String tipsId, TipsFinishedListener listener) {
        showCenterTips(context, TextFormatter.getString(context, tipsId), listener);
    }

    /**
     * Skips setDimAmount and setListener, so dimming is whatever TipsDialog uses by default and no
     * finish callback is set.
     */
    public static void showCenterTipsWithNoDim(Context context, String tipsId) {
        TipsDialog dialog = new TipsDialog(context, "XYTipsDialog");
        dialog.setAutoCloseTime(2000).setShowInCenter(true);
        dialog.showDialog(TextFormatter.getString(context, tipsId));
    }

    public static void showNetworkConnectError(Context context) {
        showCenterTipsById(context, "xy_tips_network_connect_error");
    }

    public static void showPhoneHasBeenBind(Context context) {
        showCenterTipsById(context, "xy_tips_phone_has_been_bind");
    }

    public static void showPhoneNotExist(Context context) {
        showCenterTipsById(context, "xy_tips_phone_no_exist");
    }

    public static void showSideTips(Context context, String msg) {
        showSideTips(context, msg, null);
    }

    /**
     * Same settings as showCenterTips except setShowInCenter(false).
     */
    public static void showSideTips(Context context, String msg, TipsFinishedListener listener) {
        TipsDialog dialog = new TipsDialog(context, "XYTipsDialog");
        dialog.setDimAmount(0.25f).setAutoCloseTime(2000).setShowInCenter(false);
        dialog.setListener(listener);
        dialog.showDialog(msg);
    }

    public static void showSideTipsById(Context context, String tipsId) {
        showSideTipsById(context, tipsId, null);
    }

    public static void showSideTipsById(Context context, String tipsId, TipsFinishedListener listener) {
        showSideTips(context, TextFormatter.getString(context, tipsId), listener);
    }

    /**
     * Side-placed counterpart of showCenterTipsWithNoDim, again with no dim call and no listener.
     */
    public static void showSideTipsWithNoDim(Context context, String tipsId) {
        TipsDialog dialog = new TipsDialog(context, "XYTipsDialog");
        dialog.setAutoCloseTime(2000).setShowInCenter(false);
        dialog.showDialog(TextFormatter.getString(context, tipsId));
    }

    public static void showSmsError(Context context) {
        showCenterTipsById(context, "xy_tips_auth_sms_error");
    }

    /**
     * The flag only picks which resource name is shown; both outcomes use the centered, dimmed
     * dialog.
     */
    public static void showSmsSuccessOrError(Context context, boolean isSuccess) {
        String tipsId = isSuccess ? "xy_tips_send_sms_success" : "xy_tips_send_sms_error";
        showCenterTipsById(context, tipsId);
    }

    public static void showUnknownError(Context context) {
        showCenterTipsById(context, "xy_tips_unknown_error");
    }
}
