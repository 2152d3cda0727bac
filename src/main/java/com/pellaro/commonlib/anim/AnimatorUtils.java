package com.pellaro.commonlib.anim;

public class AnimatorUtils {
}
