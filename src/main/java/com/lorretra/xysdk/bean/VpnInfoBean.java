/*
 * Two replies share this class, so the fields one reply lacks keep their defaults: null for code,
 * 0 for enddate and valid.
 */
package com.lorretra.xysdk.bean;

/**
 * 加速器应答：getcode 的登录码（code），getuserbooster 的到期时间（enddate，秒）和是否有效（valid为1）
 */
public class VpnInfoBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * In seconds; multiply by 1000L to compare with System.currentTimeMillis().
     */
    private long enddate;
    private int valid;

    public String getCode() {
        return code;
    }

    public long getEnddate() {
        return enddate;
    }

    public int getValid() {
        return valid;
    }
}
