/*
 * Two no-argument callbacks, one for each navigation direction.
 */
package com.lorretra.xysdk.listener;

/**
 * 翻页按钮：上一项 / 下一项。
 */
public interface OnItemsListener {

    void onLast();

    void onNext();

}
