package com.nordevan.pellaro.activity.chatroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.UserManager;

import java.util.List;

/**
 * 聊天室页面的消息列表（文字内容；其它类型显示类型名）：自己的消息靠右，群聊中显示发送人.
 */
public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.MsgHolder> {

    private final Context context;
    private final boolean isTroop;
    private final List<ChatMsg> msgList;

    public ChatMsgAdapter(Context context, boolean isTroop, List<ChatMsg> msgList) {
        this.context = context;
        this.isTroop = isTroop;
        this.msgList = msgList;
    }

    /**
     * 列表内容已在原列表中更新，刷新显示.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setTextColor(Color.GRAY);
        TextView contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.BLACK);
        contentView.setPadding(pad, pad, pad, pad);
        row.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MsgHolder(row, nameView, contentView);
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, int position) {
        ChatMsg chatMsg = msgList.get(position);
        String self = UserManager.getInstance().getUserCode();
        boolean mine = !TextUtils.isEmpty(self) && self.equals(chatMsg.getScode());
        ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        holder.nameView.setVisibility(isTroop && !mine ? View.VISIBLE : View.GONE);
        holder.nameView.setText(chatMsg.getSname());
        holder.contentView.setBackgroundColor(mine ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.WHITE);
        ChatMsg.Body body = chatMsg.getBody();
        String text;
        if (body == null) {
            text = "";
        } else if (ChatMsg.TYPE_TXT.equals(body.getType()) || TextUtils.isEmpty(body.getType())) {
            text = body.getContent() == null ? "" : body.getContent();
        } else {
            text = "[" + body.getType() + "]" + (TextUtils.isEmpty(body.getFname()) ? "" : " " + body.getFname());
        }
        holder.contentView.setText(text);
    }

    @Override
    public int getItemCount() {
        return msgList == null ? 0 : msgList.size();
    }

    static class MsgHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView contentView;

        MsgHolder(View itemView, TextView nameView, TextView contentView) {
            super(itemView);
            this.nameView = nameView;
            this.contentView = contentView;
        }
    }
}
