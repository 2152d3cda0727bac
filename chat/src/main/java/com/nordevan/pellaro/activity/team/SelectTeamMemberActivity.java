/*
 * Lets the user pick team members. The pick state lives in the static GroupSelectState, so it is
 * shared app-wide rather than owned by this activity. startSelect resets that state and records
 * the caller's fromType, bundle and non-removable codes before opening the page. The right title
 * button first switches from single to multi select, and a later tap commits. EventBus events
 * refresh the button text and close the page once a commit finishes.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

public class SelectTeamMemberActivity extends BaseTeamMemberListActivity {
    private CommitPresenter presenter;
    private int maxCount = Integer.MAX_VALUE;

    /**
     * @param context
     * @param bundle             传给下一个页面的参数，有不需要就不加，{@ DeptSelfPojo }
     * @param fromType           当前页面跳转请传输fromType，多选是加载多种布局的依据，处理按钮事件，以及返回的结果的依据,
     *                           建议直接写值，以便查看代码简洁
     * @param parentInfo
     * @param cantUncheckUserIds 不可删除元素的集合，一般传群主，或不可问删除的名字
     */
    public static void startSelect(Context context, Bundle bundle, int fromType, DeptSelfPojo parentInfo, List<String> cantUncheckUserIds) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The bundle stored here is the same object that then gets "frome_type" and
        // "parent_deep_info", so GroupSelectState.bundle carries those extras too.
        GroupSelectState.setSelectState(false);
        GroupSelectState.fromType = fromType;
        GroupSelectState.bundle = bundle;
        GroupSelectState.setCantUncheckUserIds(cantUncheckUserIds);
        GroupSelectState.initSelectType(fromType);
        bundle.putInt("frome_type", fromType);
        bundle.putSerializable("parent_deep_info", parentInfo);
        ActivityUtils.startActivity(context, SelectTeamMemberActivity.class, bundle);
    }

    /**
     * @param context
     * @param parentInfo
     */
    public static void startWithParent(Context context, DeptSelfPojo parentInfo) {
        // No GroupSelectState is touched here, so mode, fromType and non-removable codes stay as
        // the last startSelect left them.
        Bundle bundle = new Bundle();
        bundle.putSerializable("parent_deep_info", parentInfo);
        ActivityUtils.startActivity(context, SelectTeamMemberActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                // In single-select, a tap switches to multi-select, relabels the button OK and
                // notifies listeners; only a later tap commits.
                if (GroupSelectState.isSingleSelectMode()) {

                    GroupSelectState.enterMultiSelectMode();
                    setRightTvText(R.string.ok);
                    GroupSelectState.notifySelectModeChanged();
                } else {
                    commitUserList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityFlag = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    private void commitUserList() {
        // Taps that ClickUtils reports as too fast are dropped, and at least one selected member
        // is required.
        if (ClickUtils.isFastClick()) {
            LogUtils.d(TAG, "commitUserList:click too false!");
            return;
        }
        if (GroupSelectState.getSelectedCount() < 1) {
            toast(R.string.commit_atleast_one_user);
            return;
        }
        // The presenter is built on the first commit and reused. onDestroy releases it only if it
        // was created. The dialog is shown here and again by onCommitStart, and every outcome
        // hides it. The page closes on CommitFinishedEvent, not in this callback.
        if (presenter == null) {
            CommitPresenter.CommitCallback callback = new CommitPresenter.CommitCallback() {

                @Override
                public void onCommitFinished() {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitSuccess(int targetType) {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitFailed(String errorHint) {
                    dismissProgressDialog();
                    toast(errorHint);
                }

                @Override
                public void onCommitStart() {
                    showProgressDialog(R.string.committing);
                }
            };
            presenter = new CommitPresenter(callback);
        }
        showProgressDialog(R.string.committing);
        presenter.commit(SelectTeamMemberActivity.this);
    }

    public void onEventMainThread(EBRefreshSelectList event) {
        refreshRightText();
    }

    public void onEventMainThread(CommitFinishedEvent event) {
        finish();
    }

    @Override
    public void initViews() {
        super.initViews();
        refreshRightText();
    }

    @Override
    public void initData() {
        // The mode is set before the base initData runs so its loading sees MODE_SELECT.
        currentMode = MODE_SELECT;
        super.initData();
    }

    private void refreshRightText() {
        if (GroupSelectState.isSingleSelectMode()) {
            setRightTvText(R.string.multiselect);
        } else {
            Resources resources = getResources();
            // Example: 0 selected gives the title colour and 3 gives the confirm colour; the text
            // is the count text from GroupSelectState.
            setRightTvColor(GroupSelectState.getSelectedCount() > 0 ? resources.getColor(R.color.confirm_text_color) : resources.getColor(R.color.title_text_color));
            setRightTvText(GroupSelectState.getSelectedCountText());
        }
    }
}
