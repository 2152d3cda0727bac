/*
 * ImageButton that shows one of two background drawables chosen by a checked flag. Both drawables
 * come from layout attributes, and setChecked redraws the background on every call.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.nordevan.pellaro.R;

/**
 * 双色图标切换的ImageView
 */
public class SwitchImageView extends ImageButton {

    private int mUncheckedBackground;//未选中时的背景

    private int mCheckedBackground;//选中时的背景

    private boolean mChecked = false;

    public SwitchImageView(Context context) {
        this(context, null);
    }

    public SwitchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
        // Starts with the unchecked background because mChecked starts false.
        updateBackground();
    }

    /**
     * 根据当前状态修改背景
     */
    private void updateBackground() {
        // A missing attribute leaves the id as 0.
        setBackgroundResource(mChecked ? mCheckedBackground : mUncheckedBackground);
    }

    /**
     * 初始化资源
     */
    private void initFromAttributes(Context context,
                                    AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.SwitchImageView);
        // Resource ids are read by styleable index, with 0 as the fallback.
        this.mUncheckedBackground = attributes.getResourceId(1, 0);
        this.mCheckedBackground = attributes.getResourceId(0, 0);
        attributes.recycle();
    }

    /**
     * 切换状态
     * 默认为false
     */
    public void setChecked(boolean checked) {
        // The background is updated even when the value has not changed.
        this.mChecked = checked;
        updateBackground();
    }
}
