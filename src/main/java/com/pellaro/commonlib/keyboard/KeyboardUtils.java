package com.pellaro.commonlib.keyboard;

public class KeyboardUtils {
}
