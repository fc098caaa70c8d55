package com.lorretra.xysdk.callback;

/**
 * The same listener as listener.TipsFinishedListener, under this package's name, so an object of
 * this type can be handed to TipsHelper and HintDialog.
 */
public abstract class TipsFinishedListener extends com.lorretra.xysdk.listener.TipsFinishedListener {
}
