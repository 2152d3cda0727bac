/*
 * Lists the child teams of parentId with check controls that change which teams are visible.
 * loadData reads the cached team list, builds a new presenter with its callbacks on every call,
 * and asks it for the child list. A successful result is put into the adapter through
 * setAdapterData. Full and none checks are sent to the extra-team or normal handler depending on
 * isExtraTeam, and each successful handling posts ViewableTeamChangedEvent, which this fragment
 * also receives.
 */
package com.nordevan.pellaro.fragment;

import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.ViewableDeptAdapter;
import com.nordevan.pellaro.cache.TeamCache;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.event.ViewableTeamChangedEvent;
import com.nordevan.pellaro.listener.adapter.DeptItemListener;
import com.nordevan.pellaro.presenter.ViewableTeamPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * description : 团队可见成员的Fragment2片段
 */

public class TeamViewerFragment extends BaseTeamMemberListFragment {
    /**
     * Both pull-to-refresh and load-more are off, so the list reloads only through loadData.
     */
    private XListView listView;
    /**
     * Created once by setAdapterData on the first non-empty result, then refilled.
     */
    private ViewableDeptAdapter deptAdapter;
    private TextView emptyMsgView;
    /**
     * Replaced on every loadData call; the adapter listeners read this field when a click happens,
     * so they always use the newest instance.
     */
    private ViewableTeamPresenter viewableTeamPresenter;

    @Override
    public void initView() {
        super.initView();
        addContentView(R.layout.fragment_team_viewable);
        listView = findView(R.id.xlv_team_list);
        emptyMsgView = findView(R.id.tv_team_msg_empty);
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setTimeLinearLayout(View.GONE);
    }


    @Override
    public void loadData() {
        // The cached team list is passed in for the presenter to pick children of parentId from.
        List<DeptSelfPojo> mTeamCacheList = TeamCache.getInstance().getTeamList();
        initPresenterCallbacks();
        viewableTeamPresenter.getChildViewTeamList(parentId, mTeamCacheList);
    }


    /**
     * 分页数据加载完成后，初始化相关监听
     */
    private void initAdapterListeners() {
        //给适配器设置监听
        deptAdapter.setItemListener(new DeptItemListener() {
            @Override
            public void onDeptItemClick(int position, DeptSelfPojo data) {
                // Leaf teams are not opened, since they have no child level to show.
                if (data.isLeafNote()) {
                    LogUtils.debug(tag, "onDeptItemClick 叶子节点，不用跳转");
                    return;
                }
                // Navigates only when a listener is attached.
                if (jumpToNewPageListener != null) {
                    jumpToNewPageListener.jumpToNewPage(data);
                }
            }

            @Override
            public void onUserItemClick(int position, UserInDeptPojo data) {
            }
        });
        // A full check and an empty check each go to an extra-team handler or a normal handler,
        // depending on isExtraTeam.
        deptAdapter.setCheckListener(new ViewableDeptAdapter.ViewableDeptCheckListener() {
            @Override
            public void onFullChecked(int position, DeptSelfPojo data) {
                if (data == null) {
                    LogUtils.debug(tag, "onFullChecked data is null");
                    return;
                }
                if (data.isExtraTeam()) {
                    viewableTeamPresenter.dealExtraFullChecked(data);
                } else {
                    viewableTeamPresenter.dealFullChecked(data);
                }
            }

            @Override
            public void onNoneChecked(int position, DeptSelfPojo data) {
                if (data == null) {
                    LogUtils.debug(tag, "onNoneChecked data is null");
                    return;
                }
                if (data.isExtraTeam()) {
                    viewableTeamPresenter.dealExtraNoneChecked(data);
                } else {
                    viewableTeamPresenter.dealNoneChecked(data);
                }
            }
        });
    }

    /**
     * 设置适配器数据
     *
     * @param deptSelfPojoList 可见团队列表
     */
    private void setAdapterData(List<DeptSelfPojo> deptSelfPojoList) {
        LogUtils.debug(tag, "setAdapter");
        // On empty input the empty message is shown and any existing adapter is cleared. If no
        // adapter has been built yet, nothing more happens.
        if (!ListUtils.isNotEmpty(deptSelfPojoList)) {
            emptyMsgView.setVisibility(View.VISIBLE);
            if (deptAdapter == null) {
                return;
            }
            deptAdapter.clear();
            deptAdapter.notifyDataSetChanged();
            return;
        } else {
            emptyMsgView.setVisibility(View.GONE);
        }
        // The adapter is attached to the list only once, when it is first built.
        if (deptAdapter == null) {
            deptAdapter = new ViewableDeptAdapter(getActivity());
            initAdapterListeners();
            listView.setAdapter(deptAdapter);
        }
        deptAdapter.clear();
        deptAdapter.addAll(deptSelfPojoList);

        deptAdapter.notifyDataSetChanged();
    }

    private void initPresenterCallbacks() {
        viewableTeamPresenter = new ViewableTeamPresenter(new ViewableTeamPresenter.ViewableTeamPresenterCallback() {
            @Override
            public void onGetChildViewTeamListSucc(List<DeptSelfPojo> deptSelfPojoList) {
                LogUtils.debug(tag, "getChildViewTeamListSucc");
                setAdapterData(deptSelfPojoList);
            }

            // A failed load only logs; the list and the empty message keep their previous state.
            @Override
            public void onGetChildViewTeamListFailed() {
                LogUtils.debug(tag, "getChildViewTeamListFailed");
            }

            // Every successful check handling posts ViewableTeamChangedEvent so any subscriber,
            // including onEventMainThread below, can redraw.
            @Override
            public void onDealFullCheckedSucc() {
                LogUtils.debug(tag, "============dealFullCheckedSucc============");
                EventBus.getDefault().post(
                        new ViewableTeamChangedEvent());
            }

            @Override
            public void onDealNoneCheckedSucc() {
                LogUtils.debug(tag, "============dealNoneCheckedSucc============");
                EventBus.getDefault().post(
                        new ViewableTeamChangedEvent());
            }

            @Override
            public void onDealExtraFullCheckedSucc() {
                LogUtils.debug(tag, "============dealExtraFullCheckedSucc============");
                EventBus.getDefault().post(
                        new ViewableTeamChangedEvent());
            }

            @Override
            public void onDealExtraNoneCheckedSucc() {
                LogUtils.debug(tag, "============dealExtraNoneCheckedSucc============");
                EventBus.getDefault().post(
                        new ViewableTeamChangedEvent());
            }

            @Override
            public void onLoadStart() {

            }

            @Override
            public void onGetDeptMemberListSucc(DeptSelfPojo data, List<DeptSelfPojo> deptMemberList) {

            }

            @Override
            public void onFinish(boolean isOnlyFinish) {

            }

        });

    }

    /**
     * eventBus刷新EBRefreshViewableTeamList列表
     */
    public void onEventMainThread(ViewableTeamChangedEvent event) {
        LogUtils.debug(tag, "EBRefreshViewableTeamList");
        // Redraws the existing rows only while the fragment is not visible; when it is visible the
        // event does nothing here.
        if (!isVisible()) {
            if (deptAdapter != null) {
                deptAdapter.notifyDataSetChanged();
            }
        }
    }

}
