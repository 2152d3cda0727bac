/*
 * Builds, in code and without a layout file, a dialog that shows a title, a comma-joined list of
 * receivers, a preview of one chat message and a row of buttons. build() must run first, because
 * setTitle, setUsers, setMsg, the button methods and show() all write into the views and the
 * Dialog it creates. Tapping the preview passes the stored message to the ForwardListener. Every
 * button runs its own listener first and then closes the dialog.
 */
package com.nordevan.pellaro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * Confirms sending a message to chats: a title, the receivers, the message shown (tapping it picks it) and the
 * buttons the screen adds.
 */
public class ChatSelectDialog {

    public interface ForwardListener {
        void onMsgSelected(ChatMsg msg);
    }

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView usersView;
    private TextView msgView;
    private LinearLayout buttons;
    private ChatMsg msg;
    private ForwardListener forwardListener;
    private Activity activity;

    public ChatSelectDialog(Context context) {
        this.context = context;
    }

    public ChatSelectDialog build() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so the padding keeps the same physical size on every screen;
        // for example, a density of 2.0 gives 32 px. Half of it pads the message preview above and
        // below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        usersView = new TextView(context);
        msgView = new TextView(context);
        msgView.setMaxLines(4);
        msgView.setPadding(0, pad / 2, 0, pad / 2);
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both must be set, so a tap before setMsg or setForwardListener does nothing.
                if (forwardListener != null && msg != null) {
                    forwardListener.onMsgSelected(msg);
                }
            }
        });
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(titleView);
        root.addView(usersView);
        root.addView(msgView);
        root.addView(buttons);
        dialog.setContentView(root);
        return this;
    }

    public ChatSelectDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ChatSelectDialog setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ChatSelectDialog setUsers(List<User> users) {
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (User u : users) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                // Falls back to the code when the username is null or empty; for example, users
                // "ann" and one with no name and code "c7" join to "ann, c7". A null list leaves
                // the line empty.
                sb.append(TextUtils.isEmpty(u.getUsername()) ? u.getCode() : u.getUsername());
            }
        }
        usersView.setText(sb.toString());
        return this;
    }

    public ChatSelectDialog setMsg(ChatMsg msg) {
        this.msg = msg;
        // Text messages, and any message without a file name, show their content; the others show
        // the file name. A null message, or null content, shows as an empty string.
        String text = msg == null ? "" : (ChatMsg.TYPE_TXT.equals(msg.getType()) || TextUtils.isEmpty(msg.getFname())
                ? msg.getContent() : msg.getFname());
        msgView.setText(text == null ? "" : text);
        return this;
    }

    public ChatSelectDialog setForwardListener(ForwardListener forwardListener) {
        this.forwardListener = forwardListener;
        return this;
    }

    private void add(String text, final View.OnClickListener l) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                dismiss();
            }
        });
        // Zero width with weight 1 splits the row evenly, so three buttons each take a third.
        buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public ChatSelectDialog addButton(String text, View.OnClickListener l) {
        add(text, l);
        return this;
    }

    public ChatSelectDialog addCancelButton(String text, View.OnClickListener l) {
        // Adds a button exactly as addButton does; both dismiss after their listener.
        add(text, l);
        return this;
    }

    public void show() {
        // With no activity set the dialog always shows. With one, nothing happens while it is
        // finishing.
        if (activity == null || !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
