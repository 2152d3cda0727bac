/*
 * Lets the user choose which teams another person, identified by userCode and userName, may view
 * within a company. initData sets viewer mode and the fragment navigator, creates the presenter,
 * and starts loading with a progress dialog. onSucceeded stores the full team list in TeamCache,
 * builds a root node from the current team's parent id, and hands it to the base class to open.
 * TeamCheckEvent shows the confirm button only while some team is checked. Pressing it submits the
 * choice, and onDestroy empties TeamCache.
 */
package com.nordevan.pellaro.activity.team;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.TeamCache;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.event.TeamCheckEvent;
import com.nordevan.pellaro.presenter.ViewableTeamPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.FragmentNavigator;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.List;

/**
 * 可查看团队选择页面
 */

public class TeamViewerActivity extends BaseTeamMemberListActivity {

    private ViewableTeamPresenter viewerPresenter;
    private String companyId;
    private String userCode;
    private String userName;

    /**
     * 跳转到可查看团队选择页面
     */
    public static void startTeamViewer(Context activity, String companyId, String userCode,
                                       String userName) {
        // These keys must match the ones read in readBundleData.
        Bundle bundle = new Bundle();
        bundle.putString("company_id", companyId);
        bundle.putString("user_code", userCode);
        bundle.putString("user_name", userName);
        ActivityUtils.startWithBundle(activity, TeamViewerActivity.class, bundle);
    }

    /**
     * 显示或隐藏右侧确认按钮
     *
     * @param processShouldVisible true->显示，false->隐藏
     */
    private void setTeamNameHighlight(boolean processShouldVisible) {
        setRightLayoutVisible(processShouldVisible ? View.VISIBLE : View.GONE);
    }

    private void bindListListener() {
        viewerPresenter = new ViewableTeamPresenter(new ViewableTeamPresenter.ViewableTeamPresenterCallback() {
            @Override
            public void onFailed() {
                LogUtils.info(TAG, "============getAllViewTeamListFailed============");
                // Every callback dismisses the progress only if it is showing. A load failure
                // toasts and closes the screen.
                if (isProgressIng()) {
                    dismissProgressDialog();
                }
                toast(R.string.network_failed);
                finish();
            }

            @Override
            public void onSucceeded(DeptSelfPojo currentList, List<DeptSelfPojo> result) {
                LogUtils.info(TAG, "============getAllViewTeamListSucc============");
                if (isProgressIng()) {
                    dismissProgressDialog();
                }
                TeamCache.getInstance().saveTeamList(result);
                // The synthetic root takes currentList's parent id as its id and "0" as its
                // parent. jumpToNewDept is then given the base class field currentDeptInfo.
                DeptSelfPojo rootPojo = new DeptSelfPojo();
                rootPojo.setDeptId(currentList.getParentId());
                rootPojo.setParentId("0");
                initParams(rootPojo);
                jumpToNewDept(currentDeptInfo, false);
            }

            @Override
            public void onViewableListResult(boolean isAll) {
                LogUtils.info(TAG, "setViewableListResult isSucc->" + isAll);
                if (isProgressIng()) {
                    dismissProgressDialog();
                }
                // When isAll is false the screen stays open after the progress closes.
                if (isAll) {
                    finish();
                }
            }

            @Override
            public void onFullChecked() {
                LogUtils.info(TAG, "============dealFullCheckedSucc============");
            }

            @Override
            public void onNoneChecked() {
                LogUtils.info(TAG, "============dealNoneCheckedSucc============");
            }

            @Override
            public void onCheckChanged() {

            }

            @Override
            public void onClearChecked() {

            }

            @Override
            public void onListLoaded(List<DeptSelfPojo> result) {

            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    public void readBundleData() {
        super.readBundleData();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.error(TAG, "getBundleData:bundle is null>error!");
            return;
        }
        companyId = bundle.getString("company_id");
        userCode = bundle.getString("user_code");
        userName = bundle.getString("user_name");
        LogUtils.info(TAG, "getBundleData mCompanyId->" + companyId + ",mUserCode->"
                + userCode + ",mUserName->" + userName);
    }

    @Override
    public void initViews() {
        super.initViews();
        setRightTvText(R.string.ok);
        // The confirm button stays hidden until a TeamCheckEvent reports a checked team.
        setRightLayoutVisible(View.GONE);
        setMidText(userName);
        viewableContactsText.setVisibility(View.VISIBLE);
    }


    @Override
    public void initData() {
        currentMode = MODE_VIEWER;
        fragmentSwitchUtil = new FragmentNavigator(this);
        // Example: index 0 or 1 hides the path bar, and index 2 shows it.
        fragmentSwitchUtil.setSwitchCallback(new FragmentNavigator.FragmentSwitchCallback() {
            @Override
            public void onIndexChanged(int index) {
                //层级不超过1时隐藏路径栏
                teamNameScroll.setVisibility(index <= 1 ? View.GONE : View.VISIBLE);
            }
        });

        bindListListener();
        showProgressDialog(R.string.loading);
        // The progress shown here is closed by whichever presenter callback answers.
        viewerPresenter.loadViewableTeams(companyId, userCode);
    }

    @Override
    public void refreshTitle() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles its own clicks first; only the right layout submits.
        if (v.getId() == R.id.rightLayout) {
            showProgressDialog(R.string.committing);
            viewerPresenter.submitViewableTeams(this, companyId, userCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the list cached in onSucceeded so it does not outlive this screen.
        super.onDestroy();
        //清除当前团队缓存信息
        TeamCache.getInstance().clear();
    }

    public void onEventMainThread(TeamCheckEvent event) {
        // Any checked team shows the confirm button; none checked hides it.
        setTeamNameHighlight(!event.isNoneChecked());
    }
}
