/*
 * Lets the user pick cloud-drive files and either send them to a chat target (mode 1) or hand them
 * back to the calling screen (mode 2). initData reads the mode and its extras, and initViews then
 * passes the mode, the already-attached count and the added ids to the adapter. Each tick or
 * untick reaches onFileUpdated, which keeps selectedPojos keyed by file id and refreshes the
 * button label and the adapter count. onForwardClick then acts on a copy of that selection.
 */
package com.nordevan.pellaro.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.cloud.ForwardPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 选择云盘文件，供发送或添加使用
 */

public class SelectMyCoudDriveActivity extends MyCloudDriveActivity {

    /**
     * Read from the "select_mode" extra, with 0 as the default; for any value other than 1 or 2
     * the button label is left unchanged and onForwardClick does nothing after its empty check.
     */
    private int selectMode;

    /**
     * Keyed by file_id, so ticking the same file again replaces its entry instead of counting it
     * twice; LinkedHashMap keeps the order in which files were ticked.
     */
    private LinkedHashMap<String, CloudDrivePojo> selectedPojos = new LinkedHashMap<>();
    private String remoteCode;
    private boolean isGroup;
    /**
     * Only filled in mode 2, from the "added_cloud_drive" extra; start() never puts that extra, so
     * a screen opened through start() has a null list here.
     */
    private List<String> addedCloudDrives;
    private int attachSize;

    /**
     * Puts only the mode, the remote code and the group flag in the bundle, which covers mode 1;
     * mode 2 callers must supply "added_cloud_drive" and "attach_size" some other way.
     */
    public static void start(Context context, String remoteCode, boolean isGroup, int selectMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("select_mode", selectMode);
        bundle.putString("remote_code", remoteCode);
        bundle.putBoolean("is_group", isGroup);
        ActivityUtils.startActivity(context, SelectMyCoudDriveActivity.class, bundle);
    }

    /**
     * Returns true only when fileId is non-empty and equals an entry of addedCloudDrives; a null
     * or empty list, or an empty id, gives false.
     */
    private boolean isFileTooLarge(String fileId) {
        if (ListUtils.isNotEmpty(addedCloudDrives)) {
            if (!TextUtils.isEmpty(fileId)) {
                for (String mFileId : addedCloudDrives) {
                    if (TextUtils.equals(mFileId, fileId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按已选数量更新按钮文字
     */
    private void bindListeners() {
        // Example: in mode 2 with two files ticked, the label becomes the single_setting_add
        // string followed by "(2)"; with none ticked it is the bare string.
        if (selectedPojos == null || selectedPojos.size() == 0) {
            switch (selectMode) {
                case 1:
                    forwardView.setText(getString(R.string.send));
                    break;
                case 2:
                    forwardView.setText(getString(R.string.single_setting_add));
                    break;
                default:
                    break;
            }
        } else {
            switch (selectMode) {
                case 1:
                    forwardView.setText(getString(R.string.send) + "(" + selectedPojos.size() + ")");
                    break;
                case 2:
                    forwardView.setText(getString(R.string.single_setting_add) + "(" + selectedPojos.size() + ")");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFileUpdated(CloudDrivePojo file) {
        if (file.isSelect()) {
            selectedPojos.put(file.getFile_id(), file);
        } else {
            selectedPojos.remove(file.getFile_id());
        }
        // In mode 2 the adapter count includes files attached earlier, e.g. attachSize 3 plus 2
        // ticked gives 5.
        if (selectMode == 2) {
            adapter.setSelectCount(selectedPojos.size() + attachSize);
        }
        bindListeners();
    }

    @Override
    protected void resetGroupFlag() {
        // Resets paging to the first page and sets the group-drive flag, whatever its previous
        // value.
        isGroupDrive = true;
        pageIndex = 1;
    }

    @Override
    public void initData() {
        super.initData();
        selectMode = getIntent().getIntExtra("select_mode", 0);
        // Mode 1 needs the chat target, and mode 2 needs the already-added ids and count; the
        // other mode's fields keep their defaults.
        if (selectMode == 1) {
            remoteCode = getIntent().getStringExtra("remote_code");
            isGroup = getIntent().getBooleanExtra("is_group", false);
        } else if (selectMode == 2) {
            addedCloudDrives = getIntent().getStringArrayListExtra("added_cloud_drive");
            attachSize = getIntent().getIntExtra("attach_size", 0);
        }
    }

    @Override
    void initViews() {
        super.initViews();

        if (selectMode == 1) {
            forwardView.setText(getString(R.string.send));
        } else if (selectMode == 2) {
            forwardView.setText(getString(R.string.single_setting_add));
        }
        setLeftTvText(R.string.cancel);
        setRightLayoutVisible(View.INVISIBLE);

        //---- 更新已选择文件数量 -----
        adapter.setSelectCount(attachSize);
        // Seeds the adapter count with attachSize so that files attached earlier count before
        // anything is ticked.
        adapter.setAddedCloudDrives(addedCloudDrives);

        adapter.setSelectMode(selectMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    void loadFirstPage() {
        super.loadFirstPage();
    }

    @Override
    public int getRightTextResId() {
        return R.string.cancel;
    }

    @Override
    public void onForwardClick() {
        if (selectedPojos.size() == 0) {
            ToastUtils.showToast("至少选择一个");
            return;
        }
        // Works on a copy, so the removals done in mode 2 leave selectedPojos untouched.
        Map<String, CloudDrivePojo> map = new LinkedHashMap<>(selectedPojos);
        switch (selectMode) {
            case 1:
                ForwardPresenter forwardPresenter = new ForwardPresenter(new ForwardPresenter.ForwardListener() {
                    @Override
                    public void onSuccess() {
                        dismissProgressDialog();
                        finish();
                    }

                    @Override
                    public void onFailure(final String message) {
                        // Runs the dialog dismissal and the toast on the UI thread through the
                        // Bolts UI executor.
                        Task.call(new Callable<Void>() {
                            @Override
                            public Void call() {
                                dismissProgressDialog();
                                ToastUtils.showToast(message);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                });
                User user = new User();
                user.setCode(remoteCode);
                user.isGroup = isGroup ? 1 : 0;
                // With an invalid code the method returns before forwarding, so no progress dialog
                // is shown.
                boolean isValidCode = BurnMsgPresenter.isValidCode(isGroup, remoteCode);
                if (!isValidCode) {
                    return;
                }
                forwardPresenter.forward(map, user);
                showProgressDialog(R.string.committing);
                break;
            case 2:
                // Removing through the keySet iterator deletes the whole entry from map, so ids
                // already in addedCloudDrives are not returned again.
                Set<String> fileIds = map.keySet();
                Iterator<String> iterator = fileIds.iterator();
                while (iterator.hasNext()) {
                    if (isFileTooLarge(iterator.next())) {
                        iterator.remove();
                    }
                }
                Intent intent = new Intent();
                // LinkedHashMap is Serializable, so the cast holds; the caller reads the selection
                // under "coud_drive".
                intent.putExtra("coud_drive", (Serializable) map);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onUploadClick() {
        // Upload is not offered while selecting, so this just closes the screen.
        finish();
    }

}
