/*
 * Holds the appid and appsecret a game hands to XYSDK.initSDK; both start null and change only
 * through the setters.
 */
package com.lorretra.xysdk;

/**
 * 游戏参数：由游戏创建，传给 XYSDK.initSDK。
 */
public class GameParamInfo {

    private String appid;
    private String appsecret;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }
}
