/*
 * Flattens a list of search sections into one row list for a RecyclerView, with every row drawn by
 * the same ListRow view. setData reads the three show flags and sorts each section by the type of
 * its first entity. It appends a header and then one row per entity or per message, with the
 * contacts-only footer rows last. onBindViewHolder sets the text and the tap handlers for each row
 * kind. Each handler reads its listener only when tapped, so after release() those taps do
 * nothing.
 */
package com.nordevan.pellaro.activity.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.search.BaseSearchEntity;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityGroupName;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityMsg;
import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a search page: contacts (tap: chat, long press: card, button: call), groups (tap: chat), chat
 * history (a room: its matching messages; a message: the chat at that message), then "chat history" and "more" rows
 * on the contacts-only page (all matching chat history, the server search).
 */
public class SearchGroupAdapter extends RecyclerView.Adapter<SearchGroupAdapter.Holder> {

    /**
     * Row kinds are kept in Row.type and returned as view types; they only need to differ, since
     * every kind shares one layout.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_CONTACT = 1;
    private static final int ROW_GROUP = 2;
    private static final int ROW_ROOM = 3;
    private static final int ROW_MSG = 4;
    private static final int ROW_SEE_ALL = 5;
    private static final int ROW_MORE = 6;

    private final Context context;
    /**
     * The flattened list, rebuilt from scratch by each setData call; an adapter position is an
     * index into it.
     */
    private final List<Row> rows = new ArrayList<Row>();
    /**
     * Holds every chat-history section from the last setData, even sections that showMessages
     * hides, so the "chat history" footer and getChatHistoryData still see them.
     */
    private final List<SearchGroup> chatHistory = new ArrayList<SearchGroup>();
    private SearchMsgClickListener msgClickListener;
    private SearchContactActionListener contactActionListener;
    /**
     * Contacts show by default; groups and messages stay hidden until their setters are called.
     */
    private boolean showContacts = true;
    private boolean showGroups;
    private boolean showMessages;

    public SearchGroupAdapter(Context context) {
        this.context = context;
    }

    public void setSearchMsgClickListener(SearchMsgClickListener listener) {
        this.msgClickListener = listener;
    }

    public void setSearchContactActionListener(SearchContactActionListener listener) {
        this.contactActionListener = listener;
    }

    /**
     * The show setters only store the flag, without rebuilding rows or notifying, so they must be
     * called before setData to have any effect.
     */
    public void setShowContacts(boolean show) {
        this.showContacts = show;
    }

    public void setShowGroups(boolean show) {
        this.showGroups = show;
    }

    public void setShowMessages(boolean show) {
        this.showMessages = show;
    }

    /** The chat-history sections of the shown results (for the "see all" page). */
    public List<SearchGroup> getChatHistoryData() {
        // Returns a copy, so a caller that changes the list leaves the adapter's list as it was.
        return new ArrayList<SearchGroup>(chatHistory);
    }

    /** Shows these sections (null: nothing). */
    public void setData(List<SearchGroup> groups) {
        // Both lists are cleared first, so a null argument leaves no rows at all.
        rows.clear();
        chatHistory.clear();
        boolean any = false;
        if (groups != null) {
            for (SearchGroup group : groups) {
                List<? extends BaseSearchEntity> list = group.getBaseSearchEntityList();
                // A section with no entities adds nothing, not even a header, and is not kept as
                // chat history.
                if (list == null || list.isEmpty()) {
                    continue;
                }
                // Only the first entity decides the section's kind; the others are stored under
                // the same row kind and cast when bound.
                Object first = list.get(0);
                if (first instanceof SearchEntityMsg) {
                    chatHistory.add(group);
                    if (!showMessages) {
                        continue;
                    }
                    addHeader(group);
                    // A section with one room gives one ROW_MSG per message, and several rooms
                    // give one ROW_ROOM each. Example: one room with 3 messages gives a header and
                    // rows with index 0, 1 and 2; two rooms give a header and 2 room rows. A null
                    // message list leaves just the header.
                    if (list.size() == 1) {
                        SearchEntityMsg entity = (SearchEntityMsg) first;
                        List<TfsMsg> msgs = entity.getTfsMsgList();
                        for (int i = 0; msgs != null && i < msgs.size(); i++) {
                            rows.add(new Row(ROW_MSG, entity, i));
                        }
                    } else {
                        for (Object entity : list) {
                            rows.add(new Row(ROW_ROOM, entity, 0));
                        }
                    }
                } else if (first instanceof SearchEntityGroupName) {
                    if (!showGroups) {
                        continue;
                    }
                    addHeader(group);
                    for (Object entity : list) {
                        rows.add(new Row(ROW_GROUP, entity, 0));
                    }
                } else if (first instanceof SearchEntityContact) {
                    if (!showContacts) {
                        continue;
                    }
                    addHeader(group);
                    for (Object entity : list) {
                        rows.add(new Row(ROW_CONTACT, entity, 0));
                    }
                }
                any = true;
            }
        }
        // Footer rows appear only on a contacts page without messages, and only when the list is
        // not null. An empty list still gets "more", but "chat history" needs at least one message
        // section, even a hidden one.
        if (groups != null && showContacts && !showMessages) {
            if (!chatHistory.isEmpty()) {
                rows.add(new Row(ROW_SEE_ALL, null, 0));
            }
            rows.add(new Row(ROW_MORE, null, 0));
        }
        notifyDataSetChanged();
    }

    /**
     * A section without a name gets no header row, so its entity rows start the section directly.
     */
    private void addHeader(SearchGroup group) {
        if (group.getSearchGroupName() != null) {
            rows.add(new Row(ROW_HEADER, group.getSearchGroupName(), 0));
        }
    }

