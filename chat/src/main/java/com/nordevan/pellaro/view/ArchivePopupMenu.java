/*
 * Shows a dark horizontal bar with forward and delete buttons at the top centre of a frame sized
 * by the caller. A button tap is reported together with the message and position last set. The
 * buttons read those fields only when tapped, so for a tap to carry the right message, setChatMsg
 * and setPosition have to run before the popup is shown; before any call they are null and 0. A
 * tap on the frame around the bar dismisses the popup, while a button tap only reports.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/** The menu over a long-pressed favourite: forward or delete (button ids btn_transpont / btn_delete). */
public class ArchivePopupMenu extends PopupWindow {

    public interface PopupListener {
        void onItemButtonClick(View view, ChatMsg chatMsg, int index);
    }

    private final PopupListener listener;
    private final LinearLayout menuView;
    private ChatMsg chatMsg;
    /**
     * Keeps its last value between shows until setPosition is called again.
     */
    private int position;

    public ArchivePopupMenu(Context context, PopupListener listener, int width, int height) {
        super(context);
        this.listener = listener;
        FrameLayout root = new FrameLayout(context);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setBackgroundColor(Color.DKGRAY);
        menuView.addView(button(context, R.id.btn_transpont, R.string.forwad));
        menuView.addView(button(context, R.id.btn_delete, R.string.delete));
        root.addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // The buttons handle their own clicks, so only taps on the frame outside the bar reach
        // this listener and close the popup.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    private Button button(Context context, int id, int text) {
        Button b = new Button(context);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The button's id, read from the view, is what tells forward from delete.
                    listener.onItemButtonClick(v, chatMsg, position);
                }
            }
        });
        return b;
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getMenuView() {
        return menuView;
    }
}
