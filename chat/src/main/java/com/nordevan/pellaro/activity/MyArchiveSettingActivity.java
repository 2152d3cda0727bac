/*
 * Settings screen for saved messages, opened through launchArchiveSettings from the archive list's
 * right-hand button. onCreate sets the title and page layout, then looks up the cloud-drive sync
 * switch by id and keeps it in a field.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.SwitchView;

/**
 * 我的收藏- 设置.
 */

public class MyArchiveSettingActivity extends BaseActivity {

    private SwitchView mSwitchviewSysCloudDrive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    private void initViews() {
        setMidText(R.string.my_archive_setting);
        setContentView(R.layout.page_archive_setting);
        mSwitchviewSysCloudDrive = (SwitchView) findViewById(R.id
                .switchview_sysc_cloud_drive);
    }

    /**
     * 启动收藏设置界面.
     *
     * @param context 上下文
     */
    public static void launchArchiveSettings(Context context) {
        ActivityUtils.startActivity(context, MyArchiveSettingActivity.class);
    }
}
