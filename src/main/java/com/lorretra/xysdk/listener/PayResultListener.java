/*
 * Reports a payment outcome with two no-argument callbacks, success or failure.
 */
package com.lorretra.xysdk.listener;

/**
 * 扫码支付的结果回调。
 */
public interface PayResultListener {

    void onSuccess();

    void onFailure();

}
