package com.tordenor.colorfilter;

import android.graphics.Bitmap;

/** The filtered copy of a freshly cropped page (the default filter, or none). */
public class ColorFilterHelper {

    private ColorFilterHelper() {
    }

    public static Bitmap createFilteredBitmap(Bitmap source, boolean useDefaultFilter) {
        return ColorFilterProcessor.apply(source, useDefaultFilter ? ColorFilterConfig.DEFAULT_TYPE : ColorFilterTypeEnum.NONE);
    }
}
