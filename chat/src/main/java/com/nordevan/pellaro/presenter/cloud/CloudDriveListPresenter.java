package com.nordevan.pellaro.presenter.cloud;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.CloudDriveDao;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileUpload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudGroupFileRelate;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The file list of my cloud drive (groupId empty) or of a group's drive: fetched from the cloud server into
 * tb_file / tb_group_file_relate, then read back with the local upload and download states.
 */
public class CloudDriveListPresenter {

    public interface Callback {
        void onLoadStart();

        void onLoadSuccess(List<CloudDrivePojo> list);

        void onLoadFailed(String msg);
    }

    private Callback callback;
    private final CloudDriveDao dao = new CloudDriveDao();

    public CloudDriveListPresenter(Callback callback) {
        this.callback = callback;
    }

    private static String key(String groupId) {
        return groupId == null ? "" : groupId;
    }

    /** Fetches the page from the server (with a progress indicator) and shows the stored list. */
    public void loadFileList(int page, String groupId, boolean local, boolean isGroup) {
        if (callback != null) {
            callback.onLoadStart();
        }
        if (local) {
            showLocal(groupId);
        } else {
            fetch(page, groupId);
        }
    }

    /** Shows the stored list at once, then what the server has. */
    public void refreshFileList(int page, String groupId, boolean local, boolean isGroup) {
        if (local) {
            showLocal(groupId);
        } else {
            fetch(page, groupId);
        }
    }

    /** Pull to refresh: asks the server again. */
    public void fetchFileList(int page, String groupId) {
        fetch(page, groupId);
    }

    private void showLocal(final String groupId) {
        Task.call(new Callable<List<CloudDrivePojo>>() {
            @Override
            public List<CloudDrivePojo> call() {
                return readLocal(groupId);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<CloudDrivePojo>, Void>() {
            @Override
            public Void then(Task<List<CloudDrivePojo>> task) {
                if (callback == null) {
                    return null;
                }
                if (task.isFaulted()) {
                    callback.onLoadFailed(task.getError().getMessage());
                } else {
                    callback.onLoadSuccess(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private List<CloudDrivePojo> readLocal(String groupId) {
        List<CloudDrivePojo> list;
        // the rows and their uploads read in one transaction: an upload's swap for the server's rows in between left a
        // row with its local id and no upload path, which the server knows no file by (a forward of it failed)
        DatabaseManager.getDatabase().beginTransaction();
        try {
            list = dao.queryByParent(key(groupId), null);
            for (CloudDrivePojo pojo : list) {
                CloudFile file = DatabaseManager.queryById(CloudFile.class, pojo.getFile_id());
                if (file != null) {
                    pojo.setFile_name(file.getFilename());
                    pojo.setFile_type(file.getFiletype());
                    pojo.setFile_state(file.getFile_state());
                }
                CloudFileUpload up = DatabaseManager.queryById(CloudFileUpload.class, pojo.getFile_id());
                if (up != null) {
                    pojo.setUpload_state(up.getUpload_state());
                    pojo.setFinished_size(up.getFinished_size());
                    pojo.setLocal_decrypt_uri(up.getLocal_decrypt_uri());
                }
            }
            DatabaseManager.getDatabase().setTransactionSuccessful();
        } finally {
            DatabaseManager.getDatabase().endTransaction();
        }
        Collections.sort(list, new Comparator<CloudDrivePojo>() {
            @Override
            public int compare(CloudDrivePojo a, CloudDrivePojo b) {
                return Long.compare(b.getUpload_time(), a.getUpload_time());
            }
        });
        return list;
    }

    private void fetch(final int page, final String groupId) {
        Task.call(new Callable<List<CloudDrivePojo>>() {
            @Override
            public List<CloudDrivePojo> call() throws Exception {
                // the screens hand their own index (0 my drive, 1 picking from it, 2 a group's drive), never a page
                // number, and load no more: the list is every page the server has, up to the first empty one
                List<CloudGroupFileRelate> listed = DatabaseManager.query(CloudGroupFileRelate.class, "group_id = ?",
                        new String[]{key(groupId)}, null, null);
                List<CloudFile> files = new ArrayList<>();
                for (int p = 1; ; p++) {
                    BaseEntity<List<CloudFile>> entity = CloudApi.listFiles(key(groupId), "0", p);
                    if (entity == null) {
                        throw new Exception("network");
                    }
                    if (entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                        throw new Exception(entity.getMsg());
                    }
                    if (entity.getPayload() == null || entity.getPayload().isEmpty()) {
                        break;
                    }
                    files.addAll(entity.getPayload());
                }
                store(key(groupId), files, listed);
                return readLocal(groupId);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<CloudDrivePojo>, Void>() {
            @Override
            public Void then(Task<List<CloudDrivePojo>> task) {
                if (callback == null) {
                    return null;
                }
                if (task.isFaulted()) {
                    callback.onLoadFailed(task.getError().getMessage());
                } else {
                    callback.onLoadSuccess(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Replaces the stored server files of this drive: a file listed before the server was asked and missing from its
     * answer is dropped (files still uploading from here are kept; one uploaded meanwhile was not listed).
     */
    static void store(String groupId, List<CloudFile> files, List<CloudGroupFileRelate> listed) {
        List<String> keep = new ArrayList<>();
        if (files != null) {
            for (CloudFile f : files) {
                if (f != null && !TextUtils.isEmpty(f.getFile_id())) {
                    keep.add(f.getFile_id());
                }
            }
        }
        for (CloudGroupFileRelate r : listed) {
            String id = r.getFileid();
            if (!keep.contains(id) && DatabaseManager.queryById(CloudFileUpload.class, id) == null) {
                DatabaseManager.delete(CloudGroupFileRelate.class, "group_id = ? AND file_id = ?", new String[]{groupId, id});
            }
        }
        if (files == null) {
            return;
        }
        for (CloudFile f : files) {
            if (f == null || TextUtils.isEmpty(f.getFile_id())) {
                continue;
            }
            DatabaseManager.insertOrReplace(f);
            relate(groupId, f.getFile_id(), null);
        }
    }

    /** Puts the file into the drive's list once. */
    static void relate(String groupId, String fileId, String senderCode) {
        CloudGroupFileRelate r = DatabaseManager.queryFirst(CloudGroupFileRelate.class, "group_id = ? AND file_id = ?",
                new String[]{groupId, fileId}, null);
        if (r == null) {
            r = new CloudGroupFileRelate();
            r.setGroupid(groupId);
            r.setFileid(fileId);
        }
        if (senderCode != null) {
            r.setSender_code(senderCode);
        }
        DatabaseManager.insertOrReplace(r);
    }

    public void release() {
        callback = null;
    }
}
