/*
 * Shows one archived chat message full screen. start puts the message and its preview mode into
 * the extras and picks a launch transition. onCreate reads them back, applies screenshot blocking
 * and status-bar hiding, and inflates the container. It then swaps in a detail fragment chosen by
 * the message body type, passing the same two extras on to it. Destroying the page dismisses the
 * FloatWindowManager singleton's window.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.fragment.archive.AudioArchiveDetailFragment;
import com.nordevan.pellaro.fragment.archive.BaseArchiveDetailFragment;
import com.nordevan.pellaro.fragment.archive.FileArchiveDetailFragment;
import com.nordevan.pellaro.fragment.archive.ImgArchiveDetailFragment;
import com.nordevan.pellaro.fragment.archive.MixArchiveDetailFragment;
import com.nordevan.pellaro.fragment.archive.SmallArchiveDetailFragment;
import com.nordevan.pellaro.fragment.archive.TxtArchiveDetailFragment;
import com.nordevan.pellaro.model.PreviewMode;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;

/**
 * Archive detail page.
 */
public class ArchiveDetailActivity extends BaseActivity {

    private FrameLayout container;

    private ChatMsg chatMsg;
    //预览模式
    private PreviewMode previewMode;

    /**
     * Init views.
     */
    private void initViews() {
        setTitleBarVisible(View.GONE);
        setContentView(R.layout.page_archive_detail);
        container = (FrameLayout) findViewById(R.id.fl_container);
    }

    /**
     * The transition depends on over_type: 2 uses the plain start, 1 uses the up-to-down start,
     * and any other value starts nothing at all. previewMode is dereferenced here, so callers must
     * pass a non-null one.
     */
    public static void start(Context mContext, ChatMsg chatMsg, PreviewMode previewMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_msg", chatMsg);
        bundle.putSerializable("preview_mode", previewMode);
        if (previewMode.getOver_type() == 2) {
            ActivityUtils.startActivity(mContext, ArchiveDetailActivity.class, bundle);
        } else if (previewMode.getOver_type() == 1) {
            ActivityUtils.startActivityUpToDown(mContext, ArchiveDetailActivity.class, bundle);
        }
    }

    /**
     * 初始化 fragment
     */
    private void initDetailFragment() {
        showDetailFragment();
    }


    /**
     * Runs before initViews, so the window flags and status-bar state are set before
     * setContentView. A null previewMode, for example when the extras bundle was absent, only logs
     * and leaves the window at its defaults.
     */
    private void applyPreviewMode() {

        if (previewMode == null) {
            LogUtils.log(TAG, "dealPreView mPreviewMode-error");
            return;
        }

        /*禁止截屏*/
        if (previewMode.getType() == 1) {
            // FLAG_SECURE is passed as both value and mask, so only that bit changes. It blocks
            // screenshots and hides the content in the recent-apps preview.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        /*是否显示状态栏*/
        if (!previewMode.isShow_status_bar()) {
            hideStatusBar();
        }
    }

    private void initIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.log(TAG, "initIntentExtras bundle is null");
            return;
        }
        // The keys must match the ones written in start. If the bundle was null, both fields stay
        // null.
        chatMsg = (ChatMsg) bundle.getSerializable("chat_msg");
        previewMode = (PreviewMode) bundle.getSerializable("preview_mode");
    }

    /**
     * Show detail fragment by msg type.
     */
    private void showDetailFragment() {
        Bundle bundle = new Bundle();
        // The body type string selects the fragment class; for example "mov" maps to
        // SmallArchiveDetailFragment. An unlisted type logs and returns before any transaction, so
        // the container stays empty.
        String msgType = chatMsg.getBody().getType();
        BaseArchiveDetailFragment fragment;
        if ("txt".equals(msgType)) {
            fragment = new TxtArchiveDetailFragment();
        } else if ("img".equals(msgType)) {
            fragment = new ImgArchiveDetailFragment();
        } else if ("audio".equals(msgType)) {
            fragment = new AudioArchiveDetailFragment();
        } else if ("mov".equals(msgType)) {
            fragment = new SmallArchiveDetailFragment();
        } else if ("file".equals(msgType)) {
            fragment = new FileArchiveDetailFragment();
        } else if ("mix".equals(msgType)) {
            fragment = new MixArchiveDetailFragment();
        } else {
            LogUtils.log(TAG, "initData not support this type->" + msgType);
            return;
        }
        // The fragment gets a fresh bundle with the same two keys the activity received, so it
        // reads the message and mode the same way.
        bundle.putSerializable("chat_msg", chatMsg);
        bundle.putSerializable("preview_mode", previewMode);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, fragment);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the cost of the transaction possibly not surviving a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 配置变更回调.
     *
     * @param newConfig 参数
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class flags and the sensor-driven orientation (all four rotations) are set
        // before super.onCreate runs. After it, the order matters: the extras must be read before
        // applyPreviewMode and before the fragment is built, and initViews must create
        // fl_container before the fragment replace targets it.
        mIsFullScreen = true;
        mIsFixbug5497 = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onCreate(savedInstanceState);
        initIntentExtras();
        applyPreviewMode();
        initViews();
        initDetailFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the shared float window here means it does not outlive the page.
        FloatWindowManager.getInstance().dismiss();
    }
}
