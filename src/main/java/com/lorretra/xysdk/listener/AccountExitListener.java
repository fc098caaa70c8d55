/*
 * A single no-argument callback fired after the account exit.
 */
package com.lorretra.xysdk.listener;

/**
 * 账号注销后退出登录的回调。
 */
public interface AccountExitListener {

    void onExitAccount();

}
