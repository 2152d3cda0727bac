package com.nordevan.pellaro.view.floatwindow;

public class FloatWindowManager {
}
