/*
 * A numeric unlock keypad with ten digit keys plus forget-password and clear actions, built by
 * inflating a layout into this LinearLayout. Every key reports to this view's single click
 * handler, which tells keys apart by view id and forwards them to one OnPasswordKeyboardListener.
 * The view keeps no typed digits or password state of its own, so collecting, checking and
 * clearing input is the listener's job. Set the listener with setPasswordKeyboardOnClickListener;
 * until then every tap is ignored.
 */
package com.nordevan.pellaro.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * 密码输入组件
 */
public class PasswordUnlockView extends LinearLayout implements View.OnClickListener{

    /**
     * The digit key fields are used only to attach the shared click listener during initView.
     */
    private ImageView digitKey0;
    private ImageView digitKey1;
    private ImageView digitKey2;
    private ImageView digitKey3;
    private ImageView digitKey4;
    private ImageView digitKey5;
    private ImageView digitKey6;
    private ImageView digitKey7;
    private ImageView digitKey8;
    private ImageView digitKey9;

    private TextView forgetPwdTextView, clearTextView;
    private OnPasswordKeyboardListener keyboardListener;

    public PasswordUnlockView(Context context) {
        // Both shorter constructors chain into the three-argument one, so initView runs exactly
        // once per instance.
        this(context, null);
    }

    public PasswordUnlockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordUnlockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with no parent drops the root layout's own layout attributes. The params set
        // just before addView supply full width and content height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_pwd_unlock, null);
        digitKey0 = view.findViewById(R.id.iv_0);
        digitKey1 = view.findViewById(R.id.iv_1);
        digitKey2 = view.findViewById(R.id.iv_2);
        digitKey3 = view.findViewById(R.id.iv_3);
        digitKey4 = view.findViewById(R.id.iv_4);
        digitKey5 = view.findViewById(R.id.iv_5);
        digitKey6 = view.findViewById(R.id.iv_6);
        digitKey7 = view.findViewById(R.id.iv_7);
        digitKey8 = view.findViewById(R.id.iv_8);
        digitKey9 = view.findViewById(R.id.iv_9);

        forgetPwdTextView = view.findViewById(R.id.tv_forget_password);
        clearTextView = view.findViewById(R.id.tv_clear);

        // All twelve clickable views share one handler, so any new key also needs a matching id
        // branch in onClick.
        digitKey0.setOnClickListener(this);
        digitKey1.setOnClickListener(this);
        digitKey2.setOnClickListener(this);
        digitKey3.setOnClickListener(this);
        digitKey4.setOnClickListener(this);
        digitKey5.setOnClickListener(this);
        digitKey6.setOnClickListener(this);
        digitKey7.setOnClickListener(this);
        digitKey8.setOnClickListener(this);
        digitKey9.setOnClickListener(this);
        forgetPwdTextView.setOnClickListener(this);
        clearTextView.setOnClickListener(this);

        view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        addView(view);
    }

    /**
     * Callers can restyle or hide the forget-password label this way. Its taps still reach onClick
     * unless the caller replaces its click listener.
     */
    public TextView getForgetPwdTextView() {
        return forgetPwdTextView;
    }

    @Override
    public void onClick(View v) {
        // Here -1 means no digit matched. An id outside iv_0 to iv_9 leaves it at -1, and then
        // onDigitClick is not called.
        int index = -1;
        // With no listener set, every tap is dropped, including forget-password and clear.
        if (this.keyboardListener != null) {
            int i = v.getId();
            if (i == R.id.tv_forget_password) {
                this.keyboardListener.onForgetPassword();
            } else if (i == R.id.tv_clear) {
                this.keyboardListener.onClear();
            } else {
                // Each branch maps a key id to the digit it stands for. For example, tapping iv_7
                // sets index to 7 and ends in onDigitClick(7).
                if (i == R.id.iv_0) {
                    index = 0;
                } else if (i == R.id.iv_1) {
                    index = 1;
                } else if (i == R.id.iv_2) {
                    index = 2;
                } else if (i == R.id.iv_3) {
                    index = 3;
                } else if (i == R.id.iv_4) {
                    index = 4;
                } else if (i == R.id.iv_5) {
                    index = 5;
                } else if (i == R.id.iv_6) {
                    index = 6;
                } else if (i == R.id.iv_7) {
                    index = 7;
                } else if (i == R.id.iv_8) {
                    index = 8;
                } else if (i == R.id.iv_9) {
                    index = 9;
                }
                if (index != -1) {
                    this.keyboardListener.onDigitClick(index);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns all keys into no-ops.
     */
    public void setPasswordKeyboardOnClickListener(OnPasswordKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * onDigitClick receives a value from 0 to 9; the other two callbacks carry no data.
     */
    public interface OnPasswordKeyboardListener {

        void onDigitClick(int index);

        void onForgetPassword();

        void onClear();
    }
}
