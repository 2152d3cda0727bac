package com.pellaro.commonlib.views;

public class ShapedImageView {
}
