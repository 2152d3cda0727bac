/*
 * Loads and refreshes one department's team member list through a TeamMemberListPresenter and
 * reacts to EventBus refresh events. onViewReady registers with EventBus, reads the parent id,
 * name and department data from the arguments, then builds the presenter and issues the first
 * load. Every request goes through fetchMembers, which picks refresh, loadMore or load by a
 * numeric type and passes the offset from getOffset. The host supplies a JumpToNewPageListener for
 * the current department, admin ids and navigation; without one, the helpers that use it return
 * null or false.
 */
package com.nordevan.pellaro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.event.AvatarChangedEvent;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.event.EBRefreshShowTeamSubDept;
import com.nordevan.pellaro.event.EBRefreshTeamMemberFinished;
import com.nordevan.pellaro.presenter.TeamMemberListPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 团队成员列表fragment的基类
 */
public class BaseTeamMemberListFragment extends BaseFragment implements XListView.XListViewListener {

    /**
     * Set only through setJumpToNewPageListener and may stay null, so each use checks it first.
     */
    JumpToNewPageListener jumpToNewPageListener;
    String parentId;
    String parentName;
    /**
     * Read from the "team_fragment_data" argument; while it is null fetchMembers sends nothing,
     * and its company_auth value goes with every request.
     */
    DeptSelfPojo deptData;
    public TeamMemberListPresenter.TeamMemberCallback presenterCallback;
    public TeamMemberListPresenter presenter;

    /**
     *  获取数据
     * @param isRefresh 是否重新请求
     * @param fetchType 获取类型：1 刷新，2 加载更多，3 加载
     */
    private void fetchMembers(boolean isRefresh, int fetchType) {
        if (presenter != null && deptData != null) {
            // Defaults to true; only when AppConfig enables department visibility does it follow
            // getViewable(), so viewable 0 gives false and viewable 1 gives true.
            boolean viewableTeamSubDept = true;
            if (AppConfig.isDeptViewableEnabled()) {
                viewableTeamSubDept = deptData.getViewable() == 1;
            }
            // Type 1 refreshes, 2 loads more without the isRefresh flag, 3 does the first load;
            // any other value sends no request.
            if (fetchType == 1) {
                presenter.refresh(parentId, getOffset(), isRefresh, viewableTeamSubDept, deptData.getCompany_auth());
            } else if (fetchType == 2) {
                presenter.loadMore(parentId, getOffset(), viewableTeamSubDept, deptData.getCompany_auth());
            } else if (fetchType == 3) {
                presenter.load(parentId, getOffset(), isRefresh, viewableTeamSubDept, deptData.getCompany_auth());
            }
        }
    }

    /**
     * Pull-to-refresh does nothing here; reloads come from refreshMembers or the event handlers
     * below.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        fetchMembers(false, 2);
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // Checks registration first so that a second onViewReady does not register this fragment
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initIntent must run before loadData, because fetchMembers needs parentId and deptData.
        initIntent();
        initView();
        initListeners();
        loadData();
    }

    public void setJumpToNewPageListener(JumpToNewPageListener jumpToNewPageListener) {
        this.jumpToNewPageListener = jumpToNewPageListener;
    }

    public interface JumpToNewPageListener {
        DeptSelfPojo getParentDept();

        String getCurrentDeptId();

        void jumpToNewPage(DeptSelfPojo data);

        void jumpToDept(DeptSelfPojo data);

        void onDataLoaded(String parentId, List<Object> data);

        List<String> getTeamAdminIds();

        String getRootTeamId();

        String getRootTeamName();
    }

    /**
     * Here this only logs, including when data is null or empty.
     */
    public void addData(List<Object> data) {
        LogUtils.info(tag, "BaseTeamMemberListFragment:addData:");
        if (!ListUtils.isNotEmpty(data)) {
            LogUtils.info(tag, "BaseTeamMemberListFragment:data is not available!");
        }

    }

    public List<String> getTeamAdminIds() {
        if (jumpToNewPageListener == null) {
            return null;
        }
        return jumpToNewPageListener.getTeamAdminIds();
    }

    /**
     * Returns false when there is no listener or the admin list is empty; otherwise it checks
     * whether userId is in the list.
     */
    public boolean isTeamAdmin(String userId) {
        if (jumpToNewPageListener == null) {
            LogUtils.debug(tag, "isTeamAdmin:mJumpToNewPageListener is null>error!");
            return false;
        }
        List<String> admins = jumpToNewPageListener.getTeamAdminIds();
        if (ListUtils.isNotEmpty(admins)) {
            return admins.contains(userId);
        }
        return false;
    }

    public void initIntent() {
        Bundle intent = getArguments();
        // Without arguments the fields stay null, and later fetches are skipped.
        if (intent == null) {
            LogUtils.debug(tag, "initIntent bundle is null");
            return;
        }
        parentName = intent.getString("parentName");
        parentId = intent.getString("parentId");
        deptData = intent.getParcelable("team_fragment_data");
    }

