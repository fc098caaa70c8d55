package com.lorretra.xysdk.listener;

import com.lorretra.xysdk.callback.Refreshable;

/**
 * The same listener as callback.Refreshable (RechargeFragment2 takes that one).
 */
public interface RefreshTagListener extends Refreshable {
}
