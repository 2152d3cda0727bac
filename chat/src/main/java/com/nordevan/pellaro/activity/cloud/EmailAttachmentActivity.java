/*
 * File detail screen opened from outside the cloud drive, such as for a mail attachment. launch
 * puts the file under the same "cloud_file_data" extra that the base class reads. Its action sheet
 * offers forward, share, save and save-to-drive. Forwarding sends the local path through
 * ChatSettingsManager share data instead of the file object, and saving to the drive starts a
 * CloudDiskUploader upload. The progress dialog that upload opens is closed only by the upload
 * event handlers below.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.event.CloudDiskFullEvent;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.model.CloudDiskUploadParamsEntity;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.transfer.upload.CloudDiskUploader;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;

import java.util.ArrayList;

/**
 * 其他页面打开的文件详情
 *
 */
public class EmailAttachmentActivity extends BaseShowFileActivity {
    /**
     * The bundle key must match the one readIntentFile looks up.
     */
    public static void launch(Context context, CloudDrivePojo cloudFile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_file_data", cloudFile);
        ActivityUtils.startActivity(context, EmailAttachmentActivity.class, bundle);
    }

    /**
     * Adds a share entry whose click calls the base share method.
     */
    private void addShareItem(ActionSheetDialog sheet) {
        if (sheet == null) {
            sheet = new ActionSheetDialog(this).build();
        }
        sheet.addItem(getResources().getString(R.string.share), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                share();
            }
        });
    }

    @Override
    void saveToDrive() {
        // The upload is built from the local decrypted path, with an empty group id, parent id "0"
        // and file-from value 1.
        CloudDiskUploadParamsEntity params = new CloudDiskUploadParamsEntity();
        params.setGroupId("");
        params.setLocalDecryptUri(this.cloudFile.getReplacedLocal_decrypt_uri());
        params.setParentId("0");
        params.setFileFrom(1);
        // The dialog stays open until a CloudDiskUploadEvent reports state 4 or 3.
        showProgressDialog("");
        CloudDiskUploader.getInstance().upload(params);
    }

    @Override
    protected void forward() {
        ArrayList<String> tempList = new ArrayList<>();
        // Only the local decrypted path is shared, wrapped in a one-item list.
        tempList.add(this.cloudFile.getReplacedLocal_decrypt_uri());

        ChatSettingsManager.ShareData shareData = new ChatSettingsManager.ShareData("", "", "", tempList);
        // The picker gets a null bundle and FROM_SHARE mode, so the path travels through
        // ChatSettingsManager instead of the intent.
        ChatSettingsManager.getInstance().setShareData(shareData);
        SelectUserActivity.launch(this, null, CommitPresenter.FROM_SHARE);
    }

    @Override
    public void showActionSheet() {
        // Entries appear in the order they are added: forward, share, save, then save to drive.
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this).build();
        addForwardItem(sheetDialog);
        addShareItem(sheetDialog);
        addSaveItem(sheetDialog);
        addSaveToDriveItem(sheetDialog);
        sheetDialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        sheetDialog.show();
    }

    /**
     * Shows a space-full toast; it does not close the progress dialog.
     */
    public void onEventMainThread(CloudDiskFullEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBCloudDiskFull! event.getMsg=" + event.getMsg());
        ToastUtils.showToast(getResources().getString(R.string.cloud_drive_file_space_not_enough));
    }

    public void onEventMainThread(CloudDiskUploadEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBCloudDiskUpload:" + "fileId=" + event.getFileId()
                + " newFileId=" + event.getNewFileId() + " state=" + event.getState()
                + " finishedSize=" + event.getFinishedSize() + " totalSize=" + event.getTotalSize());
        // 4: 上传完成, 3: 上传失败
        if (event.getState() == 4) {
            dismissProgressDialog();
            ToastUtils.showToast(R.string.cloud_drive_file_save_success);
        } else if (event.getState() == 3) {
            dismissProgressDialog();
            ToastUtils.showToast(R.string.upload_file_state_error);
        }
    }
}
