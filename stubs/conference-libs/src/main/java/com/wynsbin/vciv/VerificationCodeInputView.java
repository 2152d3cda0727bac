// Stand-in for the code-entry view com.wynsbin.vciv.VerificationCodeInputView (not served by any
// registry): one digit field; the listener's onInput() is told of each change while the code is
// incomplete and onComplete(code) once the code has its full length (android:maxLength, default 6).
package com.wynsbin.vciv;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VerificationCodeInputView extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final EditText editText;
    private final int codeLength;
    private OnInputListener onInputListener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        codeLength = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 6) : 6;
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        editText.setGravity(Gravity.CENTER);
        editText.setLetterSpacing(1f);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                if (s.length() >= codeLength) {
                    onInputListener.onComplete(s.toString());
                } else {
                    onInputListener.onInput();
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }

    public interface OnInputListener {
        /** The code was completed. */
        void onComplete(String code);

        /** The code changed and is not complete. */
        void onInput();
    }
}
