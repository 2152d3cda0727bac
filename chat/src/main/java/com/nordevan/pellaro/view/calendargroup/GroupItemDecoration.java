/*
 * Draws a grey title band above the first row of each group, for a RecyclerView whose adapter
 * implements GroupRecyclerView.GroupProvider. getItemOffsets reserves a strip of groupHeight above
 * each group-start row, and onDraw paints the band and the group title into that strip for the
 * visible children. With any other adapter nothing is reserved or drawn. Sizes are worked out once
 * from screen density, on the first call to either method.
 */
package com.nordevan.pellaro.view.calendargroup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws each group's title (the day) above the first row of the group, for an adapter that is a
 * {@link GroupRecyclerView.GroupProvider}.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays zero until measure runs, so it also serves as the flag that sizes have been set.
     */
    private int groupHeight;

    public GroupItemDecoration() {
        backgroundPaint.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
        textPaint.setColor(Color.DKGRAY);
    }

    private GroupRecyclerView.GroupProvider provider(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter instanceof GroupRecyclerView.GroupProvider ? (GroupRecyclerView.GroupProvider) adapter : null;
    }

    private void measure(RecyclerView parent) {
        if (groupHeight == 0) {
            float density = parent.getResources().getDisplayMetrics().density;
            // Gives a 32dp band and 14dp text, so at density 3 the band is 96 px.
            groupHeight = (int) (32 * density);
            textPaint.setTextSize(14 * density);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GroupRecyclerView.GroupProvider provider = provider(parent);
        int position = parent.getChildAdapterPosition(view);
        measure(parent);
        // Only group starts get the extra top space. Every other row gets none, as does a view not
        // yet bound to an adapter position.
        if (provider != null && position != RecyclerView.NO_POSITION && provider.isGroupStart(position)) {
            outRect.set(0, groupHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        GroupRecyclerView.GroupProvider provider = provider(parent);
        if (provider == null) {
            return;
        }
        measure(parent);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The title is indented by half the band height, which is 48 px at density 3.
        float textLeft = left + groupHeight / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !provider.isGroupStart(position)) {
                continue;
            }
            int bottom = child.getTop();
            // The band fills the gap reserved by getItemOffsets and ends at the child's top edge.
            int top = bottom - groupHeight;
            c.drawRect(left, top, right, bottom, backgroundPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centres the text vertically, since fm.top is negative. With a 96 px band, a top of
            // -40 and a bottom of 10, the baseline is (96 - 10 + 40) / 2 = 63 px below the band's
            // top.
            float baseline = top + (groupHeight - fm.bottom - fm.top) / 2f;
            c.drawText(provider.getGroupTitle(position), textLeft, baseline, textPaint);
        }
    }
}
