/*
 * Lists the user's group categories and groups in a pull-to-refresh XListView, with a search
 * header, a menu for new groups and new categories, and an empty state. Loading is a two-step
 * chain. GroupCategoryPresenter loads the categories, and its success callback stores them in
 * groups and asks GroupListPresenter for the popular-group app. Only that second callback hides
 * the loading views, sets the empty-state text and hands groups to the adapter. Category creation
 * goes through an InputDialog whose loading state follows the presenter's create callbacks. The
 * onEventMainThread handlers and pull-to-refresh run the category load again.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellaro.commonlib.views.SwipeMenuLayout;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.group.category.GroupCategoryAdapter;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.group.GroupCategoryActivity;
import com.nordevan.pellaro.activity.search.SearchPublicGroupActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.event.GroupRefreshEvent;
import com.nordevan.pellaro.event.group.RefreshGroupListEvent;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.GroupCategoryPresenter;
import com.nordevan.pellaro.presenter.group.GroupListPresenter;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.dialog.InputDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 群列表界面
 */
public class GroupListActivity extends BaseActivity implements
        GroupCategoryAdapter.GroupCategoryAdapterListener,
        XListView.XListViewListener {

    XListView listView;
    LinearLayout emptyView;

    TextView emptyText;
    TextView viewGroupsView;
    GroupCategoryAdapter adapter;
    GroupCategoryPresenter categoryPresenter;
    GroupListPresenter groupPresenter;
    private LinearLayout operationMenu;
    private TextView newGroupView;
    private TextView newCategoryView;

    TextView searchText;
    RelativeLayout searchLayout;
    InputDialog inputDialog;
    /**
     * Holds the categories from the latest successful load between the two loading callbacks;
     * showGroups reads it only after the popular-group app has loaded.
     */
    List<GroupCategoryCommonPojo> groups;

    /**
     * Built lazily by getCreateGroupBundle and then reused for every new-group launch.
     */
    private Bundle createGroupBundle;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, GroupListActivity.class);
    }

    /**
     * 创建群分类
     */
    private void createGroupCategory(String groupCategoryName) {
        // A name that isCategoryNameValid rejects is only logged: the dialog stays open and not
        // loading, so the user can edit the name. A valid name switches the dialog to loading and
        // sends "0" as the second argument, the same value getCreateGroupBundle uses for
        // group_cate_id.
        boolean isSuccess = GroupCategoryPresenter.isCategoryNameValid(groupCategoryName);
        if (!isSuccess) {
            LogUtils.log(TAG, "createGroupCategory");
            return;
        }
        setDialogLoading(true);
        categoryPresenter.createCategory(groupCategoryName, "0");
    }

    /**
     * 展示群列表
     */
    private void showGroups(List<GroupCategoryCommonPojo> commonPojos) {
        // The adapter is created on first use and cleared before it is refilled, so each call
        // replaces the rows rather than appending. notifyDataSetChanged runs in both branches, so
        // an empty result also removes the rows of the previous load.
        initAdapter();
        adapter.clearData();

        if (ListUtils.isNotEmpty(commonPojos)) {
            emptyView.setVisibility(View.GONE);
            adapter.addData(commonPojos);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建群分类对话框loading状态变更
     *
     * @param isLoading true为loading
     */
    private void setDialogLoading(boolean isLoading) {
        // inputDialog is assigned only in showCreateCategoryDialog, so a create callback can
        // arrive while it is still null.
        if (inputDialog != null) {
            inputDialog.setLoading(isLoading);
        }
    }

    private void initViews() {
        setMidText(R.string.my_group);
        setRightTvText(R.string.search_public_group);
        setRightTvColor(getResources().getColor(R.color.calendar_selected_theme_color));

        setContentView(R.layout.page_group_list);
        listView = (XListView) findViewById(R.id.xlv_group_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_group_list_empty);
        emptyText = (TextView) findViewById(R.id.tv_group_list_empty);
        viewGroupsView = findViewById(R.id.tv_view_groups);
        newGroupView = findViewById(R.id.id_tv_new_group);
        newCategoryView = findViewById(R.id.id_tv_new_group_category);
        operationMenu = findViewById(R.id.id_ll_group_operation_menu);

        // Only pull-to-refresh is enabled; load-more stays off, which matches the empty
        // onLoadMore.
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        operationMenu.setVisibility(View.VISIBLE);

        // Both menu entries send their clicks to this activity's onClick, which dispatches on the
        // view id.
        newGroupView.setOnClickListener(this);
        newCategoryView.setOnClickListener(this);

        addSearchHeader();
    }

    private void placeholder() {

    }

    /**
     * 添加搜索头布局
     */
    private void addSearchHeader() {
        // The header is inflated with no parent and added as a selectable list header. Its taps
        // reach onClick through the searchLayout listener, not through the adapter's item clicks.
        View searchHeaderView = LayoutInflater.from(this).inflate(R.layout.view_group_list_head, null);
        searchLayout = (RelativeLayout) searchHeaderView.findViewById(R.id.layout_search);
        searchText = (TextView) searchHeaderView.findViewById(R.id.tv_search);
        searchText.setText(getString(R.string.hint_group_search));
        searchLayout.setOnClickListener(this);
        listView.addHeaderView(searchHeaderView, null, true);
        listView.setHeaderDividersEnabled(false);
    }

    private void initPresenters() {
        //group category Presenter
        GroupCategoryPresenter.GroupCategoryCallback callback = new GroupCategoryPresenter.GroupCategoryCallback() {
            // On failure the loading page and the refresh animation end, but the adapter keeps
            // whatever rows it showed before.
            @Override
            public void onLoadCategoriesFailed() {
                dismissProgressDialog();
                finishLoading();
            }

            @Override
            public void onRenameCategoryFailed() {

            }

            @Override
            public void onLoadCategoriesSuccess(List<GroupCategoryCommonPojo> data) {
                // The categories are not drawn here. They wait in groups until the popular-group
                // callback has set the empty-state text.
                groups = data;
                getGroupPresenter().loadPopularGroupApp(GroupListActivity.this);
            }

            @Override
            public void onCreateCategoryFailed(String errmsg) {
                // A failed create closes the dialog; errmsg is not shown to the user.
                setDialogLoading(false);
                dismissInputDialog();
            }

            @Override
            public void onRenameCategorySuccess(GroupCategoryCommonPojo pojo) {

            }

            @Override
            public void onCreateCategorySuccess(GroupCategoryCommonPojo pojo) {
                // After a successful create, the list reloads with (true, false), the same call as
                // RefreshGroupListEvent type 1, and the new category's page opens.
                setDialogLoading(false);
                dismissInputDialog();
                categoryPresenter.loadCategories(true, false);
                GroupCategoryActivity.start(GroupListActivity.this, pojo);
            }

            @Override
            public void onDeleteCategorySuccess(GroupCategoryCommonPojo pojo) {

            }

            @Override
            public void onDeleteCategoryFailed() {

            }
        };
        categoryPresenter = new GroupCategoryPresenter(callback);
    }

    /**
     * Creates the list presenter on first use, which is the category-load success callback. Only
     * onPopularGroupAppLoaded acts; the other two callbacks are empty.
     */
    private GroupListPresenter getGroupPresenter() {
        if (groupPresenter == null) {
            groupPresenter = new GroupListPresenter(new GroupListPresenter.GroupListCallback() {
                @Override
                public void onLoadGroupsFailed() {

                }

                @Override
                public void onGroupsLoaded(List<Group> data) {

                }

                @Override
                public void onPopularGroupAppLoaded(final boolean hasSelected, final App app) {
                    // Ends the loading page and the pull-refresh animation after a successful
                    // load.
                    dismissProgressDialog();
                    finishLoading();
                    // hasSelected picks the empty state. True shows the view-groups link and the
                    // no-popular-group text; false hides the link and uses the no-group text.
                    if (hasSelected) {
                        viewGroupsView.setVisibility(View.VISIBLE);
                        // Each load sets a new listener that replaces the previous one, so a tap
                        // uses the latest app and does nothing when app is null.
                        viewGroupsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (app != null) {
                                    startActivity(BrowserWithVideoActivity.getIntent(GroupListActivity.this, app.getName(), app.getLink()));
                                }
                            }
                        });
                        emptyText.setText(R.string.no_select_no_popular_group);
                    } else {
                        viewGroupsView.setVisibility(View.GONE);
                        emptyText.setText(R.string.no_select_no_group);
                    }
                    showGroups(groups);
                }
            });
        }
        return groupPresenter;
    }

    /**
     * 加载数据
     */
    private void loadGroups() {
        showLoadingPager(getResources().getString(R.string.loading));
        // Starts the loading chain, calling the category load with both flags true, the same call
        // as RefreshGroupListEvent type 2.
        categoryPresenter.loadCategories(true, true);
    }

    private void initAdapter() {
        if (adapter == null) {
            // Created once with edit mode off. Item clicks and long clicks come back through this
            // activity's adapter-listener methods.
            adapter = new GroupCategoryAdapter(GroupListActivity.this, listView);
            adapter.setEditMode(false);
            adapter.setListener(GroupListActivity.this);
            listView.setAdapter(adapter);
        }
    }

    private void saveRefreshTime() {
        // Formats the current time with a fixed pattern in the device locale and stores it under
        // the key that finishLoading reads back.
        SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String now = pattern.format(new Date());
        RefreshTimeStore.saveRefreshTime(this, "group_list_refresh_time", now);
    }

    private void finishLoading() {
        // Called from both the category-load failure callback and the popular-group callback. It
        // shows the stored time in the header and stops both the refresh and load-more animations.
        String lastLoadDate = RefreshTimeStore.getRefreshTime(this, "group_list_refresh_time");
        listView.setRefreshTime(lastLoadDate);
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 展示新建群分类对话框
     */
    private void showCreateCategoryDialog() {
        // Each call builds a new dialog and replaces the field; input is capped at 30 by
        // setMaxLength. The dialog is not cancelable, so the cancel listener dismisses it
        // explicitly.
        inputDialog = new InputDialog(this).create().setTitle("").setMessage(getString(R.string.new_group_category))
                .setMaxLength(30, false).setCancelable(false).setHint(getString(R.string.please_enter_category_name));
        inputDialog.setOnConfirmListener(new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Focus is cleared and the keyboard hidden before the create starts, so the
                // keyboard does not stay up while the dialog shows its loading state.
                inputDialog.clearFocus();
                hideSoftInputFromWindow(inputDialog.getEditText());
                createGroupCategory(inputDialog.getInputText());
            }
        });
        inputDialog.setOnDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSoftInputFromWindow();
            }
        });
        inputDialog.setOnShowListener(new InputDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog, EditText editText) {
                // The keyboard opens for the dialog's EditText once the dialog shows, and the
                // dismiss listener hides it again.
                showSoftKeyBoard(editText, 20);
            }
        });
        inputDialog.setOnCancelListener(new InputDialog.CancelListener() {
            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * 获取创建群组的bundle
     */
    private Bundle getCreateGroupBundle() {
        // The bundle is cached, so every new-group launch gets the same instance holding
        // group_type 1, create_group_from 1 (boxed to an Integer and stored as a Serializable) and
        // group_cate_id "0".
        if (createGroupBundle == null) {
            createGroupBundle = new Bundle();
            createGroupBundle.putInt("group_type", 1);
            createGroupBundle.putSerializable("create_group_from", 1);
            createGroupBundle.putString("group_cate_id", "0");
        }
        return createGroupBundle;
    }

    /**
     * 关闭对话框
     */
    private void dismissInputDialog() {
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first. The switch then handles the search header, the two menu
        // entries and the title bar's right area, which initViews labels with the public group
        // search text.
        switch (v.getId()) {
            case R.id.layout_search:
                GroupSearchActivity.start(this);
                break;
            case R.id.id_tv_new_group:
                SelectUserActivity.launch(GroupListActivity.this, getCreateGroupBundle(), CommitPresenter.FROM_NEW_GROUP);
                break;
            case R.id.id_tv_new_group_category:
                showCreateCategoryDialog();
                break;
            case R.id.rightLayout:
                SearchPublicGroupActivity.start(this);
                break;
        }
    }

    @Override
    public void onItemClick(GroupCategoryCommonPojo groupCategoryCommonPojo, int position) {
        // A null item is only logged. An item that isGroup opens its chat with its type, id, name
        // and conference; any other item is a category and opens its page.
        if (groupCategoryCommonPojo == null) {
            LogUtils.log(TAG, "OnItemClick groupCategoryCommonPojo->error");
            return;
        }
        if (groupCategoryCommonPojo.isGroup()) {
            GroupChatActivity.start(GroupListActivity.this, groupCategoryCommonPojo.getGroupType(),
                    groupCategoryCommonPojo.getId(), groupCategoryCommonPojo.getName(), groupCategoryCommonPojo.getConference());
        } else {
            GroupCategoryActivity.start(this, groupCategoryCommonPojo);
        }

    }

    @Override
    public void onSwipeMenuOpen(SwipeMenuLayout swipeMenuLayout) {
    }

    @Override
    public void onItemLongClick(GroupCategoryCommonPojo groupCategoryCommonPojo, int position) {
    }

    @Override
    public void onRefresh() {
        // The time is saved before the request, so the header that finishLoading updates shows
        // when this pull started.
        saveRefreshTime();
        categoryPresenter.refresh();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFixbug5497 = false;
        super.onCreate(savedInstanceState);
        initViews();
        placeholder();
        // initPresenters has to run before loadGroups, which calls categoryPresenter directly.
        initPresenters();
        loadGroups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (categoryPresenter != null) {
            categoryPresenter.release();
        }
    }

    /**
     * 刷新列表
     */
    public void onEventMainThread(GroupRefreshEvent event) {
        // Runs the same refresh call as pull-to-refresh, skipped while the category presenter does
        // not exist.
        if (categoryPresenter != null) {
            categoryPresenter.refresh();
        }
    }

    public void onEventMainThread(RefreshGroupListEvent event) {
        LogUtils.log(TAG, "EBRefreshGroupList");
        int type = event.getType();
        // Type 1 reloads with (true, false), type 2 with (true, true), and type 3 passes the
        // event's data to adapter.updateData when an adapter exists. Zero or negative types are
        // logged and dropped; types above 3 match no branch and do nothing.
        if (type <= 0) {
            LogUtils.log(TAG, "EBRefreshGroupList type->error");
            return;
        }
        if (type == 1) {
            categoryPresenter.loadCategories(true, false);
        } else if (type == 2) {
            categoryPresenter.loadCategories(true, true);
        } else if (type == 3 && adapter != null) {
            adapter.updateData(event.getData());
        }
    }
}
