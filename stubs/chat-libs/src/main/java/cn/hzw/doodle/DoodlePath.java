// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): a hand-written stroke:
// its points in picture coordinates (getPointList()), width (getSize()) and colour (getColor());
// fromPointList(view, points, colour, width) rebuilds a stroke from stored points.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DoodlePath implements cn.hzw.doodle.core.IDoodleSelectableItem {
    private final List<PointF> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size;
    private cn.hzw.doodle.core.IDoodleColor color;
    private cn.hzw.doodle.core.IDoodlePen pen = DoodlePen.BRUSH;

    public DoodlePath(float size, cn.hzw.doodle.core.IDoodleColor color) {
        this.size = size;
        this.color = color;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Rebuilds a stroke; null when there are no points. */
    public static DoodlePath fromPointList(DoodleView view, List<PointF> points, int color, float width) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        DoodlePath item = new DoodlePath(width, new DoodleColor(color));
        for (PointF p : points) {
            item.addPoint(p.x, p.y);
        }
        return item;
    }

    public void addPoint(float x, float y) {
        if (points.isEmpty()) {
            path.moveTo(x, y);
        } else {
            PointF last = points.get(points.size() - 1);
            path.quadTo(last.x, last.y, (x + last.x) / 2, (y + last.y) / 2);
        }
        points.add(new PointF(x, y));
    }

    /** The stroke's points in picture coordinates. */
    public List<PointF> getPointList() {
        return new ArrayList<>(points);
    }

    /** Width. */
    @Override
    public float getSize() {
        return size;
    }

    /** Colour. */
    public cn.hzw.doodle.core.IDoodleColor getColor() {
        return color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    public void setPen(cn.hzw.doodle.core.IDoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public cn.hzw.doodle.core.IDoodlePen getPen() {
        return pen;
    }

    /**
     * The pen is kept but never used when drawing in this stub, so eraser and mosaic strokes paint
     * like the brush; in the Doodle library those pens erase or pixelate the picture instead.
     */
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(size);
        if (color != null) {
            color.config(paint);
        }
        if (points.size() == 1) {
            PointF p = points.get(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p.x, p.y, size / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else {
            canvas.drawPath(path, paint);
        }
    }
}
