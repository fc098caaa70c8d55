package com.lorretra.xysdk.listener;

/**
 * The same callback as callback.ResultCallback, under this package's name, so it can be passed
 * to ServerApi.
 */
public abstract class ResultCallback<T> extends com.lorretra.xysdk.callback.ResultCallback<T> {
}
