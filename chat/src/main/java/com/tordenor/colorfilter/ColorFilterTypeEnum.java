/*
 * Maps each color filter mode to a fixed string key and back. getEnum scans the constants for an
 * exact, case-sensitive match on that key and falls back to the caller's default when the key is
 * null, empty or unknown.
 */
package com.tordenor.colorfilter;

import android.text.TextUtils;

public enum ColorFilterTypeEnum{

    /**
     * 不做处理
     */
    NONE("none"),
    /**
     * 智能增强
     */
    ENHANCE("enhance"),
    /**
     * 黑白
     */
    BLACK_WHITE("black_white"),
    /**
     * 去渍
     */
    DEINKING("deinking"),
    /**
     * 灰度
     */
    GRAY_SCALE("gray_scale");

    private String colorType;

    ColorFilterTypeEnum(String colorType){
        this.colorType = colorType;
    }

    public String getColorType(){
        return colorType;
    }

    /**
     * 根据字符串获得对应的枚举类型
     * @param colorType 枚举类型字符串类型
     * @param defaultType 没有找到时默认进入的枚举
     * @return 找到的枚举类型
     */
    public static ColorFilterTypeEnum getEnum(String colorType, ColorFilterTypeEnum defaultType) {
        if(TextUtils.isEmpty(colorType)){
            return defaultType;
        }
        // Linear scan over the five constants using equals, so "Gray_Scale" misses and returns
        // defaultType, while "gray_scale" returns GRAY_SCALE.
        for (ColorFilterTypeEnum typeEnum : ColorFilterTypeEnum.values()) {
            if (typeEnum.getColorType().equals(colorType)) {
                return typeEnum;
            }
        }
        return defaultType;
    }

}
