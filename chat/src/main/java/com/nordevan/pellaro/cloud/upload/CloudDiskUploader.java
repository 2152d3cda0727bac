/*
 * Uploads local files into a cloud drive on a single background thread. uploadFiles and upload
 * first write each file's rows through queue(). start() then marks the id in running and submits
 * runUpload. runUpload sends 512 KiB blocks and saves finished_size after each block, so a later
 * run resumes where it stopped. It then registers the file with CloudApi.addFile and swaps the
 * local rows for the server's in one transaction. stopUpload sets a flag and cancels the call in
 * flight; runUpload sees the flag between blocks or in its catch and ends as paused. The running,
 * stop-flag, group, parent and from maps are shared between the calling threads and the worker.
 */
package com.nordevan.pellaro.cloud.upload;

import android.text.TextUtils;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileUpload;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudGroupFileRelate;
import com.nordevan.pellaro.event.CloudDiskFullEvent;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.event.CloudDiskUploadRefreshEvent;
import com.nordevan.pellaro.model.CloudDiskUploadParamsEntity;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.api.CrashUploadApi;
import com.nordevan.pellaro.retorfit.api.MediaTypes;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import okhttp3.RequestBody;

/**
 * Uploads local files into a cloud drive (my drive: group id empty; or a group's): each file is queued in
 * tb_file / tb_upload under a local id, sent block by block through the file server (CrashUploadApi.upload), then
 * added to the drive on the cloud server, which gives its own file id. Progress goes out as CloudDiskUploadEvent
 * (state 1 uploading, 2 paused, 3 failed, 4 done); a full drive as CloudDiskFullEvent.
 */
public class CloudDiskUploader {

    private static final String TAG = "CloudDiskUploader";
    /**
     * Each block is 512 KiB, that is 524,288 bytes. The same value is stored as chunk_size in the
     * upload row.
     */
    private static final int CHUNK_SIZE = 512 * 1024;
    /**
     * This placeholder lets running hold an id before any block call exists, so start can refuse a
     * second run and stopUpload can still flag the upload.
     */
    private static final Object NO_CALL_YET = new Object();
    private static CloudDiskUploader instance;

    /** Told once when an upload ends (ok = the file is in the drive). */
    public interface UploadListener {
        /**
         * Each run started through start with a listener calls this at most once: true with the
         * server's file id, or false with the local id and a reason such as "paused".
         */
        void onUploadDone(boolean ok, String fileId, String msg);
    }

    /**
     * A single worker thread means uploads run one after another, in the order start was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Boolean> stopFlags = new ConcurrentHashMap<>();
    /** A file id's running block call, or NO_CALL_YET while its upload starts. */
    private final Map<String, Object> running = new ConcurrentHashMap<>();
    /**
     * groups, parents and froms are filled only by queue and live only in memory. For an id queued
     * in an earlier process, runUpload falls back to the relate table for the group, to "0" for
     * the parent and to 1 for the from value.
     */
    private final Map<String, String> groups = new ConcurrentHashMap<>();
    private final Map<String, String> parents = new ConcurrentHashMap<>();
    private final Map<String, Integer> froms = new ConcurrentHashMap<>();

    public static synchronized CloudDiskUploader getInstance() {
        if (instance == null) {
            instance = new CloudDiskUploader();
        }
        return instance;
    }

