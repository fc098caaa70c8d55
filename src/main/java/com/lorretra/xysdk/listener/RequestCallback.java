package com.lorretra.xysdk.listener;

/**
 * The same callback as callback.ResultCallback, under another name, so it can be passed to
 * ServerApi.
 */
public abstract class RequestCallback<T> extends com.lorretra.xysdk.callback.ResultCallback<T> {
}
