/*
 * An editing variant of BaseAppsGroupFragment. It shows both drag hints, hides the group switcher,
 * enables dragging and allows multiple groups that are not limited to the team. Changing the
 * current group marks the host AppsGroupEditActivity as editing, once the base class has handled
 * the change.
 */
package com.nordevan.pellaro.fragment.apps;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nordevan.pellaro.activity.AppsGroupEditActivity;

/**
 * 应用组编辑服务
 */
public class AppsGroupEditFragment extends BaseAppsGroupFragment {

    @Override
    protected void prepareData() {
        systemAppsDragHint.setVisibility(View.VISIBLE);
        companyAppsDragHint.setVisibility(View.VISIBLE);
        changeGroupView.setVisibility(View.GONE);
    }

    @Override
    protected void changeCurrentGroup(final String groupName) {
        super.changeCurrentGroup(groupName);
        // The fragment must still be attached, with a live activity, before it reaches the host;
        // the instanceof check lets other hosts skip setEditing.
        if (!isAdded()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof AppsGroupEditActivity) {
            ((AppsGroupEditActivity) activity).setEditing(true);
        }
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean hasMultipleGroups() {
        return true;
    }

    @Override
    protected boolean isTeamOnly() {
        return false;
    }

}
