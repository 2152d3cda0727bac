/*
 * An ImageView that switches its background between two drawables read from XML attributes, one
 * for an up arrow and one for a down arrow.
 */
package com.nordevan.pellaro.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordevan.pellaro.R;

/**
 * @ClassName ArrowUpDownView.java
 * @Description 箭头指向控件
 */
public class ArrowUpDownView extends ImageView {
    /** 箭头朝上状态图片 */
    private int arrowUpResId;
    /** 箭头朝下状态图片 */
    private int arrowDownResId;
    /** 状态标志位 */
    private boolean isArrowUp = false;

    public ArrowUpDownView(Context context) {
        this(context, null);
    }

    public ArrowUpDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowUpDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors reach this one, so the attributes are read whatever the entry point.
        readAttributes(context, attrs);
    }

    /**
     * @Description 读取view的相关属性
     * @Param [attrs]
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArrowUpDownView);
        // Index 1 holds the up drawable and index 0 the down drawable. Either one defaults to 0
        // when it is not set, and setBackgroundResource(0) removes the background rather than
        // showing an arrow.
        arrowUpResId = typedArray.getResourceId(1, 0);
        arrowDownResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    /**
     * @Description 设置箭头朝下状态
     */
    public void setArrowDown() {
        this.setBackgroundResource(arrowDownResId);
        isArrowUp = false;
    }

    /**
     * @Description 设置箭头朝上状态
     */
    public void setArrowUp() {
        this.setBackgroundResource(arrowUpResId);
        isArrowUp = true;
    }
}
