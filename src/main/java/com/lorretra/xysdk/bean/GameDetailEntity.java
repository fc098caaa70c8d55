/*
 * Reply with one app's details and rc from BaseResultBean; every field, counts and version code
 * included, is kept as a string, so callers must parse before comparing numbers.
 */
package com.lorretra.xysdk.bean;

/**
 * 市场应用详情应答（getappinfo）：rc为-1表示没有这个应用，字段同AppBean.AppInfo
 */
public class GameDetailEntity extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private String id;
    private String from;
    private String name;
    private String packageName;
    private String downloadUrl;
    private String downloadTimes;
    private String versionName;
    /**
     * Compared as text, "9" sorts after "10", so parse versionCode to a number before comparing
     * versions.
     */
    private String versionCode;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadTimes() {
        return downloadTimes;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
