/*
 * Draws group headers for a vertical RecyclerView backed by an ExpandableGroupAdapter.
 * setGroupData records the adapter position where each group starts, and getItemOffsets reserves
 * headerHeight pixels above those positions. onDraw paints a header into each reserved gap, while
 * onDrawOver paints the current group's header pinned at the top, pushed upward as the next group
 * arrives. Subclasses supply titles through getGroupTitle. setLeadingOffsetEnabled must precede
 * setGroupData, which reads that flag.
 */
package com.telnevio.core.view.grouprecyclerview;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 组悬停修饰
 */
public abstract class StickyHeaderDecoration<Group, Child> extends RecyclerView.ItemDecoration {

    /**
     * Maps the adapter position of each group's first row to its group. setGroupData rebuilds it,
     * and every offset and draw step reads it.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, Group> groupPositions;
    protected boolean centerTitle;
    protected boolean leadingOffsetEnabled;
    protected int headerHeight;
    protected int itemOffset;
    /**
     * Height of the top strip of each header, painted with headerPaint; the rest of the header,
     * down to headerHeight, uses groupPaint.
     */
    protected int headerBarHeight = 24;

    protected Paint textPaint;
    protected Paint groupPaint;
    protected Paint headerPaint;

    /**
     * Distance from a header's top to its text baseline, recomputed by setTextSize and
     * setHeaderHeight.
     */
    protected float textBaseline;
    protected int textOffsetX;
    protected int textOffsetY;


    public StickyHeaderDecoration() {
        groupPositions = new HashMap<>();
        initPaints();
    }

    private void initPaints() {
        groupPaint = new Paint();
        groupPaint.setColor(0xfff5f5f5);
        groupPaint.setStyle(Paint.Style.FILL);
        //在绘制矩形时把这个标志位设为true，可以对矩形边缘进行抗锯齿处理
        groupPaint.setAntiAlias(true);

        headerPaint = new Paint();
        headerPaint.setColor(0xfff5f5f5);
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(0xff353535);
        textPaint.setAntiAlias(true);
    }

    protected float measureTextHalfWidth(String text) {
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // The integer division happens before widening to float, so a width of 101 gives 50.
        return rect.width() / 2;
    }

    /**
     * Walks back one position at a time to the nearest group start. It returns null when no group
     * starts at or before position, e.g. position 0 when the first group starts at 1.
     */
    protected Group findGroupAtOrBefore(int position) {
        while (position >= 0) {
            if (groupPositions.containsKey(position)) {
                return groupPositions.get(position);
            }
            position--;
        }
        return null;
    }

