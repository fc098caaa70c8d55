/*
 * Base for popups with a countdown. startTimer replaces any earlier CountDownTimer with a new one
 * of the given length and a one-second step, and forwards its ticks and finish to the subclass
 * hooks. cancelTimer stops the timer if it is still alive.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.view.common.CountDownTimer;

//带倒计时的弹框基类，子类通过startTimer(long)开启倒计时并实现倒计时回调
public abstract class TimedPopupFragment extends PagedFragment {

    private CountDownTimer countDownTimer;

    /**
     * 取消计时器
     */
    protected void cancelTimer() {
        if (countDownTimer != null && countDownTimer.getIsAlive()) {
            countDownTimer.cancel();
        }
    }

    /**
     * 调用{@link #startTimer(long)}方法倒计时结束时调用的回调接口
     */
    protected abstract void onTimerFinish();

    /**
     * 调用{@link #startTimer(long)}方法时，每次倒计时更新调用的回调接口
     */
    protected abstract void onTimerTick(long remainder);

    /**
     * 开启计时器
     */
    protected void startTimer(long durationMillis) {
        // Cancelling the old timer first means repeated calls to startTimer leave only the newest
        // countdown driving the hooks, so the popup does not get two finishes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onFinish() {
                onTimerFinish();
            }

            @Override
            public void onTick(long remainder) {
                onTimerTick(remainder);
            }
        };
        countDownTimer.start();
    }

}
