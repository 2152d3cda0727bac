/*
 * Runs a full-screen scan page that hosts a QR-code fragment and a document fragment over one
 * shared camera surface. onCreate reads the launch extras into ScanConfig and builds the views. It
 * then picks the fragment and tab bar to show from the stored from-type, and only after that
 * attaches the radio listener. The preview callback and the lifecycle methods share the
 * cameraOpened flag: scanning starts on the visible fragment only while the preview is on, and the
 * other fragments are stopped first. Switching tabs swaps the visible fragment and sets the camera
 * manager's QR or document mode to match.
 */
package com.nordevan.pellaro.activity.scan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.scan.handler.ScanExtraData;
import com.nordevan.pellaro.fragment.scan.BaseScanFragment;
import com.nordevan.pellaro.fragment.scan.DocumentScanFragment;
import com.nordevan.pellaro.fragment.scan.QrCodeScanFragment;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ScanSurfaceView;
import com.tordenor.activity.UsePDDBaseActivity;
import com.tordenor.config.ScanConfig;
import com.branetix.qrcode.a.ScanCameraManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Function：${通用扫描页}
 */
public class BaseScanActivity extends UsePDDBaseActivity {

    /**
     * {@link QrCodeScanFragment} {@link DocumentScanFragment}
     */
    private List<BaseScanFragment> fragments;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout bottomTabLayout;
    private RadioGroup radioGroup;
    private ScanSurfaceView scanSurfaceView;
    /**
     * 是否开启相机
     */
    private boolean cameraOpened;

    /**
     * Kept apart from the list so the radio handler can compare currentFragment with each one by
     * identity.
     */
    private QrCodeScanFragment qrCodeScanFragment;
    private DocumentScanFragment documentScanFragment;
    /**
     * 当前可见的扫描fragment
     */
    protected BaseScanFragment currentFragment;

