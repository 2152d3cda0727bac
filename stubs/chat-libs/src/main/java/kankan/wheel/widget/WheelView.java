// Stand-in for kankan.wheel.widget.WheelView (android-wheel, never published): a vertical picker
// showing visibleItems rows of its adapter around the current one (drawn in the middle, between two
// lines); dragging up or down moves the current item by whole rows and tells the listeners
// (addChangingListener adds one). A plain implementation without fling animation.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Fills the picker with visibleItems child rows, taking each one from the adapter again on every
 * rebuild: after a change of adapter, row count, current item or adapter data. Rows outside the
 * data get the adapter's empty item, and every row except the current one is dimmed. Unlike the
 * library's WheelView, which is a plain View that draws and recycles its items, this one is a
 * LinearLayout of new child views. It also intercepts every touch, and a quick tap on another row
 * jumps to that row.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private float lastY;
    private float dragAccum;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (currentItem >= itemsCount()) {
            currentItem = Math.max(0, itemsCount() - 1);
        }
        rebuild();
    }

    private int itemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    /** Adds a listener told of each change of the current item. */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
        }
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
            View v = i >= 0 && i < itemsCount() ? adapter.getItem(i, null, this) : adapter.getEmptyItem(null, this);
            if (v == null) {
                v = new View(getContext());
            }
            v.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visibleItems > 0 && getHeight() > 0) {
            float row = getHeight() / (float) visibleItems;
            float top = row * (visibleItems / 2);
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + row, getWidth(), top + row, linePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        float row = getHeight() > 0 ? getHeight() / (float) visibleItems : 1f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragAccum = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragAccum += event.getY() - lastY;
                lastY = event.getY();
                int steps = (int) (dragAccum / row);
                if (steps != 0) {
                    dragAccum -= steps * row;
                    setCurrentItem(currentItem - steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dragAccum) < row / 4 && event.getEventTime() - event.getDownTime() < 300) {
                    int tapped = (int) (event.getY() / row) - visibleItems / 2;
                    if (tapped != 0) {
                        setCurrentItem(currentItem + tapped);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
