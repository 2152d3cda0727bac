// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the view that shows a
// picture (fitted, rotated by setDoodleRotation, zoomable) and the strokes drawn on it. Touches go
// to its touch detector (setDefaultTouchDetector). Once laid out it tells its listener onReady(this);
// save() saves: the listener gets a copy of the picture with the strokes drawn in, turned by the rotation.
package cn.hzw.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DoodleView extends FrameLayout implements cn.hzw.doodle.core.IDoodle {
    private Bitmap bitmap;
    private final IDoodleListener listener;
    private cn.hzw.doodle.core.IDoodleTouchDetector touchDetector;
    private final List<cn.hzw.doodle.core.IDoodleItem> items = new ArrayList<>();
    private cn.hzw.doodle.core.IDoodleItem current;
    private float size = -1;
    private cn.hzw.doodle.core.IDoodlePen pen = DoodlePen.BRUSH;
    private cn.hzw.doodle.core.IDoodleShape shape = DoodleShape.HAND_WRITE;
    private cn.hzw.doodle.core.IDoodleColor color = new DoodleColor(Color.RED);
    private boolean drawableOutside;
    private float minScale = 0.25f;
    private float maxScale = 5f;
    private int rotation;
    private int maxPaintCount;
    private boolean canDrawOrDrag = true;
    private boolean editMode;
    private boolean ready;
    private float fitScale = 1f;
    private float userScale = 1f;
    private float transX;
    private float transY;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener, cn.hzw.doodle.core.IDoodleTouchDetector touchDetector) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        this.touchDetector = touchDetector;
        setWillNotDraw(false);
        setClickable(true);
    }

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        this(context, bitmap, listener, null);
    }

    public void setDefaultTouchDetector(cn.hzw.doodle.core.IDoodleTouchDetector detector) {
        this.touchDetector = detector;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        computeMatrix();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setmMaxPaintCount(int max) {
        this.maxPaintCount = max;
    }

    public int getmMaxPaintCount() {
        return maxPaintCount;
    }

    public void setmIsCanDrawOrDrag(boolean can) {
        this.canDrawOrDrag = can;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Called when a stroke would pass the most strokes allowed (maxPaintCount). */
    public void paintCountOverMaxCallBack(int maxPaintCount) {
    }

    // --- IDoodle ---

    @Override
    public float getUnitSize() {
        return fitScale > 0 ? 1f / fitScale : 1f;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getSize() {
        return size > 0 ? size : 6 * getUnitSize();
    }

    @Override
    public void setPen(cn.hzw.doodle.core.IDoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public cn.hzw.doodle.core.IDoodlePen getPen() {
        return pen;
    }

    /**
     * The shape is stored but never read in this stub, so every stroke comes out freehand, whereas
     * the Doodle library draws arrows, lines, circles and rectangles according to it.
     */
    @Override
    public void setShape(cn.hzw.doodle.core.IDoodleShape shape) {
        this.shape = shape;
    }

    @Override
    public void setColor(cn.hzw.doodle.core.IDoodleColor color) {
        this.color = color;
    }

    @Override
    public cn.hzw.doodle.core.IDoodleColor getColor() {
        return color;
    }

    /**
     * The scale is ignored in this stub, so no magnifier appears; the Doodle library shows a
     * zoomed view around the touch point at this scale.
     */
    @Override
    public void setZoomerScale(float scale) {
    }

    @Override
    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    @Override
    public void setDoodleMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void setDoodleMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public void setDoodleRotation(int degree) {
        this.rotation = ((degree % 360) + 360) % 360;
        computeMatrix();
        invalidate();
    }

    @Override
    public int getDoodleRotation() {
        return rotation;
    }

    /** Adds an item. */
    @Override
    public void addItem(cn.hzw.doodle.core.IDoodleItem item) {
        if (item != null) {
            items.add(item);
            invalidate();
        }
    }

    /** Adds items (e.g. strokes saved before). */
    public void addItems(List<cn.hzw.doodle.core.IDoodleItem> list) {
        if (list != null) {
            items.addAll(list);
        }
        invalidate();
    }

    /** Removes the last item (undo). */
    @Override
    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        items.remove(items.size() - 1);
        invalidate();
        return true;
    }

    public void clear() {
        items.clear();
        invalidate();
    }

    /** Redraws. */
    public void refresh() {
        computeMatrix();
        invalidate();
    }

    @Override
    public List<cn.hzw.doodle.core.IDoodleItem> getAllItem() {
        return new ArrayList<>(items);
    }

    public int getItemCount() {
        return items.size();
    }

    /** Saves: hands the picture with the strokes drawn in, turned by the rotation, to the listener. */
    @Override
    public void save() {
        if (bitmap == null) {
            return;
        }
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (cn.hzw.doodle.core.IDoodleItem item : items) {
            item.draw(canvas);
        }
        Matrix turn = new Matrix();
        turn.postRotate(rotation);
        out = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), turn, true);
        if (listener != null) {
            // The callback passed here is always null, unlike the Doodle library, which hands the
            // listener a Runnable to run once the saved picture has been stored.
            listener.onSaved(this, out, null);
        }
    }

    // --- drawing and touch ---

    void setCurrentItem(cn.hzw.doodle.core.IDoodleItem item) {
        this.current = item;
        invalidate();
    }

    boolean canDraw() {
        return canDrawOrDrag && bitmap != null;
    }

    /** Maps a view point into picture coordinates; null when outside the picture and drawing outside is off. */
    float[] toPicture(float x, float y) {
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        if (!drawableOutside && bitmap != null
                && (pt[0] < 0 || pt[1] < 0 || pt[0] > bitmap.getWidth() || pt[1] > bitmap.getHeight())) {
            pt[0] = Math.max(0, Math.min(bitmap.getWidth(), pt[0]));
            pt[1] = Math.max(0, Math.min(bitmap.getHeight(), pt[1]));
        }
        return pt;
    }

    void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(minScale, Math.min(maxScale, userScale * factor));
        factor = target / userScale;
        userScale = target;
        float cx = getWidth() / 2f + transX;
        float cy = getHeight() / 2f + transY;
        transX += (focusX - cx) * (1 - factor);
        transY += (focusY - cy) * (1 - factor);
        computeMatrix();
        invalidate();
    }

    void panBy(float dx, float dy) {
        transX += dx;
        transY += dy;
        computeMatrix();
        invalidate();
    }

    private void computeMatrix() {
        matrix.reset();
        int vw = getWidth();
        int vh = getHeight();
        if (bitmap == null || vw == 0 || vh == 0) {
            inverse.reset();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        boolean sideways = rotation == 90 || rotation == 270;
        float rw = sideways ? bh : bw;
        float rh = sideways ? bw : bh;
        fitScale = Math.min(vw / rw, vh / rh);
        matrix.postTranslate(-bw / 2, -bh / 2);
        matrix.postRotate(rotation);
        matrix.postScale(fitScale * userScale, fitScale * userScale);
        matrix.postTranslate(vw / 2f + transX, vh / 2f + transY);
        matrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeMatrix();
        if (!ready && w > 0 && h > 0) {
            ready = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReady(DoodleView.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (cn.hzw.doodle.core.IDoodleItem item : items) {
            item.draw(canvas);
        }
        if (current != null) {
            current.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
