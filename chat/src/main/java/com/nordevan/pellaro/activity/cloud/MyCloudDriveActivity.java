/*
 * Personal variant of the cloud-drive file list. It sets pageIndex 0 after the base reset,
 * refreshes the capacity on each first-page load, and builds a file menu with forward, rename and
 * delete.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Context;

import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

/**
 * 我的共享文件
 */
public class MyCloudDriveActivity extends CloudDriveActivity {

    public static void launch(Context context) {
        ActivityUtils.launchActivity(context, MyCloudDriveActivity.class);
    }

    @Override
    protected void resetGroupFlag() {
        super.resetGroupFlag();
        pageIndex = 0;
    }

    @Override
    public void onFileSelected(final CloudDrivePojo canReadFile) {
        // Unlike the group list, rename has no permission check and there is no save entry.
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this).build();
        addForwardOption(canReadFile, sheetDialog);
        addRenameOption(canReadFile, sheetDialog);
        addDeleteOption(canReadFile, sheetDialog);
        sheetDialog.show();
    }

    @Override
    void loadFirstPage() {
        super.loadFirstPage();
        refreshCapacity();
    }
}
