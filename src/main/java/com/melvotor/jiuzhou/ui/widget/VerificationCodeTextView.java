/*
 * A "get verification code" label that, once started, disables itself and counts down for 60
 * seconds, updating its text every second. When the count ends it re-enables itself and restores
 * the label. Detaching from the window cancels the countdown.
 */
package com.melvotor.jiuzhou.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melvotor.baselib.util.AppUtils;
import com.melvotor.jiuzhou.R;
import com.melvotor.jiuzhou.util.CountDownHelper;

public class VerificationCodeTextView extends androidx.appcompat.widget.AppCompatTextView {

    public VerificationCodeTextView(Context context) {
        this(context, null);
    }

    public VerificationCodeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(R.string.get_verification_code);
    }

    /**
     * Runs 60000 ms at 1000 ms intervals; each tick's remaining count is formatted into the
     * count_down_text string resource.
     */
    private CountDownHelper countDownTimer = new CountDownHelper(60000L, 1000L) {
        @Override
        protected void onCountdownTick(int countdownRemains) {
            setText(String.format(AppUtils.INSTANCE.getString(R.string.count_down_text), countdownRemains));
        }

        @Override
        protected void onCountdownFinished() {
            setEnabled(true);
            setText(R.string.get_verification_code);
        }
    };

    public void startCountDown() {
        // Disabled before starting; only onCountdownFinished turns it back on.
        setEnabled(false);
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the ticks so no text updates happen once the view has left the window; the timer
        // stays, so a later startCountDown() can run it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
