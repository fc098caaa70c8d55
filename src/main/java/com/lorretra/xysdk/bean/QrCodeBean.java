/*
 * Holder of three strings set only in the constructor; none is validated, so a null or empty
 * qrCodeUrl is passed unchanged to whatever renders it.
 */
package com.lorretra.xysdk.bean;

/**
 * 下载二维码信息：应用图标、名称、二维码内容（下载地址）
 */
public class QrCodeBean {

    private String iconUrl;
    private String name;
    private String qrCodeUrl;

    public QrCodeBean(String iconUrl, String name, String qrCodeUrl) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
