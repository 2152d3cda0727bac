/*
 * Hosts an AppsGroupEditFragment in fl_container and puts a Done button in the title bar.
 * setEditing turns Done on and makes back ask before leaving. Done shows a progress dialog and
 * asks the fragment to save. SaveWebAppResultEvent, received on the main thread, closes the
 * dialog, shows a toast, posts AppsSettingsSavedEvent and finishes the page.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.event.AppsSettingsSavedEvent;
import com.nordevan.pellaro.event.SaveWebAppResultEvent;
import com.nordevan.pellaro.fragment.apps.AppsGroupEditFragment;
import com.nordevan.pellaro.fragment.apps.BaseAppsGroupFragment;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

/**
 * 工作台应用列表编辑页面
 */

public class AppsGroupEditActivity extends BaseActivity {

    /**
     * Set in addFragment during onCreate. onClick checks it for null before saving.
     */
    private AppsGroupEditFragment fragment;

    /**
     * Starts false, so the Done button stays gray and disabled until setEditing(true) is called.
     */
    private boolean editing;
    /**
     * Built on first use and reused on later back presses.
     */
    private CommonDialog exitDialog;

    /*设置UI*/
    private void setupViews() {

        setMidText(R.string.apps_settings);
        setRightTvText(R.string.apps_done);
        // Runs before any setEditing call, so it applies the starting state of editing.
        updateRightButton();

        setContentView(R.layout.page_apps_group_edit);

    }

    /**
     * 启动该Activity
     *
     * @param mContext Context实例
     */
    public static void start(Context mContext) {
        ActivityUtils.startActivity(mContext, AppsGroupEditActivity.class);
    }

    /**
     * 更新右上角按钮.
     */
    private void updateRightButton() {
        if (editing) {
            setRightTvColor(getResources().getColor(R.color.add_groups_color));
        } else {
            setRightTvColor(getResources().getColor(R.color.text_gray));
        }
        // Colour and enabled state are always set together from the same flag, so the button never
        // looks enabled while it is disabled.
        setRightLayoutEnable(editing);
    }

    /**
     * 初始创建fragment
     */
    private void initFragment() {
        addFragment();
    }

    /**
     * 添加fragment
     */
    private void addFragment() {
        // The cast relies on createFragment returning an instance of the class it is given. No
        // arguments bundle is passed.
        fragment = (AppsGroupEditFragment) BaseAppsGroupFragment.createFragment(AppsGroupEditFragment.class, null);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.fl_container, fragment);
        mFragmentTransaction.addToBackStack(null);
        // Unlike commit, this call does not throw if the activity state has already been saved,
        // but the change can then be lost when the activity is restored.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Asks before leaving with unsaved edits. Only the Exit button finishes the page; Cancel
     * leaves it open.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new CommonDialog(this)
                    .builder()
                    .setMessage(getString(R.string.apps_settings_not_saved_whether_to_exit))
                    .setNegativeButton(getString(R.string.apps_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .setPositiveButton(getString(R.string.apps_exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
        }
        exitDialog.show();
    }

    /**
     * Called from outside this class, likely by the hosted fragment. Each call refreshes the Done
     * button at once, so it always matches the flag.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        updateRightButton();
    }

    @Override
    protected void clickBack() {
        // While editing, back goes through the confirmation dialog instead of the default back
        // handling.
        if (editing) {
            showExitDialog();
        } else {
            super.clickBack();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        // Only the Done layout is handled here. The base class handles every other view in
        // super.onClick.
        if (vId == R.id.rightLayout) {
            //保存
            if (fragment != null) {
                AnalyticsUtils.onEvent("cSettingdone");
                // The progress dialog stays up until onEventMainThread dismisses it. If no
                // SaveWebAppResultEvent arrives, it stays on screen.
                showProgressDialog(R.string.in_processing);
                fragment.saveWebAppList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        // The fragment must be added after setupViews, because setContentView is what creates the
        // fl_container view that the transaction replaces into.
        initFragment();
    }

    /**
     * The event's contents are not read. Every result hides the progress dialog, shows the updated
     * toast, posts AppsSettingsSavedEvent and closes the page.
     */
    public void onEventMainThread(SaveWebAppResultEvent event) {
        LogUtils.log(TAG, "onEventMainThread EBSaveWebAppResult");
        dismissProgressDialog();
        Toast toast = Toast.makeText(this, R.string.apps_settings_updated, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        EventBus.getDefault().post(new AppsSettingsSavedEvent());
        finish();
    }
}
