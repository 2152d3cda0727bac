/*
 * Caps typed or pasted text at maxLength characters by reusing the platform LengthFilter, which
 * keeps what fits and drops the rest.
 */
package com.nordevan.pellaro.view;

import android.text.InputFilter;

/**
 * 限制输入的最大字符数（超出的部分截掉）.
 */
public class MaxLengthInputFilter extends InputFilter.LengthFilter {

    public MaxLengthInputFilter(int maxLength) {
        super(maxLength);
    }
}
