/*
 * A view-only variant of BaseAppsGroupFragment. It hides both drag hints and the group switcher,
 * disables dragging and limits the view to team groups. Changing the current group shows a
 * progress dialog on the host BaseActivity and saves the app list. The dialog is dismissed when a
 * SaveWebAppResultEvent arrives through EventBus, which this fragment registers for in onCreate.
 */
package com.nordevan.pellaro.fragment.apps;

import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.event.SaveWebAppResultEvent;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

/**
 * 应用组服务
 */
public class AppsGroupFragment extends BaseAppsGroupFragment {

    @Override
    protected void prepareData() {
        systemAppsDragHint.setVisibility(View.GONE);
        companyAppsDragHint.setVisibility(View.GONE);
        changeGroupView.setVisibility(View.GONE);
    }

    @Override
    protected void changeCurrentGroup(final String groupName) {
        super.changeCurrentGroup(groupName);
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).showProgressDialog(R.string.in_processing);
        saveWebAppList();
    }

    @Override
    protected boolean isDragEnabled() {
        return false;
    }

    @Override
    protected boolean hasMultipleGroups() {
        return true;
    }

    @Override
    protected boolean isTeamOnly() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a repeated onCreate from registering the same instance a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 保存应用组的结果回调
     */
    public void onEventMainThread(SaveWebAppResultEvent saveWebAppResultEvent) {
        LogUtils.log("BaseAppsGroupFragment", "onEventMainThread EBSaveWebAppResult");
        // The event can arrive after the fragment has been detached, so getActivity is not touched
        // in that case.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }
}
