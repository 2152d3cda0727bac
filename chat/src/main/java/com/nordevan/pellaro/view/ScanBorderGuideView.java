/*
 * Draws an overlay over a four-cornered region: the polygon through points is filled with a
 * translucent white paint, then each edge is stroked in a blue 1dp line. onDraw paints the fill
 * first and the border second, so the outline stays on top. getScanPoint separately returns a copy
 * of the scanPoints array as a list.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义扫描到的码框。
 */
public class ScanBorderGuideView extends View {

    private Context context;

    /** 边框线线宽。 */
    private static final float defaultStrokeWidth = dpToPx(1);

    private Paint borderPaint;

    private Paint fillPaint;

    private Point[] scanPoints;

    /** 边框线颜色。 */
    private int borderColor = 0xFF3F86DE;

    /** 边框线线宽。 */
    private float borderWidth = defaultStrokeWidth;

    /** 填充色。 */
    private int fillColor = 0xCCFFFFFF;

    /** 矩形端点。 */
    private List<Point> points = new ArrayList<>();

    public ScanBorderGuideView(Context context) {
        this(context, null);
    }

    public ScanBorderGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanBorderGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    private static float dpToPx(float dp) {
        final float scale = VanishApplication.getInstance().getResources().getDisplayMetrics().density;
        return dp * scale;
    }

    private void initPaints() {
        initBorderPaint();
        initFillPaint();
    }

    private void drawScanPath(Canvas canvas) {
        // A non-empty list must hold at least four points or get(1..3) throws
        // IndexOutOfBoundsException; any points past the fourth are left out of the fill but still
        // outlined by drawLines.
        if (ListUtils.isNotEmpty(points)) {
            Path scanPath = new Path();
            scanPath.reset();
            scanPath.moveTo(points.get(0).x, points.get(0).y);
            scanPath.lineTo(points.get(1).x, points.get(1).y);
            scanPath.lineTo(points.get(2).x, points.get(2).y);
            scanPath.lineTo(points.get(3).x, points.get(3).y);
            scanPath.lineTo(points.get(0).x, points.get(0).y);
            canvas.drawPath(scanPath, fillPaint);
        }
    }

    private void initBorderPaint() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 绘制码框边框。
     * @param canvas Canvas
     */
    private void drawLines(Canvas canvas) {
        for(int i=0; i < points.size(); i++) {
            Point pointA = points.get(i);
            // The modulo closes the outline: with four points, i=3 connects point 3 back to point
            // 0.
            Point pointB = points.get((i + 1) % points.size());
            canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, borderPaint);
        }
    }

    private void initFillPaint() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 返回扫描框坐标列表。
     */
    public List<Point> getScanPoint() {
        // A new list on each call, but the Point objects themselves are the same ones held in
        // scanPoints.
        List<Point> points = new ArrayList<>();
        if (ListUtils.isNotEmpty(scanPoints)) {
            for (Point point : scanPoints) {
                points.add(point);
            }
        }
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fill before lines so the border is painted over the fill's edges.
        drawScanPath(canvas);
        drawLines(canvas);
    }

}
