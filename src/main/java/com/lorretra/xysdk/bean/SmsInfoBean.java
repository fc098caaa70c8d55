/*
 * SMS code reply carrying both rc and its own success flag; the two are separate, so a reply can
 * have rc 0 and success false.
 */
package com.lorretra.xysdk.bean;

/**
 * 发送短信验证码的应答，errorcode为isv.BUSINESS_LIMIT_CONTROL表示发送过于频繁
 */
public class SmsInfoBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String errorcode;

    public boolean getSuccess() {
        return success;
    }

    public String getErrorcode() {
        return errorcode;
    }
}
