/*
 * Keeps an in-memory list of chat messages and builds each row in code: a check box, then the
 * sender name, a content summary and a formatted time. The check box mirrors the host ListView's
 * choice state, so the adapter reads and sets checks on that ListView and shifts positions by its
 * header count. addMsg, remove and updateMsg match messages by id and refresh the list themselves,
 * while clear and addData leave the refresh to the caller. Taps and long presses go to an optional
 * ItemListener.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.ArrayList;
import java.util.List;

/** The rows of the favourites list: who sent it, what it holds (text or file name) and when. */
public class ArchiveListAdapter extends BaseAdapter {

    public interface ItemListener {
        void onItemClick(ChatMsg chatMsg, int index);

        void onItemLongClick(ChatMsg chatMsg, int index, View longView);
    }

    public interface ButtonListener {
        void onLeftDelete(ChatMsg chatMsg, int position);

        void onLeftForward(ChatMsg chatMsg, int index);
    }

    private final Context context;
    private final ListView listView;
    private final List<ChatMsg> data = new ArrayList<>();
    private ItemListener itemListener;
    private ButtonListener buttonListener;
    /**
     * When false the check box stays hidden even while the ListView is in a choice mode.
     */
    private boolean checkable = true;

    public ArchiveListAdapter(ListView listView, Context context) {
        this.listView = listView;
        this.context = context;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /** 0 = this kind of message cannot be sent on (forwarded); 1 = it can. */
    public int getSendableType(ChatMsg msg) {
        // A null message, or a message with no type, counts as not sendable.
        if (msg == null || msg.getType() == null) {
            return 0;
        }
        String t = msg.getType();
        // Only these six types return 1; any other type string falls through to 0.
        if (ChatMsg.TYPE_TXT.equals(t) || ChatMsg.TYPE_IMG.equals(t) || ChatMsg.TYPE_FILE.equals(t)
                || ChatMsg.TYPE_AUDIO.equals(t) || ChatMsg.TYPE_MOV.equals(t) || ChatMsg.TYPE_MIX.equals(t)) {
            return 1;
        }
        return 0;
    }

    public void clear() {
        data.clear();
    }

    /**
     * Appends without calling notifyDataSetChanged, so after clear or addData the caller must
     * refresh the list itself.
     */
    public void addData(List<ChatMsg> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    public List<ChatMsg> getData() {
        return data;
    }

    public void addMsg(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        // Dropping any earlier copy with the same id first keeps one row per id, and the message
        // then goes to the top. remove also calls notifyDataSetChanged, so the list is refreshed
        // twice here.
        remove(msg.getId());
        data.add(0, msg);
        notifyDataSetChanged();
    }

    public void remove(String id) {
        if (id == null) {
            return;
        }
        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited; every entry with the id is removed, not just the first.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (id.equals(data.get(i).getId())) {
                data.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void updateMsg(ChatMsg msg) {
        if (msg == null || msg.getId() == null) {
            return;
        }
        // Replaces every entry with the same id. A message not yet in the list is not added.
        for (int i = 0; i < data.size(); i++) {
            if (msg.getId().equals(data.get(i).getId())) {
                data.set(i, msg);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatMsg getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String summary(ChatMsg msg) {
        // Text messages, and any message with no file name, show their content (empty when null);
        // every other message shows its file name.
        if (ChatMsg.TYPE_TXT.equals(msg.getType()) || TextUtils.isEmpty(msg.getFname())) {
            return msg.getContent() == null ? "" : msg.getContent();
        }
        return msg.getFname();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Only a LinearLayout built below is reused. Its children are later read by index (0 is
        // the check box, 1 the text column with sender, summary and time), so the build order here
        // must match those reads.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            CheckBox check = new CheckBox(context);
            // Not clickable, so taps reach the row's own listener, which sets the check state.
            check.setClickable(false);
            row.addView(check);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView from = new TextView(context);
            TextView content = new TextView(context);
            content.setMaxLines(3);
            TextView time = new TextView(context);
            texts.addView(from);
            texts.addView(content);
            texts.addView(time);
            // Zero width with weight 1 gives the text column all the space left after the check
            // box.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final ChatMsg msg = data.get(position);
        final CheckBox check = (CheckBox) row.getChildAt(0);
        check.setVisibility(checkable && listView != null && listView.getChoiceMode() != ListView.CHOICE_MODE_NONE
                ? View.VISIBLE : View.GONE);
        // ListView positions count header views, so the adapter position is shifted by the header
        // count to look up the check state.
        check.setChecked(listView != null && listView.isItemChecked(position + listView.getHeaderViewsCount()));
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(msg.getSname() == null ? "" : msg.getSname());
        ((TextView) texts.getChildAt(1)).setText(summary(msg));
        // Values below 100000000000 are taken as seconds and multiplied by 1000, and larger ones
        // as milliseconds; for example, 1600000000 becomes 1600000000000 ms.
        long t = msg.getTime();
        ((TextView) texts.getChildAt(2)).setText(DateFormat.format("yyyy-MM-dd HH:mm", t < 100000000000L ? t * 1000 : t));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null && listView.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
                    int listPos = position + listView.getHeaderViewsCount();
                    // Single choice always checks the tapped row, and multiple choice toggles it:
                    // a checked row becomes unchecked. The check box is set directly, so the row
                    // shows the change without a refresh.
                    boolean checked = listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE
                            || !listView.isItemChecked(listPos);
                    listView.setItemChecked(listPos, checked);
                    check.setChecked(checked);
                }
                if (itemListener != null) {
                    itemListener.onItemClick(msg, position);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(msg, position, v);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return row;
    }
}
