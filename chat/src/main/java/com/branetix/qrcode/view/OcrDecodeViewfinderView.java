/*
 * Draws a small square scan frame centred on the screen and an optional line of tip text below it,
 * added on top of BaseDecodeViewfinderView's drawing. The base class asks calculateFrameRect for
 * the frame and calls drawTipText to add text; setTipContent stores the text and requests a
 * redraw. The static helpers read display metrics for screen size and dp to pixel conversion.
 */
package com.branetix.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 二维码扫描控件
 */
public class OcrDecodeViewfinderView extends BaseDecodeViewfinderView {

    /** 提示文字画笔 */
    private Paint paint;

    /** 扫描框左边 */
    private int left;

    /** 扫描框上边 */
    private int top;

    /** 扫描框右边 */
    private int right;

    /** 扫描框下边 */
    private int bottom;

    /** 提示内容 */
    private String tipContent;

    /**
     * 构造方法
     */
    public OcrDecodeViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 14 dp at density 2.75 is 38.5,
        // which becomes 39.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(dpToPx(getContext(), 14));
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        setAnimationDelay(20);
    }

    /**
     * 计算扫描框
     */
    @Override
    protected RectF calculateFrameRect(Canvas canvas) {
        // Uses the full display size, not this view's size, so the frame is centred on the screen
        // rather than on the view.
        int screenWidth = getScreenWidth(getContext());
        int screenHeight = getScreenHeight(getContext());

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        // The frame is a 60 dp square, 30 dp either side of the centre; at 1080 by 1920 pixels and
        // density 3 this gives left 450, top 870, right 630, bottom 1050.
        left = centerX - dpToPx(getContext(), 30);
        top = centerY - dpToPx(getContext(), 30);
        right = centerX + dpToPx(getContext(), 30);
        bottom = centerY + dpToPx(getContext(), 30);
        return new RectF(left, top, right, bottom);
    }

    @Override
    protected void drawTipText(Canvas canvas, RectF rect) {
        super.drawTipText(canvas, rect);

        // 画提示文本
        if (!TextUtils.isEmpty(tipContent)) {

            float textY = rect.bottom;
            int tipWidth = getScreenWidth(getContext());
            float tipWidthT = paint.measureText(tipContent);
            // Centres the text on the screen width: with 1080 pixels and text 200 pixels wide, x
            // is 540 minus 100, so 440.
            float textX = tipWidth / 2 - tipWidthT / 2;
            // Puts the baseline two 14 dp steps below the frame's bottom edge, so the 14 dp text
            // sits in the gap under the frame.
            textY = textY + dpToPx(getContext(), 14) + dpToPx(getContext(), 14);
            canvas.drawText(tipContent, textX, textY, paint);
        }
    }

    /**
     * 设置提示内容
     *
     * @param tipContent 提示内容
     */
    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
        // Requests a redraw so the new tip text appears.
        invalidate();
    }
}
