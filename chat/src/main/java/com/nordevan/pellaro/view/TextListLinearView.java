/*
 * A LinearLayout that holds a list of item views, usually TextViews. Items are appended at the end
 * with a fixed 5-dip margin, the newest item can have its text or color changed, and a tail of
 * items can be cut off from a given index. A click listener set through setListener is bound to
 * each view as it is added, and it passes the child index that view had at that moment.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

public class TextListLinearView extends LinearLayout {
    /**
     * Read only when a view is added: views added while it is null get no click handler, and
     * replacing it later does not rebind earlier views.
     */
    ItemClickListener listener;


    public TextListLinearView(Context context) {
        this(context, null);
    }

    public TextListLinearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextListLinearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
    }

    public void removeViewsFromIndex(int index) {
        int count = getChildCount();
        // An index at or past the child count is only logged, and nothing is removed.
        if (index >= count) {
            LogUtils.error("TextListLinearView", "removeFromIndexToEnd:startIndex is bigger than childCount>error!");
            return;
        }
        // Each removal shifts the later children down, so removing at the same position count -
        // index times clears the tail; e.g. 5 children with index 2 remove three views.
        for (int i = index; i < count; i++) {
            this.removeViewAt(index);
        }
    }


    public void addItemView(View view) {
        if (view == null) {
            LogUtils.error("TextListLinearView", "addView:input is null>error!'");
            return;
        }
        // Each item wraps its content, has the same dimen_5_dip margin on all four sides and no
        // weight, so items keep their natural size instead of sharing spare space.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.dimen_5_dip),
                (int) getResources().getDimension(R.dimen.dimen_5_dip),
                (int) getResources().getDimension(R.dimen.dimen_5_dip),
                (int) getResources().getDimension(R.dimen.dimen_5_dip));
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 0;
        view.setLayoutParams(layoutParams);
        addView(view);
        // Captured once as this view's position; it stays correct while children are only appended
        // or cut from the tail, since neither moves earlier views.
        final int index = getChildCount() - 1;
        if (listener != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, index);
                }
            });
        }
    }

    /**
     * 修改最新View的文本
     *
     * @param content 传入内容
     * @return true:成功；false:失败
     */
    public boolean setLastViewText(String content) {
        if (content == null) {
            LogUtils.error("TextListLinearView", "setLastViewText:content is null>error!");
            return false;
        }
        int count = getChildCount();
        if (count < 1) {
            LogUtils.error("TextListLinearView", "setLastViewText:count is 0>error!");
            return false;
        }
        View view = this.getChildAt(count - 1);
        if (view instanceof TextView) {
            ((TextView) view).setText(content);
        }
        // Returns true whenever a last child exists, even if it is not a TextView and so is left
        // unchanged.
        return true;
    }

    public boolean setLastViewTextColor(int color) {
        int count = getChildCount();
        if (count < 1) {
            LogUtils.error("TextListLinearView", "setLastViewTextColor:count is 0>error!");
            return false;
        }
        View view = this.getChildAt(count - 1);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return true;
    }

    public int getCurrentChildCount() {
        return this.getChildCount();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int index);
    }

    public ItemClickListener getListener() {
        return listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Same as addItemView. */
    public void addTextView(TextView view) {
        addItemView(view);
    }

    /** Same as removeViewsFromIndex. */
    public void removeChildrenFrom(int index) {
        removeViewsFromIndex(index);
    }

    /** Same as setLastViewTextColor. */
    public boolean setLastTextColor(int color) {
        return setLastViewTextColor(color);
    }
}
