package com.nordevan.pellaro.retorfit.api;

import android.text.TextUtils;

import com.nordevan.pellaro.model.DownloadFileInfo;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Download information (path, key, sizes) of cloud files, e.g. for e-mail attachments taken from the cloud drive.
 */
public class FileDownloadApi {

    /** Runs on the calling thread; an empty list when the server gives none. */
    public static List<DownloadFileInfo> getDownloadFileInfos(String groupId, List<String> fileIds, int ktype, int source) {
        String ids = fileIds == null ? "" : TextUtils.join(",", fileIds);
        BaseEntity<List<DownloadFileInfo>> entity = ApiSupport.execute(ApiSupport.file().getDownloadFileInfos(
                ApiSupport.nz(groupId), ids, ktype, source));
        List<DownloadFileInfo> list = new ArrayList<>();
        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
            list.addAll(entity.getPayload());
        }
        return list;
    }
}
