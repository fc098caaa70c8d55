/*
 * Sends usage events (click, detail, login and register) as JSON to SdkState.statUrl. Each public
 * method builds a string map, fills the common header through initXYSDKHeader, adds its action, op
 * and event fields, and serializes the map with Gson. postHttp then sends it on a new thread. The
 * header values live in static fields shared by every call: most are looked up once and reused,
 * while userName and appId are read again on each call.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.lorretra.xysdk.api.SdkState;

import java.util.HashMap;
import java.util.Map;

public class StatisticsReporter {

    // Header values are cached across calls; "-1" and the default MAC mark values not yet resolved
    private static String userName = "-1";
    private static String channel = "-1";
    /**
     * defaultMac is only compared against mac; while the two are equal, the MAC lookup is repeated
     * on every event.
     */
    private static String defaultMac = "01:23:45:67:89:ab";
    private static String mac = "01:23:45:67:89:ab";
    private static String networkType ="-1";
    private static String agent ="-1";
    /**
     * sdkVersion is a fixed value and is never looked up.
     */
    private static String sdkVersion = "533";
    private static String sdkType ="-1";
    private static String appName = "-1";

    public static void clickStatistics(Context context,
                                       String module,
                                       String resourceType,
                                       String position) {
        Map<String, String> params = new HashMap<>();
        initXYSDKHeader(context, params);
        params.put("action","postacsdkmanagementop");
        params.put("op","click");
        params.put("module",module);
        // An empty resourceType or position is sent as "-1", so the server sees the same marker as
        // for an unresolved header value.
        params.put("resourceType", "".equals(resourceType) ? "-1" : resourceType);
        params.put("position","".equals(position) ? "-1" : position);
        postHttp(new Gson().toJson(params));
    }

    public static void detailStatistics(Context context,
                                        String type,
                                        String module) {
        Map<String, String> params = new HashMap<>();
        initXYSDKHeader(context, params);
        params.put("action","postacsdkmanagementop");
        params.put("op","detail");
        params.put("type",type);
        params.put("module",module);
        postHttp(new Gson().toJson(params));
    }

    /**
     * Each value cached here is looked up only while it still holds its "-1" or default marker, so
     * a lookup that itself returns the marker is simply retried on the next event. userName is
     * replaced on every call, with an empty SdkState.username sent as "-1".
     */
    private static void initXYSDKHeader(Context context, Map<String, String> params) {
        userName = "".equals(SdkState.username) ? "-1" : SdkState.username;
        params.put("userName",userName);
        if ("-1".equals(channel)) {
            channel = SdkUtils.getChannel(context);
        }
        params.put("channel",channel);
        // agent stays "-1", and is sent that way, until SdkState.deviceType is non-null; after
        // that it is fixed as "pc" or "mobile" for the rest of the process.
        if ("-1".equals(agent) && SdkState.deviceType != null) {
            agent = SdkState.isEmulator() ? "pc" : "mobile";
        }
        params.put("agent",agent);
        if (defaultMac.equals(mac))
            mac = DeviceInfo.getWlanMac(context);
        params.put("mac", mac);
        if ("-1".equals(networkType)) {
            networkType = NetworkUtil.getNetworkType(context);
        }
        params.put("networkType",networkType);
        params.put("sdkVersion", sdkVersion);
        if ("-1".equals(sdkType)) {
            // sdkType is chosen from SdkState.sdkType: 2001 gives "mobile", 2002 gives
            // "market", any other value gives "sdk".
            if (SdkState.sdkType ==2001) {
                sdkType = "mobile";
            } else if (SdkState.sdkType == 2002) {
                sdkType = "market";
            } else {
                sdkType = "sdk";
            }
        }
        params.put("sdkType",sdkType);
        // appName is read from SdkState.gameName until it holds a non-blank value. If gameName is
        // null, the trim() call on the next event throws.
        if ("-1".equals(appName) || "".equals(appName.trim()) || appName.trim().length() == 0) {
            appName = SdkState.gameName;
        }
        // appId is read from SdkState.gameParamInfo on every call and is never cached.
        params.put("appId",SdkState.gameParamInfo.getAppid());
        params.put("appName",appName);

    }

    public static void loginStatistics(Context context,
                                       String type,
                                       String module) {
        Map<String, String> params = new HashMap<>();
        initXYSDKHeader(context, params);
        params.put("action","postacsdkmanagementop");
        params.put("module",module);
        params.put("op","login");
        params.put("type",type);
        postHttp(new Gson().toJson(params));
    }

    /**
     * Each event gets its own thread; an exception from the post is only printed, with no retry
     * and no report to the caller.
     */
    private static void postHttp(final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.postJson(SdkState.statUrl, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void registerStatistics(Context context,
                                          String type,
                                          String module) {
        Map<String, String> params = new HashMap<>();
        initXYSDKHeader(context, params);
        params.put("action","postacsdkmanagementop");
        params.put("module",module);
        params.put("op","register");
        params.put("type",type);
        postHttp(new Gson().toJson(params));
    }

}
