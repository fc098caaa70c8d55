/*
 * An abstract class with one callback, so a subclass must implement onTipsFinished.
 */
package com.lorretra.xysdk.listener;

/**
 * 提示框关闭后的回调。
 */
public abstract class TipsFinishedListener {

    public abstract void onTipsFinished();

}
