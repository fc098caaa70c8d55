/*
 * Polls the server on its own thread about once per second until the charge is paid, five minutes
 * pass, or the caller stops it. At most one of onSuccess or onTimeout fires, and it runs on the
 * polling thread.
 */
package com.lorretra.xysdk.tools;

import com.lorretra.xysdk.api.ServerApi;

/**
 * 轮询订单支付结果：每秒查询一次，已支付时回调onSuccess，超时回调onTimeout，setStopFlag后停止且不再回调。
 * 回调在轮询线程上。
 */
public class PayPollTask extends Thread {

    private static final long INTERVAL_MS = 1000;
    private static final long TIMEOUT_MS = 5 * 60 * 1000;

    private final String chargeId;
    private PayPollListener listener;
    /**
     * Volatile because setStopFlag is called from another thread and the loop must see the change.
     */
    private volatile boolean stopFlag = false;

    public PayPollTask(String chargeId) {
        this.chargeId = chargeId;
    }

    public void setListener(PayPollListener listener) {
        this.listener = listener;
    }

    public void setStopFlag() {
        stopFlag = true;
        // Interrupting wakes a sleeping poll at once, so a stop takes effect without waiting out
        // the one-second pause.
        interrupt();
    }

    @Override
    public void run() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!stopFlag && System.currentTimeMillis() < deadline) {
            if (ServerApi.getPayResultInfo(chargeId)) {
                // Checked again after the query, because a stop may be requested while the query
                // runs; such a stop suppresses the callback.
                if (!stopFlag && listener != null) {
                    listener.onSuccess();
                }
                return;
            }
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (!stopFlag && listener != null) {
            listener.onTimeout();
        }
    }

    public interface PayPollListener {
        void onSuccess();

        void onTimeout();
    }
}
