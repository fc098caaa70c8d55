/*
 * Holds a list payload of applications: dataSize plus two lists, app and apk, both made of AppInfo
 * entries that describe one installable package (name, icons, download link, version, package
 * name, category, vendor). The class only stores values and never checks dataSize against the list
 * lengths, so the two can differ. Every AppInfo field is a String, including size, download count
 * and version code.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 应用信息实体类
 */
public class AppBean {
    /**
     * Set through setDataSize or by deserialization; nothing here ties it to app.size() or
     * apk.size().
     */
    private int           dataSize;
    /**
     * No method in this class assigns app, so it stays null unless the field is set reflectively,
     * as JSON mappers do.
     */
    private List<AppInfo> app;
    private List<AppInfo> apk;

    /**
     * Static, so an AppInfo can be instantiated on its own without an enclosing AppBean.
     */
    public static class AppInfo {
        private String id;
        private String iconUrl;
        private String icon2Url;
        /**
         * 应用名
         */
        private String name;
        /**
         * 应用大小
         */
        private String apkSize;
        /**
         * 下载地址
         */
        private String downloadUrl;
        /**
         * 下载次数
         */
        private String downloadTimes;
        /**
         * 来源
         */
        private String from;
        /**
         * 位数限制
         */
        private String bitLimit;
        /**
         * 版本号
         */
        private String versionCode;
        /**
         * 版本名
         */
        private String versionName;
        /**
         * 包名
         */
        private String packageName;
        /**
         * 分类名称
         */
        private String categoryName;
        /**
         * 分类标识
         */
        private String categoryMark;
        private String vendor;
        private String markid;

        /**
         * apkSize, downloadTimes and versionCode are Strings, so any arithmetic needs parsing
         * first, and comparing them as text misorders values: "10".compareTo("9") is negative,
         * putting 10 before 9.
         */
        public String getApkSize() {
            return apkSize;
        }

        public String getBitLimit() {
            return bitLimit;
        }

        public String getCategoryMark() {
            return categoryMark;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getDownloadTimes() {
            return downloadTimes;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getFrom() {
            return from;
        }

        public String getIcon2Url() {
            return icon2Url;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getId() {
            return id;
        }

        public String getMarkid() {
            return markid;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVendor() {
            return vendor;
        }

        /**
         * Returns the raw text; Integer.parseInt or Long.parseLong on it throws
         * NumberFormatException for null or non-numeric input.
         */
        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setApkSize(String apkSize) {
            this.apkSize = apkSize;
        }

        public void setBitLimit(String bitLimit) {
            this.bitLimit = bitLimit;
        }

        public void setCategoryMark(String categoryMark) {
            this.categoryMark = categoryMark;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setDownloadTimes(String downloadTimes) {
            this.downloadTimes = downloadTimes;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setIcon2Url(String icon2Url) {
            this.icon2Url = icon2Url;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMarkid(String markid) {
            this.markid = markid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }

    /**
     * Both list getters return the stored list itself, so mutating the result changes this bean.
     */
    public List<AppInfo> getApk() {
        return apk;
    }

    public List<AppInfo> getApp() {
        return app;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setApk(List<AppInfo> apk) {
        this.apk = apk;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
}
