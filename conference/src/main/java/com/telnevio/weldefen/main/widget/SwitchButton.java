/*
 * Button whose background image and text color follow three states read from XML: normal, checked
 * and not clickable. The not-clickable state wins over the checked flag when the look is chosen,
 * so the checked flag survives being disabled and shows again after setClickableState. Each public
 * state setter changes the flags first and then refreshes background and text color together.
 */
package com.telnevio.weldefen.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.telnevio.weldefen.main.R;

public class SwitchButton extends Button {
    // 正常状态可点击的图片图片
    private int normalImgRes;
    // 选中状态的图片
    private int checkedImgRes;
    // 不可点击的图片
    private int unClickImgRes;
    // 正常状态可点击的文本颜色
    private int normalTextColor;
    // 点击状态下的文字颜色
    private int checkedTextColor;
    // 不可点击的文字颜色
    private int unClickTextColor;

    // 点击状态
    private boolean checked;
    /**
     * Starts clickable, so a new button shows the normal look until a state setter runs.
     */
    private boolean canClick = true;

    // 事件监听器
    private SwitchButtonStateListener stateListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        // Applies the look from the attributes right away; checked starts false.
        updateBackground();
        updateTextColor();
    }

    private void updateBackground() {
        setBackgroundResource(canClick ? (checked ? checkedImgRes : normalImgRes) : unClickImgRes);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);

        // 从xml中读取当满足条件下的图片
        normalImgRes = attributes.getResourceId(R.styleable.SwitchButton_normal_img, 0);
        checkedImgRes = attributes.getResourceId(R.styleable.SwitchButton_checked_img, 0);
        unClickImgRes = attributes.getResourceId(R.styleable.SwitchButton_un_click_img, 0);
        // Each text color falls back to the black color resource when the attribute is absent.
        normalTextColor = attributes.getColor(R.styleable.SwitchButton_normal_text_color, context.getResources().getColor(R.color.black));
        checkedTextColor = attributes.getColor(R.styleable.SwitchButton_checked_text_color, context.getResources().getColor(R.color.black));
        unClickTextColor = attributes.getColor(R.styleable.SwitchButton_un_click_text_color, context.getResources().getColor(R.color.black));

        attributes.recycle();
    }

    /**
     * 更新按钮的文字颜色
     */
    private void updateTextColor() {
        setTextColor(canClick ? (checked ? checkedTextColor : normalTextColor) : unClickTextColor);
    }

    private void setCanClick(boolean flag) {
        canClick = flag;
        // Also sets the platform clickable flag, so the view stops taking clicks in the
        // not-clickable state.
        this.setClickable(flag);
    }

    private void setChecked(boolean flag) {
        this.checked = flag;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setCheckedState() {
        /* 可点击、已点击 */
        setCanClick(true);
        setChecked(true);
        updateBackground();
        updateTextColor();
    }

    /**
     * Keeps the current checked flag, so a button that was checked before being made unclickable
     * shows the checked look again.
     */
    public void setClickableState() {
        /* 可点击 */
        setCanClick(true);
        updateBackground();
        updateTextColor();
    }

    /**
     * Only swaps the image while in the normal state; the next refresh brings back normalImgRes,
     * since that field is not changed.
     */
    public void setNormalImg(int imgId) {
        /* 若当前可点击且未点击，则设置背景为传入的图片id */
        if (canClick && !checked) {
            setBackgroundResource(imgId);
        }
    }

    public void setSwitchButtonStateListener(SwitchButtonStateListener listener) {
        stateListener = listener;
    }

    public void setUnCheckedState() {
        /* 可点击、未点击 */
        setCanClick(true);
        setChecked(false);
        updateBackground();
        updateTextColor();
    }

    /**
     * The checked flag is left as it is; only canClick changes.
     */
    public void setUnClickableState() {
        /* 不可点击 */
        setCanClick(false);
        updateBackground();
        updateTextColor();
    }

    public interface SwitchButtonStateListener {
    }
}