    /**
     * Drops both listeners; rows that are already bound keep their handlers, which then do
     * nothing.
     */
    public void release() {
        msgClickListener = null;
        contactActionListener = null;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every holder gets a new ListRow, since a null convertView is
        // passed, and onBindViewHolder sets each part of it for every row.
        ListRow row = ListRow.of(context, null);
        row.root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Row item = rows.get(position);
        ListRow row = holder.row;
        // A recycled holder may still carry another row's check, action button or listeners, so
        // these are cleared before each bind.
        row.check(false, false).action(null);
        row.line.setOnClickListener(null);
        row.line.setOnLongClickListener(null);
        switch (item.type) {
            case ROW_HEADER:
                row.header(String.valueOf(item.data));
                // Headers hide the line part and return early, which skips the VISIBLE reset at
                // the end.
                row.line.setVisibility(View.GONE);
                return;
            case ROW_CONTACT: {
                final SearchEntityContact contact = (SearchEntityContact) item.data;
                // The username shows as the second line only when hasMemoname() is true; otherwise
                // that line is null.
                row.header(null).text(contact.getShowName(), contact.hasMemoname() ? contact.getUsername() : null)
                        .avatar(contact.getCode(), null, contact.getShowName());
                row.action(context.getString(R.string.personage_info));
                // The action button calls onPersonInfoClick, a tap calls onContactItemClick and a
                // long press calls onCallClick. The long press returns true even with no listener.
                row.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contactActionListener != null) {
                            contactActionListener.onPersonInfoClick(contact);
                        }
                    }
                });
                row.line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contactActionListener != null) {
                            contactActionListener.onContactItemClick(contact);
                        }
                    }
                });
                row.line.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (contactActionListener != null) {
                            contactActionListener.onCallClick(contact);
                        }
                        return true;
                    }
                });
                break;
            }
            case ROW_GROUP: {
                final SearchEntityGroupName group = (SearchEntityGroupName) item.data;
                row.header(null).text(group.getTitle(), null).avatar(group.getCode(), null, group.getTitle());
                row.line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contactActionListener != null) {
                            contactActionListener.onGroupItemClick(group);
                        }
                    }
                });
                break;
            }
            case ROW_ROOM: {
                final SearchEntityMsg room = (SearchEntityMsg) item.data;
                // count is 0 for a null list. With exactly one message the row shows that
                // message's text, otherwise the count, e.g. 4 matches show "4". A tap passes count
                // > 1 and always message index 0.
                final int count = room.getTfsMsgList() == null ? 0 : room.getTfsMsgList().size();
                row.header(null).text(room.getTitle(), count == 1 ? room.getTfsMsgList().get(0).getContent()
                        : String.valueOf(count)).avatar(room.getCode(), null, room.getTitle());
                row.line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgClickListener != null) {
                            msgClickListener.onSingleChatHistoryItemOpen(room, count > 1, 0);
                        }
                    }
                });
                break;
            }
            case ROW_MSG: {
                final SearchEntityMsg room = (SearchEntityMsg) item.data;
                // item.index is the position setData gave this message in the room's list, and the
                // same index goes to onSingleChatHistoryItemClick.
                TfsMsg msg = room.getTfsMsgList().get(item.index);
                row.header(null).text(msg.getSenderName(), msg.getContent()).avatar(msg.getSenderCode(), null, msg.getSenderName());
                row.line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgClickListener != null) {
                            msgClickListener.onSingleChatHistoryItemClick(room, item.index);
                        }
                    }
                });
                break;
            }
            case ROW_SEE_ALL:
                row.header(null).text(context.getString(R.string.chat_history), null).noAvatar();
                row.line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgClickListener != null) {
                            msgClickListener.onHeadSeeAllClick();
                        }
                    }
                });
                break;
            // The default branch serves ROW_MORE and any other type, so a new row kind without its
            // own case would be drawn as "more".
            default:
                row.header(null).text(context.getString(R.string.more), null).noAvatar();
                row.line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msgClickListener != null) {
                            msgClickListener.onHeadSearchMore();
                        }
                    }
                });
                break;
        }
        // Every row except a header ends with its line visible, which undoes a header's GONE on a
        // recycled holder.
        row.line.setVisibility(View.VISIBLE);
    }

    private static class Row {
        final int type;
        final Object data;
        /**
         * The message's position in the room's list for ROW_MSG and 0 for other kinds; data is the
         * title for a header and null for footer rows.
         */
        final int index;

        Row(int type, Object data, int index) {
            this.type = type;
            this.data = data;
            this.index = index;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ListRow row;

        Holder(ListRow row) {
            super(row.root);
            this.row = row;
        }
    }

    /** Taps on contacts and groups. */
    public interface SearchContactActionListener {
        void onContactItemClick(SearchEntityContact searchEntityContact);

        void onGroupItemClick(SearchEntityGroupName searchEntityGroupName);

        void onCallClick(SearchEntityContact searchEntityContact);

        void onPersonInfoClick(SearchEntityContact searchEntityContact);
    }

    /** Taps on chat history and on the "see all" / "more" rows. */
    public interface SearchMsgClickListener {
        void onSingleChatHistoryItemClick(SearchEntityMsg clickItem, int clickMsgIndex);

        void onSingleChatHistoryItemOpen(SearchEntityMsg clickItem, boolean isJumpSingleChatHistory, int clickMsgIndex);

        void onHeadSeeAllClick();

        void onHeadSearchMore();
    }
}
