/*
 * Shared base of the reply beans, giving each subclass rc and Serializable; an rc that is never
 * set stays 0, the success value.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

/**
 * 服务器应答的公共部分：rc为0表示成功
 */
public class BaseResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rc;

    public int getRc() {
        return rc;
    }
}
