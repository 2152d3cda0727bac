/*
 * Provides the shared shell for the scan screens. When the view is ready it hides the standard
 * title, adds the scan layout with a title bar and a container, and asks the subclass for a
 * content view to place inside it. It then sets the title and the album icon and routes title-bar
 * taps to overridable back, album and torch handlers. flashOn records the last explicit torch
 * on/off call so that subclasses can restore it. Subclasses supply the title, the album mode and
 * limit, the content view and the startScan/stopScan pair.
 */
package com.nordevan.pellaro.fragment.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.scan.BaseScanWithAlbumActivity;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ScanTitleBar;
import com.tordenor.config.ScanConfig;
import com.branetix.qrcode.a.ScanCameraManager;
import com.photoselector.model.LocalMedia;

import java.util.List;

/**
 * 基础扫描界面
 */
public abstract class BaseScanFragment extends BaseFragment {

    /**
     * 头布局
     */
    protected ScanTitleBar titleBar;

    /**
     * 页面内容容器
     */
    protected FrameLayout container;

    /**
     * 是否打开闪光灯
     */
    protected boolean flashOn = false;

    /**
     * Assigns titleBar and container, which setupTitleBar and bindTitleBarListeners dereference,
     * so it has to run before both.
     */
    protected void initViews() {
        setTitleWithRegisterBarVisibility(View.GONE);
        //设置根布局背景为透明
        setContentBackground(R.color.transparent);
        //设置扫描页布局
        addContentView(R.layout.fragment_base_scan);
        titleBar = findView(R.id.scan_title_bar);
        container = findView(R.id.layout_container);
        // container is already assigned at this point, so a subclass can use it as the inflate
        // parent when it builds its view.
        View contentView = createContentView();
        container.addView(contentView);
    }

    protected abstract View createContentView();

    private void setPictureVisible(boolean isVisible) {
        LogUtils.debug(tag, "setPictureImageViewVisible isVisible=" + isVisible);
        titleBar.setPictureImageViewVisible(isVisible);
    }

    /**
     * The order matters: initViews creates the views, and the next two calls use titleBar.
     */
    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        initViews();
        setupTitleBar();
        bindTitleBarListeners();
    }

    protected void setupTitleBar() {
        titleBar.setTitle(getScanTitle());
        setPictureVisible(ScanConfig.isPictureVisible());
    }

    protected void bindTitleBarListeners() {
        titleBar.setClickScanBarBtnListener(new ScanTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                onBackButtonClick();
            }

            @Override
            public void onPictureClick() {
                onAlbumButtonClick();
            }

            @Override
            public void onFlashOn() {
                turnOnFlash();
            }

            @Override
            public void onFlashOff() {
                turnOffFlash();
            }
        });
    }

    public abstract void startScan();

    public abstract void stopScan();

    /**
     * Every show or hide change switches the torch off and clears flashOn. The button is reset
     * only when the title bar exists, because the views are built later, in onViewReady.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //显示状态变化时关闭闪光灯
        turnOffFlash();
        if (titleBar != null) {
            titleBar.setFlashBtnOn(false);
        }
    }


    protected abstract String getScanTitle();

    protected abstract boolean isMultiPageMode();

    protected abstract int getMaxSelectCount();

    protected void onBackButtonClick() {
        LogUtils.debug(tag, "dealClickBackBtn");
        getActivity().finish();
    }

    /**
     * The album opens only when the host activity is alive, not finishing, and a
     * BaseScanWithAlbumActivity. Otherwise the tap is logged and dropped, and the subclass's page
     * mode and selection limit go unused.
     */
    protected void onAlbumButtonClick() {
        LogUtils.debug(tag, "selectImgFromAlbum");
        Activity activity = getActivity();
        if (activity == null) {
            LogUtils.debug(tag, "selectImgFromAlbum activity is null>warn!");
            return;
        }
        if (activity.isFinishing()) {
            LogUtils.debug(tag, "selectImgFromAlbum activity isFinishing>warn!");
            return;
        }
        if (activity instanceof BaseScanWithAlbumActivity) {
            ((BaseScanWithAlbumActivity) activity).openAlbumWithPermission(isMultiPageMode(), getMaxSelectCount());
        } else {
            LogUtils.debug(tag, "selectImgFromAlbum activity not instanceof BaseScanWithAlbumActivity>warn!");
        }
    }

    protected void toggleTorch() {
        LogUtils.debug(tag, "dealTurnTorch");
        // Unlike turnOnFlash and turnOffFlash, this leaves flashOn unchanged, so the recorded
        // state follows only explicit on/off calls.
        ScanCameraManager.getInstance(VanishApplication.getAppContext()).toggleTorch();
    }

    protected void turnOnFlash() {
        LogUtils.debug(tag, "dealTurnOnFlash");
        flashOn = true;
        ScanCameraManager.getInstance(VanishApplication.getAppContext()).turnOnTorch();
    }

    protected void turnOffFlash() {
        LogUtils.debug(tag, "dealTurnOffFlash");
        flashOn = false;
        ScanCameraManager.getInstance(VanishApplication.getAppContext()).turnOffTorch();
    }

    /**
     * The base version only logs. Subclasses override it to act on the picked images.
     */
    public void onAlbumImagesSelected(List<LocalMedia> localMedia) {
        LogUtils.debug(tag, "selectImgFromAlbumResult");
    }

}
