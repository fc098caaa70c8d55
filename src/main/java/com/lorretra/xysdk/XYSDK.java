/*
 * Static entry point a game uses to initialise the SDK, open the login, user-centre and payment
 * screens, log out, manage the float window and query booking data. initSDK resets the shared
 * SdkState fields, shows a hint dialog and starts two worker threads. One thread fetches the app
 * config and posts message 1 to the main-thread handler; the other builds the pay-channel list.
 * Most entry points first check the sdkInitialized and loggedIn flags, which those steps and the
 * login callbacks set. Logout clears local login state at once, then sends the server request on a
 * worker thread and reports back through message 3.
 */
package com.lorretra.xysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.api.UserDataCache;
import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.util.NavigationUtils;
import com.lorretra.xysdk.tools.AccountData;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.LogoutCallback;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.NameValuePairImpl;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.DeviceInfo;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.view.FloatWindowManager;
import com.lorretra.xysdk.view.HintDialog;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.common.PayItems;
import com.lorretra.xysdk.view.common.ToastHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYSDK {

    /**
     * Created and shown by initSDK, then dismissed by the handler when the first message of any
     * kind arrives.
     */
    private static HintDialog hintDialog;
    /**
     * When passed as the logout action, this and SDK_LOGOUT_ACCOUNT also turn off auto-login. The
     * action string is handed back to the game in the logout callback.
     */
    public static final String SDK_SWITCH_ACCOUNT = "SDK_SWITCH_ACCOUNT";
    public static final String SDK_LOGOUT_ACCOUNT = "SDK_LOGOUT_ACCOUNT";

    /**
     * Bound to the main looper, so results posted by the worker threads reach the game's callbacks
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message dismisses the hint dialog, whatever its code. A code with no case
            // below, such as the 404 sent when a logout request throws, does nothing else.
            if (hintDialog != null) {
                hintDialog.dismiss();
            }

            switch (msg.what) {
                case 1:
                    //参数合法时，初始化成功
                    SdkState.sdkInitialized = true;
                    // A null initCallback is caught and only logged. The QR-code check and the
                    // activation statistic below still run.
                    try {
                        SdkState.initCallback.onSDKInitFinished(200, "SDK初始化成功");
                    } catch (NullPointerException e) {
                        Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: NullPointerException");
                    }

                    //初始化成功之后检查扫码登陆
                    NavigationUtils.checkAndShowQrCode();

                    //初始化成功之后发送激活统计
                    StatisticsReporter.loginStatistics(SdkState.activity, "1", "init_complete");
                    break;
                case 2:
                    // Codes 2 and 5 leave sdkInitialized false, as initSDK set it. Every entry
                    // point guarded by checkInitStatus then keeps returning early.
                    SdkState.initCallback.onSDKInitFinished(201, "SDK初始化失败，请检查appid和appsecret是否正确");
                    break;
                case 3:
                    // Stored third-party data and the last user name are cleared before the game
                    // is told. msg.obj carries the action string given to the logout call.
                    AccountStorage.resetThirdPartyInfo();
                    AccountStorage.setLastLoginUserName("");

                    //登出成功直接返回登出数据
                    SdkState.onLoginoutCallback(200, msg.obj.toString());

                    //登出成功之后发送登出统计
                    StatisticsReporter.loginStatistics(SdkState.activity, "5", "logout");
                    break;
                case 5:
                    SdkState.initCallback.onSDKInitFinished(201, "SDK初始化失败，请检查网络");
                    break;
            }
        }
    };

    //获取config
    private static Runnable initConfigTask = new Runnable() {
        @Override
        public void run() {
            try {
                // TreeMap keeps the keys in sorted order (appid, channel, hostchannel, version)
                // while getSign builds the signature from them.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("appid", SdkState.gameParamInfo.getAppid());
                params.put("channel", SdkState.channel);
                params.put("hostchannel", SdkState.hostChannel);
                params.put("version", SdkState.romVersion);
                String sign = SdkUtils.getSign(params, SdkState.gameParamInfo.getAppsecret());
                params.put("sign", sign);
                // clientversion is added after the signature is computed, so it is not among the
                // signed parameters.
                params.put("clientversion", "533");

                String addr = SdkUtils.getAddr(params);
                URI appAuthUri = new URI(SdkState.appAuthUrl);
                String result = HttpUtils.requestHttps(appAuthUri, addr);

                // The handler is passed in so the parser can report the outcome. When it returns
                // false the task stops without posting message 1, and the SDK stays uninitialised.
                if (!SdkUtils.parseHttpResponse(messageHandler, result, true)) {
                    return;
                }

                JSONObject responseJSON = new JSONObject(result);
                SdkState.gameName = responseJSON.optString("name");

                SdkState.syncFtInfo(responseJSON);

                // optInt yields 0 when durationctrl is absent.
                SdkState.heartbeatEnabled = responseJSON.optInt("durationctrl");

                String sdkPath = responseJSON.optString("path");
                // The device type is derived from the path field and later sent as property in
                // logout requests.
                SdkState.deviceType = SdkUtils.getDeviceType(sdkPath);

                Message message = messageHandler.obtainMessage();
                message.what = 1;
                messageHandler.sendMessage(message);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //获取支付渠道列表
    private static Runnable payItemsTask = new Runnable() {
        @Override
        public void run() {
            try {
                TreeMap<String, String> params = new TreeMap<>();
                params.put("appid", SdkState.gameParamInfo.getAppid());
                params.put("channel", SdkState.channel);
                params.put("hostchannel", SdkState.hostChannel);
                params.put("version", SdkState.romVersion);
                String sign = SdkUtils.getSign(params, SdkState.gameParamInfo.getAppsecret());
                params.put("sign", sign);
                params.put("clientversion", "533");

                String addr = SdkUtils.getAddr(params);
                URI paychannelUri = new URI(SdkState.payChannelUrl);
                String result = HttpUtils.requestHttps(paychannelUri, addr);
                if (result == null || "".equals(result)) {
                    PayItems.initPayitemList();
                    return;
                } else {
                    // Each element must be a JSON object with a string name and an int device. A
                    // missing field or a non-object element throws, and the catch below takes
                    // over.
                    JSONArray jsonlist = new JSONArray(result);
                    if (jsonlist.length() == 0) {
                        PayItems.initPayitemList();
                        return;
                    } else {
                        List<PayItem> payItemList = new ArrayList<>();
                        int index = 0;
                        for (int i = 0; i < jsonlist.length(); i++) {
                            JSONObject json = (JSONObject) jsonlist.get(i);
                            String channelName = json.getString("name");
                            int enable = json.getInt("device");
                            PayItem p = null;
                            Context context = SdkState.activity.getApplicationContext();
                            // Only these five channel names get an item and an icon; entries with
                            // any other name are skipped.
                            if ("支付宝".equals(channelName)) {
                                p = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_alipay"), channelName, enable);
                            } else if ("支付宝扫码支付".equals(channelName)) {
                                p = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_pay_icon"), channelName, enable);
                            } else if ("银联手机支付".equals(channelName)) {
                                p = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_unionpay"), channelName, enable);
                            } else if ("微信支付".equals(channelName)) {
                                p = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_wechatpay"), channelName, enable);
                            } else if ("微信扫码支付".equals(channelName)) {
                                p = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_wechat_qr"), channelName, enable);
                            }
                            if (p != null) {
                                payItemList.add(p);
                                // index counts the items kept, so it always equals
                                // payItemList.size().
                                index++;
                            }
                        }
                        // The array is sized to the kept items only. For example, four entries
                        // where one has an unknown name give an array of length 3, filled in
                        // server order.
                        PayItems.payItems = new PayItem[index];
                        for (int i = 0; i < payItemList.size(); i++) {
                            if (payItemList.get(i) != null) {
                                PayItems.payItems[i] = payItemList.get(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PayItems.initPayitemList();
                e.printStackTrace();
            }
        }
    };


    /**
     * The sign-state listener is stored only after the four-argument initSDK has returned. By then
     * both worker threads have already started.
     */
    public static void initSDK(final Activity activity,
                               final GameParamInfo gameParamInfo,
                               final InitCallbackListener initCallback,
                               final LoginCallbackListener loginCallBack,
                               int sdkType, final SignStateListener signState) {
        SdkState.sdkType = sdkType;
        initSDK(activity, gameParamInfo, initCallback, loginCallBack);
        SdkState.signStateListener = signState;
    }

    /**
     * Stores sdkType first, so the shared state holds it before the common initialisation runs.
     */
    public static void initSDK(final Activity activity,
                               final GameParamInfo gameParamInfo,
                               final InitCallbackListener initCallback,
                               final LoginCallbackListener loginCallBack,
                               int sdkType) {
        SdkState.sdkType = sdkType;
        initSDK(activity, gameParamInfo, initCallback, loginCallBack);
    }

    /**
     * SDK初始化
     */
    public static void initSDK(final Activity activity,
                               final GameParamInfo gameParamInfo,
                               final InitCallbackListener initCallback,
                               final LoginCallbackListener loginCallBack) {
        UserDataCache.init();
        SdkState.activity = activity;

        // These resets let a repeated initSDK start from logged-out, uninitialised state until
        // message 1 arrives again.
        SdkState.sdkInitialized = false;
        SdkState.gameName = "";
        SdkState.loggedIn = false;
        SdkState.username = "";
        SdkState.phoneNumber = "";
        SdkState.floatWindowShown = false;
        SdkState.appKey = "739557bfa74752b1c43dfedc5354710774a88e2d29a55663f1";
        SdkState.userToken = "bb4ac2a8d710dfacb99b9c330203010001";
        SdkState.loginCallback = loginCallBack;
        SdkState.initCallback = initCallback;
        SdkState.gameUserInfo = new GameUserInfo();
        SdkState.gameParamInfo = gameParamInfo;

        // Channel, host channel and ROM version are read here because both worker tasks sign them
        // into their requests.
        SdkState.channel = SdkUtils.getChannel(activity);
        AccountStorage.resetThirdPartyInfo();

        SdkState.initGlobalVariables(activity);

        SdkState.hostChannel = SdkUtils.getLorretraChannel();
        SdkState.romVersion = SdkUtils.getRoVersion();

        // The second argument is the default passed to getprop for the screen density property.
        SdkState.screenDpi = Integer.parseInt(DeviceInfo.getprop("ro.sf.lcd_density", "320"));

        // Resource ids are looked up by name at run time, so each drawable must exist under that
        // exact name in the host app.
        ToastHelper.experienceIconId = ResourceUtils.getIdByName(activity.getApplicationContext(), "drawable", "xysdk_experience_small");
        ToastHelper.pointsIconId = ResourceUtils.getIdByName(activity.getApplicationContext(), "drawable", "xysdk_points_small");
        ToastHelper.couponIconId = ResourceUtils.getIdByName(activity.getApplicationContext(), "drawable", "xysdk_coupon_small");

        hintDialog = new HintDialog(activity, "XYSDKHintDialogTransparent");
        // Shown before the worker threads start, so the first handler message always finds it in
        // place to dismiss.
        hintDialog.showDialog(1, 5, "");
        //初始化SDK后发送统计
        StatisticsReporter.loginStatistics(SdkState.activity, "0", "init_sdk");
        // The two tasks run in parallel. Only the config task posts messages, so the pay-channel
        // list may still be loading when init success is reported.
        new Thread(initConfigTask).start();
        new Thread(payItemsTask).start();
        AccountStorage.encryptPassWord();
        activity.overridePendingTransition(ResourceUtils.getAnimId(activity, "xy_fade_in"), ResourceUtils.getAnimId(activity, "xy_fade_out"));

        Intent intent = new Intent(activity, DownloadService.class);
        activity.startService(intent);
    }

    /**
     * 游戏主动调用的登录
     */
    public static void showLoginView(Activity activity, String parent, int requestCode) {
        if (!checkInitStatus(activity)) {
            return;
        }
        UserDataCache.init();
        // The context is stored in SdkState.appContext.
        SdkState.appContext = activity;
        Intent sdkCenterIntent = new Intent(activity, LoginDialog.class);
        if (TextUtils.isEmpty(parent)) {
            parent = "game";
        }
        sdkCenterIntent.putExtra("parent", parent);
        activity.startActivityForResult(sdkCenterIntent, requestCode);
    }

    /**
     * Variant for a plain Context: it starts LoginDialog without a result and always passes "game"
     * as the parent.
     */
    public static void showLoginView(Context context) {
        if (!checkInitStatus(context)) {
            return;
        }
        UserDataCache.init();
        SdkState.appContext = context;
        Intent loginIntent = new Intent(context, LoginDialog.class);
        loginIntent.putExtra("parent", "game");
        context.startActivity(loginIntent);
    }

    /**
     * 显示主界面
     */
    public static void showUserView(Context context) {
        Intent sdkCenterIntent = new Intent(context, SdkCenterActivity.class);
        sdkCenterIntent.putExtra("type", 0);
        sdkCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sdkCenterIntent);
    }

    /**
     * Type 2 tells SdkCenterActivity to open the pages named in the nextPage list.
     */
    public static void showUserView(Context context, ArrayList<String> pageList) {
        Intent sdkCenterIntent = new Intent(context, SdkCenterActivity.class);
        sdkCenterIntent.putExtra("type", 2);
        sdkCenterIntent.putStringArrayListExtra("nextPage", pageList);
        sdkCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sdkCenterIntent);
    }

    /**
     * Requires both init and login. Both failure branches log the same not-initialized text, and
     * only when the app is debuggable.
     */
    public static void showPayView(Context context, PaymentInfo paymentInfo, PayCallbackListener payCallbackListener) {
        if (!checkInitStatus(context)) {
            if (SdkUtils.isApkDebugable(context)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______showPayView()");
            }
            return;
        }
        if (!checkLoginStatus(context)) {
            if (SdkUtils.isApkDebugable(context)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______showPayView()");
            }
            return;
        }

        Intent intent;
        // Null custom info and trade number become empty strings before the payment info is stored
        // in shared state.
        if (paymentInfo.getCustomInfo() == null) {
            paymentInfo.setCustomInfo("");
        }
        if (paymentInfo.getTradeno() == null) {
            paymentInfo.setTradeno("");
        }

        // Coupon, role and server selections are reset for each new payment, so an earlier order's
        // choices do not carry over.
        AccountData.couponId = "0";
        AccountData.roleId = "";
        AccountData.couponRate = -1;
        AccountData.couponReduceAmount = -1;
        AccountData.serverId = "";
        AccountData.couponUsed = false;

        SdkState.payCallback = payCallbackListener;
        SdkState.paymentInfo = paymentInfo;
        // When identity verification is needed, the product name, body and amount go to
        // IDActivity. Otherwise SdkCenterActivity opens straight to the pay page (type 1).
        if (SdkState.needVerifyId()) {
            intent = new Intent(context, IDActivity.class);
            intent.putExtra("parent", "game");
            intent.putExtra("type", 1);
            intent.putExtra("subject", paymentInfo.getProductName());
            intent.putExtra("body", paymentInfo.getProductBody());
            intent.putExtra("price", paymentInfo.getAmount());
        } else {
            intent = new Intent(context, SdkCenterActivity.class);
            intent.putExtra("type", 1);
        }
        context.startActivity(intent);
    }

    /**
     * 登出当前账号并通知服务器
     */
    public static void logoutAccount(final Context activity, final String action) {
        if (!checkInitStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______logoutAccount()");
            }
            return;
        }
        if (!checkLoginStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______logoutAccount()");
            }
            return;
        }

        // Only these two actions disable auto-login and clear all stored third-party data. Any
        // other action still logs out but keeps those settings.
        if (SDK_SWITCH_ACCOUNT.equals(action) || SDK_LOGOUT_ACCOUNT.equals(action)) {
            AccountStorage.setAccountAutoLogin();
            AccountStorage.setAutoLogin(false);
            AccountStorage.clearAllThirdPartyInfo();
        }

        // The user name is captured before it is cleared, because the worker thread still has to
        // send it to the server.
        final String username = SdkState.username;
        SdkState.loggedIn = false;
        SdkState.username = "";
        SdkState.phoneNumber = "";
        final Handler handler = messageHandler;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", "logout"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("username", username));

                    // The signature covers the first five parameters only; property and
                    // clientversion are appended after it.
                    String sign = SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret());
                    params.add(new NameValuePairImpl("sign", sign));
                    params.add(new NameValuePairImpl("property", SdkState.deviceType));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    URI uri = new URI(SdkState.accountUrl);
                    // The response body is not examined. Any completed request posts message 3,
                    // and only an exception posts 404.
                    HttpUtils.requestHttp(uri, params);
                    msg.obj = action;
                    msg.what = 3;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 404;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Position 2000 forces loggedIn to true, so the login check in the two-argument logoutAccount
     * passes even when the user is not marked logged in.
     */
    public static void logoutAccount(final Context activity, final String action, int position) {
        if (position == 2000) {
            SdkState.loggedIn = true;
        }
        logoutAccount(activity, action);
    }

    /**
     * 登出请求完成后回调 callback
     */
    public static void logoutAccountInner(final Context activity, final String action, final LogoutCallback callback) {
        if (!checkInitStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______logoutAccount()");
            }
            return;
        }
        if (!checkLoginStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______logoutAccount()");
            }
            return;
        }

        if (SDK_SWITCH_ACCOUNT.equals(action) || SDK_LOGOUT_ACCOUNT.equals(action)) {
            AccountStorage.setAutoLogin(false);
        }

        final String username = SdkState.username;
        SdkState.loggedIn = false;
        SdkState.username = "";
        SdkState.phoneNumber = "";
        final Handler handler = messageHandler;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePairImpl("action", "logout"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("username", username));

                    String sign = SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret());
                    params.add(new NameValuePairImpl("sign", sign));
                    params.add(new NameValuePairImpl("property", SdkState.deviceType));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    URI uri = new URI(SdkState.accountUrl);
                    HttpUtils.requestHttp(uri, params);

                    msg.obj = action;
                    msg.what = 3;
                    handler.sendMessage(msg);
                    // Runs on the worker thread right after message 3 is queued, so it may execute
                    // before the handler has cleared account storage and notified the game.
                    callback.success();
                } catch (Exception e) {
                    msg.what = 404;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 判断用户SDK登陆状态
     */
    private static boolean checkLoginStatus(Context activity) {
        return SdkState.loggedIn;
    }

    public static boolean checkLoginStatus() {
        return SdkState.loggedIn;
    }

    /**
     * 判断SDK初始化状态
     */
    private static boolean checkInitStatus(Context activity) {
        return SdkState.sdkInitialized;
    }

    public static String getUserName() {
        return SdkState.username;
    }

    public static String getPhoneNumber() {
        return SdkState.phoneNumber;
    }

    public static boolean checkReChargeOpen() {
        return SdkState.rechargeFeatureEnabled;
    }

    /**
     * 返回当前SDK版本号
     */
    public static int getVersion() {
        // The same value is sent as clientversion in every request built in this class.
        return 533;
    }

    /**
     * 退出SDK并重置状态
     */
    public static void exitSDK(Context activity) {
        if (!checkInitStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______exitSDK()");
            }
            return;
        }

        if (SdkState.xyPayService != null) {
            // The unbind goes through the activity stored by initSDK, not the context passed in.
            SdkState.activity.unbindService(SdkState.xyPayConnection);
            SdkState.xyPayService = null;
        }

        SdkState.sdkInitialized = false;
        SdkState.gameName = "";
        SdkState.loggedIn = false;
        SdkState.username = "";
        SdkState.phoneNumber = "";
        SdkState.loginCallback = null;
        SdkState.initCallback = null;
        SdkState.payCallback = null;
        SdkState.gameUserInfo = null;
        SdkState.gameParamInfo = null;
        SdkState.channel = null;
        AccountStorage.resetThirdPartyInfo();
    }

    /**
     * 创建浮动窗口
     */
    public static void createFloatWindow(Activity activity) {
        if (!checkInitStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______createFloatWindow()");
            }
            return;
        }
        if (!checkLoginStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______createFloatWindow()");
            }
            return;
        }
        if (SdkState.floatWindowCreated) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: Float window is already created_______createFloatWindow()");
            }
            return;
        }

        SdkState.floatWindowCreated = true;
        SdkState.floatWindowShown = true;
        FloatWindowManager.initFloatWindowManager();
    }

    /**
     * 显示浮动窗口
     */
    public static void showFloatWindow(Activity activity) {

        if (!SdkState.floatWindowCreated) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: Float window is not created yet, please call createFloatWindow() first_______showFloatWindow()");
            }
            return;
        }
        if (FloatWindowManager.floatWindowVisible) {
            return;
        }

        FloatWindowManager.createSmallWindow(activity);
        SdkState.floatWindowShown = true;
    }

    /**
     * 隐藏浮动窗口
     */
    public static void hideFloatWindow(Activity activity) {
        if (!SdkState.floatWindowCreated) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: Float window is not created yet, please call createFloatWindow() first_______hideFloatWindow()");
            }
            return;
        }

        // Both the small and the big window are removed, so whichever one is open disappears.
        FloatWindowManager.removeSmallWindow(activity);
        FloatWindowManager.removeBigWindow(activity);
        SdkState.floatWindowShown = false;
    }

    /**
     * 销毁浮动窗口,并回收资源.与createFloatWindow()成对使用
     */
    public static void cancelFloatWindow(Activity activity) {
        if (!checkInitStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______cancelFloatWindow()");
            }
            return;
        }
        if (!checkLoginStatus(activity)) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______cancelFloatWindow()");
            }
            return;
        }
        if (!SdkState.floatWindowCreated) {
            if (SdkUtils.isApkDebugable(activity)) {
                Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______cancelFloatWindow()");
            }
            return;
        }

        SdkState.floatWindowCreated = false;
        SdkState.floatWindowShown = false;
        FloatWindowManager.removeBigWindow(activity);
        FloatWindowManager.removeSmallWindow(activity);
    }

    /**
     * Reports an installed app to the server from a worker thread as a signed JSON body. Any
     * exception is only printed.
     */
    public static void recordInstalledApp(final String appName, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This list exists only to compute the signature; the request body is built
                    // from dataMap below.
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("appname", appName));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("clienttype", "mobile"));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("packagename", packageName));
                    params.add(new NameValuePairImpl("password", AccountStorage.getFirstPassword()));
                    params.add(new NameValuePairImpl("username", SdkState.username));

                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("appid", SdkState.gameParamInfo.getAppid());
                    dataMap.put("appname", appName);
                    dataMap.put("channel", SdkState.channel);
                    dataMap.put("clienttype", "mobile");
                    dataMap.put("clientversion", "533");
                    dataMap.put("hostchannel", SdkState.hostChannel);
                    dataMap.put("packagename", packageName);
                    dataMap.put("password", AccountStorage.getFirstPassword());
                    dataMap.put("username", SdkState.username);

                    // The signature covers the list, which lacks clientversion. The posted map
                    // includes clientversion and then receives the sign.
                    String sign = SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret());
                    dataMap.put("sign", sign);

                    Gson gson = new Gson();
                    String json = gson.toJson(dataMap);
                    HttpUtils.postJson(SdkState.installPushUrl, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Defaults isListed to false.
     */
    public static void getBookingList(Context context, GameParamInfo gameParamInfo, int pageNum, int pageSize, String option, ResultCallback resultCallback) {
        getBookingList(context, gameParamInfo, pageNum, pageSize, option, resultCallback, false);
    }

    /**
     * Replaces the shared game parameters and channels with values from the given context, whether
     * or not initSDK has run.
     */
    public static void getBookingList(Context context, GameParamInfo gameParamInfo, int pageNum, int pageSize, String option, ResultCallback resultCallback, boolean isListed) {
        SdkState.gameParamInfo = gameParamInfo;
        SdkState.channel = SdkUtils.getChannel(context);
        SdkState.hostChannel = SdkUtils.getLorretraChannel();
        ServerApi.getGameBookingList(pageSize, pageNum, option, resultCallback, isListed);
    }

    public static void getGameBookStatus(Context context, GameParamInfo gameParamInfo, String gameId, String gameFrom, String option, ResultCallback resultCallback) {
        SdkState.gameParamInfo = gameParamInfo;
        SdkState.channel = SdkUtils.getChannel(context);
        SdkState.hostChannel = SdkUtils.getLorretraChannel();
        ServerApi.getGameBookStatus(gameId, gameFrom, option, resultCallback);
    }

    public static void getAutoDownloadList(Context context, GameParamInfo gameParamInfo, String option, ResultCallback resultCallback) {
        SdkState.gameParamInfo = gameParamInfo;
        SdkState.channel = SdkUtils.getChannel(context);
        SdkState.hostChannel = SdkUtils.getLorretraChannel();
        ServerApi.getGameAutoDownloadList(option, resultCallback);
    }

    /**
     * Sets no shared state, so it uses whatever initSDK or the booking calls stored earlier.
     */
    public static void getUserBooked(Context context, String option, ResultCallback resultCallback) {
        ServerApi.getUserBooked(option, resultCallback);
    }

    public static void bookGame(String bookingId, ResultCallback resultCallback) {
        ServerApi.bookGame(bookingId, resultCallback);
    }

    public static void getUserGames(Context context, String option, ResultCallback resultCallback) {
        ServerApi.getUserGame(option, resultCallback);
    }

    public static void downloadGame(String bookingId) {
        ServerApi.downloadGame(bookingId);
    }


    /**
     * Runs only when auto-login is enabled. Both login paths report back on the activity's UI
     * thread through setLoginValid or setLoginInvalid.
     */
    public static void checkLoginToken(final Activity activity) {
        if (!AccountStorage.isAutoLogin()) {
            return;
        }

        final int autoLoginType = AccountStorage.getAutoLoginType();
        // Auto-login types 1 and 2 use the stored third-party token, openid and login type. Any
        // other type logs in with the first stored user name and password.
        if (1 == autoLoginType || 2 == autoLoginType) {
            String token = AccountStorage.getThirdPartyToken(autoLoginType);
            String openId = AccountStorage.getThirdPartyOpenId(autoLoginType);
            String loginType = AccountStorage.getThirdPartyLoginType(autoLoginType);
            ServerApi.thirdPartyLogin(token, openId, loginType, new ThirdPartyLoginCallback(activity, loginType));
        } else {
            final String username = AccountStorage.getFirstName();
            final String password = AccountStorage.getFirstPassword();
            // Mirrors ThirdPartyLoginCallback, except that the bind-phone dialog receives
            // AccountStorage.accountLoginType.
            ServerApi.accountLogin(username, password, new ResultCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SdkState.syncBaseInfo(new JSONObject(result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (SdkState.isShowBindPhoneDialog()) {
                                NavigationUtils.showBindPhoneDialog(activity, "Account", "login", AccountStorage.accountLoginType, true);
                                setLoginInvalid();
                            } else {
                                setLoginValid();
                                SdkState.onLoginCallback(200);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String error) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoginInvalid();
                        }
                    });
                }
            });
        }
    }

    /**
     * Package-private so ThirdPartyLoginCallback can change the shared login flag.
     */
    static void setLoginInvalid() {
        SdkState.loggedIn = false;
    }

    static void setLoginValid() {
        SdkState.loggedIn = true;
    }
}
