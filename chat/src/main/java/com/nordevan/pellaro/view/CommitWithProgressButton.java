/*
 * A submit button, built from an inflated layout, that switches between three looks by an integer
 * state. States 0 and 1 show the submit label with no icon, each on a different background. State
 * 2 shows the submitting label with a spinning icon. initView applies the starting state before
 * the rotation animation is loaded, so that first setState runs with rotateAnimation still null.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

public class CommitWithProgressButton extends RelativeLayout {

    /**
     * Values other than 0, 1 and 2 are stored but change nothing in the view.
     */
    private int state = 0;//0、1:submit 2:submitting
    private RelativeLayout rootLayout;
    private ImageView iconView;
    private TextView contentView;
    private Animation rotateAnimation;

    public CommitWithProgressButton(Context context) {
        this(context, null);
    }

    public CommitWithProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommitWithProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true the layout's children are added to this view and the returned
        // view is this one, so the lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_commit_with_progress, this, true);
        rootLayout = view.findViewById(R.id.layout_root);
        iconView = view.findViewById(R.id.iv_icon);
        contentView = view.findViewById(R.id.tv_content);
        // This runs before rotateAnimation is assigned; the null check in case 2 covers that call.
        setState(state);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation speed constant, with no easing at the start and
        // end of each turn.
        rotateAnimation.setInterpolator(lin);
    }

    /**
     * The new state is stored first. Each case then sets the background, the icon visibility and
     * the label together, so any earlier state is fully replaced.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                rootLayout.setBackgroundResource(R.drawable.shape_rect_8_green2_translation);
                iconView.setVisibility(GONE);
                contentView.setText(R.string.submit_);
                break;
            case 1:
                rootLayout.setBackgroundResource(R.drawable.shape_rect_8_green1_translation);
                iconView.setVisibility(GONE);
                contentView.setText(R.string.submit_);
                break;
            case 2:
                // The icon is made visible before the animation is started on it.
                iconView.setVisibility(VISIBLE);
                if (rotateAnimation != null) {
                    iconView.startAnimation(rotateAnimation);
                }
                rootLayout.setBackgroundResource(R.drawable.shape_rect_8_green1_translation);
                contentView.setText(R.string.submit_ing);
                break;
        }
    }

    public int getState() {
        return state;
    }
}
