/*
 * Shows a user's web apps grouped by team in two four-column grids: the system group, whose team
 * id is "0", and the one company group currently selected. After the views are bound, subclasses
 * prepare their data, the presenters are created, and a fetch fills appBlockMap. The system block
 * and the company block flagged as current are then shown. Dragging, deleting and switching groups
 * edit the blocks in appBlockMap, and deleted apps are also collected in appListMap.
 * saveWebAppList rebuilds the blocks on a background thread and hands them to the save presenter
 * on the UI thread. Load and save outcomes are posted as EventBus events.
 */
package com.nordevan.pellaro.fragment.apps;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.AppsGroupEditActivity;
import com.nordevan.pellaro.activity.calendar.CalendarActivity;
import com.nordevan.pellaro.activity.channel.TopicListActivity;
import com.nordevan.pellaro.activity.cloud.MyCloudDriveActivity;
import com.nordevan.pellaro.activity.email.EmailBoxActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.AppListResultEvent;
import com.nordevan.pellaro.event.SaveWebAppResultEvent;
import com.nordevan.pellaro.fragment.FixOnDetachBugFragment;
import com.nordevan.pellaro.fragment.adapter.AppsGroupAdapter;
import com.nordevan.pellaro.presenter.WebAppPresenter;
import com.nordevan.pellaro.presenter.webapp.SaveAppPresenter;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.retorfit.entity.AppBlock;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.dialog.GroupSelectDialog;
import com.nordevan.pellaro.view.decoration.GridSpacingDecoration;
import com.nordevan.pellaro.view.drag.ItemDragCallback;
import com.tordenor.file.activity.ScanFileManagerActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 应用分组基类（支持公司代换以及应用拖拽）
 *
 */
public abstract class BaseAppsGroupFragment extends FixOnDetachBugFragment {

    private static final String TAG = "BaseAppsGroupFragment";

    //根布局Layout
    protected NestedScrollView scrollView;
    //空数据Layout
    protected LinearLayout emptyView;

    //全部应用
    protected LinearLayout allAppsLayout;
    //系统应用Layout
    protected LinearLayout systemAppsLayout;
    protected TextView systemAppsTitle;
    protected RecyclerView systemAppsRecycler;
    protected TextView systemAppsDragHint;

    //公司应用Layout，单个
    protected View lineAboveCompanyApps;
    protected LinearLayout companyAppsLayout;
    protected TextView companyAppsTitle;
    protected TextView changeGroupView;
    protected RecyclerView companyAppsRecycler;
    protected TextView companyAppsDragHint;

    /**
     * Captured once in onCreate. It is null when the fragment was created without arguments.
     */
    protected Bundle arguments;
    protected AppsGroupAdapter systemAppsAdapter;
    protected AppsGroupAdapter companyAppsAdapter;
    /**
     * The app with id "1094" that removeMoreApp takes out of the system list when drag is enabled.
     * It is kept out of the draggable grid, and buildAppBlocks appends it back to the end of the
     * system list before saving.
     */
    protected App moreApp;

    /**
     * Team id of the block shown in the company grid. It is set by traversingAppBlockList and
     * changeCurrentGroup, and stays null until one of them runs. It serves as the company
     * adapter's group id and as the team id for the topic list.
     */
    protected String currentCompanyId;
    /**
     * Team id to block, rebuilt from each successful fetch. Every block in the response is stored,
     * including empty ones and non-current companies, so all of them can be saved and offered in
     * the group dialog.
     */
    protected Map<String, AppBlock> appBlockMap = new HashMap<>();
    /**
     * Apps the user deleted, keyed by group id. Entries only accumulate while the fragment lives,
     * and the whole map is passed to saveWebApps.
     */
    protected Map<String, List<App>> appListMap = new HashMap<>();

    private WebAppPresenter webAppPresenter;
    private SaveAppPresenter saveAppPresenter;
    private GroupSelectDialog groupSelectDialog;

