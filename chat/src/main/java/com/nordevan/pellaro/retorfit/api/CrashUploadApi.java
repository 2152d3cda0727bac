package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.photoselector.model.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads to the file server: log / crash zips, complaint evidence, and the block upload of encrypted files
 * (one block per request, status 0 + payload {"url": …} once the server has the whole file).
 */
public class CrashUploadApi {

    /** Uploads a crash (type 1) or log (type 0) zip. */
    public static void upload(File zipFile, int type, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.file().uploadFile(ApiSupport.text(type), ApiSupport.filePart("file", zipFile)), callback);
    }

    public static void uploadFile(File file, int type, ApiCallback<BaseEntity<Object>> callback) {
        upload(file, type, callback);
    }

    /** A complaint about a user or a group, with the picked images. */
    public static void submitComplain(int complainType, String targetId, String content, ArrayList<LocalMedia> media,
                                      ApiCallback<BaseEntity<Object>> callback) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (media != null) {
            int i = 0;
            for (LocalMedia m : media) {
                String path = m == null ? null : m.getOriginalPath();
                MultipartBody.Part part = path == null ? null : ApiSupport.filePart("image" + (++i), new File(path));
                if (part != null) {
                    parts.add(part);
                }
            }
        }
        ApiSupport.send(ApiSupport.file().submitComplain(ApiSupport.text(complainType), ApiSupport.text(targetId),
                ApiSupport.text(content), parts), callback);
    }

    /**
     * One block [start, end] (inclusive) of an encrypted file of totalSize bytes; the caller runs execute() on its
     * worker thread and may cancel().
     */
    public static Call<BaseEntity<Map<String, String>>> upload(String fileId, String relateFileId, String encryptPath,
                                                                 long start, long end, long totalSize, RequestBody body) {
        String name = encryptPath == null ? "" : new File(encryptPath).getName();
        return ApiSupport.file().uploadBlock(ApiSupport.nz(fileId),
                ApiSupport.nz(relateFileId), name, start, end, totalSize, body);
    }

    /**
     * Asks file ids for a JSON list of file md5s (files the server already has are not uploaded again).
     * Runs on the calling thread; an empty map when the server gives none.
     */
    public static Map<String, String> getFileIdMap(String md5List, String source) {
        BaseEntity<Map<String, String>> entity = ApiSupport.execute(ApiSupport.file().getFileIdMap(ApiSupport.nz(md5List),
                ApiSupport.nz(source)));
        Map<String, String> map = new HashMap<>();
        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
            map.putAll(entity.getPayload());
        }
        return map;
    }
}
