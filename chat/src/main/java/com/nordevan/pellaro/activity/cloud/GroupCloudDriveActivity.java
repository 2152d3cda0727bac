/*
 * Group variant of the cloud-drive file list. launch passes the group id as "group_id", and
 * initData reads it back after the base setup. resetGroupFlag sets pageIndex and fileFrom to 2,
 * and isGroupMode returns true. Selecting a file opens a sheet with forward, save and delete
 * entries, plus a rename entry only for users with permission, and each first-page load also
 * refreshes the capacity.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.presenter.cloud.DeletePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

/**
 * 群组的共享文件
 *
 */

public class GroupCloudDriveActivity extends CloudDriveActivity {

    public static void launch(Context context, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupId);
        ActivityUtils.startActivity(context, GroupCloudDriveActivity.class, bundle);
    }

    @Override
    protected void resetGroupFlag() {
        super.resetGroupFlag();
        // Runs after the base reset so these values override whatever it set.
        pageIndex = 2;
        fileFrom = 2;
    }

    private void addRenameItem(final CloudDrivePojo canReadFile, ActionSheetDialog sheet) {
        // Without permission the rename entry is left out and the rest of the sheet is unchanged.
        if (!DeletePresenter.hasPermission(canReadFile)) {
            LogUtils.debug(TAG, "addRenameDialog not Permission");
            return;
        }
        addRenameOption(canReadFile, sheet);
    }

    @Override
    public void onFileSelected(final CloudDrivePojo canReadFile) {
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this).build();
        addForwardOption(canReadFile, sheetDialog);
        addRenameItem(canReadFile, sheetDialog);
        addSaveOption(canReadFile, sheetDialog);
        addDeleteOption(canReadFile, sheetDialog);
        sheetDialog.show();
    }

    @Override
    public void initData() {
        // super runs first, then groupId is set from the extra written by launch.
        super.initData();
        Intent intent = this.getIntent();
        groupId = intent.getStringExtra("group_id");
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
    }

    @Override
    public int getTitleResId() {
        return R.string.group_cloud_drive;
    }

    @Override
    boolean isGroupMode() {
        return true;
    }

    @Override
    void loadFirstPage() {
        // The capacity is refreshed after each first-page load.
        super.loadFirstPage();
        refreshCapacity();
    }
}