    /**
     * 准备业务数据
     *
     */
    protected abstract void prepareData();

    /**
     * 是否拖拽
     *
     * @return true表示支持，false表示不支持
     */
    protected abstract boolean isDragEnabled();

    /**
     * 是否有多个分组
     *
     * @return true表示有，false表示没有
     */
    protected abstract boolean hasMultipleGroups();

    /**
     * 是否只拉取公司应用
     *
     * @return true表示只拉取，false表示所有
     */
    protected abstract boolean isTeamOnly();

    /**
     * Instantiates clazz through its no-arg constructor and attaches args. The return type is an
     * unchecked cast, so the caller's T must match clazz.
     */
    public static <T extends Fragment> T createFragment(Class clazz, Bundle args) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return (T) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps_group, container, false);
    }

    /**
     * The isRegistered check lets the fragment be destroyed whether or not it was ever put on the
     * default bus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Order matters here. bindViews must run first, because the click binding uses changeGroupView
     * and the data callbacks started by initData write to the bound views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindGroupClick();
        initData();
    }

    protected void bindGroupClick() {
        // 切换分组
        changeGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectGroupDialog();
            }
        });
    }

    /**
     * 绑定布局
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.nested_scrollview);
        emptyView = view.findViewById(R.id.layout_empty_view);
        allAppsLayout = view.findViewById(R.id.ll_all_apps);
        //系统应用
        systemAppsLayout = view.findViewById(R.id.ll_system_apps);
        systemAppsTitle = view.findViewById(R.id.tv_system_apps);
        systemAppsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        systemAppsDragHint = view.findViewById(R.id.tv_system_apps_drag_to_change_order);

        //公司应用
        lineAboveCompanyApps = view.findViewById(R.id.line_above_company_apps);
        companyAppsLayout = view.findViewById(R.id.ll_company_apps);
        companyAppsTitle = view.findViewById(R.id.tv_company_apps);
        companyAppsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        companyAppsDragHint = view.findViewById(R.id.tv_company_apps_drag_to_change_order);
        changeGroupView = view.findViewById(R.id.tv_apps_change_group);
        //系统应用
        setupSystemRecycler(view);
        //公司应用
        setupCompanyRecycler(view);
    }

    /**
     * 初始化接口数据
     *
     */
    private void initData() {
        // prepareData runs before the presenters exist and before the first request is made.
        prepareData();
        initWebAppPresenters();
        loadWebApps();
    }

    private void loadWebApps() {
        // The request is skipped while the presenter is missing or the fragment is detached, since
        // getActivity would then give no activity. The isTeamOnly value chosen by the subclass
        // decides what is fetched.
        if (webAppPresenter != null && isAdded()) {
            webAppPresenter.getWebApps(getActivity(), isTeamOnly());
        }
    }

    private void createWebAppPresenter() {
        webAppPresenter = new WebAppPresenter(new WebAppPresenter.WebAppListener() {
            @Override
            public void onSuccess(List<AppBlock> appBlockList, boolean isFromCache, long latestUpdateTime) {
                // A result flagged as coming from cache still updates the screen, but only a fresh
                // result posts a success AppListResultEvent.
                if (!isFromCache) {
                    EventBus.getDefault().post(new AppListResultEvent(true));
                }
                // The map is cleared before refilling, so teams missing from the new result don't
                // linger. After an empty result the map stays empty, and onError later reads that
                // to decide whether to show the empty view.
                appBlockMap.clear();
                if (ListUtils.isNotEmpty(appBlockList)) {
                    emptyView.setVisibility(View.GONE);
                    allAppsLayout.setVisibility(View.VISIBLE);
                    traversingAppBlockList(appBlockList);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    allAppsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg) {
                LogUtils.log(TAG, "getWebAppError msg=" + msg);
                // Content from an earlier successful load stays on screen. The empty view appears
                // only when nothing has been loaded, and a failure event is posted in every case.
                if (appBlockMap.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    allAppsLayout.setVisibility(View.GONE);
                }
                EventBus.getDefault().post(new AppListResultEvent(false));
            }
        });
    }

    private void createSaveAppPresenter() {
        // Save outcomes are reported only through SaveWebAppResultEvent, with true on success and
        // false on failure.
        saveAppPresenter = new SaveAppPresenter(new SaveAppPresenter.SaveAppListener() {
            @Override
            public void onSaveSuccess() {
                LogUtils.log(TAG, "saveWebAppSuccess");
                EventBus.getDefault().post(new SaveWebAppResultEvent(true));
            }

            @Override
            public void onSaveFailed(String msg) {
                LogUtils.log(TAG, "saveWebAppFailed msg=" + msg);
                EventBus.getDefault().post(new SaveWebAppResultEvent(false));
            }
        });
    }

    /**
     * 遍历数据
     */
    private void traversingAppBlockList(List<AppBlock> appBlockList) {
        if (!ListUtils.isNotEmpty(appBlockList)) {
            LogUtils.log(TAG, "traversingAppBlockList appList is null>error!");
            return;
        }
        // All three sections are hidden first, and each is shown again only when the response
        // contains data for it. For example, a response whose only non-empty block is team "0"
        // shows just the system section.
        systemAppsLayout.setVisibility(View.GONE);
        lineAboveCompanyApps.setVisibility(View.GONE);
        companyAppsLayout.setVisibility(View.GONE);
        int companyCount = 0;
        for (AppBlock appBlock : appBlockList) {
            String teamId = appBlock.getTeam_id();
            // The block is stored before any check, so teams with no apps are still saved and
            // still selectable.
            appBlockMap.put(teamId, appBlock);
            if ("0".equals(teamId)) {//系统应用
                List<App> appList = appBlock.getData();
                if (ListUtils.isNotEmpty(appList)) {
                    systemAppsLayout.setVisibility(View.VISIBLE);
                    systemAppsTitle.setText(appBlock.getTeam_name());
                    // Passing -1 makes the adapter do a full refresh instead of a single-row
                    // removal.
                    setupSystemAdapter(removeMoreApp(appList), -1);
                }
            } else {
                // This counts every non-system block, whether or not it is current and whether or
                // not it has apps.
                companyCount++;
                int isCurrentTeam = appBlock.getIs_current_team();
                // Only a block flagged 1 that also has apps is displayed. If several blocks carry
                // the flag, the last one in the list wins, because each match overwrites
                // currentCompanyId and the company adapter's data.
                if (1 == isCurrentTeam) {
                    List<App> appList = appBlock.getData();
                    if (ListUtils.isNotEmpty(appList)) {
                        lineAboveCompanyApps.setVisibility(View.VISIBLE);
                        companyAppsLayout.setVisibility(View.VISIBLE);
                        currentCompanyId = appBlock.getTeam_id();
                        showGroup(appBlock.getTeam_name(), appList);
                    }
                }
            }
        }
        // 多公司，切换分组
        if (hasMultipleGroups() && companyCount > 1) {//多企业
            changeGroupView.setVisibility(View.VISIBLE);
        } else {//单企业
            changeGroupView.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns a new list, so the system adapter is never handed the block's own list. When
     * drag is enabled the "1094" app is left out and stashed in moreApp, otherwise every app is
     * copied. A null input returns null.
     */
    private List<App> removeMoreApp(List<App> dataList) {
        if (dataList == null) {
            LogUtils.log(TAG, "removeMoreApp data is null>error!");
            return null;
        }
        List<App> appList = new ArrayList<>();
        if (isDragEnabled()) {
            for (App app : dataList) {
                String appId = app.getId();
                if (!"1094".equals(appId)) {//非更多应用，走常规流程
                    appList.add(app);
                } else {
                    // If the list holds several apps with this id, the last one is kept.
                    moreApp = app;
                }
            }
        } else {
            appList.addAll(dataList);
        }
        return appList;
    }

    /**
     * 初始化系统应用Recycler，GridView模式
     */
    private void setupSystemRecycler(View view) {
        systemAppsRecycler = view.findViewById(R.id.rv_system_apps);
        // Nested scrolling is disabled so the grid scrolls with the outer NestedScrollView rather
        // than on its own.
        systemAppsRecycler.setNestedScrollingEnabled(false);
        int columnCount = 4;
        systemAppsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        // The dimension resource is converted to pixels and truncated to int, then applied as the
        // spacing between the four columns.
        int spacingPixels = (int) getResources().getDimension(R.dimen.dimen_25_dip);
        GridSpacingDecoration decoration = new GridSpacingDecoration(columnCount, spacingPixels, false);
        systemAppsRecycler.addItemDecoration(decoration);
    }

    /**
     * The adapter and its listeners are built once, on the first call, and later calls only swap
     * the data. A position of -1 triggers a full refresh, while any other value animates the
     * removal of that row, as deleteApp needs.
     */
    private void setupSystemAdapter(List<App> dataList, int position) {
        if (systemAppsAdapter == null) {
            systemAppsAdapter = new AppsGroupAdapter(getActivity());
            systemAppsAdapter.setDragEnabled(isDragEnabled());
            systemAppsRecycler.setAdapter(systemAppsAdapter);
            // The touch helper is attached only when drag is enabled. Without it the adapter still
            // works, but without reordering.
            if (isDragEnabled()) {
                ItemDragCallback callback = new ItemDragCallback(systemAppsAdapter);
                ItemTouchHelper helper = new ItemTouchHelper(callback);
                helper.attachToRecyclerView(systemAppsRecycler);
            }
            systemAppsAdapter.setOnGroupChangeListener(new AppsGroupAdapter.OnGroupChangeListener() {
                @Override
                public void onGroupChange(String groupId, List<App> newAppList) {
                    AnalyticsUtils.trackEvent("cSettingdrag");
                    modifyAppBlock(groupId, newAppList);
                    // The host must be an AppsGroupEditActivity, or this cast fails. The cast is
                    // only attempted while the fragment is attached.
                    if (isAdded()) {
                        ((AppsGroupEditActivity) getActivity()).setEditing(true);
                    }
                }
            });
            systemAppsAdapter.setOnAppClickListener(new AppsGroupAdapter.OnAppClickListener() {
                @Override
                public void onAppClick(App app) {
                    clickWebAppItem(app);
                }

                @Override
                public void onAppLongClick(App app) {
                    // true tells clickInternalAppItem to open the topic list for team "0".
                    clickInternalAppItem(app, true);
                }
            });
            systemAppsAdapter.setOnAppDeleteListener(new AppsGroupAdapter.OnAppDeleteListener() {
                @Override
                public void onAppDelete(String groupId, App app, int position) {
                    deleteApp(groupId, app, position);
                    if (isAdded()) {
                        ((AppsGroupEditActivity) getActivity()).setEditing(true);
                    }
                }
            });
        }
        // The group id is fixed at "0", so callbacks from this adapter always address the system
        // block in appBlockMap.
        systemAppsAdapter.setGroupId("0");
        systemAppsAdapter.setData(dataList);
        if (position == -1) {
            systemAppsAdapter.notifyDataSetChanged();
        } else {
            systemAppsAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * 初始化公司应用Recycler，GridView模式
     */
    private void setupCompanyRecycler(View view) {
        companyAppsRecycler = view.findViewById(R.id.rv_company_apps);
        companyAppsRecycler.setNestedScrollingEnabled(false);
        int columnCount = 4;
        companyAppsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        int spacingPixels = (int) getResources().getDimension(R.dimen.dimen_25_dip);
        GridSpacingDecoration decoration = new GridSpacingDecoration(columnCount, spacingPixels, false);
        companyAppsRecycler.addItemDecoration(decoration);
    }

    /**
     * Mirrors setupSystemAdapter for the company grid, with one difference: the group id is
     * re-read from currentCompanyId on every call. After a group switch, the same adapter
     * therefore reports the new company's id in its drag and delete callbacks.
     */
    private void setupCompanyAdapter(List<App> dataList, int position) {
        if (companyAppsAdapter == null) {
            companyAppsAdapter = new AppsGroupAdapter(getActivity());
            companyAppsAdapter.setDragEnabled(isDragEnabled());
            companyAppsRecycler.setAdapter(companyAppsAdapter);
            if (isDragEnabled()) {
                ItemDragCallback callback = new ItemDragCallback(companyAppsAdapter);
                ItemTouchHelper helper = new ItemTouchHelper(callback);
                helper.attachToRecyclerView(companyAppsRecycler);
            }
            companyAppsAdapter.setOnGroupChangeListener(new AppsGroupAdapter.OnGroupChangeListener() {
                @Override
                public void onGroupChange(String groupId, List<App> newAppList) {
                    AnalyticsUtils.trackEvent("cSettingdrag");
                    modifyAppBlock(groupId, newAppList);
                    if (isAdded()) {
                        ((AppsGroupEditActivity) getActivity()).setEditing(true);
                    }
                }
            });
            companyAppsAdapter.setOnAppClickListener(new AppsGroupAdapter.OnAppClickListener() {
                @Override
                public void onAppClick(App app) {
                    clickWebAppItem(app);
                }

                @Override
                public void onAppLongClick(App app) {
                    // false makes the topic list open for currentCompanyId instead of the system
                    // team.
                    clickInternalAppItem(app, false);
                }
            });
            companyAppsAdapter.setOnAppDeleteListener(new AppsGroupAdapter.OnAppDeleteListener() {
                @Override
                public void onAppDelete(String groupId, App app, int position) {
                    deleteApp(groupId, app, position);
                    if (isAdded()) {
                        ((AppsGroupEditActivity) getActivity()).setEditing(true);
                    }
                }
            });
        }
        companyAppsAdapter.setGroupId(currentCompanyId);
        companyAppsAdapter.setData(dataList);
        if (position == -1) {
            companyAppsAdapter.notifyDataSetChanged();
        } else {
            companyAppsAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Removes the app from its block's list, records it in appListMap and animates the row away.
     * For example, deleting the app at position 2 of company "A" shrinks block A's list, adds the
     * app to appListMap["A"] and calls notifyItemRemoved(2) on the company adapter. A group id
     * with no block, or a block with no apps, changes nothing.
     */
    private void deleteApp(String groupId, App app, int position) {
        LogUtils.log(TAG, "deleteApp companyId=" + groupId + ",position=" + position);
        AppBlock appBlock = appBlockMap.get(groupId);
        if (appBlock == null) {
            LogUtils.log(TAG, "deleteApp appBlock is null>error!");
            return;
        }
        List<App> dataList = appBlock.getData();
        if (!ListUtils.isNotEmpty(dataList)) {
            LogUtils.log(TAG, "deleteApp dataList is null>error!");
            return;
        }
        // List.remove matches the first element equal to app by its equals method.
        dataList.remove(app);
        List<App> tempList = appListMap.get(groupId);
        if (tempList == null) {
            tempList = new ArrayList<>();
            appListMap.put(groupId, tempList);
        }
        tempList.add(app);
        // For the system group the list goes through removeMoreApp again, so the "1094" app stays
        // out of the grid.
        if ("0".equals(groupId)) {
            // 从当前分组删除应用
            List<App> newDataList = removeMoreApp(dataList);
            setupSystemAdapter(newDataList, position);
        } else {
            setupCompanyAdapter(dataList, position);
        }
    }

    /**
     * Opens the app's link in BrowserWithVideoActivity, with the app name as title. A null or
     * empty link does nothing.
     */
    public void clickWebAppItem(App app) {
        if (app == null) {
            LogUtils.log(TAG, "clickWebAppItem app is null>error!");
            return;
        }
        String title = app.getName();
        String url = app.getLink();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = BrowserWithVideoActivity.getIntent(getActivity(), title, url);
            startActivity(intent);
        }
    }

    /**
     * Chooses a built-in screen by the app id; any other id is only logged. isSystemApp matters
     * only for the topic list, where it picks team "0" or currentCompanyId.
     */
    public void clickInternalAppItem(App app, boolean isSystemApp) {
        if (app == null) {
            LogUtils.log(TAG, "clickInternalAppItem app is null>error!");
            return;
        }
        String appId = app.getId();
        if ("1050".equals(appId)) {//跳转独立邮箱
            EmailBoxActivity.start(getContext(), SessionConfig.getEmailAccount(getContext()));
        } else if ("1093".equals(appId)) {//跳转日历
            CalendarActivity.start(getContext());
        } else if ("1092".equals(appId)) {//跳转网盘
            MyCloudDriveActivity.launch(getContext());
        } else if ("1118".equals(appId)) {//跳转话题列表
            String teamId = isSystemApp ? "0" : currentCompanyId;
            TopicListActivity.start(getActivity(), teamId);
        } else if ("1200".equals(appId)) {//跳转到文档扫描
            ScanFileManagerActivity.start(getActivity());
        } else {
            LogUtils.log(TAG, "clickInternalAppItem id=" + appId + " not support>warn1");
        }

    }

    /**
     * 切换分组
     */
    protected void changeCurrentGroup(String newCompanyId) {
        // Updates the current flag on every block, including the system one: the block matching
        // newCompanyId gets 1 and all others get 0. These flags travel with the blocks into the
        // next save. If no block matches, or the id is empty, showGroup receives a null title and
        // null data.
        currentCompanyId = newCompanyId;

        Iterator iterator = appBlockMap.entrySet().iterator();
        String companyName = null;
        List<App> companyAppList = null;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String teamId = (String) entry.getKey();
            AppBlock appBlock = (AppBlock) entry.getValue();
            if (!TextUtils.isEmpty(currentCompanyId) && currentCompanyId.equals(teamId)) {
                appBlock.setIs_current_team(1);
                companyName = appBlock.getTeam_name();
                companyAppList = appBlock.getData();
            } else {
                appBlock.setIs_current_team(0);
            }
        }
        showGroup(companyName, companyAppList);
    }

    /**
     * 修改[不增不减，只修改]仓库数据appBlockMap
     */
    protected void modifyAppBlock(String groupId, List<App> newAppList) {
        // Replaces the contents of the list from the block's getData with newAppList, without
        // adding or removing map entries. An unknown group id is ignored. A null or empty
        // newAppList leaves that list empty.
        AppBlock appBlock = appBlockMap.get(groupId);
        if (appBlock == null) {
            LogUtils.log(TAG, "modifyAppBlockMap appBlock is null>error!");
            return;
        }
        List<App> dataList = appBlock.getData();
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        if (ListUtils.isNotEmpty(newAppList)) {
            dataList.addAll(newAppList);
        }
    }

    /**
     * Sets the company title and fully refreshes the company grid. It does not set
     * currentCompanyId; callers do that before calling it.
     */
    protected void showGroup(String companyName, List<App> appList) {
        companyAppsTitle.setText(companyName);
        setupCompanyAdapter(appList, -1);
    }

    /**
     * 点击时，显示选择分组
     */
    private void showSelectGroupDialog() {
        // The dialog and its listener are created once. Picking the company that is already
        // current is ignored.
        if (groupSelectDialog == null) {
            groupSelectDialog = new GroupSelectDialog(getActivity());
            groupSelectDialog.setGroupSelectListener(new GroupSelectDialog.GroupSelectListener() {
                @Override
                public void onGroupSelected(String selectCompanyId) {
                    if (!TextUtils.isEmpty(currentCompanyId) && currentCompanyId.equals(selectCompanyId)) {
                        LogUtils.log(TAG, "showSelectGroupDialog mCurrentCompanyId equals selectCompanyId");
                        return;
                    }
                    changeCurrentGroup(selectCompanyId);
                }
            });
        }

        // The dialog is refilled with the current id and the non-system blocks each time it opens,
        // so it reflects the latest fetch. If it is already open, it is left alone.
        if (!groupSelectDialog.isShowing()) {
            groupSelectDialog.setData(currentCompanyId, getOtherAppBlocks());
            groupSelectDialog.showDialog();
        }
    }

    /**
     * Must run before loadWebApps and saveWebAppList. loadWebApps silently skips a missing
     * presenter, while the save continuation calls saveAppPresenter directly.
     */
    protected void initWebAppPresenters() {
        createWebAppPresenter();
        createSaveAppPresenter();
    }

    /**
     * 获得其他应用集合（去掉系统应用[无法切换],剩余的就是其他的）
     */
    protected List<AppBlock> getOtherAppBlocks() {
        // Team "0" is left out because the system group cannot be chosen. The order follows
        // HashMap iteration and is not specified.
        List<AppBlock> appBlockList = new ArrayList<>();
        //排除系统应用
        for (Map.Entry entry : appBlockMap.entrySet()) {
            String teamId = (String) entry.getKey();
            if (!"0".equals(teamId)) {
                appBlockList.add((AppBlock) entry.getValue());
            }
        }
        return appBlockList;
    }

    public void refreshWebApps() {
        // Uses the presenter's refresh call without the isTeamOnly flag. Results arrive at the
        // same listener that createWebAppPresenter installed.
        if (webAppPresenter != null && isAdded()) {
            webAppPresenter.refreshWebApps(getActivity());
        }
    }

    /**
     * 保存各分组下应用
     */
    public void saveWebAppList() {
        LogUtils.log(TAG, "saveWebAppList");
        //压入系统应用分组appList和其它应用分组
        Callable callable = new Callable<List<AppBlock>>() {
            @Override
            public List<AppBlock> call() {
                return buildAppBlocks();
            }
        };
        Task<List<AppBlock>> task = Task.call(callable, Task.BACKGROUND_EXECUTOR);
        task.continueWith(new Continuation<List<AppBlock>, Void>() {
            @Override
            public Void then(Task<List<AppBlock>> task) throws Exception {
                if (task.getError() == null) {
                    saveAppPresenter.saveWebApps(getActivity(), task.getResult(), appListMap);
                } else {
                    LogUtils.log(TAG, ExceptionUtils.getStackTraceString(task.getError()));
                    EventBus.getDefault().post(new SaveWebAppResultEvent(false));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 构造分组列表
     */
    private List<AppBlock> buildAppBlocks() {
        // Writes each grid's on-screen order back into its block, then returns every block in
        // appBlockMap in HashMap order. For example, a system grid showing [a, b, c] with moreApp
        // m stores [a, b, c, m] in block "0".
        if (systemAppsAdapter != null) {
            List<App> systemAppList = systemAppsAdapter.getData();
            if (moreApp != null) {
                // moreApp is added to the list returned by getData before that list is copied into
                // the system block.
                systemAppList.add(moreApp);
            }
            modifyAppBlock("0", systemAppList);
        }

        if (companyAppsAdapter != null) {
            List<App> companyAppList = companyAppsAdapter.getData();
            // The adapter's group id is used instead of currentCompanyId, so the list is written
            // to the block the adapter was last filled for.
            String companyId = companyAppsAdapter.getGroupId();
            modifyAppBlock(companyId, companyAppList);
        }
        List<AppBlock> appBlockList = new ArrayList<>();
        Iterator iterator = appBlockMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            appBlockList.add((AppBlock) entry.getValue());
        }
        return appBlockList;
    }
}
