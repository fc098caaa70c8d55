package com.lorretra.xysdk.view.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 *
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't happen until the previous call to
 * {@link #onTick(long)} has returned.
 */
public abstract class CountDownTimer {

    /**
     * Total duration of the countdown in millis.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countDownInterval;

    /**
     * Finish deadline on the elapsedRealtime clock, which keeps counting through deep sleep and
     * clock changes.
     */
    private long stopTimeMillis;

    /**
     * Set to true by start and never reset within this class.
     */
    private boolean alive = false;

    /**
     * boolean representing if the timer was cancelled
     */
    private boolean cancelled = false;

    /**
     * Handler on the creating thread's looper, so callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                // A leftover shorter than one interval gives no tick: it waits out the rest and
                // then finishes.
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just wait until the end
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long sample = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // Subtracts the time onTick took. If onTick ran longer than one interval,
                    // whole intervals are skipped rather than queued.
                    long delay = countDownInterval - (SystemClock.elapsedRealtime() - sample);
                    while (delay < 0) delay += countDownInterval;
                    // Lets a cancel() made inside onTick stop the next tick from being scheduled.
                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        handler.removeMessages(1);
        cancelled = true;
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        // A zero or negative duration finishes at once and does it on the calling thread.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        setIsAlive(true);
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        // The first message checks the remaining time at once, so the first tick comes without any
        // delay.
        handler.sendMessage(handler.obtainMessage(1));
        // Reset after posting; any restart clears an earlier cancel.
        cancelled = false;
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    public boolean getIsAlive() {
        return alive;
    }

    public void setIsAlive(boolean isAlive) {
        this.alive = isAlive;
    }
}
