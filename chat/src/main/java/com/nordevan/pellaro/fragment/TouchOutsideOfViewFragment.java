/*
 * Base for fragments that need to know whether a touch landed inside one target view. After every
 * global layout pass it recomputes the target's on-screen rectangle. On resume it registers a
 * listener with the hosting BaseActivity. Each touch reported there is checked against that
 * rectangle in raw screen coordinates, and the result is passed to onTouchOutside.
 */
package com.nordevan.pellaro.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * CN:要处理点击其他区域的Fragment继承该class
 */

public abstract class TouchOutsideOfViewFragment extends BaseFragment {

    /**
     * Null until the first layout pass, and rebuilt on each later pass.
     */
    private RectF touchArea;

    /**
     * Kept in a field so the same instance is the one registered with the activity.
     */
    private BaseActivity.TouchListener touchListener = new BaseActivity.TouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            TouchOutsideOfViewFragment.this.onTouch(event);
        }
    };

    /**
     * 判断手指点击是否在touch目标范围内
     *
     * @param event 手指动作
     */
    private void onTouch(MotionEvent event) {
        LogUtils.debug(tag, "touch");
        // Raw coordinates are screen-based, which matches the getLocationOnScreen origin used for
        // touchArea.
        float x = event.getRawX();
        float y = event.getRawY();
        // Touches that arrive before the first layout pass are ignored.
        if (touchArea == null) {
            return;
        }
        onTouchOutside(touchArea.contains(x, y));
    }

    /**
     * 更新触摸目标的位置
     */
    private void updateTouchArea() {
        touchArea = initViews(getTouchTargetView());
    }

    /**
     * 获取目标View点击范围
     *
     * @param v 目标View
     */
    public RectF initViews(View v) {
        // Builds the view's screen rectangle from its on-screen origin and size. Example: origin
        // (100,200) with size 50x30 gives RectF(100,200,150,230).
        RectF rectF;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + v.getWidth();
        int bottom = top + v.getHeight();
        rectF = new RectF(left, top, right, bottom);
        return rectF;
    }

    /**
     * 获取触发触摸监听的目标View，
     * 确定触摸点击后，判断是否按在View内的参考
     */
    public abstract View getTouchTargetView();

    /**
     * 目标View创建并展示完毕后的动作
     *
     * @param view               View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Recomputing on every layout pass keeps the rectangle correct after the target moves or
        // resizes.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateTouchArea();
            }
        });
    }

    /**
     * 是否在目标范围内点击
     *
     * @param isClickedWithinTarget 是否在目标范围内点击
     */
    public abstract void onTouchOutside(boolean isClickedWithinTarget);

    @Override
    public void onResume() {
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException.
        super.onResume();
        ((BaseActivity) getActivity()).registerMyTouchListener(touchListener);
    }

}
