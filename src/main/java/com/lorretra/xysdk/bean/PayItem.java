/*
 * Holder for one payment channel entry whose three values are fixed at construction.
 */
package com.lorretra.xysdk.bean;

/**
 * 一种支付渠道：图标、名称、可用设备
 */
public class PayItem {

    private int iconResId;
    private String name;
    private int device;

    /**
     * Fields are only set here; nothing checks name for null or device for range.
     */
    public PayItem(int iconResId, String name, int device) {
        this.iconResId = iconResId;
        this.name = name;
        this.device = device;
    }

    public String getName() {
        return name;
    }
}
