/*
 * Lists notices as rows built in code: a grey time line with an optional "…" button, then the text
 * with its web links marked. Callers change the list through clear, addAll, add and removeAt, none
 * of which notify the RecyclerView, and then call refresh. Each bind wires the row to three
 * optional listeners: a menu-button click, a long press that reports where the finger went down,
 * and a tap on the text that passes on its first link.
 */
package com.nordevan.pellaro.fragment.adapter.notification;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群公告列表：时间、内容（链接可点），长按或"…"按钮出菜单.
 */
public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.Holder> {

    protected final Context context;
    /**
     * Kept in display order; getDataList hands out this same object, so changes made through it
     * also show only after refresh().
     */
    protected final List<ChatMsg> dataList = new ArrayList<>();
    protected ChatMsgAdapterListeners.ItemLongClickListener itemLongClickListener;
    protected ChatMsgAdapterListeners.UrlClickListener urlClickListener;
    protected ItemMenuListener itemMenuListener;

    /**
     * Set through setOnItemMenuListener; in the base class, whether it is set alone decides if the
     * "…" button is shown.
     */
    public interface ItemMenuListener {
        void onMenuClick(View view, ChatMsg chatMsg);
    }

    public ChatMsgAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemLongClickListener(ChatMsgAdapterListeners.ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnUrlClickListener(ChatMsgAdapterListeners.UrlClickListener listener) {
        this.urlClickListener = listener;
    }

    public void setOnItemMenuListener(ItemMenuListener listener) {
        this.itemMenuListener = listener;
    }

    public List<ChatMsg> getDataList() {
        return dataList;
    }

    public void clear() {
        dataList.clear();
    }

    public void addAll(List<ChatMsg> list) {
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public void add(ChatMsg chatMsg) {
        if (chatMsg != null) {
            dataList.add(chatMsg);
        }
    }

    public void removeAt(int position) {
        // Out-of-range positions, such as -1 or size(), are ignored instead of throwing.
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** 是否显示"…"菜单按钮. */
    protected boolean showMenuButton() {
        return itemMenuListener != null;
    }

    /**
     * The body's content wins when present and non-empty; otherwise the message's own content is
     * used, which may itself be null.
     */
    protected static String textOf(ChatMsg msg) {
        if (msg.getBody() != null && !TextUtils.isEmpty(msg.getBody().getContent())) {
            return msg.getBody().getContent();
        }
        return msg.getContent();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(dp(15), dp(10), dp(15), dp(10));
        item.setBackgroundColor(Color.WHITE);
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setTextColor(Color.parseColor("#999999"));
        // Zero width with weight 1 gives the time all the space beside the menu button, pushing
        // the button to the right edge.
        header.addView(time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView menu = new TextView(context);
        menu.setText("…");
        menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        menu.setPadding(dp(10), 0, 0, 0);
        header.addView(menu);
        item.addView(header);
        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        item.addView(content, params);
        return new Holder(item, time, content, menu);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ChatMsg msg = dataList.get(position);
        // A time of zero or less shows an empty line rather than a formatted date.
        holder.time.setText(msg.getTime() > 0 ? DateUtils.formatShowTime(msg.getTime()) : "");
        holder.content.setText(textOf(msg));
        // Linkify turns web addresses into URLSpans; clearing the movement method afterwards stops
        // the spans from handling taps themselves, so the click listener set below decides what a
        // tap on the text does.
        Linkify.addLinks(holder.content, Linkify.WEB_URLS);
        holder.content.setMovementMethod(null);
        holder.menu.setVisibility(showMenuButton() ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so that it captures the message now shown in this
        // recycled row.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemMenuListener != null) {
                    itemMenuListener.onMenuClick(v, msg);
                }
            }
        });
        // Shared by the touch and long-click listeners of this bind: ACTION_DOWN stores the raw
        // screen position and the long press reports it, so a press at (320, 900) reaches
        // onItemLongClick as x=320, y=900.
        final float[] touch = new float[2];
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touch[0] = event.getRawX();
                    touch[1] = event.getRawY();
                }
                // Returning false leaves the event to the view's normal handling, so clicks and
                // long presses still fire.
                return false;
            }
        };
        holder.itemView.setOnTouchListener(touchListener);
        // The text view is clickable through its own click listener and so takes touches from the
        // row; giving it the same touch and long-click listeners makes a long press on the text
        // behave like one on the rest of the row.
        holder.content.setOnTouchListener(touchListener);
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, touch[0], touch[1], msg);
                    // The press counts as handled only when a listener exists; with none,
                    // returning false leaves it unhandled.
                    return true;
                }
                return false;
            }
        };
        holder.itemView.setOnLongClickListener(longClick);
        holder.content.setOnLongClickListener(longClick);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first link is passed on, even when the text holds several; with no
                // links or no listener the tap does nothing.
                URLSpan[] spans = holder.content.getUrls();
                if (urlClickListener != null && spans != null && spans.length > 0) {
                    urlClickListener.onUrlClick(v, spans[0].getURL());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Converts density-independent pixels to pixels, truncating; at density 2.0, dp(15) gives 30
     * and dp(6) gives 12.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView content;
        public final TextView menu;

        Holder(View itemView, TextView time, TextView content, TextView menu) {
            super(itemView);
            this.time = time;
            this.content = content;
            this.menu = menu;
        }
    }
}
