/*
 * Shows the child categories and groups of categoryPojo in an XListView with a search header, and
 * passes item clicks and deletes to the host listener. loadData calls refreshData, which shows a
 * loading dialog, asks the lazily built GroupCategoryPresenter for the list under categoryPojo's
 * id and tells the listener a refresh started. The presenter callback hides the dialog and fills
 * the adapter through showGroupCategoryList. EventBus events on the main thread either reload the
 * list or patch single rows in place, and getSelectedGroupIds reads group ids back out of the
 * adapter.
 */
package com.nordevan.pellaro.fragment.group;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellaro.commonlib.views.SwipeMenuLayout;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GroupSearchActivity;
import com.nordevan.pellaro.activity.adapter.group.category.GroupCategoryAdapter;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.event.category.CategoryChangeEvent;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GroupCategoryListFragment extends BaseGroupCategoryFragment implements XListView.XListViewListener {

    /**
     * Created only when the first non-empty list arrives, so null means nothing has been shown
     * yet; several methods test for that.
     */
    GroupCategoryAdapter adapter;
    XListView listView;
    TextView emptyView;
    RelativeLayout searchLayout;
    TextView searchText;
    GroupCategoryPresenter presenter;
    /**
     * Latest swipe row reported by the adapter; closed before each reload so an open menu does not
     * carry over onto the new rows.
     */
    private SwipeMenuLayout swipeMenuLayout;

    /**
     * 更新分类名(EventBus回调)
     */
    private void updateItemName(GroupCategoryCommonPojo groupCategoryCommonPojo) {
        if (groupCategoryCommonPojo == null) {
            LogUtils.error(tag, "updateItemName groupCategoryCommonPojo->error");
            return;
        }
        // Only an item whose parent is this page's category belongs here; an empty or different
        // parent id leaves the adapter untouched.
        String parent_id = groupCategoryCommonPojo.getParentId();
        LogUtils.debug(tag, "updateItemName parent_id->" + parent_id);
        if (StringUtils.isEmpty(parent_id)) {
            return;
        }
        if (adapter != null && parent_id.equals(categoryPojo.getId())) {
            adapter.updateItem(groupCategoryCommonPojo);
        }
    }

    /**
     * 更新本地数据(EventBus回调)
     */
    private void updateLocalData(String cateid) {
        LogUtils.debug(tag, "updateLocalData cateid ->" + cateid);
        // An empty id reloads unconditionally; otherwise only the page whose categoryPojo id
        // equals cateid reloads, e.g. cateid "12" refreshes only the fragment showing category
        // "12".
        if (StringUtils.isEmpty(cateid)) {
            refreshData();
        } else {
            if (cateid.equals(categoryPojo.getId())) {
                refreshData();
            }
        }
    }

    /**
     * @description 显示分类列表
     */
    private void showGroupCategoryList(List<GroupCategoryCommonPojo> cateList) {
        // Null or empty input shows the empty label and clears existing rows but never creates the
        // adapter.
        if (!ListUtils.isNotEmpty(cateList)) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clearData();
                adapter.notifyDataSetChanged();
            }
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            initAdapter();
        }
        if (swipeMenuLayout != null) {
            swipeMenuLayout.closeMenu();
        }
        // Rows are replaced wholesale, not merged, so the adapter always mirrors the latest
        // result.
        adapter.clearData();
        adapter.addData(cateList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加首个headerView 搜索框
     */
    private void addSearchHeader() {

        // Called from initViews, before initAdapter calls setAdapter, which older ListView
        // versions require when adding headers.
        View searchView = LayoutInflater.from(getContext()).inflate(R.layout.view_group_list_head, null);
        searchLayout = searchView.findViewById(R.id.layout_search);
        searchText = searchView.findViewById(R.id.tv_search);
        searchText.setText(getString(R.string.hint_group_search));
        // Clicks reach this fragment's onClick, which opens GroupSearchActivity.
        searchLayout.setOnClickListener(this);
        listView.addHeaderView(searchView, null, true);
        listView.setHeaderDividersEnabled(false);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // The loading indicator is hidden in onListLoaded, onEmpty and onError.
        showLoading("");
        // categoryPojo must be non-null here, so this page needs its category in the arguments.
        getPresenter().getGroupCategoryList(categoryPojo.getId(), true);
        // The host is told when the request starts, not when data arrives.
        if (listener != null) {
            listener.onCategoryRefresh();
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        adapter = new GroupCategoryAdapter(getActivity(), listView);
        // Adapter events are relayed to the host listener and dropped if none is set.
        adapter.setListener(new GroupCategoryAdapter.GroupCategoryAdapterListener() {
            @Override
            public void onItemClick(GroupCategoryCommonPojo pojo, int position) {
                if (listener != null) {
                    listener.onCategoryItemClick(pojo, position);
                }
            }

            @Override
            public void onItemDelete(GroupCategoryCommonPojo pojo, int position) {
                if (listener != null) {
                    listener.onCategoryItemDelete(pojo, position);
                }
            }

            @Override
            public void onSwipeMenuReady(SwipeMenuLayout layout) {
                swipeMenuLayout = layout;
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Both pull gestures are disabled in initViews, so these listener methods are left empty.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void initViews() {
        super.initViews();
        addContentView(R.layout.fragment_group_category_list);
        emptyView = findView(R.id.tv_group_category_list_empty);
        listView = findView(R.id.xlistview_group);
        listView.setFooterDividersEnabled(false);
        // With pulls off, reloads come only from loadData and EventBus events.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setTimeLinearLayout(View.GONE);
        addSearchHeader();
    }

    @Override
    public void loadData() {
        super.loadData();
        refreshData();
    }

    /**
     * Created lazily. Only onListLoaded, onEmpty and onError act; every other callback is ignored.
     */
    public GroupCategoryPresenter getPresenter() {
        if (presenter == null) {
            presenter = new GroupCategoryPresenter(new GroupCategoryPresenter.GroupCategoryCallback() {
                @Override
                public void onListLoaded(List<GroupCategoryCommonPojo> list) {
                    LogUtils.debug(tag, "getGroupCategoryListSuccess");
                    hideLoading();
                    showGroupCategoryList(list);
                }

                @Override
                public void onEmpty() {
                    hideLoading();
                    // Passing null routes to the empty-state branch, which clears any rows.
                    showGroupCategoryList(null);
                }

                @Override
                public void onError() {
                    // A failed refresh keeps the rows already shown.
                    hideLoading();
                    // If nothing was ever loaded there are no rows to keep, so the empty label is
                    // shown.
                    if (adapter == null) {
                        showGroupCategoryList(null);
                    }
                }

                @Override
                public void onItemAdded(GroupCategoryCommonPojo pojo) {

                }

                @Override
                public void onRefresh() {

                }

                @Override
                public void onItemUpdate(GroupCategoryCommonPojo pojo) {

                }

                @Override
                public void onItemRemoved(GroupCategoryCommonPojo pojo) {

                }

                @Override
                public void onLocalUpdate(String id) {

                }
            });
        }
        return presenter;
    }

    /**
     * 返回列表中群的ID
     */
    public List<String> getSelectedGroupIds() {
        // Returns null rather than an empty list when nothing is loaded or the adapter has no
        // rows; otherwise only entries with isGroup() true are kept, so a page holding only
        // categories yields an empty list.
        if (adapter == null) {
            return null;
        }
        List<GroupCategoryCommonPojo> dataList = adapter.getData();
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        List<String> idList = new ArrayList<>();
        for (GroupCategoryCommonPojo pojo : dataList) {
            if (pojo.isGroup()) {
                idList.add(pojo.getId());
            }
        }
        return idList;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_search:
                GroupSearchActivity.start(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Any group refresh event reloads the whole list for this category.
     */
    public void onEventMainThread(GroupRefreshEvent groupRefreshEvent) {
        refreshData();
    }

    public void onEventMainThread(CategoryChangeEvent categoryChangeEvent) {
        LogUtils.debug(tag, "EBRefreshBaseGroupCategory");

        // Type 3 updates the matching row directly, type 4 hands the parent pojo to
        // updateItemName, type 5 hands the category id to updateLocalData; any other type is
        // ignored.
        int action_type = categoryChangeEvent.getType();
        if (action_type == 3) {
            if (adapter != null) {
                adapter.updateItem(categoryChangeEvent.getPojo());
            }
        } else if (action_type == 4) {
            updateItemName(categoryChangeEvent.getParentPojo());
        } else if (action_type == 5) {
            updateLocalData(categoryChangeEvent.getCateId());
        }
    }
}
