/*
 * Wraps a CircleProgressBar in a tappable layout that acts as a count-down for a timed message.
 * The constructor inflates the layout, wires the click listener and sets a 15-second duration.
 * After that, setState drives the bar through applyState using the codes 1 to pause, 2 to start
 * and 3 to resume. Taps and the bar's end callback go to a CountDownListener, and setInComingMsg
 * decides between the burn and go-back actions.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 阅后即焚带有进度条的View
 */
public class BurnCircleProgressView extends RelativeLayout {
    private Context context;
    private RelativeLayout contentContainer;
    private ImageView progressIcon;
    private CountDownListener countDownListener;
    private TextView contentText;

    private boolean inComingMsg;
    private CircleProgressBar progressBar;
    private int state;

    public BurnCircleProgressView(Context context) {
        this(context, null);
    }

    public BurnCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BurnCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initProgressBar(View rootView) {
        progressBar = rootView.findViewById(R.id.cpb);
        // Sets the duration to 15000 ms; a start angle of −90 begins the arc at the top of the
        // circle.
        progressBar.setDuration(15000L).setStartAngle(-90).refresh();
        // CircleProgressBar fires this callback only when its animation ends without being
        // cancelled, so pause and reset never report the end of the count-down.
        progressBar.setOnProgressAnimationEndListener(
                () -> {
                    if (countDownListener != null)
                        countDownListener.onCountDownEnd();
                });
    }

    private void initViews() {
        inflateLayout();
        setClickListeners();
        startCountDown();
    }

    private void inflateLayout() {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_burn_circle_progress, null);
        addView(rootView);
        contentContainer = rootView.findViewById(R.id.rl_burn);
        initProgressBar(rootView);
        progressIcon = rootView.findViewById(R.id.iv_burn_circle_progress_bar);
        contentText = rootView.findViewById(R.id.tv_burn_content);
    }

    private void setClickListeners() {
        contentContainer.setOnClickListener(v -> {
            if (countDownListener != null) {
                // Outgoing messages report onGoBackClick and incoming ones report onBurnClick;
                // without a listener a tap does nothing.
                if (!inComingMsg) {
                    countDownListener.onGoBackClick();
                } else countDownListener.onBurnClick();
            }
        });
    }

    private void startCountDown() {
        progressBar.setDuration(15000L);
        // state is still 0 during construction, so applyState does not start the bar here; the
        // count-down waits for setState.
        applyState();
    }

    private void applyState() {
        // Any other value, including 0, leaves the bar as it is.
        if (state == 1)
            pauseProgress();
        else if (state == 3)
            resumeProgress();
        else if (state == 2)
            startProgress();
    }

    /**
     * Resume and start both call start(), which runs for duration minus the time recorded by the
     * last pause, so both continue from where the bar stopped.
     */
    private void resumeProgress() {
        if (progressBar != null) {
            progressBar.start();
        }
    }

    private void startProgress() {
        if (progressBar != null)
            progressBar.start();
    }

    private void pauseProgress() {
        if (progressBar != null)
            progressBar.pause();
    }

    public boolean isPaused() {
        return state == 1;
    }

    public boolean isRunning() {
        return state == 2 || state == 3;
    }

    /**
     * Zeroes the bar's value and elapsed time but leaves state unchanged.
     */
    public void stopProgress() {
        if (progressBar != null)
            progressBar.reset();
    }

    public int getState() {
        return state;
    }

    /**
     * 设置当前的消息是传入还是传出
     */
    public void setInComingMsg(boolean inComing) {
        this.inComingMsg = inComing;
        if (inComing) {
            progressIcon.setBackgroundResource(R.drawable.ic_burn_circle_progress_bar_fire);
            contentText.setText(R.string.tap_to_burn);
        } else {
            progressIcon.setBackgroundResource(R.drawable.ic_burn_circle_progress_bar_back);
            contentText.setText(R.string.tap_to_go_back);
        }
    }

    /**
     * 设置最大的倒计时时间
     */
    public void setMaxCountDownMillis(int millis) {
        // The bar reads duration only when start() runs, subtracting the elapsed time, so a new
        // value takes effect at the next start or resume.
        progressBar.setDuration(millis);
    }

    /**
     * 设置倒计时结束的监听器
     */
    public void setOnCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    /**
     * 是否显示TapContentTextView
     */
    public void setTapContentTextViewViewable(boolean viewable) {
        if (contentText == null) {
            LogUtils.log("BurnCircleProgressView", "setTapContentTextViewViewable "
                    + "mTapContentTextView is null>warn!");
            return;
        }
        // INVISIBLE keeps the text's space in the layout.
        contentText.setVisibility(viewable ? VISIBLE : INVISIBLE);

    }

    public interface CountDownListener {
        void onCountDownEnd();

        void onBurnClick();

        void onGoBackClick();
    }
}
