package com.lorretra.xysdk.callback;

/**
 * The same listener as listener.AuthListener (BindPhoneDialog takes that one).
 */
public interface AuthListener extends com.lorretra.xysdk.listener.AuthListener {
}