    /** Queues each local file and starts its upload. */
    public void uploadFiles(List<CloudDiskUploadParamsEntity> list) {
        if (list == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (CloudDiskUploadParamsEntity p : list) {
            String id = queue(p);
            if (id != null) {
                ids.add(id);
            }
        }
        // The refresh event carries the first entry's group and is sent once for the whole batch.
        // An empty list gives "". Entries whose file is missing are skipped here, and queue only
        // logs them.
        String groupId = list.isEmpty() ? "" : nz(list.get(0).getGroupId());
        EventBus.getDefault().post(new CloudDiskUploadRefreshEvent(groupId));
        for (String id : ids) {
            start(id, null);
        }
    }

    /** A new file (local path set) or one queued before (file id set) is uploaded. */
    public void upload(CloudDiskUploadParamsEntity params) {
        upload(params, null);
    }

    public void upload(CloudDiskUploadParamsEntity params, UploadListener listener) {
        if (params == null) {
            return;
        }
        // With a file id and no local path, the entry is a resume of a queued upload. Anything
        // else is treated as a new file and queued under a fresh id.
        if (!TextUtils.isEmpty(params.getFileId()) && TextUtils.isEmpty(params.getLocalDecryptUri())) {
            start(params.getFileId(), listener);
            return;
        }
        String id = queue(params);
        if (id == null) {
            if (listener != null) {
                listener.onUploadDone(false, null, "file not found");
            }
            // The failure event has no file id, since no row was written.
            EventBus.getDefault().post(new CloudDiskUploadEvent(null, null, 3, 0, 0, nz(params.getGroupId())));
            return;
        }
        EventBus.getDefault().post(new CloudDiskUploadRefreshEvent(nz(params.getGroupId())));
        start(id, listener);
    }

    /** Resumes (or retries) a queued upload by its local file id. */
    public void uploadFile(CloudDiskUploadParamsEntity params) {
        upload(params, null);
    }

    /** Pauses a running upload; false when it is not running. */
    public boolean stopUpload(String fileId) {
        // Only an id currently in running can be paused. A call that exists is cancelled, which
        // makes its blocking execute throw in runUpload. A NO_CALL_YET entry is stopped by the
        // flag check at the top of the block loop.
        if (TextUtils.isEmpty(fileId) || !running.containsKey(fileId)) {
            return false;
        }
        stopFlags.put(fileId, true);
        Object call = running.get(fileId);
        if (call instanceof Call) {
            ((Call<?>) call).cancel();
        }
        return true;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private String queue(CloudDiskUploadParamsEntity p) {
        String path = p.getLocalDecryptUri();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            LogUtils.e(TAG, "queue: no file " + path);
            return null;
        }
        // The local id is "local_" followed by the UUID's 32 hex digits without dashes. The cloud
        // server gives its own id once the upload completes.
        String id = "local_" + UUID.randomUUID().toString().replace("-", "");
        CloudFile cf = new CloudFile();
        cf.setFile_id(id);
        // An empty parent id becomes "0". runUpload uses the same default when the id has no entry
        // in parents.
        cf.setParent_file_id(TextUtils.isEmpty(p.getParentId()) ? "0" : p.getParentId());
        cf.setFilename(file.getName());
        cf.setOrigin_file_size(file.length());
        cf.setFiletype(fileType(file.getName()));
        cf.setUpload_time(System.currentTimeMillis() / 1000);
        cf.setFile_state(1);
        cf.setFile_from(p.getFileFrom());
        DatabaseManager.insertOrReplace(cf);
        CloudFileUpload up = new CloudFileUpload();
        up.setFileid(id);
        up.setChunk_size(CHUNK_SIZE);
        up.setFinished_size(0);
        up.setEncrypt_total_size(file.length());
        up.setUpload_state(1);
        up.setLocal_decrypt_uri(file.getAbsolutePath());
        // Both the decrypt and encrypt paths point to the same original file; runUpload reads only
        // the decrypt path.
        up.setLocal_encrypt_uri(file.getAbsolutePath());
        DatabaseManager.insertOrReplace(up);
        CloudGroupFileRelate r = new CloudGroupFileRelate();
        r.setGroupid(nz(p.getGroupId()));
        r.setFileid(id);
        r.setSender_code(SessionConfig.getUserCode());
        DatabaseManager.insertOrReplace(r);
        groups.put(id, nz(p.getGroupId()));
        parents.put(id, cf.getParent_file_id());
        froms.put(id, p.getFileFrom());
        return id;
    }

    /**
     * Matching is on the lowercased extension. .jpg, .jpeg, .png, .gif and .bmp give 1; .mp4, .3gp
     * and .mov give 2; anything else gives 3. For example, "Photo.JPG" gives 1.
     */
    private static int fileType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp")) {
            return 1;
        }
        if (n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".mov")) {
            return 2;
        }
        return 3;
    }

    private void start(final String fileId, final UploadListener listener) {
        // The check and the insert run under one lock, so two starts for the same id queue only
        // one run. The second start returns silently, and its listener is never called.
        synchronized (running) {
            if (running.containsKey(fileId)) {
                return;
            }
            running.put(fileId, NO_CALL_YET);
        }
        // An old flag from an earlier pause is cleared, so it cannot stop this run.
        stopFlags.remove(fileId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runUpload(fileId, listener);
            }
        });
    }

    private void setState(CloudFileUpload up, int state) {
        up.setUpload_state(state);
        DatabaseManager.insertOrReplace(up);
    }

    private void runUpload(String fileId, UploadListener listener) {
        CloudFileUpload up = DatabaseManager.queryById(CloudFileUpload.class, fileId);
        String groupId = groups.get(fileId);
        if (groupId == null) {
            // An id with no entry in groups, such as one queued before a restart, takes its group
            // from the relate row, or "" when there is none.
            CloudGroupFileRelate r = DatabaseManager.queryFirst(CloudGroupFileRelate.class, "file_id = ?",
                    new String[]{fileId}, null);
            groupId = r == null ? "" : r.getGroupid();
        }
        // A missing row or file ends the upload as failed with no bytes sent. The row's stored
        // state is left unchanged.
        if (up == null || up.getLocal_decrypt_uri() == null || !new File(up.getLocal_decrypt_uri()).isFile()) {
            running.remove(fileId);
            EventBus.getDefault().post(new CloudDiskUploadEvent(fileId, null, 3, 0, 0, groupId));
            if (listener != null) {
                listener.onUploadDone(false, fileId, "file not found");
            }
            return;
        }
        File file = new File(up.getLocal_decrypt_uri());
        long total = file.length();
        // Resumes from the saved finished_size. For a brand-new row this is 0.
        long done = up.getFinished_size();
        setState(up, 1);
        running.put(fileId, NO_CALL_YET);
        String url = null;
        String error = null;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // A zero-byte file still makes one block call so that the server returns a url. With
            // done 0 and total 0, end is -1, the block is empty and the loop runs once.
            if (total == 0) {
                done = 0;
            }
            do {
                if (Boolean.TRUE.equals(stopFlags.get(fileId))) {
                    break;
                }
                // For example, with total 1,200,000 and done 1,048,576, end is min(1,572,864,
                // 1,200,000) - 1 = 1,199,999, so the block is the last 151,424 bytes.
                long end = Math.min(done + CHUNK_SIZE, total) - 1;
                byte[] block = new byte[(int) Math.max(0, end - done + 1)];
                raf.seek(done);
                raf.readFully(block);
                Call<BaseEntity<Map<String, String>>> call = CrashUploadApi.upload(fileId, "", file.getAbsolutePath(),
                        done, end, total, RequestBody.create(MediaTypes.OCTET_STREAM, block));
                // The block call is stored so that stopUpload can cancel it while execute blocks.
                running.put(fileId, call);
                Response<BaseEntity<Map<String, String>>> resp = call.execute();
                BaseEntity<Map<String, String>> body = resp == null ? null : resp.body();
                // A missing body gives the error "network", and a non-success status gives the
                // server's message. Either one ends the loop with the bytes sent so far kept.
                if (body == null || body.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    error = body == null ? "network" : body.getMsg();
                    break;
                }
                // finished_size is saved after each accepted block, which is what lets a paused or
                // failed upload resume from the next block.
                done = end + 1;
                up.setFinished_size(done);
                DatabaseManager.insertOrReplace(up);
                // The url from the latest block reply that carried one is kept. An upload that
                // never receives a url is not added to the drive.
                if (body.getPayload() != null && body.getPayload().get("url") != null) {
                    url = body.getPayload().get("url");
                }
                EventBus.getDefault().post(new CloudDiskUploadEvent(fileId, null, 1, done, total, groupId));
            } while (done < total);
        } catch (Exception e) {
            // An exception that happens while the stop flag is set counts as a pause, not an
            // error, because cancelling the call throws here.
            error = Boolean.TRUE.equals(stopFlags.get(fileId)) ? null : String.valueOf(e.getMessage());
        }
        running.remove(fileId);
        // The flag is removed here in any case. A stop that arrives after the last block was
        // accepted does not pause the upload: done equals total, and the file is still added.
        if (Boolean.TRUE.equals(stopFlags.remove(fileId)) && done < total) {
            setState(up, 2);
            EventBus.getDefault().post(new CloudDiskUploadEvent(fileId, null, 2, done, total, groupId));
            if (listener != null) {
                listener.onUploadDone(false, fileId, "paused");
            }
            return;
        }
        if (error == null && url != null) {
            CloudFile local = DatabaseManager.queryById(CloudFile.class, fileId);
            // The drive entry gets the parent and from values kept by queue, or "0" and 1 by
            // default. It also gets the name and type from the local row when one exists, and the
            // MD5 of the whole file.
            BaseEntity<CloudFile> added = CloudApi.addFile(groupId, parents.containsKey(fileId) ? parents.get(fileId) : "0",
                    local == null ? file.getName() : local.getFilename(), md5(file), total,
                    local == null ? fileType(file.getName()) : local.getFiletype(),
                    froms.containsKey(fileId) ? froms.get(fileId) : 1, url);
            if (added != null && added.getStatus() == ApiCallback.STATUS_SUCCESS && added.getPayload() != null) {
                CloudFile server = added.getPayload();
                // the local rows give way to the server's in one transaction: a drive list read meanwhile
                // (CloudDriveDao.queryByParent) finds the one or the other, never neither
                DatabaseManager.getDatabase().beginTransaction();
                try {
                    DatabaseManager.insertOrReplace(server);
                    DatabaseManager.delete(CloudGroupFileRelate.class, "file_id = ?", new String[]{fileId});
                    CloudGroupFileRelate r = new CloudGroupFileRelate();
                    r.setGroupid(groupId);
                    r.setFileid(server.getFile_id());
                    r.setSender_code(SessionConfig.getUserCode());
                    DatabaseManager.insertOrReplace(r);
                    DatabaseManager.deleteById(CloudFileUpload.class, fileId);
                    DatabaseManager.deleteById(CloudFile.class, fileId);
                    DatabaseManager.getDatabase().setTransactionSuccessful();
                } finally {
                    DatabaseManager.getDatabase().endTransaction();
                }
                // The done event carries both the local id and the server's id, so listeners can
                // match the finished entry by either.
                EventBus.getDefault().post(new CloudDiskUploadEvent(fileId, server.getFile_id(), 4, total, total, groupId));
                if (listener != null) {
                    listener.onUploadDone(true, server.getFile_id(), null);
                }
                return;
            }
            // Every reply from addFile that is not a success is also posted as CloudDiskFullEvent,
            // with the server's message. A null reply is only a "network" failure.
            error = added == null ? "network" : added.getMsg();
            if (added != null && added.getStatus() != ApiCallback.STATUS_SUCCESS) {
                EventBus.getDefault().post(new CloudDiskFullEvent(added.getMsg()));
            }
        }
        // All other endings reach this point: a block error, an exception, no url, or a failed
        // add. The row is marked 3 and keeps its finished_size for a retry.
        setState(up, 3);
        LogUtils.e(TAG, "upload failed " + fileId + ": " + error);
        EventBus.getDefault().post(new CloudDiskUploadEvent(fileId, null, 3, done, total, groupId));
        if (listener != null) {
            listener.onUploadDone(false, fileId, error);
        }
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            // The digest is formatted as 32 lowercase hex digits, padded with leading zeros. Any
            // read error gives "".
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
