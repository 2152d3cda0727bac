/*
 * A Scroller that ignores the duration it is given and uses its own: 1000 ms, unless setDuration
 * changes it. It applies a quintic ease-out curve. attachTo places it into a ViewPager by
 * reflection, after which scrolls the pager starts through that scroller run at this speed.
 */
package com.nordevan.pellaro.view.Viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.nordevan.pellaro.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * ViewPager 的翻页滚动器：让代码触发的翻页以设定的时长滚动.
 */
public class AutoScrollHelper extends Scroller {

    private static final String TAG = "AutoScrollHelper";

    private int duration = 1000;

    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Ease-out f(t) = (t-1)^5 + 1, so f(0) is 0, f(1) is 1 and f(0.5) is about 0.97. Most
            // of the distance is covered early.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    public AutoScrollHelper(Context context) {
        super(context, INTERPOLATOR);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Both overloads substitute the stored duration, so the caller's own value is dropped.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * 替换ViewPager的滚动器
     */
    public void attachTo(ViewPager viewPager) {
        try {
            // Depends on ViewPager's private field name. If the lookup or the write throws, the
            // exception is only logged and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            LogUtils.info(TAG, "attachTo failed " + e.getMessage());
        }
    }
}
