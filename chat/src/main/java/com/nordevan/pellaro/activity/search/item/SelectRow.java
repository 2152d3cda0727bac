/*
 * Binds a picker row for one User and keeps the selection in GroupSelectState, keyed by the User's
 * code. The three select items build that User and call bind. The tap toggles the state and posts
 * an EBRefreshSelectList with the code and the new selected flag.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.ypy.eventbus.EventBus;

/**
 * The common part of the picker's search rows: the check box (multiple choice) and a tap that selects or deselects
 * the person / chat / group in the picker's state and tells the picker (EBRefreshSelectList).
 */
final class SelectRow {

    private SelectRow() {
    }

    static View bind(Context context, View convertView, final boolean multiSelect, final User target, CharSequence title,
                     CharSequence subtitle, String avatar) {
        ListRow row = ListRow.of(context, convertView);
        row.header(null).action(null);
        row.line.setVisibility(View.VISIBLE);
        // fixed is read once, at bind time. A fixed entry is drawn as checked, and its taps return
        // at once.
        final boolean fixed = GroupSelectState.isFixed(target.getCode());
        row.check(multiSelect, GroupSelectState.isSelected(target.getCode()) || fixed);
        row.text(title, subtitle).avatar(target.getCode(), avatar, target.getUsername());
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fixed) {
                    return;
                }
                boolean selected;
                if (GroupSelectState.isSelected(target.getCode())) {
                    GroupSelectState.deselect(target.getCode());
                    selected = false;
                } else {
                    // In single choice any earlier selection is cleared first, so at most one
                    // entry stays selected; deselecting the current entry leaves none.
                    if (!multiSelect) {
                        GroupSelectState.clearSelection();
                    }
                    GroupSelectState.select(target);
                    selected = true;
                }
                // This listener does not change the row's check box, so the drawn state changes
                // only when the row is bound again.
                EventBus.getDefault().post(new EBRefreshSelectList(0, target.getCode(), selected));
            }
        });
        return row.view();
    }
}
