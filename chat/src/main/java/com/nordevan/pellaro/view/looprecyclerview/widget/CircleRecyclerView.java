/*
 * Scrolls its items along x, can act as an endless loop, and snaps to its middle. When loop mode
 * is on and the adapter implements LoopAdapter, the first layout jumps to a position near
 * Integer.MAX_VALUE / 2 so there is room to scroll both ways; a posted pass then centers the
 * nearest child. While the list scrolls, the optional CircleViewMode restyles every visible child.
 * When scrolling stops and centering is required, the list slides the nearest child to the middle
 * and, once it sits exactly there, reports its adapter position. The setters only store flags,
 * which are read at the next layout or scroll.
 */
package com.nordevan.pellaro.view.looprecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向的循环选择列表：项目无限循环，停下时把最近的项对齐到中心并报告它的位置.
 */
public class CircleRecyclerView extends RecyclerView {

    private CircleViewMode viewMode;
    private boolean needCenterForce;
    private boolean needLoop;
    /**
     * This stays true until the first layout with a non-empty adapter and a non-zero width.
     * setNeedLoop sets it again, so the initial jump and centering run once more at the next such
     * layout.
     */
    private boolean firstLayout = true;
    /**
     * The last position sent to the listener. A repeat of the same position is not sent again, and
     * starting at NO_POSITION lets the first settled valid position through.
     */
    private int lastCenterPosition = NO_POSITION;
    private OnCenterItemPositionSwitchListener centerItemPositionSwitchListener;

    public interface OnCenterItemPositionSwitchListener {
        void onCenterItemPosition(int position);
    }

    public CircleRecyclerView(Context context) {
        this(context, null);
    }

    public CircleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Snapping happens only in the idle state. If the nearest child is off-center, a
                // smooth scroll starts and the method returns; that scroll ends in another idle
                // state, which runs this check again and reports the child once the distance is 0.
                // Example: width 1080 and a child spanning 400..700 give a center of 550 and a
                // distance of 550 - 540 = 10, so the list scrolls by 10 px.
                if (newState == SCROLL_STATE_IDLE && needCenterForce) {
                    View center = findViewAtCenter();
                    if (center != null) {
                        int distance = getChildCenter(center) - getWidth() / 2;
                        if (distance != 0) {
                            smoothScrollBy(distance, 0);
                            return;
                        }
                        notifyCenter(center);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Restyling on each scroll step keeps scale and alpha matched to the children's
                // current positions.
                applyViewMode();
            }
        });
    }

    public void setViewMode(CircleViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setNeedCenterForce(boolean needCenterForce) {
        this.needCenterForce = needCenterForce;
    }

    /**
     * 循环：适配器报告很大的数量，从中间开始显示.
     */
    public void setNeedLoop(boolean needLoop) {
        this.needLoop = needLoop;
        firstLayout = true;
    }

    public void setCenterItemPositionSwitchListener(OnCenterItemPositionSwitchListener listener) {
        this.centerItemPositionSwitchListener = listener;
    }

    /**
     * 平滑滚动使该项居中.
     */
    public void smoothScrollToView(View view) {
        if (view == null) {
            return;
        }
        // Uses the same offset as the idle snap: the child's center minus half the list width.
        smoothScrollBy(getChildCenter(view) - getWidth() / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Both items and a width are needed to center anything, so until both exist each layout
        // skips this block and tries again on the next one.
        if (firstLayout && getAdapter() != null && getAdapter().getItemCount() > 0 && getWidth() > 0) {
            firstLayout = false;
            if (needLoop && getAdapter() instanceof LoopAdapter) {
                int realCount = ((LoopAdapter) getAdapter()).getRealCount();
                if (realCount > 0) {
                    // middle is 1073741823; subtracting middle % realCount rounds it down to a
                    // multiple of the real count, so the start position modulo realCount is 0.
                    // With 5 real items, 1073741823 % 5 = 3, so the list starts at 1073741820.
                    int middle = Integer.MAX_VALUE / 2;
                    scrollToPosition(middle - middle % realCount);
                }
            }
            // Posted so it runs after the jump has been laid out. The instant scrollBy centers the
            // nearest child without animation and without telling the listener.
            post(new Runnable() {
                @Override
                public void run() {
                    View center = findViewAtCenter();
                    if (center != null) {
                        scrollBy(getChildCenter(center) - getWidth() / 2, 0);
                    }
                    applyViewMode();
                }
            });
        }
        // Runs on every layout, since a layout can move children without any scroll callback.
        applyViewMode();
    }

    private void applyViewMode() {
        if (viewMode == null) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            viewMode.applyToView(getChildAt(i), center, getWidth());
        }
    }

    private int getChildCenter(View child) {
        return (child.getLeft() + child.getRight()) / 2;
    }

    /**
     * Returns the child whose center is closest to the list's middle, the first such child on a
     * tie, or null when there are no children.
     */
    private View findViewAtCenter() {
        int center = getWidth() / 2;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(getChildCenter(child) - center);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private void notifyCenter(View center) {
        // Views that no longer have an adapter position are ignored.
        int position = getChildAdapterPosition(center);
        if (position != NO_POSITION && position != lastCenterPosition) {
            lastCenterPosition = position;
            if (centerItemPositionSwitchListener != null) {
                centerItemPositionSwitchListener.onCenterItemPosition(position);
            }
        }
    }

    /**
     * 循环列表的适配器报告真实的项目数.
     */
    public interface LoopAdapter {
        int getRealCount();
    }
}
