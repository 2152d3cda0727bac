// Stand-in for a page transformer from the com.polites gesture-image library (not published; the real
// class name is not known, so it is named by what it does): fades and slightly scales pages as they
// slide in a ViewPager.
package com.polites;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - Math.abs(position) * 0.5f);
    }
}
