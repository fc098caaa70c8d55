/*
 * Starts the SDK's screens and the external payment and market screens, passing what each one
 * needs as Intent extras. The web screen is shared by the agreement pages, third-party login and
 * H5 payment, which differ only in their extras. The two payment methods return an Intent for the
 * caller to start and read its result; the other methods start the screen themselves.
 */
package com.lorretra.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.QRDownActivity;
import com.lorretra.xysdk.view.XYWebActivity;

/**
 * 打开SDK的各个界面
 */
public class NavigationUtils {

    /** 用户协议页面 */
    public static String protocolUrl = "http://www.webportal.example/protocol.html";
    /** 免责声明页面 */
    public static String disclaimerUrl = "http://www.webportal.example/disclaimer.html";
    /** Ping++支付界面 */
    private static final String pingPPActivity = "com.pingplusplus.android.PaymentActivity";
    /** 逍遥市场（应用详情）的包名 */
    private static final String marketPackage = "com.lorretra.market";

    /**
     * 初始化成功后：在模拟器上，第一次初始化时打开扫码下载（到手机）的界面
     */
    public static void checkAndShowQrCode() {
        // Does nothing before the SDK has an activity or when it is not running on an emulator.
        Activity activity = SdkState.activity;
        if (activity == null || !SdkState.isEmulator()) {
            return;
        }
        // The stored count makes the screen appear once per install: any count above 0 returns
        // early.
        int count = PreferenceHelper.getShowQrCodeCount(activity);
        if (count > 0) {
            return;
        }
        // The count is saved before the screen starts, so a second call that comes before the
        // screen opens still returns early.
        PreferenceHelper.setShowQrCodeCount(activity, count + 1);
        Intent intent = new Intent(activity, QRDownActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "parent" value "init" tells the QR screen where it was opened from.
        intent.putExtra("parent", "init");
        activity.startActivity(intent);
    }

    /**
     * 绑定手机界面
     */
    public static void showBindPhoneDialog(Activity activity, String action, String parent, String loginType, boolean force) {
        // This overload sends "force" but no account; the other one sends the user name and
        // password but no "force".
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("parent", parent);
        intent.putExtra("login_type", loginType);
        intent.putExtra("force", force);
        activity.startActivity(intent);
    }

    /**
     * 绑定手机界面（用户名注册后，带上要注册的账号和密码）
     */
    public static void showBindPhoneDialog(Activity activity, String action, String parent, String loginType,
                                           String userName, String password) {
        // The user name and password travel as plain extras to BindPhoneActivity, which reads them
        // to register the account after the phone is bound.
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("parent", parent);
        intent.putExtra("login_type", loginType);
        intent.putExtra("user_name", userName);
        intent.putExtra("password", password);
        activity.startActivity(intent);
    }

    public static void startDefWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, XYWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * The URL is read at call time, and protocolUrl is not final, so any value assigned to it
     * before this call is the one that opens.
     */
    public static void openXYProtocolWeb(Context context, String parent) {
        openWeb(context, protocolUrl, "用户协议", parent);
    }

    public static void openXYDisclaimerWeb(Context context, String parent) {
        openWeb(context, disclaimerUrl, "免责声明", parent);
    }

    /**
     * Shared by the protocol and disclaimer pages; the title is the text shown at the top of the
     * web screen.
     */
    private static void openWeb(Context context, String url, String title, String parent) {
        Intent intent = new Intent(context, XYWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("parent", parent);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * QQ/微信网页授权登录，结果（resultCode 2，extra "code"）回到activity的onActivityResult
     */
    public static void openThirdPartyLoginWeb(Activity activity, String url, String parent, int requestCode) {
        Intent intent = new Intent(activity, XYWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("parent", parent);
        // Started for a result so that the login code comes back to the caller's onActivityResult
        // under the given requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Ping++支付界面，结果（RESULT_OK，extra "pay_result"）回到调用方
     */
    public static Intent getPingPPIntent(Context context, String chargeJson) {
        Intent intent = new Intent();
        // The class is looked up inside the host app's own package, so the payment activity must
        // be declared in the app's manifest.
        intent.setClassName(context.getPackageName(), pingPPActivity);
        // The charge JSON goes under a key built from the activity class name plus ".CHARGE".
        intent.putExtra(pingPPActivity + ".CHARGE", chargeJson);
        return intent;
    }

    /**
     * H5（微信网页）支付，结果（RESULT_OK，extra "pay_result"）回到调用方
     */
    public static Intent getH5ChargeWebIntent(Context context, String chargeJson, String chargeId) {
        // The charge JSON and the charge id go under the keys "h5Charge" and "charge", which the
        // web screen reads instead of "url".
        Intent intent = new Intent(context, XYWebActivity.class);
        intent.putExtra("h5Charge", chargeJson);
        intent.putExtra("charge", chargeId);
        return intent;
    }

    /**
     * 在逍遥市场里打开应用详情；没有安装市场时不做任何事
     */
    public static void startMarketAppDetails(Activity activity, String id, String from, String module, String type) {
        // getLaunchIntentForPackage returns null when the market is not installed or has no launch
        // activity, so the method returns without doing anything.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(marketPackage);
        if (intent == null) {
            return;
        }
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        intent.putExtra("module", module);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
