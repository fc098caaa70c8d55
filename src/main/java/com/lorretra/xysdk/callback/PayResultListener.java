package com.lorretra.xysdk.callback;

/**
 * The same listener as listener.PayResultListener (QrCodePayFragment takes that one).
 */
public interface PayResultListener extends com.lorretra.xysdk.listener.PayResultListener {
}
