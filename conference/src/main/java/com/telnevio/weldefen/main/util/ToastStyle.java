/*
 * Supplies the fixed look of every toast to the toast library: opaque black background, white text
 * at 14dp, 24dp side and 16dp vertical padding, a 226dp vertical offset, and no horizontal offset
 * or elevation.
 */
package com.telnevio.weldefen.main.util;

import android.content.Context;

import com.hjq.toast.style.BaseToastStyle;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.DensityUtils;

final class ToastStyle extends BaseToastStyle {
    ToastStyle(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return 0xff000000;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    /**
     * Sizes given in dp are converted to pixels on each call using the application's display
     * density. The corner radius is returned as a plain 8 without that conversion.
     */
    @Override
    public float getTextSize() {
        return DensityUtils.dp2px(BaseApplication.getInstance(), 14);
    }

    @Override
    public int getCornerRadius() {
        return 8;
    }

    @Override
    public int getPaddingStart() {
        return DensityUtils.dp2px(BaseApplication.getInstance(), 24);
    }

    @Override
    public int getPaddingEnd() {
        return DensityUtils.dp2px(BaseApplication.getInstance(), 24);
    }

    @Override
    public int getPaddingTop() {
        return DensityUtils.dp2px(BaseApplication.getInstance(), 16);
    }

    @Override
    public int getPaddingBottom() {
        return DensityUtils.dp2px(BaseApplication.getInstance(), 16);
    }

    @Override
    public int getYOffset() {
        return DensityUtils.dp2px(BaseApplication.getInstance(), 226);
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getZ() {
        return 0;
    }

    @Override
    public int getGravity() {
        return 80;
    }
}
