/*
 * Reads device details with static helpers. Each returns a fallback value instead of throwing: the
 * caller's default for getprop, and an empty string for the other three.
 */
package com.lorretra.xysdk.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * 设备信息：系统属性、宿主版本、MAC地址
 */
public class DeviceInfo {

    /**
     * 读系统属性（android.os.SystemProperties是隐藏类，只能反射调用），读不到时返回def
     */
    public static String getprop(String key, String def) {
        try {
            // Reflection on android.os.SystemProperties.get(String, String); the default is
            // returned when the property is not set.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            // Any failure (class or method not found, access, invocation) returns def.
            return def;
        }
    }

    /**
     * 宿主（模拟器）版本，请求中作为hver发送；普通手机上为空
     */
    public static String getMemuVersion() {
        // An empty string means the property is absent or could not be read.
        return getprop("ro.host.version", "");
    }

    /**
     * 宿主（模拟器）所在电脑的MAC地址，请求中作为mac发送；普通手机上为空
     */
    public static String getHostMacProp() {
        return getprop("ro.host.mac", "");
    }

    /**
     * 本机WLAN的MAC地址，取不到时返回空串
     */
    public static String getWlanMac(Context context) {
        try {
            // The application context is used for the system service, so no caller context is kept
            // by the WifiManager.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            // Any exception is printed, and the method falls through to return an empty string.
            e.printStackTrace();
        }
        return "";
    }
}
