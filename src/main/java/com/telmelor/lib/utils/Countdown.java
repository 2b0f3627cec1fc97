/*
 * Wraps CountDownTimer so the listener can be set after construction. Ticks and finish reach the
 * listener only while one is set, and they run on the looper of the thread that created the timer.
 */
package com.telmelor.lib.utils;

import android.os.CountDownTimer;

/**
 * 倒计时（维护公告）。
 */
public class Countdown {

    public interface CountdownListener {
        void onTick(long milliseconds);

        void onFinish();

        void onCancel();
    }

    public static class CountdownTimer {
        private final CountDownTimer timer;
        private CountdownListener listener;

        public CountdownTimer(long millisInFuture, long interval) {
            timer = new CountDownTimer(millisInFuture, interval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The listener is read on each call, so a listener set after start still gets
                    // the remaining ticks.
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }

        public void setListener(CountdownListener listener) {
            this.listener = listener;
        }

        public void start() {
            timer.start();
        }
    }
}
