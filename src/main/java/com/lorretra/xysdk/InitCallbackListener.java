package com.lorretra.xysdk;

/**
 * SDK 初始化结果回调：200 成功，201 失败。
 */
public interface InitCallbackListener {

    /**
     * code is 200 on success or 201 on failure. msg comes with either, as in "init: 200 ...".
     */
    void onSDKInitFinished(int code, String msg);

}