    /**
     * Makes the given fragment the only visible one. Each added fragment in the list is hidden,
     * then the target is shown, or added to the container on first use. Null changes nothing.
     */
    private void showFragment(BaseScanFragment showFragment) {
        LogUtils.debug(TAG, "showFragment");
        if (showFragment == null) {
            LogUtils.error(TAG, "showFragment currentFragment is null>error!");
            return;
        }
        currentFragment = showFragment;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment tempFragment : fragments) {
            if (tempFragment.isAdded()) {
                fragmentTransaction.hide(tempFragment);
            }
        }
        if (showFragment.isAdded()) {
            fragmentTransaction.show(showFragment);
        } else {
            fragmentTransaction.add(R.id.layout_fragment_container, showFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the commit at once, so the fragment is attached before callers such as the radio
        // listener call startScan on it.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void initViews() {
        setTitleBarVisiable(View.GONE);
        setContentView(R.layout.page_base_scan);
        bottomTabLayout = findViewById(R.id.layout_bottom_tab);
        radioGroup = findViewById(R.id.radio_group);
        scanSurfaceView = findViewById(R.id.scan_surface_view);
        initCameraListener();
    }

    private void initCameraListener() {
        // Scanning starts here once the preview is on. When the preview turns off, only the flag
        // is cleared and nothing is stopped.
        scanSurfaceView.setCameraOpenAndPreviewListener(new ScanSurfaceView.CameraStateListener() {
            @Override
            public void onPreviewStateChanged(boolean cameraOpened) {
                BaseScanActivity.this.cameraOpened = cameraOpened;
                if (BaseScanActivity.this.cameraOpened) {
                    stopInvisibleFragmentScan();
                    startFragmentScan();
                }
            }
        });
    }

    /**
     * showTabByType must run after both fragments exist, since it shows one of them.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        qrCodeScanFragment = new QrCodeScanFragment();
        documentScanFragment = new DocumentScanFragment();
        fragments.add(qrCodeScanFragment);
        fragments.add(documentScanFragment);
        showTabByType();
    }

    /**
     * 根据扫描类型设置是否扫描文档和二维码
     */
    private void showTabByType() {
        // 1 shows only the QR fragment and 2 only the document fragment, both with the tab bar
        // hidden. 3 shows the tab bar with QR selected. Any other value shows nothing, so
        // currentFragment stays null and start/stop only log. The mode is set here because the
        // radio listener is not attached yet.
        int showTabType = ScanConfig.getFromType();
        LogUtils.debug(TAG, "showTabByType showTabType=" + showTabType);
        if (showTabType == 1) {
            bottomTabLayout.setVisibility(View.GONE);
            showQrCodeTab();
            ScanCameraManager.getInstance(getApplicationContext()).setQrCodeMode();
        } else if (showTabType == 2) {
            bottomTabLayout.setVisibility(View.GONE);
            showDocumentTab();
            ScanCameraManager.getInstance(getApplicationContext()).setDocumentMode();
        } else if (showTabType == 3) {
            bottomTabLayout.setVisibility(View.VISIBLE);
            showQrCodeTab();
            ScanCameraManager.getInstance(getApplicationContext()).setQrCodeMode();
        }
    }

    private void showQrCodeTab() {
        radioGroup.check(R.id.radio_btn_scan_qr_code);
        showFragment(qrCodeScanFragment);
    }

    private void showDocumentTab() {
        radioGroup.check(R.id.radio_btn_scan_document);
        showFragment(documentScanFragment);
    }

    /**
     * Attached after initFragments, so the initial check made by showTabByType does not run this
     * handler.
     */
    private void initRadioListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                LogUtils.debug(TAG, "radiobutton checkedId=" + checkedId);
                BaseScanFragment showFragment;
                if (checkedId == R.id.radio_btn_scan_qr_code) {
                    showFragment = qrCodeScanFragment;
                } else if (checkedId == R.id.radio_btn_scan_document) {
                    showFragment = documentScanFragment;
                } else {
                    LogUtils.error(TAG, "illegal radioButton checkedId=" + checkedId);
                    return;
                }
                showFragment(showFragment);
                // If the preview is not on yet, the preview callback starts scanning later
                // instead.
                if (cameraOpened) {
                    stopInvisibleFragmentScan();
                    startFragmentScan();
                }
                if (currentFragment == qrCodeScanFragment) {
                    ScanCameraManager.getInstance(getApplicationContext()).setQrCodeMode();
                } else if (currentFragment == documentScanFragment) {
                    ScanCameraManager.getInstance(getApplicationContext()).setDocumentMode();
                } else {
                    LogUtils.debug(TAG, "current fragment =" + currentFragment + " not support>error!");
                }
            }
        });
    }

    /**
     * 开启可见的fragment扫描
     */
    private void startFragmentScan() {
        LogUtils.debug(TAG, "visibleFragmentStartScan");
        if (currentFragment == null) {
            LogUtils.debug(TAG, "visibleFragmentStartScan mCurFragment is null>error!");
            return;
        }
        currentFragment.startScan();
    }

    /**
     * 停止可见的fragment扫描
     */
    private void stopFragmentScan() {
        LogUtils.debug(TAG, "visibleFragmentStopScan");
        if (currentFragment == null) {
            LogUtils.debug(TAG, "visibleFragmentStopScan mCurFragment is null>error!");
            return;
        }
        currentFragment.stopScan();
    }

    /**
     * 停止不可见的fragment扫描
     */
    private void stopInvisibleFragmentScan() {
        LogUtils.debug(TAG, "inVisibleFragmentStopScan");
        if (!ListUtils.isNotEmpty(fragments)) {
            return;
        }
        for (BaseScanFragment tempFragment : fragments) {
            // Compared by identity, so with a null currentFragment every fragment is stopped.
            if (tempFragment != currentFragment) {
                tempFragment.stopScan();
            }
        }
    }

    /**
     * Must run before initFragments, because showTabByType reads the from-type stored here. With
     * no extras it returns without writing to ScanConfig. An extra_data value of another type is
     * stored as null.
     */
    protected void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.debug(TAG, "getBundle bundle is null>error!");
            return;
        }
        // A missing from_type reads as 0, which showTabByType treats like any unlisted value.
        ScanConfig.setFromType(bundle.getInt("from_type"));
        Object object = bundle.getSerializable("extra_data");
        ScanExtraData scanExtraData = object != null && object instanceof ScanExtraData ? (ScanExtraData) object : null;
        ScanConfig.setScanExtraData(scanExtraData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so they are in place when the base class's onCreate runs.
        mIsFullScreen = true;
        hideStatusBar();
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readIntentData();
        initViews();
        initFragments();
        initRadioListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanSurfaceView != null) {
            scanSurfaceView.onDestroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanSurfaceView != null) {
            scanSurfaceView.onPause();
        }
        // Stops the visible fragment and then the rest, so no fragment keeps scanning while
        // paused.
        stopFragmentScan();
        stopInvisibleFragmentScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanSurfaceView != null) {
            scanSurfaceView.onResume();
        }
        // cameraOpened holds the last preview state the surface reported. If it is false, scanning
        // waits for the preview callback.
        if (cameraOpened) {
            stopInvisibleFragmentScan();
            startFragmentScan();
        }
    }

    /**
     * Skips super, so the fragment manager's state is not written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
