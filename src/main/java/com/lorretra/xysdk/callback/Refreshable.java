/*
 * A single no-argument callback, onRefreshTag, that asks the implementer to refresh its tag.
 */
package com.lorretra.xysdk.callback;

/**
 * 通知刷新页签（如充值后刷新等级提示）。
 */
public interface Refreshable {

    void onRefreshTag();

}
