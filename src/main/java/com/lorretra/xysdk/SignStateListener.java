/*
 * Single no-argument callback, invoked to signal a state change.
 */
package com.lorretra.xysdk;

public interface SignStateListener {

    void onSignStateChange();

}
