/*
 * Tracks the soft keyboard's state and shrinks the content view's first child to the visible
 * window height. assistActivity stores the activity in a static field, measures the screen height,
 * and passes the content view to assistView, which builds an instance that registers a
 * KeyboardLayoutListener on the first child. Each layout pass then calls onLayoutChanged, which
 * compares screen height, visible frame and status bar height, updates the static keyboard fields,
 * and resizes the child. All keyboard fields are static, so every assisted view writes the same
 * values, and onLayoutChanged relies on activity and screenHeight being set first.
 */
package com.telnevio.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 提供键盘状态检测的工具
 */
public class ActivityUtils {

    /**
     * First child of the assisted group: its layout passes drive the listener, and its layout
     * params are the ones resized.
     */
    private View childOfContent;
    /**
     * Visible height at the last resize; it starts at 0, so the first layout pass with a non-zero
     * visible height resizes.
     */
    private int lastVisibleHeight;
    private ViewGroup.LayoutParams contentParams;
    private View contentView;
    /**
     * 需要辅助的activity
     */
    private static Activity activity;
    /**
     * 屏幕高度
     */
    static public int screenHeight = 0;
    /**
     * 前一次判断时键盘拉起的高度
     */
    private int previousDiff = 0;
    /**
     * 键盘当前状态（拉起或收起）
     */
    static public boolean keyboardRaised = false;

    /**
     * 当前状态（键盘是否显示）
     */
    static public boolean keyboardShown = false;
    /**
     * 键盘高度
     */
    static public int keyboardHeight = 0;
    /**
     * 跟上次状态对比的键盘高度增量
     */
    static public int keyboardHeightDelta = 0;

    /**
     * Any exception is swallowed, e.g. a group with no children makes childOfContent null, so no
     * listener is registered and the instance does nothing.
     */
    private ActivityUtils(ViewGroup mainLayer) {
        try {
            contentView = mainLayer;
            childOfContent = mainLayer.getChildAt(0);
            childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
            contentParams = childOfContent.getLayoutParams();
        } catch (Exception e) {
        }
    }

    /**
     * Fallback height from the default display, used when the reflective real-metrics call yields
     * 0.
     */
    public static int getScreenHeight() {
        return activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Reflection gives the status bar resource height; if that fails with 0, the top of the decor
     * view's visible frame is used instead.
     */
    private static int getStatusBarHeightOrFallback(Context context) {
        int statusBarHeight = getStatusBarHeight(context);
        if (statusBarHeight == 0) {
            statusBarHeight = getWindowTopOffset(context);
        }
        return statusBarHeight;
    }

    /**
     * 辅助activity
     *
     * @param activity activity
     */
    public static void assistActivity(Activity activity) {
        ActivityUtils.activity = activity;
        final Activity assisted = activity;
        // On detach the static reference is cleared only if it still points to this activity, so a
        // newer assisted activity is not cleared by an older one's detach.
        activity.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (ActivityUtils.activity == assisted) {
                    ActivityUtils.activity = null;
                }
            }
        });
        // screenHeight is measured before assistView registers the listener, so the first layout
        // pass already has it.
        View decorView = activity.findViewById(android.R.id.content);
        screenHeight = getDefaultScreenHeight();
        assistView(decorView);
    }

    /**
     * 辅助视图
     *
     * @param view view
     */
    public static void assistView(View view) {
        // Views that are not ViewGroups are ignored, since the helper needs a first child.
        if (view instanceof ViewGroup) {
            new ActivityUtils((ViewGroup) view);
        }
    }

    /**
     * Height of the window's visible frame, which shrinks when the keyboard covers the bottom of
     * the window.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Reads the resource id from the internal dimen class by reflection and converts it to pixels;
     * any failure is logged and gives 0.
     */
    private static int getStatusBarHeight(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AndroidBug5497", "getStatuBarHeight" + e);
            return 0;
        }
    }

    /**
     * getRealMetrics reports the full display height including system decorations; if the
     * reflective call fails, 0 is returned.
     */
    private static int getRealScreenHeight() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        int screenHeight = 0;
        try {
            // java反射调用方法 Display的getRealMetrics()
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenHeight;
    }

    /**
     * 获取系统顶部显示栏的高度
     *
     * @param context context
     * @return 高度
     */
    private static int getWindowTopOffset(Context context) {
        Rect rect = new Rect();
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    private static int getDefaultScreenHeight() {
        int screenHeight = getRealScreenHeight();

        if (screenHeight == 0) {
            screenHeight = getScreenHeight();
        }

        return screenHeight;
    }

    final void onLayoutChanged() {

        int visibleHeight = getVisibleHeight();
        // 回退方法需要把context强转为Activity，因此传入activity本身
        int statusHeight = getStatusBarHeightOrFallback(activity);
        // Example: screen 2400, visible 1300, status bar 100 gives 1000; this exceeds 2400 / 4 =
        // 600, so the keyboard counts as shown with height 1000.
        int differentHeight = (screenHeight - visibleHeight) - statusHeight;
        Log.d("AndroidBug5497", "differentHeight=" + differentHeight);

        if (differentHeight > (screenHeight / 4)) {
            Log.d("AndroidBug5497", "big 1/4 differentHeight=" + differentHeight);
            keyboardHeight = differentHeight;

            if (!keyboardShown) {
                keyboardShown = true;
            }

            int deltaHeight = differentHeight - previousDiff;
            if (deltaHeight != 0) {
                // Only changes smaller than a quarter of the screen are recorded as a delta: with
                // a previous gap of 900 and a new one of 1000, the delta is 100 and keyboardRaised
                // becomes true, but a jump from 0 to 1000 leaves keyboardHeightDelta unchanged.
                if (Math.abs(deltaHeight) < (screenHeight / 4)) {

                    keyboardHeightDelta = Math.abs(deltaHeight);

                    if (deltaHeight < 0) {
                        if (keyboardRaised) {
                            keyboardRaised = false;
                        }
                    } else {
                        if (!keyboardRaised) {
                            keyboardRaised = true;
                        }
                    }
                }
            }
        } else {

            // A positive gap below the quarter threshold still sets keyboardRaised, with the whole
            // gap as the delta, while keyboardShown is cleared below.
            if (differentHeight > 0) {//如果已经打开了键盘
                keyboardHeightDelta = differentHeight;

                if (!keyboardRaised) {
                    keyboardRaised = true;
                }
            } else {
                //如果键盘关闭了
                if (keyboardRaised) {
                    keyboardRaised = false;
                }
            }

            if (keyboardShown) {
                keyboardShown = false;
            }
        }

        // Stored so the next pass can compute the change in gap.
        previousDiff = differentHeight;

        // Resizing is skipped when the visible height is unchanged; requestLayout starts another
        // layout pass, and this check ends that pass without another resize.
        if (visibleHeight != lastVisibleHeight) {
            int usableHeightSansKeyboard = contentView.getHeight();
            int heightDifference = usableHeightSansKeyboard - visibleHeight;
            // Example: content 2300, visible 1300 gives a difference of 1000, more than 2300 / 4 =
            // 575, so the child gets height 1300; smaller differences restore the full content
            // height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                contentParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                contentParams.height = usableHeightSansKeyboard;
            }
            childOfContent.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
