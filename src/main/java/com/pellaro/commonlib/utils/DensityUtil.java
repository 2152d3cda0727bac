package com.pellaro.commonlib.utils;

public class DensityUtil {
}
