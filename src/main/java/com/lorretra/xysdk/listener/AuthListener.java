/*
 * Two no-argument success callbacks: one after authentication, one after a change.
 */
package com.lorretra.xysdk.listener;

/**
 * 实名认证 / 绑定、换绑手机成功的回调。
 */
public interface AuthListener {

    void onAuthSuccess();

    void onChangeSuccess();

}
