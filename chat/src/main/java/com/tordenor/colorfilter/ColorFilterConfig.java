/*
 * Lists the colour filters in display order, with a matching icon and name resource row for each,
 * and maps a filter back to its index.
 */
package com.tordenor.colorfilter;

import com.nordevan.pellaro.R;

/** The colour filters the page editor offers, in order, with their icon and name. */
public class ColorFilterConfig {

    /**
     * The rows of FILTER_RES follow this order, index by index.
     */
    public static final ColorFilterTypeEnum[] FILTER_TYPES = {ColorFilterTypeEnum.NONE, ColorFilterTypeEnum.ENHANCE,
            ColorFilterTypeEnum.BLACK_WHITE, ColorFilterTypeEnum.DEINKING, ColorFilterTypeEnum.GRAY_SCALE};

    /** {icon drawable, name string} per filter. */
    public static final int[][] FILTER_RES = {
            {R.drawable.filter_not_hover, R.string.original},
            {R.drawable.filter_not_hover, R.string.ocr_filter_enhance},
            {R.drawable.filter_not_hover, R.string.ocr_filter_black_white},
            {R.drawable.filter_not_hover, R.string.ocr_filter_deinking},
            {R.drawable.filter_not_hover, R.string.ocr_filter_gray}};

    public static final ColorFilterTypeEnum DEFAULT_TYPE = ColorFilterTypeEnum.ENHANCE;
    /**
     * ENHANCE's position in FILTER_TYPES; keep the two in step.
     */
    public static final int DEFAULT_INDEX = 1;

    private ColorFilterConfig() {
    }

    /**
     * A null or unlisted type gives DEFAULT_INDEX, which is 1.
     */
    public static int indexOf(ColorFilterTypeEnum type) {
        for (int i = 0; i < FILTER_TYPES.length; i++) {
            if (FILTER_TYPES[i] == type) {
                return i;
            }
        }
        return DEFAULT_INDEX;
    }
}
