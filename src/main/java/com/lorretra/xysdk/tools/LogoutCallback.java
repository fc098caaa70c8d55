/*
 * Callback interface a logout request calls once it has completed successfully.
 */
package com.lorretra.xysdk.tools;

/**
 * 登出请求完成后的回调
 */
public interface LogoutCallback {

    void success();
}
