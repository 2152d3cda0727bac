/*
 * Shows one cloud drive file, fetching it first when no usable local copy exists. tryShowLocalFile
 * picks the path: the base class's local file, then a decrypted copy recorded in the database,
 * then a download through the shared CloudDriveDownloader, which off Wi-Fi asks before fetching
 * files over 20 MB. Download progress comes back as CloudDownloadEvent posts that relabel the
 * progress dialog until the decrypted path arrives and the file is shown. Back during that
 * progress cancels the download and sets canceled, which mutes all later events. The action sheet
 * adds a delete entry that runs DeletePresenter, which on success posts a delete event and closes
 * the screen.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.CloudDriveDao;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.cloud.download.CloudDriveDownloader;
import com.nordevan.pellaro.event.CloudDiskDeleteEvent;
import com.nordevan.pellaro.event.CloudDownloadEvent;
import com.nordevan.pellaro.model.CloudDiskDownloadParamsEntity;
import com.nordevan.pellaro.presenter.cloud.DeletePresenter;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ResCommonDialog;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

/**
 * 云盘文件
 */

public class ShowCloudFileActivity extends BaseShowFileActivity {

    /**
     * Starts false; only clickBack sets it, and only onEventMainThread reads it.
     */
    boolean canceled = false;
    /**
     * Created lazily on the first delete and reused for later deletes, then released in onDestroy.
     */
    private DeletePresenter deletePresenter;

    /**
     * The whole record travels as a single Serializable extra under "cloud_file_data".
     */
    public static void start(Context context, CloudDrivePojo data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_file_data", data);
        ActivityUtils.startActivity(context, ShowCloudFileActivity.class, bundle);
    }

