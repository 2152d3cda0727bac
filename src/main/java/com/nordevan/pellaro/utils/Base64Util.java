package com.nordevan.pellaro.utils;

public class Base64Util {
}
