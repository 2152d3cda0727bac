/*
 * Shows a team's child departments as a pull-to-refresh list while selected members are being
 * moved. Bar buttons create a sub-team under the shown parent or move the selection into it. The
 * overrides fill hooks of BaseTeamMemberListFragment, whose parentId, parentName and deptData they
 * read. Rows arrive through addData and the refresh indicators stop in onLoadFinished. Tapping a
 * department hands it to jumpToNewPageListener to open the next level. The move request takes its
 * selected ids and source team from DeptIdHolder.
 */
package com.nordevan.pellaro.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.team.CreateDepartmentActivity;
import com.nordevan.pellaro.cache.DeptIdHolder;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.event.EBRefreshDepartList;
import com.nordevan.pellaro.fragment.adapter.DeptMemberAdapter;
import com.nordevan.pellaro.listener.dept.DeptItemListener;
import com.nordevan.pellaro.presenter.DeptPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.List;

/**
 * 移动团队成员
 */
public class MoveTeamMemberFragment extends BaseTeamMemberListFragment {

    private DeptPresenter deptPresenter;
    private XListView teamListView;
    private DeptMemberAdapter memberAdapter;

    /**
     * 新建和移动按钮的容器-无团队数据或role不大于0时隐藏
     */
    private LinearLayout memberBar;
    /**
     * 新建子团队按钮
     */
    private TextView addMemberText;
    /**
     * 移动按钮
     */
    private TextView addSubTeamText;
    private TextView emptyTipText;
    /**
     * Only department rows react; member taps are ignored. This needs memberAdapter to exist, so
     * addData calls it right after creating the adapter.
     */
    private void bindDeptListener() {
        memberAdapter.setDeptItemListener(new DeptItemListener() {
            @Override
            public void onDeptClick(int position, DeptSelfPojo dept) {
                if (jumpToNewPageListener != null)
                    jumpToNewPageListener.jumpToNewPage(dept);
            }

            @Override
            public void onMemberClick(int position, UserInDeptPojo userInfo) {
            }
        });
    }


    @Override
    public void addData(List<Object> object) {
        super.addData(object);
        // An empty or null list shows the empty tip and clears any rows already shown. The adapter
        // is kept for the next load.
        if (!ListUtils.isNotEmpty(object)) {
            emptyTipText.setVisibility(View.VISIBLE);
            if (memberAdapter != null) {
                memberAdapter.clear();
                memberAdapter.notifyDataSetChanged();
            }
            return;
        }
        emptyTipText.setVisibility(View.GONE);
        // The adapter is built once, with whatever deptData holds at that moment, and reused
        // afterwards; later loads only replace its rows.
        if (memberAdapter == null) {
            memberAdapter = new DeptMemberAdapter(getActivity(), deptData);
            bindDeptListener();
        }
        LogUtils.info(tag, "TeamMemberListFragment:addData:");
        memberAdapter.clear();
        memberAdapter.addAll(object);
        teamListView.setAdapter(memberAdapter);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        super.initView();
        addContentView(R.layout.fragment_team_member_list);

        setRightBackground(R.drawable.icon_generalsetting);
        setMidText((CharSequence) parentName);
        teamListView = findView(R.id.xlv_team_list);
        addMemberText = findView(R.id.id_tv_add_team_member);
        addSubTeamText = findView(R.id.id_tv_add_sub_team);
        memberBar = findView(R.id.id_ll_team_member_bar);
        emptyTipText = findView(R.id.tv_team_msg_empty);

        teamListView.setFooterDividersEnabled(false);
        teamListView.setPullRefreshEnable(true);
        teamListView.setPullLoadEnable(false);
        teamListView.setXListViewListener(this);
        teamListView.setTimeLinearLayout(View.GONE);//隐藏时间布局
        addMemberText.setText(getResources().getString(R.string.move_team_new_sub_team));
        addSubTeamText.setText(getResources().getString(R.string.move_team_change));
        // The create-and-move bar appears only when the role is above ROLE_NORMAL. With no
        // deptData it stays hidden.
        if (deptData != null && deptData.getRole() > UserDeptRelate.ROLE_NORMAL) {
            memberBar.setVisibility(View.VISIBLE);
        } else {
            memberBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }


    @Override
    public void initPresenter() {
        super.initPresenter();
        // Both move results only close the dialog opened by the move button; the strings passed in
        // are not shown here.
        deptPresenter = new DeptPresenter(new DeptPresenter.DeptView() {
            @Override
            public void onMoveFailed(String s) {
                dismissProgressDialog();
            }

            @Override
            public void onMoveSuccess(String s, String s1) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void initListeners() {

        addMemberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDepartmentActivity.start(getActivity(), parentId, parentName);
            }
        });

        //移动团队成员
        addSubTeamText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialogIfAlive("");
                // Moves the ids currently held in DeptIdHolder from the source team recorded there
                // into this screen's parentId. The empty-text progress dialog stays open until a
                // callback arrives.
                deptPresenter.moveMembers(getActivity(), DeptIdHolder.getSelectedIds(), parentId, DeptIdHolder.getFromDeptId());
            }
        });

    }

    @Override
    public void onLoadFinished() {
        // Shows the last refresh time stored for this parent, then ends both the refresh and the
        // load-more states.
        teamListView.setRefreshTime(RefreshTimeStore.getRefreshTime(getContext(), parentId));
        teamListView.stopRefresh();
        teamListView.stopLoadMore();
    }

    @Override
    public void onEventMainThread(EBRefreshDepartList eb) {
        // Events flagged fromMoveTeamMember are dropped here; every other event reaches the base
        // handler.
        if (eb.fromMoveTeamMember) {
            LogUtils.debug(tag, "onEventMainThread->EBRefreshDepartList:FromMoveTeamMember\uff01");
            return;
        }
        super.onEventMainThread(eb);
    }

    /**
     * @return 固定返回"1"
     */
    @Override
    public String getOffset() {
        return "1";
    }

}
