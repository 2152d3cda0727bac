package com.weldefen.vp.verify;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * Counts down until the SMS code may be sent again: the text view shows the seconds left and
 * becomes the (clickable) resend button when the count ends.
 */
public class ResendCountDownTimer extends CountDownTimer {

    private final Context context;
    private final TextView textView;

    public ResendCountDownTimer(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText(String.format(context.getString(R.string.phone_code_resend_tip),
                String.valueOf(millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(R.string.verify_resend_code);
    }
}
