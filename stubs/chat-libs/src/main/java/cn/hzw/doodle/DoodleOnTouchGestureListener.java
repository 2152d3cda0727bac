// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): turns touches into strokes:
// one finger draws a stroke with the view's pen size and colour, two
// fingers move and (setSupportScaleItem(true)) zoom the picture. getSelectedItem() is the selected
// item, setSelectedItem(item) selects one.
package cn.hzw.doodle;

import android.view.MotionEvent;

public class DoodleOnTouchGestureListener {

    /** Told when an item is selected or deselected. */
    public interface SelectionListener {
        void onSelectedItem(cn.hzw.doodle.core.IDoodle doodle, cn.hzw.doodle.core.IDoodleSelectableItem item, boolean selected);
    }

    private final DoodleView view;
    private final SelectionListener selectionListener;
    private cn.hzw.doodle.core.IDoodleSelectableItem selected;
    private boolean supportScaleItem = true;
    private DoodlePath stroke;
    private boolean multiTouch;
    private float lastX;
    private float lastY;

    public DoodleOnTouchGestureListener(DoodleView view, SelectionListener selectionListener) {
        this.view = view;
        this.selectionListener = selectionListener;
    }

    /** The selected item, or null. */
    public cn.hzw.doodle.core.IDoodleSelectableItem getSelectedItem() {
        return selected;
    }

    /** Selects an item (null deselects). */
    public void setSelectedItem(cn.hzw.doodle.core.IDoodleSelectableItem item) {
        cn.hzw.doodle.core.IDoodleSelectableItem old = selected;
        selected = item;
        if (selectionListener != null) {
            if (old != null && old != item) {
                selectionListener.onSelectedItem(view, old, false);
            }
            if (item != null) {
                selectionListener.onSelectedItem(view, item, true);
            }
        }
    }

    /** Whether two fingers may zoom. */
    public void setSupportScaleItem(boolean supportScaleItem) {
        this.supportScaleItem = supportScaleItem;
    }

    void onScale(float factor, float focusX, float focusY) {
        if (supportScaleItem) {
            view.zoomBy(factor, focusX, focusY);
        }
    }

    /**
     * Touches here only draw, pan or zoom and never select an item, unlike the Doodle library,
     * where tapping a text or bitmap item selects it; in this stub a selection comes only from
     * setSelectedItem.
     */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                lastX = event.getX();
                lastY = event.getY();
                if (view.canDraw()) {
                    float[] pt = view.toPicture(event.getX(), event.getY());
                    // Every stroke is a freehand DoodlePath, whatever pen and shape the view has;
                    // the library builds shape, text or bitmap items from them.
                    stroke = new DoodlePath(view.getSize(), view.getColor());
                    stroke.setPen(view.getPen());
                    stroke.addPoint(pt[0], pt[1]);
                    view.setCurrentItem(stroke);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                stroke = null;
                view.setCurrentItem(null);
                lastX = midX(event);
                lastY = midY(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch && event.getPointerCount() >= 2) {
                    float mx = midX(event);
                    float my = midY(event);
                    view.panBy(mx - lastX, my - lastY);
                    lastX = mx;
                    lastY = my;
                } else if (stroke != null) {
                    float[] pt = view.toPicture(event.getX(), event.getY());
                    stroke.addPoint(pt[0], pt[1]);
                    view.invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (stroke != null && !multiTouch) {
                    DoodlePath done = stroke;
                    stroke = null;
                    view.setCurrentItem(null);
                    int max = view.getmMaxPaintCount();
                    if (max > 0 && view.getItemCount() >= max) {
                        view.paintCountOverMaxCallBack(max);
                    } else {
                        view.addItem(done);
                    }
                }
                stroke = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                view.setCurrentItem(null);
                return true;
            default:
                return true;
        }
    }

    private static float midX(MotionEvent e) {
        return e.getPointerCount() >= 2 ? (e.getX(0) + e.getX(1)) / 2 : e.getX();
    }

    private static float midY(MotionEvent e) {
        return e.getPointerCount() >= 2 ? (e.getY(0) + e.getY(1)) / 2 : e.getY();
    }
}
