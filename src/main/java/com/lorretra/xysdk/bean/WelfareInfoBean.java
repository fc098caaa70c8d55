/*
 * Display row for the merged welfare list, built in code; type tells which of the three kinds a
 * row is and so which fields apply. Dates are strings ready for display. status and code are the
 * only mutable fields, so a claimed gift's row can be updated in place.
 */
package com.lorretra.xysdk.bean;

/**
 * 福利列表的一行：type 1 活动，2 优惠券，3 礼包
 */
public class WelfareInfoBean {

    /**
     * The values per kind are listed on the class; nothing here rejects any other value.
     */
    private int type;
    private String id;
    private String name;
    private String startDate;
    private String endDate;
    private String desc;
    private String url;
    private String method;
    /**
     * 礼包："0" 未领取，"1" 已领取（code为礼包码）
     */
    private String status;
    private String code;

    /**
     * Ten positional arguments, most of them strings in a row, so swapping two such as startDate
     * and endDate still compiles.
     */
    public WelfareInfoBean(int type, String id, String name, String startDate, String endDate,
                           String desc, String url, String method, String status, String code) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.desc = desc;
        this.url = url;
        this.method = method;
        this.status = status;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changing the code does not change status; set both so status "1" comes with its gift code.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
