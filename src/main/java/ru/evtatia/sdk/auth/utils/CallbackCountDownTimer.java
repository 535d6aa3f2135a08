/*
 * Wraps Android's CountDownTimer with a fixed 1000 ms tick interval. It forwards each tick's
 * remaining milliseconds, boxed as a Long, and the finish event to the matching functions in
 * callbacks.
 */
package ru.evtatia.sdk.auth.utils;

import android.os.CountDownTimer;

public final class CallbackCountDownTimer extends CountDownTimer {
    public final CountDownCallbacks callbacks;

    public CallbackCountDownTimer(CountDownCallbacks countDownCallbacks, long millisInFuture) {
        super(millisInFuture, 1000L);
        this.callbacks = countDownCallbacks;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        this.callbacks.onFinish.invoke();
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        this.callbacks.onTick.invoke(Long.valueOf(millisUntilFinished));
    }
}
