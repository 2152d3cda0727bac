/*
 * Lets the user pick a group, using the selection kept in the shared static GroupSelectState, and
 * drills down through group categories until a group is chosen. Launch helpers seed that state and
 * the Bundle before starting the screen. Tapping a group item or the right title button sends the
 * selection through a CommitPresenter. A CommitFinishedEvent then closes the screen. Other events
 * re-render the right button from the current selection count.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.group.BaseGroupCategoryActivity;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.AdapterRefreshEvent;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.manager.GroupSelectState;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

/**
 * 类描述:群列表
 */
public class SelectGroupListActivity extends BaseGroupCategoryActivity {
    /**
     * Built on the first commit attempt and reused by later ones, so its callback is set up only
     * once.
     */
    private CommitPresenter commitPresenter;

    /**
     * Puts only the category from-type into a fresh Bundle and leaves GroupSelectState alone, so a
     * selection already started by the caller carries over to this screen.
     */
    public static void launch(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("group_category_from_type", 2);
        ActivityUtils.startActivity(context, SelectGroupListActivity.class, bundle);
    }

    /**
     * Resets the shared selection to single-select mode, with the given preselected IDs and no
     * preselected users. The same Bundle object is stored in GroupSelectState.bundle before the
     * extra keys are written, so those keys are visible through the stored reference as well. A
     * null bundle is replaced with an empty one first.
     */
    public static void launchWithSelection(Context context, Bundle bundle, int fromType,
                                           List<String> selectedIds) {
        if (null==bundle) {
            bundle=new Bundle();
        }
        GroupSelectState.setMultiSelect(false);
        GroupSelectState.fromType=fromType;
        GroupSelectState.bundle=bundle;
        GroupSelectState.setFromType(fromType);
        GroupSelectState.setSelectedIds(selectedIds);
        GroupSelectState.setSelectedUsers((List<User>)null);
        bundle.putInt("frome_type", fromType);
        bundle.putInt("group_category_from_type", 2);
        bundle.putBoolean("show_jump_animation", false);
        ActivityUtils.launchActivity(context, SelectGroupListActivity.class, bundle);
    }


    /**
     * Commit path used both by group clicks and by the right button. It drops rapid repeat taps,
     * requires a non-empty selection, lazily builds the presenter and then commits. Every callback
     * only manages the progress dialog. Closing the screen is left to CommitFinishedEvent.
     */
    private void initNavigator() {
        if (ClickUtils.isFastClick()) {
            LogUtils.log(TAG, "commitUserList:click too false!");
            return;
        }
        int selectCount = GroupSelectState.getSelectedCount();
        // With 0 groups selected, the user gets a toast and nothing is sent.
        if (selectCount < 1) {
            toast(R.string.commit_atleast_one_group);
            return;
        }
        if (null == commitPresenter) {
            CommitPresenter.CommitCallback commitCallback = new CommitPresenter.CommitCallback() {
                @Override public void onCommitSuccess() {
                    dismissProgressDialog();
                }

                @Override public void onCommitError(int type) {
                    dismissProgressDialog();
                }

                @Override public void onCommitFailed(String errorMsg) {
                    dismissProgressDialog();
                }

                @Override public void onCommitStart() {
                    showProgressDialog(R.string.committing);
                }
            };

            commitPresenter = new CommitPresenter(commitCallback);
        }

        showProgressDialog(R.string.committing);
        commitPresenter.commit(this);
    }

    /**
     * 设置右上角文字样式
     */
    private void isFirstPage() {
        // In multi-select mode the button shows the multiselect label. Otherwise it is coloured by
        // count, so 0 selected gives the title colour and 2 selected gives the confirm colour. Its
        // text comes from GroupSelectState.getRightText().
        if (GroupSelectState.isMultiSelect()) {
            setRightTvText(R.string.multiselect);
        } else {
            int selectedCount = GroupSelectState.getSelectedCount();
            //如果已选数量是0，颜色显示灰色，其他情况显示确定颜色
            int colorId = selectedCount > 0 ?
                R.color.confirm_text_color :
                R.color.title_text_color;
            setRightTvColor(getResources().getColor(colorId));
            setRightTvText(GroupSelectState.getRightText());
        }
    }

    /**
     * Runs after the base class has read the bundle. A from-type of 17 titles the page with the
     * current category's name, and any other value uses the fixed select-group title.
     */
    @Override public void onBundleReady() {
        super.onBundleReady();
        setContentView(R.layout.page_group_category);
        if (GroupSelectState.fromType == 17) {
            setMidText(groupCategoryPojo.getName());
        } else {
            setMidText(R.string.select_group);
        }
        isFirstPage();
    }

    @Override public void onItemClick(GroupCategoryCommonPojo adapterItem) {
        super.onItemClick(adapterItem);
        // Groups commit immediately, while category items open a deeper level through
        // jumpToNewFragment.
        if (adapterItem.isGroup()) {//如果是群
            initNavigator();
        } else {
            jumpToNewFragment(adapterItem);
        }
    }

    @Override public void getBundleData() {
        super.getBundleData();
    }

    @Override protected void clickBack() {
        // 如果处于fragment的第一级，则finish，否则返回上一级
        if (!fragmentNavigator.handleBack()) {
            // Reached only when the navigator has no lower level to step back to, so it is
            // released before the activity's own back handling runs.
            fragmentNavigator.release();
            super.clickBack();
        }
    }

    @Override public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rightLayout) {
            // In multi-select mode the right button clears every selection, resets its label and
            // notifies listeners instead of committing.
            if (GroupSelectState.isMultiSelect()) {
                GroupSelectState.clearSelection();
                setRightTvText(R.string.ok);
                GroupSelectState.notifyChanged();
                return;
            }
            initNavigator();
        } else if (i == R.id.leftLayout) {
            super.onClick(v);
        }
    }

    public void onEventMainThread(EBRefreshSelectList event) {
        // Any change to the selection re-evaluates the right button's text and colour.
        isFirstPage();
    }

    public void onEventMainThread(CommitFinishedEvent event) {
        dismissProgressDialog();
        finish();
    }

    public void onEventMainThread(AdapterRefreshEvent event) {
        // Only the label is reset here. The colour is left as it was.
        setRightTvText(R.string.ok);
    }
}
