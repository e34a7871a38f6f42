/*
 * CountDownTimer that reports whole seconds left, running one extra second so the values go from N
 * down to 1 before the finish callback.
 */
package com.melvotor.jiuzhou.util;

import android.os.CountDownTimer;

public abstract class CountDownHelper extends CountDownTimer{

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture + 1000, countDownInterval);
    }

    @Override
    public void onFinish() {
        // The last tick under one second may not come (a busy main thread skips it).
        onCountdownFinished();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors: for 5000 ms the ticks near 5998, 4998 down to 998 give 5 down
        // to 1, then 0 finishes.
        long second = millisUntilFinished / 1000;
        if(second == 0){
            onCountdownFinished();
        } else {
            onCountdownTick((int) second);
        }
    }

    protected abstract void onCountdownTick(int second);
    protected abstract void onCountdownFinished();
}
