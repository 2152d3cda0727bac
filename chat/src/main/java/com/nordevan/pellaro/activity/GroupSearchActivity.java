/*
 * Lets the user search the group list. A GroupSearchPresenter loads all groups and filters them,
 * and its callback pushes each result list into a lazily created GroupListAdapter and shows or
 * hides an empty-result label. onCreate must build the views before loadData creates the presenter
 * and starts the first full query, because every callback touches the recycler, the label and the
 * filter box. Each text change in the filter box asks the presenter to filter. When a full query
 * succeeds while the box already holds text, the filter runs again, so a reload triggered by
 * GroupRefreshEvent keeps the user's search.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.GroupListAdapter;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.presenter.GroupSearchPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 群列表的搜索界面
 */
public class GroupSearchActivity extends BaseActivity implements GroupListAdapter.GroupItemListener {
    /**
     * Created on the first result rather than in onCreate, so it picks up the selectable flag as
     * it stands at that moment.
     */
    private GroupListAdapter adapter;
    public GroupSearchPresenter groupSearchPresenter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ClearEditText filterEdit;
    /**
     * When true, items are shown as selectable and each result list is marked against
     * GroupSelectState before display.
     */
    public boolean selectable = false;

    /**
     * 启动界面
     * @param context 上下文对象
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, GroupSearchActivity.class);
    }

    /**
     * 更新列表界面
     * @param groupCategoryCommonPOJOS 通用POJO
     */
    private void updateList(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS) {
        // The adapter is built once and then reused; later results only swap its data and redraw.
        if (adapter == null) {
            adapter = new GroupListAdapter(this);
            adapter.setSelectable(selectable);
            adapter.setGroupItemListener(this);
            recyclerView.setAdapter(adapter);
        }
        // Marking happens before setData so the adapter sees the flags on its first draw.
        if (selectable) {
            checkSelect(groupCategoryCommonPOJOS);
        }
        adapter.setData(groupCategoryCommonPOJOS);
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新空界面
     * @param groupCategoryCommonPOJOS 通用POJO
     */
    private void updateEmptyView(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS) {
        // Null and empty lists are treated alike: both show the no-result label.
        if (groupCategoryCommonPOJOS == null || groupCategoryCommonPOJOS.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 检查选择情况
     * @param groupCategoryCommonPOJOS 通用POJO
     */
    private void checkSelect(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS) {
        // checkSelect changes the list items in place; a null list is only logged and left for
        // setData as is.
        if (groupCategoryCommonPOJOS == null) {
            LogUtils.warn(TAG, "chectSelect:mLocalContactList is null>error!");
            return;
        }
        int size = groupCategoryCommonPOJOS.size();
        // Fixed groups are marked selected, optional ones unselected, and any group in neither set
        // selected; e.g. ids A (fixed), B (optional) and C (neither) come out true, false, true.
        for (int i = 0; i < size; i++) {
            String groupId = groupCategoryCommonPOJOS.get(i).getId();
            if (GroupSelectState.isFixed(groupId)) {
                groupCategoryCommonPOJOS.get(i).isSelect = true;
            } else {
                if (GroupSelectState.isOptional(groupId)) {
                    groupCategoryCommonPOJOS.get(i).isSelect = false;
                } else {
                    groupCategoryCommonPOJOS.get(i).isSelect = true;
                }
            }
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        setMidText(getPageTitle());
        setContentView(R.layout.page_group_search);
        emptyView = (TextView) findViewById(R.id.tv_no_result);
        // initRecycler and initFilter look up views in the layout, so setContentView must run
        // first.
        initRecycler();
        initFilter();
    }

    /**
     * 初始化列表视图
     */
    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, 1, R.drawable.divider_recycler));
    }

    /**
     * 初始化过滤视图
     */
    private void initFilter() {
        filterEdit = (ClearEditText) findViewById(R.id.edit_filter);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.info(TAG, "onTextChanged" + s.toString());
                // Filters on every keystroke using the whole current text, including when the box
                // is cleared.
                filterGroupList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化Presenter
     */
    private void initPresenter() {
        groupSearchPresenter = new GroupSearchPresenter(new GroupSearchPresenter.GroupSearchCallback() {
            @Override
            public void onQueryFailed() {
                LogUtils.info(TAG, "queryAllGroupListFailed");
            }

            @Override
            public void onQuerySuccess(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS) {
                LogUtils.info(TAG, "queryAllGroupListSuccess");
                updateList(groupCategoryCommonPOJOS);
                updateEmptyView(groupCategoryCommonPOJOS);
                // A full reload shows every group, so any text still in the filter box is applied
                // again; with an empty box the unfiltered list stays.
                String filter = filterEdit.getText().toString();
                if (!StringUtils.isEmpty(filter)) {
                    filterGroupList(filter);
                }
            }

            @Override
            public void onFilterResult(List<GroupCategoryCommonPojo> groupCategoryCommonPOJOS) {
                LogUtils.info(TAG, "filterGroupListResult");
                // Filter results go through the same list and empty-label updates as a full query.
                updateList(groupCategoryCommonPOJOS);
                updateEmptyView(groupCategoryCommonPOJOS);
            }
        });
    }

    /**
     * 获取界面的标题
     * @return 界面的标题
     */
    protected String getPageTitle() {
        return getString(R.string.group);
    }

    /**
     * 条目被点击事件
     * @param data 传入的数据
     * @param position 条目位置
     */
    @Override
    public void onGroupItemClick(GroupCategoryCommonPojo data, int position) {
        LogUtils.info(TAG, "onItemClick");
        // Opens the chat for the tapped group, passing its type, id, name and conference value.
        GroupChatActivity.start(this, data.getGroupType(), data.getId(), data.getName(), data.getConference());
    }

    /**
     * 过滤群列表
     * @param filter 过滤的标识
     */
    public void filterGroupList(String filter) {
        LogUtils.info(TAG, "filterGroupList");
        // Relies on groupSearchPresenter having been created by loadData.
        groupSearchPresenter.filterGroups(filter);
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // The presenter is created before the first query because queryAllGroupList calls through
        // it.
        initPresenter();
        queryAllGroupList();
    }

    /**
     * 查询所有群组列表
     */
    public void queryAllGroupList() {
        LogUtils.info(TAG, "queryAllGroupList");
        groupSearchPresenter.queryAllGroups("-1");
    }

    /**
     * 刷新列表
     */
    public void refreshAdapter() {
        // Redraws the current data without querying again; does nothing before the first result
        // has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 界面的创建
     * @param savedInstanceState 绑定的数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views first, then data, since the presenter callbacks write into these views.
        initViews();
        loadData();
    }

    /**
     * 事件刷新
     * @param event 传入的刷新事件
     */
    public void onEventMainThread(GroupRefreshEvent event) {
        // Any GroupRefreshEvent triggers a full reload; the success callback then reapplies the
        // current filter text.
        queryAllGroupList();
    }
}
