/*
 * Stores a chat font level in a private preferences file and turns a base dimension resource into
 * a pixel size by multiplying it by the scale for that level. Every level that is read, saved or
 * applied is first clamped to 0..4, so out-of-range values never index past SCALES. The singleton
 * only reads and saves the stored level, while the static helpers resolve sizes straight from the
 * application context.
 */
package com.nordevan.pellaro.font.size;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

import com.nordevan.pellaro.VanishApplication;

/**
 * 聊天字体大小：级别 0（小）、1（标准）到 4（最大），每个级别按比例缩放字号资源；
 * 用户选择的级别保存在偏好设置中.
 */
public class FontSizeUtil {

    private static final String PREF_NAME = "font_size";
    private static final String KEY_LEVEL = "font_size_level";
    private static final int SMALL_LEVEL = 0;
    private static final int STANDARD_LEVEL = 1;
    private static final int MAX_LEVEL = 4;
    /**
     * One scale per level, indexed by level. For example, a 20px base at level 3 becomes 26px.
     */
    private static final float[] SCALES = {0.85f, 1.0f, 1.15f, 1.3f, 1.45f};

    private static FontSizeUtil instance;

    private FontSizeUtil() {
    }

    public static synchronized FontSizeUtil getInstance() {
        if (instance == null) {
            instance = new FontSizeUtil();
        }
        return instance;
    }

    private static SharedPreferences getPrefs() {
        return VanishApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getFontSizeLevel() {
        // When nothing is saved, the standard level 1 is returned. A stored 7 reads back as 4.
        return clampLevel(getPrefs().getInt(KEY_LEVEL, STANDARD_LEVEL));
    }

    public void saveFontSizeLevel(int level) {
        // The level is clamped before storing, so -2 is saved as 0. apply writes asynchronously.
        getPrefs().edit().putInt(KEY_LEVEL, clampLevel(level)).apply();
    }

    public static int getSmallLevel() {
        return SMALL_LEVEL;
    }

    public static int getStandardLevel() {
        return STANDARD_LEVEL;
    }

    public static int getMaxLevel() {
        return MAX_LEVEL;
    }

    /**
     * @param dimenRes 标准字号资源
     * @return 最小级别的字号（px）
     */
    public static float getSmallTextSize(int dimenRes) {
        return getTextSize(dimenRes, SMALL_LEVEL);
    }

    public static float getMaxTextSize(int dimenRes) {
        return getTextSize(dimenRes, MAX_LEVEL);
    }

    private static float getTextSize(int dimenRes, int level) {
        float base = VanishApplication.getAppContext().getResources().getDimension(dimenRes);
        return base * SCALES[clampLevel(level)];
    }

    private static int clampLevel(int level) {
        // Bounds the level to 0..4, so 9 becomes 4 and -1 becomes 0.
        return Math.max(SMALL_LEVEL, Math.min(MAX_LEVEL, level));
    }

    /**
     * 按指定级别设置字号.
     */
    public static void applyTextSize(TextView textView, int dimenRes, int level) {
        if (textView != null) {
            // Sets the size in raw pixels, because getDimension has already converted the resource
            // to px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(dimenRes, level));
        }
    }

    /**
     * 按保存的级别设置字号.
     */
    public static void applySavedTextSize(TextView textView, int dimenRes) {
        applyTextSize(textView, dimenRes, getInstance().getFontSizeLevel());
    }

    /**
     * Same as applySavedTextSize, and so is setTextSize below.
     */
    public static void applyFontSize(TextView textView, int dimenRes) {
        applySavedTextSize(textView, dimenRes);
    }

    public static void setTextSize(TextView textView, int dimenRes) {
        applySavedTextSize(textView, dimenRes);
    }
}
