/*
 * Builds a vertical list of text rows from the map, one row per entry in the map's iteration
 * order, puts it in a focusable PopupWindow and shows it at raw screen coordinates. A click on a
 * row closes the popup first and then reports the entry's key and index to the listener. A long
 * press is passed to the listener and does not close the popup. The window that was shown last is
 * kept in a field so that dismiss can close it. Each call to show replaces that field, so dismiss
 * reaches only the latest popup.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

/**
 * A small pop-up menu at the touch point (long press on a message): one row per map entry
 * (tag -> shown text).
 */
public class PopupMenuDialog {

    /** Row clicks. */
    public interface ItemClickListener {
        boolean onItemLongClick(View rootView, View itemView, int position);

        void onItemClick(View rootView, int position, String tag);
    }

    private final Context context;
    private PopupWindow window;

    public PopupMenuDialog(Context context) {
        this.context = context;
    }

    public void show(final View anchor, int offset, float rawX, float rawY, Map<String, String> items,
                     final ItemClickListener listener) {
        // With no anchor or no entries nothing is shown, and the field still holds any earlier
        // popup, so that popup can still be dismissed.
        if (anchor == null || items == null || items.isEmpty()) {
            return;
        }
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#333333"));
        // 12 dp in pixels. Rows use twice this value left and right: at density 2.0, pad is 24, so
        // a row gets 48 px at the sides and 24 px at top and bottom.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        int position = 0;
        for (final Map.Entry<String, String> e : items.entrySet()) {
            // Each row's listeners capture their own index. The index follows entrySet order, so
            // it matches the key only as far as the map keeps a stable order.
            final int pos = position++;
            TextView row = new TextView(context);
            row.setText(e.getValue());
            row.setTextColor(Color.WHITE);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, so a listener that opens a new
                    // popup through show is not closed by this call.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(anchor, pos, e.getKey());
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener this returns false, so the long press is not consumed.
                    return listener != null && listener.onItemLongClick(anchor, v, pos);
                }
            });
            root.addView(row);
        }
        // The popup is focusable; with the transparent background and outside-touchable set below,
        // a touch outside it closes it.
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // With NO_GRAVITY the raw coordinates are the popup's top-left corner, and offset moves it
        // only vertically. For example, rawY 800 with offset -100 puts the top at 700.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, (int) rawX, (int) rawY + offset);
    }

    public void dismiss() {
        // The isShowing check makes repeated calls, or a call after the user has already closed
        // the popup, do nothing.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
