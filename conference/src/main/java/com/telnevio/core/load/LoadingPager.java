/*
 * FrameLayout that lays a full-size loading overlay, with optional prompt text, over its content
 * and can block touches while the overlay is shown. showState sets the prompt, stores whether
 * touches pass through, and shows or hides the overlay. TouchBlockListener on the overlay
 * background reads the stored flag on each touch.
 */
package com.telnevio.core.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telnevio.core.R;

/**
 * <pre>
 *     desc   : 加载状态页面
 * </pre>
 */

public class LoadingPager extends FrameLayout {

    private TextView promptView;

    private View loadingView;

    private View stateBackground;

    /**
     * Package-private so TouchBlockListener can read it; false makes the overlay background
     * consume every touch.
     */
    boolean touchable = true;

    public LoadingPager(Context context) {
        this(context, null);
    }

    public LoadingPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoadingView();
    }

    private View createLoadingView() {
        // Inflated with no parent, so the layout root's own size attributes are dropped;
        // initLoadingView supplies MATCH_PARENT params instead.
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.view_loading, null);
        promptView = loadingView.findViewById(R.id.tv_prompt);
        stateBackground = loadingView.findViewById(R.id.view_state_bg);
        stateBackground.setOnTouchListener(new TouchBlockListener(this));
        return loadingView;
    }

    private void initLoadingView() {
        loadingView = createLoadingView();
        if (loadingView != null) {
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void showState(int state, String msg, boolean touchable) {
        this.touchable = touchable;
        // A null or empty message hides the prompt rather than showing blank text.
        if (!TextUtils.isEmpty(msg)) {
            promptView.setVisibility(VISIBLE);
            promptView.setText(msg);
        } else {
            promptView.setVisibility(GONE);
        }
        // State 2 hides the overlay; every other value shows it over a transparent background.
        if (state == 2) {
            hideLoading();
        } else {
            stateBackground.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            showLoading();
        }
    }

    public boolean isLoadingShown() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public void setPrompt(String prompt) {
        promptView.setText(prompt);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the pager also hides the overlay, so isLoadingShown returns false until showState
        // shows it again.
        if (visibility == GONE) {
            loadingView.setVisibility(GONE);
        }
    }

}
