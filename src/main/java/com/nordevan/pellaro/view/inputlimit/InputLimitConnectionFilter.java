package com.nordevan.pellaro.view.inputlimit;

public class InputLimitConnectionFilter {
}
