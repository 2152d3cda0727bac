/*
 * Countdown that drives the resend link. Each tick shows the remaining seconds in the tip color
 * and keeps the link unclickable. On finish the resend text, normal color and clickability come
 * back. The fragment creates it with 60 000 ms total and a 1 000 ms interval.
 */
package com.telnevio.weldefen.main.vp.verify;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.telnevio.weldefen.main.R;

/**
 * @Description: 重发验证码的倒计时器类
 */
public class ResendCountDownTimer extends CountDownTimer {
    /**
     * The text view whose text, color and clickability this timer controls.
     */
    private TextView textView;
    private Context context;

    public ResendCountDownTimer(Context context, TextView view, long value, long interval) {
        super(value, interval);
        this.textView = view;
        this.context = context;
    }

    /**
     * 计时到了
     */
    @Override
    public void onFinish() {
        // 恢复按钮文字，并启用发送按钮
        textView.setText(context.getResources().getString(R.string.phone_code_resend));
        // Restores the normal button color, undoing the tip color set in onTick.
        textView.setTextColor(context.getResources().getColor(R.color.bg_common_button_normal));
        textView.setClickable(true);
    }

    /**
     * 每隔间隔时间的回调
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // 显示验证码重发倒计时
        textView.setClickable(false);
        // millisUntilFinished is the time left in ms; integer division drops the rest, so 59,999 shows as 59.
        String tips = String.format(context.getResources().getString(R.string.phone_code_resend_tip), millisUntilFinished / 1000 + "");
        // The tip string resource takes the remaining seconds as its single format argument.
        textView.setText(tips);
        textView.setTextColor(context.getResources().getColor(R.color.register_account_already_tip_color));
        // 禁用发送按钮
        textView.setClickable(false);
    }
}
