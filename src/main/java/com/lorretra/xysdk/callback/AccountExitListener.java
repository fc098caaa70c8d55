package com.lorretra.xysdk.callback;

/**
 * The same listener as listener.AccountExitListener (CancelAccountDialog takes that one).
 */
public interface AccountExitListener extends com.lorretra.xysdk.listener.AccountExitListener {
}
