/*
 * Button that keeps a checked flag and a clickable flag and shows one of three background
 * drawables from layout attributes. Each public state method sets the flags first and then calls
 * updateBackground, which picks the drawable from those flags. The state listener is stored but is
 * never called in this class.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.nordevan.pellaro.R;

/**
 * 开关按钮
 */
public class SwitchButton extends Button {


    private int mUncheckedBackground;//未选中背景

    private int mCheckedBackground;//选中背景

    private int mDisabledBackground;//禁用背景

    private boolean mChecked;

    private SwitchButtonStateListener mSwitchButtonStateListener;

    private boolean mClickable = true;//按钮是否可点击

    public SwitchButton(Context pContext) {
        this(pContext, null);
    }

    public SwitchButton(Context pContext, AttributeSet pAttrs) {
        this(pContext, pAttrs, 0);
    }


    public SwitchButton(Context pContext, AttributeSet pAttrs, int defStyle) {
        super(pContext, pAttrs, defStyle);
        initFromAttributes(pContext, pAttrs);
        // Applies the unchecked background at creation, because mChecked starts false and
        // mClickable starts true.
        updateBackground(); // Initializes background to initial unchecked value
    }

    /**
     * 初始化属性
     */
    private void initFromAttributes(Context context, AttributeSet attributeset) {
        TypedArray attributes = context.obtainStyledAttributes(attributeset,
                R.styleable.SwitchButton);
        // Resource ids are read by styleable index, with 0 when an attribute is missing.
        mUncheckedBackground = attributes.getResourceId(1, 0);
        mCheckedBackground = attributes.getResourceId(0, 0);
        mDisabledBackground = attributes.getResourceId(2, 0);
        attributes.recycle();
    }

    /**
     * 根据当前状态修改背景
     */
    private void updateBackground() {
        // The disabled drawable wins whenever the button is not clickable; otherwise checked
        // selects between the other two.
        setBackgroundResource(mClickable ? mChecked ? mCheckedBackground : mUncheckedBackground : mDisabledBackground);
    }

    /**
     * 设置按钮是否可点击
     */
    private void setCanClick(boolean clickable) {
        // Keeps its own flag alongside the View's clickable state, because updateBackground reads
        // mClickable.
        mClickable = clickable;
        setClickable(clickable);
    }

    private void setChecked(boolean checked) {
        // Only stores the flag; callers must call updateBackground afterwards to show it.
        mChecked = checked;
    }

    /**
     * 切换状态，即点击或未点击
     */
    public void toggle() {
        // Toggling also makes the button clickable again, so a disabled button shows its checked
        // or unchecked drawable after a toggle.
        setCanClick(true);
        setChecked(!mChecked);
        updateBackground();
    }

    public boolean getChecked() {
        return this.mChecked;
    }

    /**
     * 设置为选中/可点击状态
     */
    public void setCheckedState() {
        setCanClick(true);
        setChecked(true);
        updateBackground();
    }

    /**
     * 设置为可点击
     */
    public void setClickableState() {
        // Leaves the checked flag unchanged.
        setCanClick(true);
        updateBackground();
    }

    /**
     * 设置按钮选中与否的监听
     */
    public void setSwitchButtonStateListener(SwitchButtonStateListener listener) {
        this.mSwitchButtonStateListener = listener;
    }

    /**
     * 设置为未选中/可点击
     */
    public void setUnCheckedState() {
        setCanClick(true);
        setChecked(false);
        updateBackground();
    }

    /**
     * 设置为不可点击
     */
    public void setUnClickableState() {
        // Keeps the checked flag, so the next clickable state shows the checked value from before
        // it was disabled.
        setCanClick(false);
        updateBackground();
    }

    public interface SwitchButtonStateListener {

    }

}
