/*
 * onLogin also hands over a GameUserInfo; onLogout passes an action string.
 */
package com.lorretra.xysdk;

/**
 * 登录 / 登出结果回调。
 */
public interface LoginCallbackListener {

    void onLogin(int code, GameUserInfo userInfo);

    void onLogout(int code, String action);

}
