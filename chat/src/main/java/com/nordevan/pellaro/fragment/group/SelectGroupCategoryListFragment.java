/*
 * Category list used when picking groups: rows come from a GroupCategoryPresenter created in
 * initPresenter, and each row's isSelect flag is set from GroupSelectState before it is shown.
 * loadCategories chooses between the root list and categoryPojo's children using
 * GroupSelectState.mode and the is_frist_page argument. EventBus events make the presenter
 * refresh, re-mark selections on the current rows, or just redraw the adapter. Row clicks go to
 * the host listener, and onDestroy also destroys the presenter.
 */
package com.nordevan.pellaro.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.SelectGroupCategoryAdapter;
import com.nordevan.pellaro.activity.search.SearchGroupSelectActivity;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.event.AdapterRefreshEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.List;

/**
 * 选择群独立分类选择页
 */
public class SelectGroupCategoryListFragment extends BaseGroupCategoryFragment implements XListView.XListViewListener {

    SelectGroupCategoryAdapter adapter;
    XListView listView;
    RelativeLayout searchLayout;
    GroupCategoryPresenter presenter;
    /**
     * Set in parseArguments; loadCategories reads it only when the mode is 16.
     */
    boolean isFirstPage;

    private void showCategories(List<GroupCategoryCommonPojo> list) {
        // The adapter is built on the first results; bindAdapterListener must follow its creation
        // because it does nothing while adapter is null.
        if (adapter == null) {
            adapter = new SelectGroupCategoryAdapter(getActivity());
            bindAdapterListener();
            listView.setAdapter(adapter);
        }
        // Selection flags are written onto the incoming objects before they enter the adapter.
        markSelectedItems(list);
        adapter.clearData();
        adapter.addData(list);
        notifyAdapterChanged();
    }

    /**
     * 添加首个headerView 搜索框,一级分组模式下不显示
     */
    private void addSearchHeader() {
        // Pages in mode 17 get no search header.
        if (isPrimaryMode()) {
            return;
        }
        View searchView = LayoutInflater.from(getContext()).inflate(R.layout.view_group_list_head, null);
        searchLayout = searchView.findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(this);
        listView.addHeaderView(searchView, null, true);
        listView.setHeaderDividersEnabled(false);
    }

    /**
     * 加载数据
     */
    private void loadCategories() {
        // Hidden again in onListLoaded and onError.
        showProgressDialogOnWhite(getResources().getString(R.string.loading));
        // Mode 16: the first page loads the root list and later pages load categoryPojo's children
        // with true; mode 17: children with false; any other mode: the root list when no category
        // was passed, otherwise the children with true.
        if (isSpecialMode()) {
            //特殊模式
            if (isSecondaryMode()) {
                //二级分组
                if (isFirstPage) {
                    presenter.getRootGroupCategoryList(true, true);
                } else {
                    presenter.getGroupCategoryList(categoryPojo.getId(), true);
                }
            } else {
                //一级分组
                if (isPrimaryMode()) {
                    presenter.getGroupCategoryList(categoryPojo.getId(), false);
                }
            }
        } else {
            //正常模式
            if (categoryPojo == null) {
                presenter.getRootGroupCategoryList(true, true);
            } else {
                presenter.getGroupCategoryList(categoryPojo.getId(), true);
            }
        }
    }

    /**
     * 创建prensenter
     */
    private void createPresenter() {
        // Only onListLoaded and onError act; all other callbacks are empty.
        GroupCategoryPresenter.GroupCategoryCallback callback = new GroupCategoryPresenter.GroupCategoryCallback() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onItemRemoved(GroupCategoryCommonPojo pojo) {
            }

            @Override
            public void onListLoaded(List<GroupCategoryCommonPojo> list) {
                // Order: dialog off, list-view refresh state reset, then rows rebuilt with fresh
                // selection flags.
                hideLoading();
                onLoadComplete();
                showCategories(list);
            }

            @Override
            public void onItemUpdate(GroupCategoryCommonPojo pojo) {
            }

            @Override
            public void onItemAdded(GroupCategoryCommonPojo pojo) {
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onError() {
                hideLoading();
            }

            @Override
            public void onLocalUpdate(String id) {

            }
        };
        presenter = new GroupCategoryPresenter(callback);

    }

