/*
 * Draws a filled, outlined quadrilateral from four corner points. setPoints stores each new target
 * and keeps the previous one. When both old and new targets have at least four points, a 300 ms
 * ValueAnimator moves each corner linearly from its old position to its new one, rebuilding
 * pathPoints on every frame. Otherwise the new points are copied in at once. onDraw turns
 * pathPoints into a closed path, but only while the current target has exactly four points.
 */
package com.tordenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪的边框的点连接而成的多边形view
 */
public class DrawBorderView extends View {

  /**
   * 画笔
   */
  private Paint fillPaint;

  /**
   * 边框画笔
   */
  private Paint borderPaint;
  /**
   * 当前路径上的点联立
   */
  private List<Point> pathPoints = new ArrayList<Point>();

  /**
   * 上次的点
   */
  private Point[] oldPoints;

  /**
   * 目标点
   */
  private Point[] targetPoints;

  private ValueAnimator animator;
    private Context context;


  /**
   * 获取点a到点b之间的过渡点
   *
   * @param progress 0-1
   */
  private Point interpolatePoint(Point pointA, Point pointB, float progress) {
    // A null end point yields null instead of an interpolated point.
    if (pointA == null || pointB == null) {
      LogUtils.warn("DrawBorderView", "getTransforPoint startPoint is null or endPoint is null>error!");
      return null;
    }
    Point point = new Point();
    // Linear interpolation, truncated to int. Example: A(0,0), B(100,50) at progress 0.5 gives
    // (50,25).
    point.x = (int) ((float) pointA.x + (float) (pointB.x - pointA.x) * progress);
    point.y = (int) ((float) pointA.y + (float) (pointB.y - pointA.y) * progress);
    return point;
  }

  public DrawBorderView(Context context) {
    this(context, null);
  }

  public DrawBorderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DrawBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
        this.context = context;
    init();
  }

  private void init() {
    initBorderPaint();
    initFillPaint();

  }

  private void initBorderPaint() {
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(3);
    borderPaint.setColor(context.getResources().getColor(R.color.border_color));
  }

  private void initFillPaint() {
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(context.getResources().getColor(R.color.border_fill_color));
  }

  /**
   * 画框动画
   */
  private void startAnimation() {
    // Progress runs from 0 to 1 over 300 ms and is used as the interpolation factor for every
    // corner.
    animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    animator.setDuration(300);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        List<Point> tempList = new ArrayList<Point>();
        float currValue = (float) animation.getAnimatedValue();
        // Only the first four corners are interpolated. setPoints starts the animation only when
        // both arrays have at least four entries.
        for (int i = 0; i < 4; i++) {
          Point progressPoint = interpolatePoint(oldPoints[i], targetPoints[i], currValue);
          tempList.add(progressPoint);
        }
        // The list is replaced as a whole each frame, so getPath always sees one frame's corners
        // and never a mix of frames.
        pathPoints.clear();
        pathPoints.addAll(tempList);
        postInvalidate();
      }
    });
    animator.start();
  }

  /**
   * 获取点联立成的路径
   */
  private Path getPath() {
    if (!ListUtils.isNotEmpty(pathPoints)) {
      LogUtils.error("DrawBorderView", "getPath mPathPointList is null>error!");
      return null;
    }
    // Only a four-point list forms a path: corner 0 to 1, 2, 3 and back to 0. Any other size logs
    // and returns null, and nothing is drawn.
    if (pathPoints.size() == 4) {
      Path path = new Path();
      path.moveTo(pathPoints.get(0).x, pathPoints.get(0).y);
      path.lineTo(pathPoints.get(1).x, pathPoints.get(1).y);
      path.lineTo(pathPoints.get(2).x, pathPoints.get(2).y);
      path.lineTo(pathPoints.get(3).x, pathPoints.get(3).y);
      path.lineTo(pathPoints.get(0).x, pathPoints.get(0).y);
      return path;
    }
    LogUtils.error("DrawBorderView", "getPath mPathPointList size is " + pathPoints.size() + " >warn!");
    return null;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // A target that does not have exactly four points draws nothing, even when pathPoints were
    // filled directly by setPoints.
    if (targetPoints != null && targetPoints.length == 4) {
      Path path = getPath();
      if (path == null) {
        LogUtils.error("DrawBorderView", "onDraw path is null>error!");
        return;
      }
      // The fill is drawn first so the border stroke stays visible on top of it.
      canvas.drawPath(path, fillPaint);
      canvas.drawPath(path, borderPaint);
    }

  }

  public void setPoints(Point[] points) {
    synchronized (this) {
      // Cancelling stops the previous animator from writing more frames into pathPoints after the
      // new target is set.
      if (animator != null && animator.isRunning()) {
        animator.cancel();
      }
      // The next animation starts from the last target, not from the mid-animation position at the
      // time of the call.
      oldPoints = targetPoints;
      targetPoints = points;
      // With no earlier or no new target of four corners there is nothing to animate, so the
      // points are shown at once. A null target clears the shape.
      if ((oldPoints == null) || (targetPoints == null) || oldPoints.length < 4
          || targetPoints.length < 4) {
        pathPoints.clear();
        // An empty array leaves pathPoints cleared.
        if (targetPoints != null && targetPoints.length > 0) {
          for (Point p : points) {
            pathPoints.add(p);
          }
        }
        postInvalidate();
      } else {
        startAnimation();
      }
    }

  }
}
