/*
 * Shows a bitmap fit-centered and draws an editable quadrilateral over it, with its corners kept
 * in bitmap pixel coordinates. Drawing and touch handling convert between bitmap and view space
 * through the displayed image matrix and its inverse, so a dragged corner follows the finger yet
 * stays on the picture. crop() checks the corners with canRightCrop(), falls back to the whole
 * picture when they fail, and warps the quadrilateral onto a new rectangle with a four-point
 * perspective matrix. Drawing, touch and crop all do nothing until setImageToCrop supplies a
 * bitmap.
 */
package com.nordevan.pellaro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a page picture with its four crop corners (picture pixels, clockwise from top left), which are dragged by
 * hand; crop() straightens the quadrilateral into an upright picture (perspective transform).
 */
public class LocalCropImageView extends ImageView {

    /**
     * A touch grabs a corner only within this many dp of its on-screen position; onTouchEvent
     * scales it by display density.
     */
    private static final float TOUCH_RADIUS_DP = 28f;

    private Bitmap bitmap;
    /**
     * The order matters: crop() maps index 0 to the output's top left, 1 to top right, 2 to bottom
     * right and 3 to bottom left.
     */
    private Point[] cropPoints;
    private boolean autoScanEnable = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index 0 to 3 of the corner being dragged, or -1 when none is.
     */
    private int dragging = -1;
    /**
     * Rebuilt by updateMatrices before each draw and touch, because layout or image changes alter
     * the image matrix.
     */
    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();

    public LocalCropImageView(Context context) {
        this(context, null);
    }

    public LocalCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    public void setAutoScanEnable(boolean enable) {
        this.autoScanEnable = enable;
    }

    public void setImageToCrop(Bitmap bmp) {
        this.bitmap = bmp;
        setImageBitmap(bmp);
        // Existing corners are kept when a new image arrives, so points set earlier survive; only
        // a view with no corners gets the full frame.
        if (cropPoints == null) {
            setFullImgCrop();
        }
    }

    public void setCropPoints(Point[] points) {
        if (points == null || points.length != 4) {
            return;
        }
        // Each point is copied, so later changes to the caller's array do not move the corners.
        cropPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            cropPoints[i] = new Point(points[i]);
        }
        invalidate();
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    /** The corners of the whole picture. */
    public void setFullImgCrop() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        cropPoints = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        invalidate();
    }

    private static long cross(Point o, Point a, Point b) {
        // The long casts keep large coordinates from overflowing int. Example: o=(0,0), a=(10,0),
        // b=(10,10) gives 10*10 - 0*10 = 100, a positive turn.
        return (long) (a.x - o.x) * (b.y - o.y) - (long) (a.y - o.y) * (b.x - o.x);
    }

    /** The four corners lie on the picture and make a convex quadrilateral. */
    public boolean canRightCrop() {
        if (bitmap == null || cropPoints == null || cropPoints.length != 4) {
            return false;
        }
        for (Point p : cropPoints) {
            // Coordinates equal to the width or height pass, matching the full-frame corner (w,
            // h).
            if (p == null || p.x < 0 || p.y < 0 || p.x > bitmap.getWidth() || p.y > bitmap.getHeight()) {
                return false;
            }
        }
        int sign = 0;
        // Every consecutive triple must turn the same way; a zero cross product (three collinear
        // corners) or a sign change fails.
        for (int i = 0; i < 4; i++) {
            long c = cross(cropPoints[i], cropPoints[(i + 1) % 4], cropPoints[(i + 2) % 4]);
            if (c == 0) {
                return false;
            }
            int s = c > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false;
            }
        }
        return true;
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** The quadrilateral straightened into an upright picture. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        if (!canRightCrop()) {
            // Failing corners are replaced by the full picture, so the result is then the whole
            // image.
            setFullImgCrop();
        }
        Point[] p = cropPoints;
        // Each side takes the longer of two opposite edges; for example, a top of 300 and a bottom
        // of 280 give width 300. The clamps below keep both at least 1.
        int w = (int) Math.max(dist(p[0], p[1]), dist(p[3], p[2]));
        int h = (int) Math.max(dist(p[0], p[3]), dist(p[1], p[2]));
        w = Math.max(1, w);
        h = Math.max(1, h);
        Matrix m = new Matrix();
        float[] src = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        // With four point pairs this builds a perspective transform sending each corner to its
        // output corner.
        m.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        // The white fill shows wherever the warped picture does not reach.
        c.drawColor(Color.WHITE);
        c.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private void updateMatrices() {
        imageToView.set(getImageMatrix());
        // The image matrix leaves out padding, so the padding offset is added to reach view
        // coordinates.
        imageToView.postTranslate(getPaddingLeft(), getPaddingTop());
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropPoints == null) {
            return;
        }
        updateMatrices();
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = cropPoints[i].x;
            pts[i * 2 + 1] = cropPoints[i].y;
        }
        imageToView.mapPoints(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        // Each 8 dp handle is filled white, then outlined with the line paint.
        float r = 8 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], r, pointPaint);
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], r, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropPoints == null) {
            return super.onTouchEvent(event);
        }
        updateMatrices();
        float[] pt = {event.getX(), event.getY()};
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                // best starts at the grab radius and shrinks to each closer hit, so when corners
                // at 10 px and 20 px are both in range, the 10 px one wins.
                float best = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
                for (int i = 0; i < 4; i++) {
                    float[] v = {cropPoints[i].x, cropPoints[i].y};
                    imageToView.mapPoints(v);
                    float d = (float) Math.hypot(v[0] - pt[0], v[1] - pt[1]);
                    if (d <= best) {
                        best = d;
                        dragging = i;
                    }
                }
                // Claiming ACTION_DOWN on a hit makes the following move and up events come here.
                return dragging >= 0 || super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    viewToImage.mapPoints(pt);
                    // The point is mapped into bitmap pixels and clamped to 0..width and
                    // 0..height, so a dragged corner always passes the bounds check in
                    // canRightCrop.
                    int x = (int) Math.max(0, Math.min(bitmap.getWidth(), pt[0]));
                    int y = (int) Math.max(0, Math.min(bitmap.getHeight(), pt[1]));
                    cropPoints[dragging] = new Point(x, y);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging >= 0) {
                    // Lifting only ends the drag; the moved corner keeps its new place.
                    dragging = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
