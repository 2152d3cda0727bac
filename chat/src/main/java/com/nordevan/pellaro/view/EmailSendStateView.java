/*
 * A banner that shows the result of sending a mail. setSendSuccessed chooses the success or
 * failure icon and text. startAnim makes the view visible, fades it in over one second, fades it
 * out from the fourth to the fifth second, and then hides it. The animating flag prevents
 * overlapping runs; it is set at the start and cleared in onAnimationEnd.
 */
package com.nordevan.pellaro.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * <br> ClassName:   EmailSendStateView
 * <br> Description: 邮件发送状态展示View 包括：【邮件已发送】和【邮件发送失败】
 */
public class EmailSendStateView extends LinearLayout{

    private Context context;
    /** 该View是否正在执行动画 */
    private boolean animating;
    /** 该次邮件是否发送成功 */
    private boolean sendSuccessed;
    /** 邮件发送状态图标展示ImageView */
    private ImageView statusImageView;
    /** 邮件发送状态文案展示TextView */
    private TextView statusTextView;

    public EmailSendStateView(Context context) {
        this(context, null);
    }

    public EmailSendStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailSendStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_email_send_state, this, true);
        statusImageView = findViewById(R.id.iv_send_state);
        statusTextView = findViewById(R.id.tv_send_state);
    }

    /**
     * 获取透明度变化为正相关
     * @return ObjectAnimator
     */
    private ObjectAnimator getAlphaInAnimator() {
        // Animates this view's alpha property from 0 to 1 over 1000 ms.
        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        alphaInAnimator.setDuration(1000);
        return alphaInAnimator;
    }

    /**
     * 获取透明度变化为负相关
     * @return ObjectAnimator
     */
    private ObjectAnimator getAlphaOutAnimator() {
        // Animates alpha from 1 to 0 over 1000 ms.
        ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0);
        alphaOutAnimator.setDuration(1000);
        return alphaOutAnimator;
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        if (animating) {
            LogUtils.log("EmailSendStateView","startAnim is performing anim");
            return;
        }
        animating = true;
        AnimatorSet tipsAnimatorSet = new AnimatorSet();
        // The 4000 ms delay and the fade-in both start at zero, and the fade-out waits for both.
        // The view is therefore fully opaque from 1 s to 4 s and fades out between 4 s and 5 s.
        tipsAnimatorSet
              // 4秒后消失
              .play(getAlphaOutAnimator()).after(4000)
              .after(getAlphaInAnimator());
        // A new set and listener are built for each run, so nothing carries over from an earlier
        // run.
        tipsAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 设置为可见
                EmailSendStateView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 设置为不可见
                EmailSendStateView.this.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        tipsAnimatorSet.start();
    }

    /**
     * @param sendSuccessed 邮件是否发送成功
     */
    public void setSendSuccessed(boolean sendSuccessed) {
        // Only the content changes; startAnim does not read this flag, so call this before
        // starting the animation.
        this.sendSuccessed = sendSuccessed;
        if (this.sendSuccessed) {
            statusImageView.setImageResource(R.drawable.save_complete);
            statusTextView.setText(R.string.mail_has_been_sent);
        } else {
            statusImageView.setImageResource(R.drawable.save_failed);
            statusTextView.setText(R.string.failed_to_send_mail);
        }
    }
}
