/*
 * Maps VIP levels to the resource names used to style them. Each constant covers an inclusive
 * level range from startLevel to endLevel and carries six name strings: background colour, text
 * colour, banner, detail background, title and description. The seven ranges are contiguous and do
 * not overlap, and together they span levels 0 to 16, so any level in that span matches exactly
 * one constant. Levels 13 to 16 each have their own constant, while 1–6 and 7–12 each share one.
 * Values are assigned only in the constructor and are read through getters.
 */
package com.lorretra.xysdk.constant;

public enum VIP_INFO {

    /**
     * Start and end are both 0, so only level 0 matches this constant.
     */
    VIP_0(0, 0,
            "vip_txt_bg_1",
            "vip_txt_color_1",
            "vip_info_shape_1",
            "vip_info_bg_shape_1",
            "xy_vip_info_title_1",
            "xy_vip_info_description_1"),
    /**
     * The range is inclusive: level 6 still maps here and level 7 moves to VIP_7_12.
     */
    VIP_1_6(1, 6,
            "vip_txt_bg_2",
            "vip_txt_color_2",
            "vip_info_shape_2",
            "vip_info_bg_shape_2",
            "xy_vip_info_title_2",
            "xy_vip_info_description_2"),
    VIP_7_12(7, 12,
            "vip_txt_bg_3",
            "vip_txt_color_3",
            "vip_info_shape_3",
            "vip_info_bg_shape_3",
            "xy_vip_info_title_3",
            "xy_vip_info_description_3"),
    VIP_13(13, 13,
            "vip_txt_bg_4",
            "vip_txt_color_4",
            "vip_info_shape_4",
            "vip_info_bg_shape_4",
            "xy_vip_info_title_4",
            "xy_vip_info_description_4"),
    VIP_14(14, 14,
            "vip_txt_bg_5",
            "vip_txt_color_5",
            "vip_info_shape_5",
            "vip_info_bg_shape_5",
            "xy_vip_info_title_5",
            "xy_vip_info_description_5"),
    VIP_15(15, 15,
            "vip_txt_bg_6",
            "vip_txt_color_6",
            "vip_info_shape_6",
            "vip_info_bg_shape_6",
            "xy_vip_info_title_6",
            "xy_vip_info_description_6"),
    VIP_16(16, 16,
            "vip_txt_bg_7",
            "vip_txt_color_7",
            "vip_info_shape_7",
            "vip_info_bg_shape_7",
            "xy_vip_info_title_7",
            "xy_vip_info_description_7");

    private int startLevel;  // 该VIP等级起始值
    private int endLevel;    // 该VIP等级终止值
    private String bgColorID;// VIP等级背景色
    private String textColorID;// VIP等级文本色
    private String bannerID;  // VIP等级banner图片ID
    private String bgID;      // VIP等级详情背景图片
    private String titleID;   // VIP等级详情标题
    private String descriptionID; // VIP等级特权描述

    /**
     * All six trailing parameters are Strings, so swapping two of them in a constant still
     * compiles. Their order must stay background colour, text colour, banner, detail background,
     * title, description.
     */
    VIP_INFO(int startLevel, int endLevel, String bgColorID, String textColorID,
             String bannerID, String bgID, String titleID, String descriptionID) {
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.bgColorID = bgColorID;
        this.textColorID = textColorID;
        this.bannerID = bannerID;
        this.bgID = bgID;
        this.titleID = titleID;
        this.descriptionID = descriptionID;
    }

    public String getBannerID() {
        return bannerID;
    }

    public String getBgColorID() {
        return bgColorID;
    }

    public String getBgID() {
        return bgID;
    }

    public String getDescriptionID() {
        return descriptionID;
    }

    /**
     * This is an inclusive upper bound; for single-level constants such as VIP_13 it equals
     * getStartLevel.
     */
    public int getEndLevel() {
        return endLevel;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public String getTextColorID() {
        return textColorID;
    }

    public String getTitleID() {
        return titleID;
    }
}
