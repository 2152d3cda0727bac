/*
 * Floating window for a conference call that shows a badge icon and an active participant count.
 * createView inflates the layout and keeps the two child views. Callers update them through
 * setActiveCount and setBadgeImageViewVisible, which work once construction has finished because
 * both views are set inside createView.
 */
package com.nordevan.pellaro.view.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;

public class ConferenceFloatView extends BaseFloatView {
    public ConferenceFloatView(Context context) {
        super(context);
    }

    public ConferenceFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConferenceFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * badge图标
     */
    private ImageView badgeView;
    /**
     * 活跃人数textView
     */
    private TextView countView;

    @Override
    public View createView(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_conference_float_window,
                parent, false);
        badgeView = rootView.findViewById(R.id.tv_badge);
        countView = rootView.findViewById(R.id.tv_conf_count);
        return rootView;
    }

    @Override
    protected int getType() {
        return 2;
    }

    /**
     * The count becomes a string and fills the active_count format string. For example, a count of
     * 5 is inserted into that resource text as "5".
     */
    public void setActiveCount(int count) {
        String formatStr = context.getString(R.string.active_count);
        String countStr = "" + count;
        countView.setText(String.format(formatStr, countStr));
    }

    /**
     * 设置badge显示隐藏
     * @param visible 是否显示
     */
    public void setBadgeImageViewVisible(boolean visible) {
        // GONE, unlike INVISIBLE, also removes the badge's space from the wrap_content layout.
        badgeView.setVisibility(visible ? VISIBLE : GONE);
    }
}
