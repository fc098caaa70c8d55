/*
 * A single callback that carries only an integer result code.
 */
package com.lorretra.xysdk;

/**
 * 支付结果回调。
 */
public interface PayCallbackListener {

    void onPayFinished(int code);

}
