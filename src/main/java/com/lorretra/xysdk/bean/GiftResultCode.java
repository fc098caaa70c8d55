/*
 * Reply for claiming a gift code: rc plus a nested CodeBean holding the code text and a message,
 * both strings that stay null if unset.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

/**
 * 领取礼包码的应答
 */
public class GiftResultCode extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private CodeBean code;

    public CodeBean getCode() {
        return code;
    }

    /**
     * Serializable so that serializing the whole reply does not fail on this nested field.
     */
    public static class CodeBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