    /**
     * 获取头标题
     */
    public abstract String getGroupTitle(Group group);


    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        // The baseline sits half the header height down, shifted by half the line height minus the
        // descent. For example, headerHeight 60, descent 5 and bottom minus top 30 give 30 - 5 +
        // 15 = 40; headerHeight / 2 is integer division.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        //绘制文字的时候把y轴左边挪一点到条目中间位置
        textBaseline = headerHeight / 2 - fm.descent + (fm.bottom - fm.top) / 2;
    }

    public void setTextOffset(int x, int y) {
        textOffsetX = x;
        textOffsetY = y;
    }

    /**
     * Runs before the rows are drawn, so the inline headers land in the gaps that applyItemOffsets
     * reserved.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVisibleHeaders(c, parent);
    }

    /**
     * A group's first row gets a top inset of headerHeight for its header. Every row gets
     * itemOffset below it unless the next position starts a group. For example, with groups
     * starting at 0 and 3, row 2 gets no bottom gap and row 3 gets a headerHeight top gap.
     */
    protected void applyItemOffsets(Rect outRect, View view, RecyclerView parent, int position) {
        // 如果存在头标题
        if (groupPositions.containsKey(position)) {
            outRect.set(0, headerHeight, 0,
                    groupPositions.containsKey(position + 1) ? 0 : itemOffset);
        } else {
            outRect.set(0, 0, 0,
                    groupPositions.containsKey(position + 1) ? 0 : itemOffset);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the holder's adapter position, which must match the keys built by setGroupData.
        applyItemOffsets(outRect, view, parent, parent.getChildViewHolder(view).getAdapterPosition());
    }

    /**
     * Old starts are cleared first, so a null adapter leaves no headers at all.
     */
    public void setGroupData(ExpandableGroupAdapter<Group, Child> groupData) {
        groupPositions.clear();
        if (groupData == null) {
            return;
        }
        // 记录每组第一个条目所在的位置
        int positionCounter = 0;
        int groupPositionKey;
        int groupCount = groupData.getGroupCount();
        int groupChildCount;
        for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            // With leadingOffsetEnabled, the first group starts at 1 and counts one extra row,
            // shifting every later start by one. For example, groups of 3, 2 and 4 rows start at
            // 0, 3 and 5, or at 1, 4 and 6 with the offset.
            if (groupPosition == 0) {
                groupPositionKey = leadingOffsetEnabled ? 1 : 0;
                groupPositions.put(groupPositionKey, groupData.getGroup(groupPosition));
                groupChildCount = groupData.getChildCount(groupPosition) + (leadingOffsetEnabled ? 1 : 0);
                positionCounter += groupChildCount;
                continue;
            }
            // Each later group starts where the previous rows end. An empty group maps to the same
            // position as the group after it, and that group then overwrites the entry.
            groupPositionKey = positionCounter;
            groupPositions.put(groupPositionKey, groupData.getGroup(groupPosition));
            groupChildCount = groupData.getChildCount(groupPosition);
            positionCounter += groupChildCount;
        }
    }

    /**
     * Changes only the lower part of each header; the top strip keeps headerPaint's colour.
     */
    public void setGroupColor(int groupColor) {
        groupPaint.setColor(groupColor);
    }

    /**
     * Runs after the rows are drawn, so the pinned header covers whatever row is at the top.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        drawStickyHeader(c, parent);
    }

    public void setCenterTitle(boolean centerTitle) {
        this.centerTitle = centerTitle;
    }

    public void setItemOffset(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    // 绘制可见条目上方的组头
    protected void drawVisibleHeaders(Canvas cacual, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        parent.getChildCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = params.getViewAdapterPosition();
            if (groupPositions.containsKey(position)) {
                // The header fills the headerHeight gap above the row's top margin, matching the
                // inset from applyItemOffsets.
                int viewTop = view.getTop() - params.topMargin - headerHeight;
                int viewBottom = viewTop + headerHeight;
                cacual.drawRect(left, viewTop, right,
                        viewTop + headerBarHeight, headerPaint);
                cacual.drawRect(left, viewTop + headerBarHeight, right,
                        viewBottom, groupPaint);
                Group group = groupPositions.get(params.getViewAdapterPosition());
                String title = getGroupTitle(group);
                // Centred text starts at half the measured width minus half the text width;
                // otherwise it starts at textOffsetX.
                cacual.drawText(title, centerTitle ? parent.getMeasuredWidth() / 2 - measureTextHalfWidth(title) : textOffsetX, viewTop + textBaseline, textPaint);
            }
        }
    }

    public void setLeadingOffsetEnabled(boolean leadingOffsetEnabled) {
        this.leadingOffsetEnabled = leadingOffsetEnabled;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        //绘制文字的时候把y轴左边挪一点到条目中间位置
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Uses the same formula as setTextSize. Each method recomputes from both current values,
        // so calling them in either order gives the same final baseline.
        textBaseline = this.headerHeight / 2 - fm.descent + (fm.bottom - fm.top) / 2;
    }

    protected void drawStickyHeader(Canvas canvas, RecyclerView parent) {
        // The cast requires a LinearLayoutManager; -1 means no item is visible.
        int topChildPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (topChildPosition == -1) {
            return;
        }
        Group currentGroup = findGroupAtOrBefore(topChildPosition);
        if (currentGroup == null) {
            return;
        }
        String headerTitle = getGroupTitle(currentGroup);
        if (TextUtils.isEmpty(headerTitle)) {
            return;
        }
        boolean shouldModifyCanvas = false;
        // Yields a different group only when the next position starts one, i.e. when the top row
        // is the last row of its group.
        final Group nextGroup = findGroupAtOrBefore(topChildPosition + 1);
        // The header needs transition.(header切换动画)
        // 头标题后面有内容，并且当前组和后面的不一样
        if (nextGroup != null && !currentGroup.equals(nextGroup)) {
            RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(topChildPosition);
            View nextChild = viewHolder.itemView;
            int bottom = nextChild.getTop() + nextChild.getMeasuredHeight();
            // Once that row's bottom rises above headerHeight, the header shifts up by the
            // difference so the next header appears to push it out. For example, headerHeight 60,
            // top -20 and height 50 give bottom 30 and a shift of -30.
            if (bottom < headerHeight) {
                shouldModifyCanvas = true;
                canvas.save();
                canvas.translate(0, nextChild.getTop() + nextChild.getMeasuredHeight() - headerHeight);
            }
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Pinned at the top padding whatever the scroll position.
        int viewTop = parent.getPaddingTop();
        int viewBottom = parent.getPaddingTop() + headerHeight;
        canvas.drawRect(left, viewTop, right,
                viewTop + headerBarHeight, headerPaint);
        canvas.drawRect(left, viewTop + headerBarHeight, right,
                viewBottom, groupPaint);
        canvas.drawText(headerTitle, centerTitle ? parent.getMeasuredWidth() / 2 - measureTextHalfWidth(headerTitle) : textOffsetX, viewTop + textBaseline, textPaint);

        // Restores the canvas saved before the translate, so later drawing is not shifted.
        if (shouldModifyCanvas) {
            canvas.restore();
        }
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }
}
