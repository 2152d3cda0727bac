/*
 * Shows one department's entries (sub-departments and users) in a pull-to-refresh list for picking
 * members, and submits the selection when a member is tapped. Rows arrive through addData, which
 * fills a lazily built TeamMemberAdapter and then marks users as selected from the shared
 * GroupSelectState. Department taps go to the base class's jumpToNewPageListener, and member taps
 * run commitUserList through a CommitPresenter. The onEventMainThread handlers re-apply the
 * selection state and redraw when other pages change the selection or the member data.
 */
package com.nordevan.pellaro.fragment;

import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.event.AdapterRefreshEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.event.MemberDataChangedEvent;
import com.nordevan.pellaro.fragment.adapter.TeamMemberAdapter;
import com.nordevan.pellaro.listener.adapter.DeptItemListener;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.List;

/**
 * 企业通讯录Fragment
 */

public class SelectTeamMemberListFragment extends BaseTeamMemberListFragment {

    XListView teamListView;
    /**
     * Built on the first non-empty addData and null until then, which is why refreshAdapter and
     * the event handlers check it first.
     */
    TeamMemberAdapter teamMemberAdapter;
    private TextView emptyMsgView;

    /**
     * Created by the first commit that passes both checks and reused by later commits.
     */
    private CommitPresenter commitPresenter;

    //提交成员
    private void commitUserList() {
        // Rapid repeated taps are dropped before the selection check and before any commit starts.
        if (ClickUtils.isFastClick()) {
            LogUtils.debug(tag, "commitUserList:click too false!");
            return;
        }
        //至少选择一个人
        if (GroupSelectState.getSelectedCount() < 1) {
            showToastRes(R.string.commit_atleast_one_user);
            return;
        }
        // The presenter and its callback are built once, and every callback outcome except
        // onCommitStart closes the progress dialog.
        if (commitPresenter == null) {
            CommitPresenter.CommitCallback callback = new CommitPresenter.CommitCallback() {
                @Override
                public void onCommitError(String userListStr) {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitFailed(int type) {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitSuccess() {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitStart() {
                    showProgressDialogRes(R.string.committing);
                }
            };
            commitPresenter = new CommitPresenter(callback);
        }
        showProgressDialogRes(R.string.committing);
        commitPresenter.commit(getContext());
    }

    /**
     * Called only right after the adapter is created in addData, so later data loads do not attach
     * the listeners again.
     */
    private void setupAdapterListeners() {
        teamMemberAdapter.setDeptItemListener(new DeptItemListener() {
            @Override
            public void onDeptClick(int position, DeptSelfPojo deptSelfPojo) {
                // This listener comes from the base class and may be unset, in which case a
                // department tap does nothing.
                if (jumpToNewPageListener != null) {
                    jumpToNewPageListener.jumpToDept(deptSelfPojo);
                }
            }

            @Override
            public void onUserClick(int position, UserInDeptPojo userInDeptPojo) {
            }
        });
        teamMemberAdapter.setMemberClickListener(new TeamMemberAdapter.TeamMemberClickListener() {
            @Override
            public void onMemberClick(int position, UserInDeptPojo userInDeptPojo) {
                //提交成员
                commitUserList();
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshAdapter() {
        if (teamMemberAdapter != null) {
            teamMemberAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 更新选中状态
     */
    public void updateSelectState() {
        // Needs the adapter that addData creates; if it is still null this line throws, so callers
        // check it first.
        List<Object> list = teamMemberAdapter.getDataList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Object obj = list.get(i);
            if (obj instanceof UserInDeptPojo) {
                UserInDeptPojo user = (UserInDeptPojo) obj;
                String userId = user.getCode();
                // A user counts as selected when preselected or not explicitly deselected; for
                // example, a code in neither set becomes selected. The flag is only set to true
                // here, so a user that fails the test keeps its current flag.
                if (GroupSelectState.isPreselected(userId) || !GroupSelectState.isDeselected(userId)) {
                    user.isSelect = true;
                }
            }
        }
    }

    @Override
    public void addData(List<Object> mList) {
        // The base class handles the list first. A null or empty list then shows the empty message
        // and clears the old rows instead of building the adapter.
        super.addData(mList);
        if (!ListUtils.isNotEmpty(mList)) {
            emptyMsgView.setVisibility(View.VISIBLE);
            //清空原列表数据
            if (teamMemberAdapter != null) {
                teamMemberAdapter.clear();
                teamMemberAdapter.notifyDataSetChanged();
            }
            return;
        }
        emptyMsgView.setVisibility(View.GONE);
        if (teamMemberAdapter == null) {
            teamMemberAdapter = new TeamMemberAdapter(getActivity());
            setupAdapterListeners();
            teamListView.setAdapter(teamMemberAdapter);
        }
        LogUtils.info(tag, "SelectTeamMemberListFragment:addData:");
        // Rows are replaced rather than appended, and the selection flags are re-applied before
        // the redraw so that new rows match the shared state.
        teamMemberAdapter.clear();
        teamMemberAdapter.addData(mList);
        updateSelectState();
        refreshAdapter();
    }

    @Override
    public void initView() {
        super.initView();
        addContentView(R.layout.fragment_contacts_team_member_list);
        teamListView = findView(R.id.xlv_team_list);
        emptyMsgView = findView(R.id.tv_team_msg_empty);

        teamListView.setFooterDividersEnabled(false);
        // Pull-down refresh is on and load-more is off. Refresh callbacks come back to this
        // fragment, and onLoadFinished stops the indicators.
        teamListView.setPullRefreshEnable(true);
        teamListView.setPullLoadEnable(false);
        teamListView.setXListViewListener(this);
        teamListView.setTimeLinearLayout(View.GONE);
        teamListView.setPullLoadEnable(false);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    //------------------------------刷新列表-----------------------//
    @Override
    public void onLoadFinished() {
        // The refresh time is stored per parentId, so each department shows its own timestamp.
        teamListView.setRefreshTime(RefreshTimeStore.getRefreshTime(getContext(), parentId));
        teamListView.stopRefresh();
        teamListView.stopLoadMore();
    }

    public void onEventMainThread(EBRefreshSelectList event) {
        // An event with this fragment's own parentId is ignored, and an event with a null parentId
        // refreshes every instance. This fragment's parentId must be non-null whenever the event's
        // parentId is not.
        if (teamMemberAdapter != null && (event.parentId == null || !parentId.equals(event.parentId))) {
            updateSelectState();
            teamMemberAdapter.notifyDataSetChanged();
        }
    }

    //------------------------------刷新成员数据-----------------------//
    public void onEventMainThread(MemberDataChangedEvent event) {
        if (teamMemberAdapter != null) {
            updateSelectState();
            teamMemberAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(AdapterRefreshEvent event) {
        refreshAdapter();
    }
}