    /**
     * The red delete entry is added to the sheet passed in by showActionSheet, which shows it
     * after this returns.
     */
    private void addDeleteItem(ActionSheetDialog actionSheetDialog) {
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(ShowCloudFileActivity.this).build();
        }
        // The delete entry calls showUnsupported, which starts the delete request.
        actionSheetDialog.addItem(getResources().getString(R.string.cloud_drive_delete),
                ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        showUnsupported();
                    }
                });
    }

    /**
     * The progress dialog is shown before the request starts, so clickBack sees it through
     * isProgressIng and can cancel the download.
     */
    private void initView() {
        showProgressDialog(getResources().getString(R.string.download_file_state_wait));

        CloudDiskDownloadParamsEntity params = new CloudDiskDownloadParamsEntity();
        params.setFileId(cloudFile.getFile_id());
        params.setGroupId(cloudFile.getGroup_id());
        // The downloader is a shared singleton, so its events also arrive for other files and are
        // filtered by file id.
        CloudDriveDownloader.getInstance().download(params);
    }

    /**
     * Returns true only when the original size is strictly over 20971520 bytes; for example, a
     * size of 20971520 gives false.
     */
    private boolean initRightButton() {
        boolean result = false;
        long originFileSize = cloudFile.getOrigin_file_size();
        //文件大于20M
        if (originFileSize == 0) {
            // A size of 0 is only logged; it then counts as within the limit, so off Wi-Fi such a
            // file downloads without a warning.
            LogUtils.info(TAG, "isFileSizeOutOfBoundryAndWarning getOrigin_file_size->error");
        }
        // 20971520 = 20 × 1024 × 1024, the same 20 used in the warning message.
        if (originFileSize > 20971520L) {
            result = true;
        }
        return result;
    }

    /**
     * Builds the mobile-data warning shown by tryShowLocalFile for files that initRightButton
     * marks as too large.
     */
    private void stopVideo() {
        // Continue starts the download, and Cancel closes the screen, so the user has to choose
        // one because outside touches don't close the dialog.
        final ResCommonDialog commonDialog = new ResCommonDialog(ShowCloudFileActivity.this, false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setDialogTitle(R.string.cloud_drive_network_warning_title);
        commonDialog.setMessage((CharSequence) String.format(getResources().getString(R.string.cloud_drive_network_warning_tips_download), 20));
        commonDialog.setPositiveButton(R.string._continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                initView();
            }
        });
        commonDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                finish();
            }
        });
        commonDialog.show();
    }

    /**
     * 判断local file 是否存在
     *
     * @return true：存在，false：不存在
     */
    private boolean initEmpty() {
        // Reads the stored record by file id together with group id, so the same file id under
        // another group does not match.
        CloudDriveDao cloudDriveDao = DatabaseManager.getDao(CloudDriveDao.class);
        CloudDrivePojo cloudDrivePojo = cloudDriveDao.getByFileId(cloudFile.getFile_id(),
                        cloudFile.getGroup_id());
        // 本地已经下载并解密成功，直接显示文件
        if (cloudDrivePojo != null && !StringUtils.isEmpty(cloudDrivePojo.getReplacedLocal_decrypt_uri())
                && cloudDrivePojo.getDownloadState() == 6
                && FileUtils.isFileExists(cloudDrivePojo.getReplacedLocal_decrypt_uri())) {
            // The cached path is copied into cloudFile, so the following showFileByType opens it
            // without downloading.
            cloudFile.setLocal_decrypt_uri(cloudDrivePojo.getReplacedLocal_decrypt_uri());
            return true;
        }
        return false;
    }

    /**
     * Each call sends a new delete request for cloudFile; the listener handles the progress dialog
     * and the result.
     */
    private void showUnsupported() {
        if (deletePresenter == null) {
            deletePresenter = new DeletePresenter(new DeletePresenter.DeleteListener() {
                @Override
                public void onStart() {
                    // The dialog is shown with an empty message while the delete runs.
                    showProgressDialog("");
                }

                @Override
                public void onSuccess(String file_id) {
                    dismissProgressDialog();
                    // The deleted id is sent as a CloudDiskDeleteEvent before the screen closes.
                    EventBus.getDefault().post(new CloudDiskDeleteEvent(cloudFile.getFile_id()));
                    finish();
                }

                @Override
                public void onFailure(String errMsg) {
                    dismissProgressDialog();
                    // With an empty error message, the dialog just closes and no toast appears.
                    if (!StringUtils.isEmpty(errMsg)) {
                        ToastUtils.showToast(errMsg);
                    }
                }
            });
        }
        deletePresenter.delete(this, cloudFile);
    }

    @Override
    public boolean tryShowLocalFile() {
        // Order matters: base-class local file, then cached decrypted file, then download. Every
        // path returns true, so the caller never falls through.
        if (super.tryShowLocalFile()) {
            return true;
        }
        //判断缓存文件是否存在
        if (initEmpty()) {
            LogUtils.info(TAG, "initData:local file is existed!");
            showFileByType();
            return true;
        }
        // On Wi-Fi the download starts without any size check.
        if (NetworkUtils.isWifiConnected(this)) {
            initView();
            return true;
        }
        // Off Wi-Fi, files of 20 MB or less still start downloading, and larger ones show the
        // warning dialog first.
        if (!initRightButton()) {
            initView();
            return true;
        }
        stopVideo();
        return true;
    }

    @Override
    protected void clickBack() {
        // While the progress dialog is showing, Back cancels the download instead of leaving the
        // screen.
        if (isProgressIng()) {
            dismissProgressDialog();
            // The progress dialog has already been dismissed, so with no file the screen stays
            // open and nothing is cancelled.
            if (cloudFile == null) {
                LogUtils.error(TAG, "clickBack:mCloudDrivePojo is null>error!");
                return;
            }
            // Cancelling is keyed by file id, the same id used to filter incoming events.
            CloudDriveDownloader.getInstance().cancel(cloudFile.getFile_id());
            // Once set, this is never cleared, so every later download event for this screen is
            // ignored.
            canceled = true;
            ToastUtils.showToast(getResources().getString(R.string.download_file_cancel));
        } else {
            super.clickBack();
        }
    }

    @Override
    public void showActionSheet() {
        // A new sheet is built on every call, so the items reflect cloudFile as it is at that
        // moment.
        ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(this).build();
        addForwardItem(mActionSheetDialog);
        addSaveItem(mActionSheetDialog);
        // Saving to the drive is offered only for files that carry a non-empty group id.
        if (cloudFile != null && !StringUtils.isEmpty(cloudFile.getGroup_id())) {
            addSaveToDriveItem(mActionSheetDialog);
        }
        addDeleteItem(mActionSheetDialog);
        mActionSheetDialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        mActionSheetDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // deletePresenter stays null unless a delete was started, hence the check before release.
        if (deletePresenter != null) {
            deletePresenter.release();
        }
    }

    /**
     * The onEventMainThread name makes this EventBus deliver each posted CloudDownloadEvent to
     * this method on the main thread.
     */
    public void onEventMainThread(CloudDownloadEvent event) {
        LogUtils.info(TAG, "onEventMainThread-->EBCloudDiskDownload:! downLoadState="
                + event.getState() + " finishedSize=" + event.getFinishedSize() + " totalSize="
                + event.getTotalSize() + " msg=" + event.getMsg() + " fileId=" + event.getFileId()
                + " path=" + event.getPath());
        // This check comes before the id filter, so after a cancel even events for this file are
        // ignored.
        if (canceled) {
            LogUtils.info(TAG, "onEventMainThread-->EBCloudDiskDownload:canceled!");
            return;
        }
        // Events for other downloads are dropped.
        if (!cloudFile.getFile_id().equals(event.getFileId())) {
            LogUtils.error(TAG, "onEventMainThread-->EBCloudDiskDownload: fileId is not the same>error!");
            return;
        }
        String message;
        // States 2, 3, 6 and 7 end the progress dialog; 0, 1, 4 and 5 only change its text.
        switch (event.getState()) {
            case CloudDriveDownloader.STATE_WAIT:
                message = getResources().getString(R.string.download_file_state_wait);
                break;
            case CloudDriveDownloader.STATE_DOWNLOADING:
                // Multiplying before dividing keeps integer precision, for example 512 × 100 /
                // 2048 = 25%.
                message = getResources().getString(R.string.download_file_state_downloading)
                        + event.getFinishedSize() * 100L / event.getTotalSize() + "%";
                break;
            case CloudDriveDownloader.STATE_CANCELLED:
                dismissProgressDialog();
                return;
            case CloudDriveDownloader.STATE_FAILED:
                ToastUtils.showToast(getResources().getString(R.string.download_file_state_error));
                dismissProgressDialog();
                return;
            case CloudDriveDownloader.STATE_DOWNLOADED:
                message = getResources().getString(R.string.download_file_state_finished);
                break;
            case 5:
                message = getResources().getString(R.string.download_file_state_decrypteding);
                break;
            case CloudDriveDownloader.STATE_READY:
                // The path from the event becomes the decrypted uri that showFileByType opens.
                cloudFile.setLocal_decrypt_uri(event.getPath());
                // 下载并解密成功，直接显示view.
                showFileByType();
                dismissProgressDialog();
                return;
            case 7:
                ToastUtils.showToast(getResources().getString(R.string.download_file_state_decrypted_failed));
                dismissProgressDialog();
                return;
            default:
                // Unknown states are ignored and leave the current dialog text as it is.
                return;
        }

        // Only wait, downloading, downloaded and decrypting states reach this point, passing their
        // text so the same progress flow shows the new stage.
        showProgressDialog(message);
    }
}
