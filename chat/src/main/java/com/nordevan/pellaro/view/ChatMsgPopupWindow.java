/*
 * Builds a horizontally scrolling dark bar of text buttons for one chat message and passes every
 * button tap, with the current message, to one listener. Callers set the message, the group flag
 * and canShowMenu, then call setMsgState. setMsgState clears the buttons and rebuilds them from
 * those values, so the flags change the buttons only when it runs again. Each button has a fixed
 * resource id, so the listener tells actions apart by the view's id.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/**
 * 点击聊天消息时弹出的操作菜单（复制、转发、删除、撤回等），按消息类型和是否自己发的决定显示哪些项.
 */
public class ChatMsgPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Context context;
    private final ChatMsgPopupListener listener;
    private final HorizontalScrollView rootView;
    private final LinearLayout menuView;
    private ChatMsg chatMsg;
    private boolean isGroupChat;
    /**
     * Defaults to true. When it is false, setMsgState builds a reduced menu.
     */
    private boolean canShowMenu = true;

    public interface ChatMsgPopupListener {
        void onMsgMenuClick(View view, ChatMsg chatMsg);
    }

    public ChatMsgPopupWindow(Context context, ChatMsgPopupListener listener, int width, int height) {
        super(context);
        this.context = context;
        this.listener = listener;
        rootView = new HorizontalScrollView(context);
        rootView.setFocusableInTouchMode(true);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        rootView.addView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
        // -1/-2 are MATCH_PARENT/WRAP_CONTENT; a -1 from the caller means wrap here.
        setWidth(width == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }

    public void setGroupChat(boolean groupChat) {
        this.isGroupChat = groupChat;
    }

    public void setCanShowMenu(boolean canShowMenu) {
        this.canShowMenu = canShowMenu;
    }

    public View getMenuView() {
        return menuView;
    }

    /**
     * 按消息状态生成菜单项.
     *
     * @param isMyMsg 是否自己发的
     * @param subtype 消息的子类型（txt/longtxt/img/audio/mov/file/email...）
     */
    public void setMsgState(boolean isMyMsg, String subtype) {
        menuView.removeAllViews();
        // An empty subtype falls back to the message body's type. With no message or no body it
        // stays empty and matches no type, which leaves forward, archive, delete, a possible
        // withdraw and more.
        if (android.text.TextUtils.isEmpty(subtype) && chatMsg != null && chatMsg.getBody() != null) {
            subtype = chatMsg.getBody().getType();
        }
        // longtxt counts as text for copy and share, but translate is added only for the plain
        // text type.
        boolean isText = ChatMsg.TYPE_TXT.equals(subtype) || "longtxt".equals(subtype);
        boolean isImage = ChatMsg.TYPE_IMG.equals(subtype);
        boolean isFileLike = isImage || ChatMsg.TYPE_FILE.equals(subtype) || ChatMsg.TYPE_MOV.equals(subtype);
        boolean isEmail = ChatMsg.TYPE_EMAIL.equals(subtype);
        if (isText) {
            addItem(R.id.btn_copy, R.string.copy);
        }
        // The reduced menu is copy and delete for text and delete alone for anything else, with
        // nothing added after it.
        if (!canShowMenu) {
            addItem(R.id.btn_delete, R.string.delete);
            return;
        }
        if (isImage) {
            addItem(R.id.btn_add_to_stickers, R.string.add_to_stickers);
        }
        if (!ChatMsg.TYPE_AUDIO.equals(subtype) && !isEmail) {
            addItem(R.id.btn_transpont, R.string.transpond);
        }
        if (isText || isFileLike) {
            addItem(R.id.btn_share, R.string.share);
        }
        addItem(R.id.btn_archive, R.string.archive);
        if (isFileLike) {
            addItem(R.id.btn_my_cloud_file, R.string.save_to_my_cloud);
            if (isGroupChat) {
                addItem(R.id.btn_group_space, R.string.save_to_group_space);
            }
        }
        if (ChatMsg.TYPE_TXT.equals(subtype)) {
            addItem(R.id.btn_translate, R.string.translate);
        }
        if (isEmail) {
            addItem(R.id.btn_emal_setting, R.string.email_setting);
        }
        addItem(R.id.btn_delete, R.string.delete);
        // Withdraw appears for the user's own messages and for every message in a group chat.
        if (isMyMsg || isGroupChat) {
            addItem(R.id.btn_withdraw, R.string.withdraw);
        }
        // More closes every full menu. E.g. the sender's own image in a group chat yields add to
        // stickers, forward, share, archive, my cloud, group space, delete, withdraw and more.
        // Someone else's audio in a one-to-one chat yields only archive, delete and more.
        addItem(R.id.btn_more, R.string.more);
    }

    private void addItem(int id, int textRes) {
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(textRes);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setGravity(Gravity.CENTER);
        // 10dp in pixels, truncated, e.g. 20px on every side at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(this);
        menuView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // chatMsg is read at tap time and is null if setChatMsg never ran.
            listener.onMsgMenuClick(v, chatMsg);
        }
    }
}
