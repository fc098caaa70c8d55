/*
 * Reply with rc plus one packagename string, returned as stored.
 */
package com.lorretra.xysdk.bean;

/**
 * 加速游戏应答（getboosterapp）：支持加速的游戏包名
 */
public class VpnGameBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private String packagename;

    public String getPackagename() {
        return packagename;
    }
}
