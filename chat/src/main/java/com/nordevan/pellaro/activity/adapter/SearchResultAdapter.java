package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.view.pinnedsection.PinnedSectionItem;

import java.util.List;

/**
 * The results of the forward screen's search: section titles, recent chats, own contacts and company members; item
 * ids are indexes into the list (-1 for titles). With the grid of picked receivers shown, each row shows whether it
 * is picked.
 */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> results;
    private final String groupType;
    private boolean showGrid;

    public SearchResultAdapter(Context context, List<Object> results, String groupType, Object extra) {
        this.context = context;
        this.results = results;
        this.groupType = groupType;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return results.get(position) instanceof PinnedSectionItem ? -1 : position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(results.get(position) instanceof PinnedSectionItem);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = results.get(position);
        ListRow row = ListRow.of(context, convertView);
        row.action(null);
        if (item instanceof PinnedSectionItem) {
            row.header(((PinnedSectionItem) item).getTitle());
            row.line.setVisibility(View.GONE);
            return row.view();
        }
        row.header(null);
        row.line.setVisibility(View.VISIBLE);
        String code;
        if (item instanceof RecentMsg) {
            RecentMsg msg = (RecentMsg) item;
            code = msg.getRemoteId();
            row.text(msg.getGroupName(), null).avatar(code, msg.getAvatar(), msg.getGroupName());
        } else if (item instanceof com.nordevan.pellaro.database.dao.domain.User) {
            com.nordevan.pellaro.database.dao.domain.User user = (com.nordevan.pellaro.database.dao.domain.User) item;
            code = user.getCode();
            row.text(user.getShowName(), null).avatar(code, user.getAvatar(), user.getShowName());
        } else if (item instanceof CompanyMember) {
            CompanyMember member = (CompanyMember) item;
            code = member.getCode();
            row.text(member.getUsername(), member.getEmail()).avatar(code, member.getAvatar(), member.getUsername());
        } else {
            code = null;
            row.text(String.valueOf(item), null).noAvatar();
        }
        row.check(showGrid, ContactSelectManager.getInstance().isSelected(code));
        return row.view();
    }
}
