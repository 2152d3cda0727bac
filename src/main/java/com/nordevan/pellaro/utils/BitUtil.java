package com.nordevan.pellaro.utils;

public class BitUtil {
}