    public void initView() {
        setTitleWithRegisterBarVisibility(View.GONE);
    }

    public void loadData() {
        initPresenter();
        // isRefresh is true only when the host's current department id equals this fragment's
        // parentId.
        fetchMembers(isCurrentDept(), 3);
    }

    public void initPresenter() {
        presenterCallback = new TeamMemberListPresenter.TeamMemberCallback() {
            @Override
            public void onLoadStart() {
                // The callback may arrive on a worker thread, so the progress dialog is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialogIfAlive(getResources().getString(R.string.fetching_department));
                    }
                });
            }

            @Override
            public void onLoadSuccess(List<Object> data) {
                // The data goes to addData, then to the onLoadFinished hook, then to the host
                // keyed by deptData's own id rather than parentId.
                dismissProgressDialog();
                addData(data);
                onLoadFinished();
                if (jumpToNewPageListener != null && deptData != null) {
                    jumpToNewPageListener.onDataLoaded(deptData.getDeptId(), data);
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                // The failure message is not used; the dialog is still dismissed and
                // onLoadFinished runs, as it does after a success.
                dismissProgressDialog();
                onLoadFinished();
            }
        };
        presenter = new TeamMemberListPresenter(presenterCallback);
    }

    public void initListeners() {

    }

    public void onLoadFinished() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and unregisters from EventBus, undoing what onViewReady set up.
        if (presenter != null) {
            presenter.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(AvatarChangedEvent event) {
        LogUtils.debug(tag, "EBRefreshAllDeptList-->EBRefreshDepartList:parentId:" + parentId);
        if (null == presenter) {
            LogUtils.debug(tag, "onEventMainThread-->EBRefreshAllDeptList:presenter is null>error!");
            return;
        }
        // An AvatarChangedEvent whose loadMore flag is set loads more (type 2); otherwise it
        // refreshes (type 1).
        fetchMembers(false, event.loadMore ? 2 : 1);
    }

    public void onEventMainThread(EBRefreshDepartList event) {
        LogUtils.debug(tag, "onEventMainThread-->EBRefreshDepartList");
        if (StringUtils.isEmpty(event.deptId)) {
            LogUtils.debug(tag, "onEventMainThread-->EBRefreshDepartList:event.deptId is null>error!");
            return;
        }
        if (null == presenter) {
            LogUtils.debug(tag, "onEventMainThread-->EBRefreshDepartList:presenter is null>error!");
            return;
        }
        // Only the fragment whose parentId matches the event's deptId reloads: a refresh flag
        // gives type 1, otherwise type 2.
        if (event.deptId.equals(parentId)) {
            fetchMembers(false, event.refresh ? 1 : 2);
            LogUtils.debug(tag, "onEventMainThread-->EBRefreshDepartList: parentId:" + parentId);
        } else {
            LogUtils.info(tag, "onEventMainThread->EBRefreshDepartList:refresh error!!!" +
                    " parentId:" + parentId + " event.deptId:" + event.deptId);
        }
    }

    public void onEventMainThread(EBRefreshShowTeamSubDept event) {
        LogUtils.debug(tag, "onEventMainThread-->EBRefreshShowTeamSubDept");
        if (deptData != null) {
            // The new company auth is stored before the refresh so that the request sends it.
            deptData.setCompany_auth(event.getCompanyAuth());
        }
        fetchMembers(false, 1);
    }

    public void onEventMainThread(EBRefreshTeamMemberFinished event) {
        LogUtils.debug(tag, "EBRefreshAllDeptList-->EBRefreshTeamMemberFinished:");
        onLoadFinished();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPageShow() {
    }

    /**
     * Returns false here, so nothing triggers a refresh through this check.
     */
    public boolean needsRefresh() {
        return false;
    }

    public void refreshMembers() {
        fetchMembers(false, 1);
    }

    /**
     * 获取偏移标记
     */
    public String getOffset() {
        // Always returns "0" here, so refresh, loadMore and load all request from the first
        // position.
        return "0";
    }

    public boolean isRootDept() {
        if (deptData == null) {
            return false;
        }
        String deptId = deptData.getParentId();
        // A department counts as root when its own parent id is the string "0".
        return deptId.equals("0");
    }

    public boolean isCurrentDept() {
        if (jumpToNewPageListener == null) {
            return false;
        }
        String currentDeptId = jumpToNewPageListener.getCurrentDeptId();
        // Compares the host's current department id with parentId, for example "12" against "12"
        // gives true.
        return currentDeptId.equals(parentId);
    }

    public DeptSelfPojo getParentDept() {
        if (jumpToNewPageListener == null) {
            return null;
        }
        return jumpToNewPageListener.getParentDept();
    }

    public DeptSelfPojo getDeptData() {
        return deptData;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentId() {
        return parentId;
    }
}
