/*
 * Builds a screen with a title bar, a pull-to-refresh frame, a sliding banner of Adv items and a
 * child AppsGroupFragment that holds the grouped list. onViewReady first registers with EventBus,
 * then builds the views, then loads the banner. A pull refreshes both the child list and the
 * banner, and the pull header stays open until an AppListResultEvent arrives. The banner shows
 * only while the DeptManager setting and the advAllowed flag are both true. Closing the banner or
 * a HideAdvBannerEvent clears the flag, and a ShowAdvBannerEvent sets it again. Lifecycle
 * callbacks start and stop autoplay and reset the record of which ads have already been counted as
 * exposed.
 */
package com.nordevan.pellaro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.AppsGroupEditActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.advbanner.AdvBannerContainer;
import com.nordevan.pellaro.cache.DeptManager;
import com.nordevan.pellaro.database.dao.domain.Adv;
import com.nordevan.pellaro.event.AppListResultEvent;
import com.nordevan.pellaro.event.AppsSettingsSavedEvent;
import com.nordevan.pellaro.event.EBUserPermissionUpdate;
import com.nordevan.pellaro.event.HideAdvBannerEvent;
import com.nordevan.pellaro.event.ShowAdvBannerEvent;
import com.nordevan.pellaro.fragment.apps.AppsGroupFragment;
import com.nordevan.pellaro.fragment.apps.BaseAppsGroupFragment;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class AppsFragment extends BaseFragment {

    // 下拉刷新容器
    private PtrClassicFrameLayout ptrFrame;
    // 控制Adv是否判断隐藏或显示的标识
    private boolean hidden = false;
    // 已曝光的广告
    private Map<String, Boolean> exposedAdvIds;
    // 控制Adv是否允许显示的标识
    private boolean advAllowed = true;
    // 分组后的公众号列表
    private AppsGroupFragment appsGroupFragment;
    // 广告栏
    private AdvBannerContainer advBannerContainer;

    /**
     * The map is created once per fragment instance, so it lives across view recreation and is
     * emptied only by onStop or by the fragment becoming hidden.
     */
    public AppsFragment() {
        exposedAdvIds = new HashMap<>();
    }

    /**
     * 设置View
     */
    private void setupView() {
        setMidTextRes(R.string.official_account);
        setLeftVisibility(View.GONE);
        setRightVisibility(View.VISIBLE);
        setRightBackground(R.drawable.ic_group_setting);
        // The content layout must be inflated into contentLayout before the init calls below,
        // because findView searches the root view and the ptr frame, banner and list container
        // live inside fragment_apps.
        addContentView(R.layout.fragment_apps);
        initPtrFrame();
        initAdvBanner();
        initAppsGroupFragment();
    }

    /**
     * 初始化刷新容器
     */
    private void initPtrFrame() {
        ptrFrame = findView(R.id.ptr_frame);
        ptrFrame.setLastUpdateTimeRelateObject(AppsFragment.this);
        // The pull-to-refresh header opened here stays in its refreshing state until
        // refreshComplete is called from the AppListResultEvent handler.
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Once the child list fragment exists, a pull is accepted only when
                // nested_scrollview cannot scroll further up. Before that, a pull is always
                // allowed.
                if (appsGroupFragment != null) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, findView(R.id.nested_scrollview),
                            header);
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A single pull reloads both the list and the banner, but only the list result
                // closes the refresh header.
                refreshWebAppList();
                refreshAdvBanner();
            }
        });
    }

    /**
     * 初始化广告栏
     */
    private void initAdvBanner() {
        advBannerContainer = findView(R.id.rl_adv_banner_container);
        advBannerContainer.setOnAdvBannerCallback(
                new AdvBannerContainer.AdvBannerCallback() {

            @Override
            public void onAdvClose() {
                LogUtils.debug(tag, "initAdvBannerManager onClickCloseBannerBtn");
                // Clearing advAllowed here keeps the banner hidden through later pulls and
                // permission updates until a ShowAdvBannerEvent arrives.
                hideAdvBanner();
                AnalyticsUtils.onEvent("cSlideshowclose");
            }

            @Override
            public void onAdvUserSwitched(int pagerPosition, Adv adv) {
                LogUtils.debug(tag, "initAdvBannerManager onDragPage "
                        + "position=" + pagerPosition);
                AnalyticsUtils.onEvent("cSlideshowslide",
                        EventParams.withId(adv.getId()));
            }

            @Override
            public void onAdvClick(int pagerPosition, Adv adv) {
                LogUtils.debug(tag, "initAdvBannerManager onClickAdvDetail "
                        + "position=" + pagerPosition);
                AnalyticsUtils.onEvent("cSlideshowclick",
                        EventParams.withId(adv.getId()));
                // The ad's action is opened in the in-app browser with an empty title.
                Intent intent = BrowserWithVideoActivity.getIntent(
                        AppsFragment.this.getActivity(), "", adv.getAction());
                startActivity(intent);
            }

            @Override
            public void onAdvPageSelected(int pagerPosition, Adv adv) {
                LogUtils.debug(tag,
                        "initAdvBannerManager onPageSelected position="
                                + pagerPosition);
                // The exposure event fires at most once per ad id until the map is cleared. For
                // example, selecting pages A, B, A logs two exposures, and after onStop, selecting
                // A logs it again.
                if (!exposedAdvIds.containsKey(adv.getId())) {
                    AnalyticsUtils.onEvent("aSlideshowexposure",
                            EventParams.withId(adv.getId()));
                    exposedAdvIds.put(adv.getId(), true);
                }
            }
        });
    }

    /**
     * 判断广告栏是否可以显示
     *
     * @return true = 可以显示 false = 不可显示
     */
    private boolean isAdvShowable() {
        // Both conditions are needed: the department-level switch and the local flag that the
        // close button or events change.
        return DeptManager.getInstance().isAdvBannerEnabled() && advAllowed;
    }

    /**
     * 初始化公众号列表
     */
    private void initAppsGroupFragment() {
        // The field is assigned before the transaction runs. Because of this, refreshWebAppList
        // can reach the child even before the commit executes. commitAllowingStateLoss avoids the
        // exception a plain commit throws after the state is saved.
        appsGroupFragment = (AppsGroupFragment) BaseAppsGroupFragment
                .createFragment(AppsGroupFragment.class, null);
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fl_app_list_container, appsGroupFragment);
        transaction.addToBackStack((String) null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 加载所有数据
     */
    private void loadData() {
        // Only the banner is requested here. The list is loaded by the child fragment or by a
        // later refresh.
        refreshAdvBanner();
    }

    /**
     * 加载最新广告数据
     */
    private void refreshAdvBanner() {
        // There is no null check on the container, so this must only run after initAdvBanner,
        // which setupView guarantees in both callers.
        if (isAdvShowable()) {
            advBannerContainer.getAdvList();
        } else {
            advBannerContainer.hideBanner();
        }
    }

    /**
     * 关闭广告栏
     */
    private void hideAdvBanner() {
        // The flag is cleared even when the view is absent, so a view created later still treats
        // the banner as not showable.
        advAllowed = false;
        if (advBannerContainer != null) {
            advBannerContainer.hideBanner();
            advBannerContainer.clearAdvList();
        }
    }

    /**
     * 加载公众号列表
     */
    private void refreshWebAppList() {
        LogUtils.debug(tag, "getWebAppFromNetwork");
        if (appsGroupFragment != null) {
            appsGroupFragment.refreshWebApps();
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {

        //EventBus 注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupView();

        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick already routes the reload button and the left area. This adds the right
        // title area, which setupView made visible with the group-setting icon.
        if (v.getId() == R.id.rightLayout) {
            AnalyticsUtils.onEvent("cPluginssetting");
            AppsGroupEditActivity.start(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Only the base behaviour runs, which unregisters this fragment from EventBus.
        super.onDestroy();
    }

    public void onEventMainThread(AppListResultEvent event) {
        LogUtils.debug(tag, "onEventMainThread EBGetAppListFromNetResult");
        if (ptrFrame != null) {
            // Closes the pull-to-refresh header opened by onRefreshBegin. The null check covers
            // events that arrive before setupView.
            ptrFrame.refreshComplete();
        }
    }


    /**
     * Event 隐藏广告栏
     *
     * @param event HideAdvBannerEvent
     */
    public void onEventMainThread(HideAdvBannerEvent event) {
        LogUtils.debug(tag, "onEventMainThread EBHideAdvBanner");
        hideAdvBanner();
    }

    /**
     * Event 刷新公众号列表
     *
     * @param event AppsSettingsSavedEvent
     */
    public void onEventMainThread(AppsSettingsSavedEvent event) {
        LogUtils.debug(tag, "onEventMainThread EBRefreshWebAppList");
        refreshWebAppList();
    }

    /**
     * Event 显示广告栏
     *
     * @param event ShowAdvBannerEvent
     */
    public void onEventMainThread(ShowAdvBannerEvent event) {
        LogUtils.debug(tag, "onEventMainThread EBShowAdvBanner");
        // Re-allowing the banner still depends on the DeptManager switch, and the banner is
        // fetched only if both conditions hold.
        advAllowed = true;
        if (isAdvShowable() && advBannerContainer != null) {
            advBannerContainer.getAdvList();
        }
    }

    /**
     * Event 用户权限更新事件,需要刷新应用列表和刷新广告数据
     *
     * @param event EBUserPermissionUpdate
     */
    public void onEventMainThread(EBUserPermissionUpdate event) {
        LogUtils.debug(tag, "onEventMainThread EBUserPermissionUpdate");
        // A permission change can alter both the list and the banner, so both are reloaded. Unlike
        // a pull, this does not open the refresh header.
        refreshWebAppList(); // 刷新应用
        refreshAdvBanner(); // 刷新广告栏
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.debug(tag, "onHiddenChanged hidden=" + hidden);
        // The hidden state is kept so that onResume does not restart autoplay while the fragment
        // is hidden.
        AppsFragment.this.hidden = hidden;
        if (isAdvShowable() && advBannerContainer != null) {
            advBannerContainer.setAutoPlay(!hidden);
            if (hidden) {
                // Clearing on hide means that ads selected after the fragment is shown again are
                // counted as new exposures.
                exposedAdvIds.clear();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面可见时自动播放Banner
        if (isAdvShowable() && hidden == false
                && advBannerContainer != null) {
            // Autoplay resumes only when the banner is allowed and the fragment is not hidden by a
            // fragment transaction.
            advBannerContainer.setAutoPlay(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 页面停止时暂停Banner
        if (isAdvShowable() && advBannerContainer != null) {
            advBannerContainer.setAutoPlay(false);
            // Stopping also resets exposure tracking, so the next visit logs each ad again.
            exposedAdvIds.clear();
        }
    }
}
