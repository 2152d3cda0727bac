package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.dao.domain.cloud.CloudDriveInfo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.List;
import java.util.Map;

/**
 * Cloud drive calls (a group's drive, or the user's own with group id ""). All run on the calling (worker) thread and
 * answer the envelope, or null on a network failure.
 */
public class CloudApi {

    /** One page of a folder's files. */
    public static BaseEntity<List<CloudFile>> listFiles(String groupId, String parentId, int page) {
        return ApiSupport.execute(ApiSupport.main().listCloudFiles(ApiSupport.nz(groupId), ApiSupport.nz(parentId), page));
    }

    /** Space and new files of the drive. */
    public static BaseEntity<CloudDriveInfo> getDriveInfo(String groupId) {
        return ApiSupport.execute(ApiSupport.main().getDriveInfo(ApiSupport.nz(groupId)));
    }

    public static BaseEntity<Object> deleteFile(String groupId, String fileId) {
        return ApiSupport.execute(ApiSupport.main().deleteCloudFile(ApiSupport.nz(groupId), ApiSupport.nz(fileId)));
    }

    public static BaseEntity<Object> renameFile(String groupId, String fileId, String fileName) {
        return ApiSupport.execute(ApiSupport.main().renameCloudFile(ApiSupport.nz(groupId), ApiSupport.nz(fileId),
                ApiSupport.nz(fileName)));
    }

    /** Files an uploaded file (its url from the block upload) in the drive; status 1 when the drive is full. */
    public static BaseEntity<CloudFile> addFile(String groupId, String parentId, String fileName, String md5, long size,
                                                int fileType, int fileFrom, String url) {
        return ApiSupport.execute(ApiSupport.main().addCloudFile(ApiSupport.nz(groupId), ApiSupport.nz(parentId),
                ApiSupport.nz(fileName), ApiSupport.nz(md5), size, fileType, fileFrom, ApiSupport.nz(url)));
    }

    /** Copies a group file or a chat file into the user's own drive. */
    public static BaseEntity<CloudFile> saveToDrive(String fromGroupId, String fileId, String fileName, String url, long size,
                                                    String md5) {
        return ApiSupport.execute(ApiSupport.main().saveToDrive(ApiSupport.nz(fromGroupId), ApiSupport.nz(fileId),
                ApiSupport.nz(fileName), ApiSupport.nz(url), size, ApiSupport.nz(md5)));
    }

    /** The download URL of a drive file, or null. */
    public static String getFileUrl(String groupId, String fileId) {
        BaseEntity<Map<String, String>> entity = ApiSupport.execute(ApiSupport.main().getCloudFileUrl(ApiSupport.nz(groupId),
                ApiSupport.nz(fileId)));
        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
            return null;
        }
        return entity.getPayload().get("url");
    }
}