    /**
     * 绑定Adapter监听器
     */
    private void bindAdapterListener() {
        if (adapter != null) {
            SelectGroupCategoryAdapter.SelectGroupCategoryAdapterListener listener =
                    new SelectGroupCategoryAdapter.SelectGroupCategoryAdapterListener() {
                        @Override
                        public void onItemClick(int pos, GroupCategoryCommonPojo items) {
                            // The qualified field is needed because the enclosing local variable
                            // is also named listener and would shadow it inside this class.
                            if (SelectGroupCategoryListFragment.this.listener != null) {
                                SelectGroupCategoryListFragment.this.listener.onCategoryItemClick(items, pos);
                            }
                        }
                    };
            adapter.setListener(listener);
        }
    }

    /**
     * 通知Adapter数据发生变更
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Same presenter call that a GroupRefreshEvent triggers.
        presenter.refresh();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * 加載完成后更新狀態
     */
    private void onLoadComplete() {
        // Shows the time stored under group_list_refresh_time, then ends any pull-refresh or
        // load-more state on the list view.
        listView.setRefreshTime(RefreshTimeStore.getRefreshTime(getContext(), "group_list_refresh_time"));
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        // Bundle.getBoolean returns false for a missing key, so in mode 16 the root list loads
        // only when the caller sets this true.
        isFirstPage = bundle.getBoolean("is_frist_page");
    }

    /**
     * Ids already selected and ids GroupSelectState reports as not selectable both end with
     * isSelect true; only selectable, unselected ids get false. For example, a non-selectable id
     * shows as checked even if it was never picked.
     */
    public void markSelectedItems(List<GroupCategoryCommonPojo> list) {
        if (list == null) {
            LogUtils.error(tag, "chectSelect:List<Group> is null>error!");
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            String groupId = list.get(i).getId();
            if (GroupSelectState.isSelected(groupId)) {
                list.get(i).isSelect = true;  //已经选中
            } else if (!GroupSelectState.isSelectable(groupId)) { //不可选 强制选中
                list.get(i).isSelect = true;
            } else { // 未选中
                list.get(i).isSelect = false;
            }
        }
    }

    /**
     * 是否为一级分组
     *
     * @return 是否
     */
    private boolean isPrimaryMode() {
        return GroupSelectState.mode == 17;
    }

    /**
     * 是否为二级分组
     *
     * @return 是否
     */
    private boolean isSecondaryMode() {
        return GroupSelectState.mode == 16;
    }

    /**
     * 是否为特殊模式
     *
     * @return 是否
     */
    private boolean isSpecialMode() {
        // True for mode 16 or 17; any other mode takes the normal branch in loadCategories.
        return isSecondaryMode() || isPrimaryMode();
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Runs between initViews and loadData, so presenter exists before loadCategories uses it.
        createPresenter();
    }

    @Override
    public void initViews() {
        super.initViews();

        addContentView(R.layout.fragment_group_category_list);
        listView = findView(R.id.xlistview_group);
        TextView emptyView = findView(R.id.tv_group_category_list_empty);
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The list view itself shows this label while there is no adapter or the adapter is empty,
        // so it is not toggled by hand.
        listView.setEmptyView(emptyView);
        addSearchHeader();
    }

    @Override
    public void loadData() {
        super.loadData();
        loadCategories();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_search:
                SearchGroupSelectActivity.start(getActivity(), "-1");
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Runs after the base class unregisters from EventBus, so the event handlers that call the
        // presenter are no longer invoked once it is destroyed.
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    public void onEventMainThread(GroupRefreshEvent groupRefreshEvent) {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * @param refreshSelectList 变更通知
     */
    public void onEventMainThread(EBRefreshSelectList refreshSelectList) {
        // No rows exist to re-mark before the first list arrives.
        if (adapter == null) {
            return;
        }
        // Recomputes selection flags on the current rows from GroupSelectState without reloading,
        // then redraws.
        markSelectedItems(adapter.getData());
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新Adapter通知
     *
     * @param adapterRefreshEvent Adapter刷新
     */
    public void onEventMainThread(AdapterRefreshEvent adapterRefreshEvent) {
        // Only redraws; selection flags are not recomputed here.
        notifyAdapterChanged();
    }
}
