/*
 * Lets the user pick groups from a search within one category and commit the choice. start passes
 * the category id as an extra, and loadData reads it before calling the superclass loader.
 * queryAllGroupList then passes that id to the group search presenter. Selection state lives in
 * the static GroupSelectState, which the right button and updateRightText read. Committing goes
 * through a lazily built CommitPresenter, and the screen finishes when a CommitFinishedEvent
 * arrives.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GroupSearchActivity;
import com.nordevan.pellaro.manager.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 搜索群组选择
 */

public class SearchGroupSelectActivity extends GroupSearchActivity {
    private String categoryId;
    private CommitPresenter presenter;

    public static void start(Context context, String categoryId) {
        Bundle args = new Bundle();
        args.putString("search_cate_id", categoryId);
        ActivityUtils.startActivity(context, SearchGroupSelectActivity.class, args);
    }

    private void initViews() {
        Bundle args = getIntent().getExtras();
        // Without extras categoryId stays null and is passed as such to queryAllGroups.
        if(args == null) {
            return;
        }
        categoryId = args.getString("search_cate_id");
    }

    private void commitSelection() {
        // Repeated fast taps are ignored so one selection is not committed twice.
        if (ClickUtils.isFastClick()) {
            //快速重复点击操作不可用.
            LogUtils.d(TAG, "commitUserList:click too false!");
            return;
        }
        // At least one group must be selected; otherwise a toast explains and nothing is sent.
        if (GroupSelectState.getSelectCount() < 1) {
            toast(R.string.commit_atleast_one_group);
            return;
        }
        // The presenter is built once and reused; its callback only manages the progress dialog,
        // and closing the screen is left to the CommitFinishedEvent handler.
        if(presenter == null) {
            CommitPresenter.CommitCallback callback = new CommitPresenter.CommitCallback() {
                @Override
                public void onCommitSuccess() {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitFailed(int errorCode) {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitError(String errorMsg) {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitStart() {
                    showProgressDialog(R.string.committing);
                }
            };
            presenter = new CommitPresenter(callback);
        }
        showProgressDialog(R.string.committing);
        presenter.commit(this);
    }

    private void updateRightText() {
        // In multi-select mode the right button shows a multiselect label; otherwise its color
        // marks whether anything is selected and its text comes from GroupSelectState.
        if (GroupSelectState.isMultiSelect()) {
            setRightTvText(R.string.multiselect);
        } else {
            setRightTvColor(GroupSelectState.getSelectCount() > 0 ? getResources().getColor(R.color.confirm_text_color) : getResources().getColor(R.color.title_text_color));
            setRightTvText(GroupSelectState.getSelectTitle());
        }
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.select_group);
    }

    @Override
    public void onGroupItemClick(GroupCategoryCommonPojo item, int position) {
        commitSelection();
    }

    @Override
    protected void loadData() {
        // selectable is set and categoryId read before super.loadData, so both are in place for
        // whatever the superclass loads.
        selectable = true;
        initViews();
        super.loadData();
        updateRightText();
    }

    @Override
    public void queryAllGroupList() {
        groupSearchPresenter.queryAllGroups(categoryId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // In multi-select mode the right button clears the selection, relabels itself, refreshes
        // the list and announces the change instead of committing.
        if(v.getId() == R.id.rightLayout) {
            if (GroupSelectState.isMultiSelect()) {
                GroupSelectState.clearSelect();
                setRightTvText(R.string.ok);
                refreshAdapter();
                GroupSelectState.onSelectChanged();
            } else {
                commitSelection();
            }
        }
    }

    /**
     * Keeps the right button label and color in step whenever the selection list is refreshed.
     */
    public void onEventMainThread(EBRefreshSelectList event) {
        updateRightText();
    }

    public void onEventMainThread(CommitFinishedEvent event) {
        dismissProgressDialog();
        finish();
    }
}
