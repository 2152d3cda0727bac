package com.nordevan.pellaro.view.inputlimit;

import android.view.inputmethod.InputConnection;

/**
 * Wraps the input connection of a length-limited field (to stop input past the limit).
 */
public interface InputLimitConnectionFilter {
    InputConnection wrapInputConnection(InputConnection connection);
}
