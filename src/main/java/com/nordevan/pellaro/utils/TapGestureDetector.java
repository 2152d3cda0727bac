package com.nordevan.pellaro.utils;

public class TapGestureDetector {

    public interface TapListener {
    }
}
