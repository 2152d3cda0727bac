/*
 * Adapter that keeps children grouped under parent keys and shows them as one flat list. setGroups
 * replaces both the map and the ordered key list, then rebuilds items by concatenating each
 * group's children. Group count, group sizes and keys are looked up by index in the key list,
 * which StickyHeaderDecoration.setGroupData uses to place headers.
 */
package com.telnevio.core.view.grouprecyclerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ExpandableGroupAdapter<Parent, Child> extends BaseItemAdapter<Child> {


    private LinkedHashMap<Parent, List<Child>> groupedChildren = new LinkedHashMap<>();
    private List<Parent> groupKeys = new ArrayList<>();

    public ExpandableGroupAdapter(Context context) {
        super(context);
    }

    /**
     * A null argument leaves every field unchanged and triggers no refresh.
     */
    protected void setGroups(Map<Parent, List<Child>> groupedChildren, List<Parent> groupKeys) {
        if (groupedChildren == null || groupKeys == null) {
            return;
        }
        this.groupedChildren.clear();
        this.groupKeys.clear();
        this.groupedChildren.putAll(groupedChildren);
        this.groupKeys.addAll(groupKeys);

        // items follows the given map's iteration order, while getGroup and getChildCount follow
        // groupKeys. Both must list groups in the same order for header positions to line up with
        // rows.
        items.clear();
        for (Parent groupKey : this.groupedChildren.keySet()) {
            items.addAll(this.groupedChildren.get(groupKey));
        }

        notifyDataSetChanged();
    }

    protected int getGroupCount() {
        return groupKeys.size();
    }


    protected int getChildCount(int groupPosition) {
        if (groupKeys == null || groupedChildren.size() == 0) {
            return 0;
        }
        // A key with no list counts as zero children.
        if (groupedChildren.get(groupKeys.get(groupPosition)) == null) {
            return 0;
        } else {
            return groupedChildren.get(groupKeys.get(groupPosition)).size();
        }
    }

    protected Parent getGroup(int groupPosition) {
        return groupKeys.get(groupPosition);
    }
}
