/*
 * Plain holder of a list of AppBean.AppInfo; unlike the reply beans it has no rc and is not
 * Serializable.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 市场推荐应用列表
 */
public class GuessBean {

    private List<AppBean.AppInfo> apps;

    public List<AppBean.AppInfo> getApps() {
        return apps;
    }
}
