/*
 * Callbacks for two account actions; each is a no-argument notification.
 */
package com.lorretra.xysdk.listener;

/**
 * 修改密码对话框中的"注销账号"和"找回密码"入口。
 */
public interface AccountActionListener {

    void onCancelAccount();

    void onRetrievePassword();

}
