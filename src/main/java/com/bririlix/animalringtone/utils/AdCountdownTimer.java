package com.bririlix.animalringtone.utils;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that knows whether it is over: isFinished is true once onFinish has run or the
 * timer was cancelled, and false again after start.
 */
public abstract class AdCountdownTimer {
    private final CountDownTimer timer;
    private boolean finished = false;

    public AdCountdownTimer(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                AdCountdownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Set first, so onFinish can schedule a new timer that overwrites this one.
                finished = true;
                AdCountdownTimer.this.onFinish();
            }
        };
    }

    public abstract void onTick(long remainingMillis);

    public abstract void onFinish();

    public void start() {
        finished = false;
        timer.start();
    }

    public void cancel() {
        timer.cancel();
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
