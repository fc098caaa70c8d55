/*
 * Reply holding a list of app entries under app, with rc inherited from BaseResultBean.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 预约游戏列表应答
 */
public class AppListResultBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<AppEntry> app;

    /**
     * Returns the field itself without copying; it is null if nothing filled it.
     */
    public List<AppEntry> getApp() {
        return app;
    }

    /**
     * 列表里的一个游戏，字段同AppBean.AppInfo
     */
    public static class AppEntry extends AppBean.AppInfo {
    }
}
