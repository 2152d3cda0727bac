/*
 * Shows one cloud drive's file list and its remaining space, offers per-file actions (open,
 * delete, rename, save, forward, pause or resume upload), and hands picked photos or files to the
 * CloudDiskUploader singleton. onCreate runs a fixed chain: group flag reset, subclass data,
 * views, listeners, presenters, then the first list load. Presenter callbacks and the
 * onEventMainThread handlers feed results back into the adapter and the capacity label. Uploads
 * report back only through those events. The empty hook methods and the title, button and
 * group-mode methods are the points a subclass can override.
 */
package com.nordevan.pellaro.activity.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.adapter.CloudDriveAdapter;
import com.nordevan.pellaro.event.CloudDiskDeleteEvent;
import com.nordevan.pellaro.event.CloudDiskFullEvent;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.event.CloudDiskUploadRefreshEvent;
import com.nordevan.pellaro.event.EBUserPermissionUpdate;
import com.nordevan.pellaro.cloud.upload.CloudDiskUploader;
import com.nordevan.pellaro.database.biz.pojo.CloudDriveInfoPojo;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.helper.CachePathHelper;
import com.nordevan.pellaro.model.CloudDiskUploadParamsEntity;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.cloud.CloudDriveInfoPresenter;
import com.nordevan.pellaro.presenter.cloud.CloudDriveListPresenter;
import com.nordevan.pellaro.presenter.cloud.DeletePresenter;
import com.nordevan.pellaro.presenter.cloud.MediaSavePresenter;
import com.nordevan.pellaro.presenter.cloud.RenamePresenter;
import com.nordevan.pellaro.service.CloudFileService;
import com.nordevan.pellaro.utils.FileSizeFormatter;
import com.nordevan.pellaro.utils.UriUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.nordevan.pellaro.view.ResCommonDialog;
import com.nordevan.pellaro.view.dialog.InputDialog;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 云盘基类
 */
