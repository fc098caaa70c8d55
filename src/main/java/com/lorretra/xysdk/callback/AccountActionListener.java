package com.lorretra.xysdk.callback;

/**
 * The same listener as listener.AccountActionListener (ChangePasswordDialog takes that one).
 */
public interface AccountActionListener extends com.lorretra.xysdk.listener.AccountActionListener {
}