public class CloudDriveActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * Pull-to-refresh is on only for a personal drive. Load-more is switched off in initViews.
     */
    XListView listView;
    /**
     * Single source of the rows on screen; presenter callbacks and event handlers all update it by
     * file id or by replacing the whole list.
     */
    CloudDriveAdapter adapter;
    TextView emptyView;
    /**
     * Visible only for a personal drive; filled by showCapacity with the remaining space.
     */
    TextView capacityView;
    /**
     * Visible only for a group drive; a click goes to the onForwardClick hook.
     */
    TextView forwardView;
    View forwardDivider;
    /**
     * Created in initPresenters, which must run before loadFirstPage because that method calls it
     * without a null check.
     */
    public CloudDriveListPresenter listPresenter;
    /**
     * Stays null for a group drive, which turns refreshCapacity into a no-op there.
     */
    public CloudDriveInfoPresenter infoPresenter;
    private DeletePresenter deletePresenter;
    private MediaSavePresenter savePresenter;
    private RenamePresenter renamePresenter;
    /**
     * Last rename dialog shown; rename callbacks use it to stop the loading state and to close the
     * dialog after a success.
     */
    private InputDialog renameDialog;
    /**
     * Read by initViews and initPresenters, so it must be final by the time initData returns; it
     * differs from isGroupMode(), which drives the empty text, the rename call and the upload
     * service.
     */
    boolean isGroupDrive = false;
    /**
     * Never changed in this class, so every list request passes 0.
     */
    int pageIndex = 0;
    /**
     * Copied into every upload parameter built by uploadMedia.
     */
    int fileFrom = 1;
    /**
     * Null unless a subclass sets it; passed to list, capacity, group rename and new-upload calls.
     */
    String groupId = null;
    /**
     * Time of the last pull-to-refresh; stays 0 until the first pull, so the first load's
     * indicator stops at once.
     */
    private long lastRefreshTime = 0;

    //显示或停止进度条
    private void setRenameLoading(boolean isLoading) {
        if (null != renameDialog) {
            renameDialog.showLoading(isLoading);
        }
    }

    /**
     * The limit is 100 * 1024 * 1024 = 104857600 bytes, and a file of exactly that size already
     * counts as too large. Any exception while reading the size (a null path, for example) gives
     * false, so that file passes this check.
     */
    private boolean isFileTooLarge(String filepath) {

        try {
            File file = new File(filepath);
            long size = FileSizeFormatter.getFileSize(file);
            if (size >= 100 * 1024 * 1024) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Last step of onCreate, after the first list request has been sent.
     */
    protected void onViewReady() {
    }

    /**
     * Reached from forwardView, which is shown only in group-drive mode.
     */
    public void onForwardClick() {
    }

    /**
     * Called for the adapter's select action with the row's pojo.
     */
    public void onFileSelected(CloudDrivePojo pojo) {
    }

    /**
     * Called for the adapter's update action with the row's pojo.
     */
    public void onFileUpdated(CloudDrivePojo pojo) {
    }

    /**
     * Runs after resetGroupFlag and before initViews. An override can set isGroupDrive, groupId
     * and fileFrom here and have the views and presenters built to match.
     */
    public void initData() {
    }

    public int getTitleResId() {
        return R.string.my_cloud_drive_title;
    }

    public int getRightTextResId() {
        return R.string.add;
    }


    /**
     * Separate switch from isGroupDrive. It picks the empty-list text, the group rename call and
     * whether startUploadService does anything. Here it is always false.
     */
    boolean isGroupMode() {
        return false;
    }

    /**
     * Initial load through loadFileList; its callbacks show and hide the progress dialog around
     * the request.
     */
    void loadFirstPage() {
        listPresenter.loadFileList(pageIndex, groupId, false, isGroupDrive);

    }

    /**
     * Calls refreshFileList with the same pageIndex rather than a following page; used after
     * upload events.
     */
    void loadNextPage() {
        listPresenter.refreshFileList(pageIndex, groupId, false, isGroupDrive);
    }

    /**
     * Needs isGroupDrive settled beforehand, because the adapter, pull-refresh and the choice
     * between the forward and capacity views are all fixed here.
     */
    void initViews() {
        setMidText(getTitleResId());
        setRightTvText(getRightTextResId());
        setContentView(R.layout.page_cloud_drive);
        capacityView = (TextView) findViewById(R.id.id_tv_clod_drive_capacity);
        forwardView = (TextView) findViewById(R.id.id_tv_forward);
        forwardDivider = findViewById(R.id.id_view_forward_divider);
        listView = (XListView) findViewById(R.id.xlv_cloud_drive_list);
        emptyView = (TextView) findViewById(R.id.tv_cloud_drive_list_empty);
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(!isGroupDrive);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new CloudDriveAdapter(this, listView, isGroupDrive);
        listView.setAdapter(adapter);
        if (isGroupDrive) {
            forwardView.setVisibility(View.VISIBLE);
            forwardDivider.setVisibility(View.VISIBLE);
            capacityView.setVisibility(View.GONE);

        } else {
            forwardView.setVisibility(View.GONE);
            forwardDivider.setVisibility(View.GONE);
            capacityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result arrives in onInfoLoaded and is drawn by showCapacity.
     */
    void refreshCapacity() {
        if (null != infoPresenter) {
            infoPresenter.loadDriveInfo(groupId);
        }
    }

    /**
     * Pull-to-refresh path; uses fetchFileList, a different presenter call from the first and
     * follow-up loads.
     */
    void loadCloudFiles() {
        listPresenter.fetchFileList(pageIndex, groupId);
    }


    /**
     * Must run after initViews, since the adapter and forwardView are created there; mRightLayout
     * comes from BaseActivity.
     */
    private void bindListeners() {
        adapter.setOnItemActionListener(new CloudDriveAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(CloudDrivePojo pojo, int pos) {
                // Opens the file when file_state is anything but 1, or when upload_state is 4. For
                // example, file_state 1 with upload_state 2 does nothing.
                if (pojo.getFile_state() != 1
                        || pojo.getUpload_state() == 4) {//上传成功才能查看
                    ShowCloudFileActivity.start(CloudDriveActivity.this, pojo);
                }
            }

            @Override
            public void onItemSelect(CloudDrivePojo pojo, int pos) {
                onFileSelected(pojo);
            }

            @Override
            public void onUploadToggle(CloudDrivePojo pojo, int pos) {
                toggleUpload(pojo);
            }

            // Pause and toggle share toggleUpload, which decides what to do from the row's current
            // upload_state.
            @Override
            public void onUploadPause(CloudDrivePojo pojo, int pos) {
                LogUtils.debug(TAG, "uploadPause pos = " + pos);
                toggleUpload(pojo);
            }

            // Starts the upload directly, whatever the row's state.
            @Override
            public void onUploadFirst(CloudDrivePojo pojo, int pos) {
                LogUtils.debug(TAG, "uploadFirst pos = " + pos);
                uploadFile(pojo);
            }

            @Override
            public void onItemUpdate(CloudDrivePojo pojo, int pos) {
                onFileUpdated(pojo);
            }

            @Override
            public void onItemDelete(CloudDrivePojo pojo, int pos) {
                deleteFile(pojo);
            }
        });

        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForwardClick();
            }
        });
        mRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUploadClick();
            }
        });

    }

    /**
     * listPresenter always exists after this, so the load methods can call it. infoPresenter is
     * built only for a personal drive. Load callbacks always close the progress dialog and stop
     * the list indicator, on success and on failure alike.
     */
    private void initPresenters() {
        listPresenter = new CloudDriveListPresenter(new CloudDriveListPresenter.Callback() {
            @Override
            public void onLoadStart() {
                showProgressDialog("");
            }

            @Override
            public void onLoadSuccess(List<CloudDrivePojo> list) {
                dismissProgressDialog();
                showFileList(list);
                stopListLoading();
            }

            @Override
            public void onLoadFailed(String msg) {
                // The failure message is dropped; the rows already shown stay as they were.
                dismissProgressDialog();
                stopListLoading();
            }
        });

        if (!isGroupDrive) {
            infoPresenter = new CloudDriveInfoPresenter(new CloudDriveInfoPresenter.Callback() {

                // Failures leave the capacity label showing its last text.
                @Override
                public void onInfoFailed(String msg) {

                }

                @Override
                public void onInfoLoaded(CloudDriveInfoPojo pojo) {
                    showCapacity(pojo);
                }
            });
        }
    }

    //上传与暂停
    public void toggleUpload(CloudDrivePojo pojo) {
        // Acts on upload_state. State 1 tries stopUpload. States 2 and 3 restart through
        // uploadFile. Any other state is ignored. An empty file id returns early because the
        // uploader is addressed by id.
        LogUtils.debug(TAG, "itemStopUploadClick");
        String fileid = pojo.getFile_id();
        if (StringUtils.isEmpty(fileid)) {
            LogUtils.debug(TAG, "itemStopUploadClick dataModel fileid->error");
            return;
        }
        if (pojo.getUpload_state() == 1) {
            boolean isSuccess = CloudDiskUploader.getInstance().stopUpload(fileid);
            LogUtils.debug(TAG, "itemStopUploadClick ->stop upload success = " + isSuccess);
            // When stopping fails, the row is set to state 2 locally, so the next toggle takes the
            // restart branch.
            if (!isSuccess) {
                pojo.setUpload_state(2);
                adapter.updateItem(pojo);
            }
        } else if (pojo.getUpload_state() == 2//重新上传
                || pojo.getUpload_state() == 3) {
            LogUtils.debug(TAG, "itemStopUploadClick ->resume upload or upload->error");
            uploadFile(pojo);
        }
    }

    /**
     * Re-sends an existing row by file id. It uses the row's own group id, not the groupId field.
     */
    private void uploadFile(CloudDrivePojo pojo) {
        LogUtils.debug(TAG, "uploadFile");
        CloudDiskUploadParamsEntity model = new CloudDiskUploadParamsEntity();
        model.setFileId(pojo.getFile_id());
        model.setGroupId(pojo.getGroup_id());
        CloudDiskUploader.getInstance().uploadFile(model);
    }


    /**
     * First call in onCreate; an override can replace this default of a personal drive.
     */
    protected void resetGroupFlag() {
        isGroupDrive = false;
    }

    /**
     * A null list is treated as empty. The adapter is cleared before adding, so each load replaces
     * the rows instead of appending.
     */
    void showFileList(List<CloudDrivePojo> list) {
        if (null == list) {
            list = new ArrayList<CloudDrivePojo>();
        }
        if (!ListUtils.isNotEmpty(list)) {
            emptyView.setText(isGroupMode() ? getResources().getString(R.string.group_cloud_drive_no_file) : getResources().getString(R.string.my_cloud_drive_no_file));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.clearData();
        adapter.addData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The presenter is built once and then reused. A success removes the row by id and reloads
     * capacity. A failure toasts only a non-empty message.
     */
    protected void deleteFile(CloudDrivePojo pojo) {
        if (null == deletePresenter) {
            deletePresenter = new DeletePresenter(new DeletePresenter.Callback() {

                @Override
                public void onDeleteSuccess(String fileId) {
                    dismissProgressDialog();
                    adapter.removeItem(fileId);
                    refreshCapacity();
                }

                @Override
                public void onDeleteFailed(String msg) {
                    dismissProgressDialog();
                    if (!StringUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                }

                @Override
                public void onDeleteStart() {
                    showProgressDialog("");
                }
            });
        }
        deletePresenter.deleteFile(this, pojo);
    }

    /**
     * Total is raised to used when the server reports less than used, so the remaining space never
     * goes negative. For example, total 500 and used 600 give total 600 and left 0; total 1000 and
     * used 300 give 700.
     */
    public void showCapacity(CloudDriveInfoPojo pojo) {
        if (null == pojo) {
            LogUtils.error(TAG, "showCloudDriveCapacity:data is null>error!");
            return;
        }

        capacityView.setVisibility(View.VISIBLE);
        long total = pojo.getAll_size();
        long used = pojo.getCurrent_size();
        if (total < used) {
            total = used;
        }
        long left = total - used;
        capacityView.setText(getString(R.string.cloud_drive_available_storage) + FileSizeFormatter.formatFileSize(left));

    }

    /**
     * The presenter is built once and reused. The progress dialog opened here is closed by its
     * success and failure callbacks.
     */
    public void saveToDrive(CloudDrivePojo pojo) {
        initSavePresenter();

        showProgressDialog("");
        savePresenter.saveToDrive(pojo);
    }

    /**
     * The whole pojo travels serialized under "file_data", with the forward source constant
     * telling SelectUserActivity how to use it.
     */
    protected void forwardFile(CloudDrivePojo pojo) {
        Bundle data = new Bundle();
        data.putSerializable("file_data", pojo);
        SelectUserActivity.launch(this, data, CommitPresenter.FROM_CLOUD_FILE_FORWARD);
    }

    /**
     * Adds a red delete item; tapping it calls deleteFile with the pojo captured here.
     */
    public void addDeleteOption(final CloudDrivePojo pojo, ActionSheetDialog actionSheetDialog) {
        if (null == actionSheetDialog) {
            actionSheetDialog = new ActionSheetDialog(CloudDriveActivity.this).build();
        }

        actionSheetDialog.addItem(getResources().getString(R.string.cloud_drive_delete),
                ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int i) {

                        deleteFile(pojo);

                    }
                });
    }


    /**
     * Checks run in order: empty name, null pojo, empty file id, then byte length in GBK. The
     * limit applies to the base name only, because the extension is appended afterwards. If GBK is
     * unavailable, strLength stays 0 and the failure toast is shown.
     */
    protected void renameFile(CloudDrivePojo pojo, String newName, String fileFormat) {
        initRenamePresenter();
        if (StringUtils.isEmpty(newName)) {
            ToastUtils.show(getString(R.string.cloud_drive_file_name_not_empty));
            return;
        }

        if (pojo == null) {
            LogUtils.debug(TAG, "fileRename dataModel->error");
            ToastUtils.show(getString(R.string.cloud_drive_file_rename_failed));
            return;
        }
        if (StringUtils.isEmpty(pojo.getFile_id())) {
            LogUtils.debug(TAG, "fileRename dataModel fileid->error");
            ToastUtils.show(getString(R.string.cloud_drive_file_rename_failed));
            return;
        }

        int strLength = 0;
        try {
            // GBK uses one byte per ASCII character and two per CJK ideograph. So "report" is 6
            // bytes, and 600 ideographs make 1200 bytes, which is over 1024 and rejected.
            strLength = newName.getBytes("GBK").length;
            LogUtils.debug(TAG, "fileRename  strLength  = " + strLength);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (strLength > 0) {
            if (strLength > 1024) {
                ToastUtils.show(getString(R.string.cloud_drive_file_byte_too_long));
                return;
            }
            // newName "report" with fileFormat "pdf" becomes "report.pdf". An empty format leaves
            // "report" unchanged.
            String fileName = StringUtils.isEmpty(fileFormat) ? newName : newName + "." + fileFormat;
            //更新UI
            setRenameLoading(true);

            // The group call also sends the groupId field; both outcomes come back through the
            // callbacks set up in initRenamePresenter.
            if (isGroupMode()) {
                renamePresenter.renameGroupFile(groupId, pojo, fileName);
            } else {
                renamePresenter.renameFile(pojo, fileName);
            }

        } else {
            LogUtils.debug(TAG, "fileRename dataModel strLength->error");
            ToastUtils.show(getString(R.string.cloud_drive_file_rename_failed));
            return;
        }

    }

    /**
     * Adds a black rename item that opens the rename dialog for the captured pojo.
     */
    public void addRenameOption(final CloudDrivePojo pojo, ActionSheetDialog actionSheetDialog) {
        if (null == actionSheetDialog) {
            actionSheetDialog = new ActionSheetDialog(CloudDriveActivity.this).build();
        }
        actionSheetDialog.addItem(getResources().getString(R.string.cloud_drive_rename), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                showRenameDialog(pojo);
            }
        });

    }


    /**
     * Adds a black save item that runs saveToDrive for the captured pojo.
     */
    public void addSaveOption(final CloudDrivePojo pojo, ActionSheetDialog actionSheetDialog) {
        if (null == actionSheetDialog) {
            actionSheetDialog = new ActionSheetDialog(CloudDriveActivity.this).build();
        }
        actionSheetDialog.addItem(getResources().getString(R.string.cloud_drive_save_to_drive), ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int i) {
                saveToDrive(pojo);
            }
        });

    }

    /**
     * Adds a black forward item that runs forwardFile for the captured pojo.
     */
    public void addForwardOption(final CloudDrivePojo pojo, ActionSheetDialog actionSheetDialog) {
        if (null == actionSheetDialog) {
            actionSheetDialog = new ActionSheetDialog(CloudDriveActivity.this).build();
        }
        actionSheetDialog.addItem(getResources().getString(R.string.cloud_drive_forward),
                ActionSheetDialog.SheetItemColor.BLACK, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int i) {
                        forwardFile(pojo);
                    }
                });
    }

    /**
     * Only the name without its extension can be edited. The extension is kept in fileFormat and
     * put back by renameFile. A null base name becomes empty text, so the cursor position is 0.
     */
    private void showRenameDialog(final CloudDrivePojo pojo) {
        String allName = pojo.getFile_name();
        final String fileFormat = CachePathHelper.getExtension(allName);
        String fileName = CachePathHelper.getNameWithoutExtension(allName);
        if (null == fileName) {
            LogUtils.error(TAG, "showRenameFileDialog:fileNoEx is null>error!");
            fileName = "";
        }

        final String fileNoEx = fileName;
        // The cursor is placed at the end of the text. The dialog cannot be cancelled by the back
        // key or an outside touch, only through its own cancel action.
        final InputDialog dialog = new InputDialog(CloudDriveActivity.this).build().setText(fileName)
                .setSelection(fileNoEx.length()).setTitle(getString(R.string.cloud_drive_rename)).setCancelable(false);
        dialog.setOnConfirmListener(new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Focus is cleared and the keyboard hidden before the request, while the dialog
                // stays open showing loading until a callback arrives.
                dialog.clearInputFocus();
                hideSoftInputFromWindow(dialog.getEditText());
                renameFile(pojo, dialog.getInputText(), fileFormat);
            }
        });

        dialog.setOnShowListener(new InputDialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface, EditText edittext) {
                showSoftKeyBoard(edittext, 20L);
            }
        });

        dialog.setOnDismissListener(new InputDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideSoftInputFromWindow();
            }
        });

        dialog.setOnCancelListener(new InputDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Stored after show so rename callbacks can reach this dialog.
        renameDialog = dialog;
    }


    /**
     * Progress messages from the presenter re-show the dialog with new text. Failure only closes
     * the dialog, without a toast.
     */
    private void initSavePresenter() {
        if (null == savePresenter) {
            savePresenter = new MediaSavePresenter(new MediaSavePresenter.Callback() {
                @Override
                public void onSaveFailed(String msg) {
                    dismissProgressDialog();
                }

                @Override
                public void onSaveSuccess() {
                    dismissProgressDialog();
                }

                @Override
                public void onSaveProgress(String msg) {
                    showProgressDialog(msg);
                }
            });
        }
    }

    /**
     * Personal and group callbacks behave the same. A failure stops loading and leaves the dialog
     * open for another try. A success also closes it and replaces the row with the returned pojo.
     */
    private void initRenamePresenter() {
        if (null == renamePresenter) {
            renamePresenter = new RenamePresenter(new RenamePresenter.Callback() {

                @Override
                public void onRenameFailed() {

                    setRenameLoading(false);
                    ToastUtils.show(getString(R.string.cloud_drive_file_rename_failed));
                }

                @Override
                public void onRenameSuccess(CloudDrivePojo pojo) {

                    setRenameLoading(false);
                    dismissRenameDialog();
                    adapter.updateItem(pojo);
                    ToastUtils.show(getString(R.string.cloud_drive_file_rename_completed));
                }


                @Override
                public void onGroupRenameFailed() {

                    setRenameLoading(false);
                    ToastUtils.show(getString(R.string.cloud_drive_file_rename_failed));

                }

                @Override
                public void onGroupRenameSuccess(CloudDrivePojo pojo) {
                    setRenameLoading(false);
                    dismissRenameDialog();
                    adapter.updateItem(pojo);
                    ToastUtils.show(getString(R.string.cloud_drive_file_rename_completed));
                }
            });
        }
    }

    /**
     * Starts the service only in group mode. With this class's isGroupMode(), uploads go to
     * CloudDiskUploader alone.
     */
    private void startUploadService() {
        if (!isGroupMode()) return;
        CloudFileService.start(CloudDriveActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        // Only results with RESULT_OK are handled. Request codes 1 and 3 match the ones pickPhoto
        // and pickFile start with.
        if (RESULT_OK == resultCode) {
            // 1: photos picked from the album
            if (1 == requestCode) {
                Bundle bundle = data.getExtras();
                if (null == bundle) {
                    LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: bundle is null>error!");
                    return;
                }


                Serializable obj = bundle.getSerializable("photos");
                if (null == obj || !(obj instanceof List)) {
                    LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: obj is null or obj is not list!");
                    return;
                }
                // The cast is unchecked; the items are assumed to be LocalMedia as
                // PhotoSelectorActivity returns them.
                List<LocalMedia> list = (ArrayList<LocalMedia>) obj;
                if (!ListUtils.isNotEmpty(list)) {
                    LogUtils.debug(TAG, "onActivityResult->ConstantData.REQUEST_CODE_PHOTO_WITH_ALBUM: selected size is zero!");
                    return;
                }

                // On Wi-Fi there is no size check. Otherwise, a batch over 20 MiB goes through the
                // warning dialog first.
                boolean isWifi = NetworkUtils.isWifiConnected(CloudDriveActivity.this);

                if (!isWifi && isTotalSizeTooLarge(list)) {
                    //显示警告
                    showUploadWarning(list);
                    return;
                } else {
                    uploadMedia(list);
                }

            } else if (3 == requestCode) {
                // 3: file picked from the system chooser
                if (null != data) {
                    Uri _uri = data.getData();

                    LogUtils.debug(TAG, "uri=" + _uri.toString());

                    // The chosen Uri is turned into a file path, because uploads and size checks
                    // work on paths.
                    String _path2 = UriUtils.getPath(CloudDriveActivity.this, _uri);
                    LogUtils.debug(TAG, "file realPath=" + _path2);
                    List<LocalMedia> list = new ArrayList<LocalMedia>();
                    list.add(new LocalMedia(_path2));

                    // The 100 MiB per-file limit applies on any network and is checked before the
                    // 20 MiB network warning.
                    if (isFileTooLarge(_path2)) {
                        LogUtils.error(TAG, "onActivityResult->REQUEST_CODE_FILE_SELECT:file is too big!");
                        ToastUtils.show(String.format(getResources().getString(R.string.cloud_drive_file_too_large), 100));
                        return;
                    } else {
                        boolean isWifi = NetworkUtils.isWifiConnected(CloudDriveActivity.this);

                        if (!isWifi && isTotalSizeTooLarge(list)) {
                            //显示警告
                            showUploadWarning(list);
                            return;
                        } else {
                            uploadMedia(list);
                        }
                    }

                }
            }
        }
    }

    // 超过 20MB 时返回 true
    private boolean isTotalSizeTooLarge(List<LocalMedia> list) {
        // 20971520 = 20 * 1024 * 1024. Files whose size cannot be read add nothing. For example,
        // 12 MiB + 9 MiB = 22020096 bytes, which is over the limit; exactly 20 MiB is not, since
        // the check is strictly greater.
        long total = 0;
        long size = 0;
        for (LocalMedia model : list) {
            String path = model.getOriginalPath();
            try {
                File file = new File(path);
                size = FileSizeFormatter.getFileSize(file);
                total += size;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (total > 20971520L);
    }

    private void uploadMedia(List<LocalMedia> list) {
        // Builds one parameter per picked item, using the groupId field, the local path, parent id
        // "0" and fileFrom. The progress dialog shown here is closed by the
        // CloudDiskUploadRefreshEvent handler.
        List<CloudDiskUploadParamsEntity> models = new ArrayList<CloudDiskUploadParamsEntity>();
        for (LocalMedia media : list) {
            CloudDiskUploadParamsEntity model = new CloudDiskUploadParamsEntity();
            model.setGroupId(groupId);
            model.setLocalDecryptUri(media.getOriginalPath());
            model.setParentId("0");
            model.setFileFrom(fileFrom);
            models.add(model);
        }
        showProgressDialog("");
        startUploadService();
        CloudDiskUploader.getInstance().uploadFiles(models);
    }

    private void showUploadWarning(final List<LocalMedia> list) {
        // The message is formatted with 20 to match the isTotalSizeTooLarge limit. Continue
        // uploads the same list; cancel drops it.
        final ResCommonDialog dialog = new ResCommonDialog(CloudDriveActivity.this, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.cloud_drive_network_warning_title);
        String msg = String.format(getResources().getString(R.string.cloud_drive_network_warning_tips), 20);
        dialog.setMessage((CharSequence) msg);
        dialog.setPositiveButton(R.string._continue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                uploadMedia(list);
            }
        });

        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: flag and data first, because views and presenters read them, and
        // listeners after views, because they attach to views created there.
        super.onCreate(savedInstanceState);

        resetGroupFlag();
        initData();
        initViews();
        bindListeners();
        initPresenters();
        loadFirstPage();
        onViewReady();
    }

    @Override
    public void onRefresh() {
        // Records the time before loading so stopListLoading can measure how long the refresh
        // took.
        lastRefreshTime = System.currentTimeMillis();
        loadCloudFiles();
    }

    @Override
    public void onLoadMore() {

    }

    public void stopListLoading() {

        // When a result comes within 500 ms of a pull, stopping waits another 500 ms. A pull at t
        // with data at t+200 stops at t+700, so the indicator does not just flash.
        long time = System.currentTimeMillis();
        if (time - lastRefreshTime < 500) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500);
        } else {
            listView.stopRefresh();
            listView.stopLoadMore();

        }

    }


    @Override
    protected void onDestroy() {
        // Lazily built presenters may still be null, so each is checked. The rename dialog
        // reference is dropped without dismissing it.
        super.onDestroy();
        if (null != listPresenter) {
            listPresenter.release();
        }
        if (null != infoPresenter) {
            infoPresenter.release();
        }
        if (null != deletePresenter) {
            deletePresenter.release();
        }
        if (null != savePresenter) {
            savePresenter.release();
        }

        if (null != renamePresenter) {
            renamePresenter.release();
        }

        if (null != renameDialog) {
            renameDialog = null;
        }

    }

    protected void pickPhoto() {
        // After permission is granted, the selector opens 100 ms later with request code 1, in
        // non-burn mode. A refusal shows a toast, and returning false from showDialog skips any
        // rationale dialog of its own.
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CloudDriveActivity.this, PhotoSelectorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_burn_mode", false);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }, 100);
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils
                    .PermissionRationale rationale) {
                return false;
            }
        });
    }

    protected void pickFile() {
        // Asks for any MIME type that can be opened, through a chooser with request code 3. If no
        // app can handle it, the exception is only logged.
        PermissionUtils.requestStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.select_update_file)), 3);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                toast(R.string.no_sdcard_read_write_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils
                    .PermissionRationale rationale) {
                return false;
            }
        });
    }


    //接收刷新事件
    public void onEventMainThread(CloudDiskUploadRefreshEvent event) {
        // Closes the progress dialog opened by uploadMedia and reloads the list.
        LogUtils.debug(TAG, "onEventMainThread-->EBRefreshCloudDiskUploadFileList!");
        dismissProgressDialog();
        loadNextPage();
    }

    //监听事件
    public void onEventMainThread(EBUserPermissionUpdate event) {
        // Reloads capacity; this does nothing for a group drive, where infoPresenter is null.
        refreshCapacity();
    }

    //云盘已满
    public void onEventMainThread(CloudDiskFullEvent event) {
        // Only tells the user; the event's message is logged but not shown.
        LogUtils.debug(TAG, "onEventMainThread-->EBCloudDiskFull! event.getMsg=" + event.getMsg());
        ToastUtils.show(getResources().getString(
                R.string.cloud_drive_file_space_not_enough));
    }

    //云盘上传
    public void onEventMainThread(CloudDiskUploadEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBCloudDiskUpload:fileId=" + event.getFileId() +
                " newFileId=" + event.getNewFileId() + " state=" + event.getState() + " finishedSize=" + event.getFinishedSize() + " totalSize=" + event.getTotalSize());

        // Capacity and the list are reloaded only at state 4 (a list read before the upload's rows gave way to the
        // server's can come after this event: it showed the file uploading still), but every state updates the row's
        // progress.
        if (event.getState() == 4) {
            //上传完成后更新容量
            refreshCapacity();
            loadNextPage();
        } else {
            event.getState();
        }
        adapter.updateUploadState(event);


    }

    /**
     * Removes the row by id. Unlike the delete callback, capacity is not reloaded here.
     */
    public void onEventMainThread(CloudDiskDeleteEvent event) {
        LogUtils.debug(TAG, "onEventMainThread-->EBDeleteCloudDriveFile fileId=" + event.getFileId());
        adapter.removeItem(event.getFileId());
    }


    /**
     * Cancelable sheet with two items: pictures lead to pickPhoto and files to pickFile.
     */
    public void showUploadOptions() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(CloudDriveActivity.this).build()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setTitle(getString(R.string.my_cloud_drive_upload_option));

        actionSheetDialog.addItem(getResources().getString(R.string.my_cloud_drive_upload_pic),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int i) {

                        pickPhoto();
                    }
                });

        actionSheetDialog.addItem(getResources().getString(R.string.my_cloud_drive_upload_file),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int i) {
                        pickFile();
                    }
                });
        actionSheetDialog.show();
    }


    /**
     * Handler for the right header button wired in bindListeners.
     */
    public void onUploadClick() {
        showUploadOptions();
    }

    /**
     * The reference is kept after dismiss, so a later rename dialog replaces it in
     * showRenameDialog.
     */
    private void dismissRenameDialog() {
        if (null != renameDialog) {
            renameDialog.dismiss();
        }
    }
}
