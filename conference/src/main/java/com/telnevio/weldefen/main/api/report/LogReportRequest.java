/*
 * Sends client logs and user reports to the server. uploadLog posts a file as a multipart request,
 * and report posts a form field. Each method adds the common parts or fields from
 * ApiRequestHelper, then builds LogReportService through ServiceFactory. It enqueues the call with
 * the caller's callback and returns the int that enqueueRequest gives back.
 */
package com.telnevio.weldefen.main.api.report;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.retrofit.BusinessCallback;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

public class LogReportRequest extends ApiRequestHelper {


    public static int uploadLog(File file, BusinessCallback<BaseEntity<Object>> callback) {
        // The body is the raw file content typed as an octet stream, with no other encoding
        // applied.
        RequestBody body = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
        Map<String, RequestBody> part = new HashMap<>();
        // the part name also carries the file name of the multipart form-data header
        part.put("file\"; filename=\"" + System.currentTimeMillis() + "_" + getFileName(file.getAbsolutePath()), body);
        addCommonParts(part);

        Call<BaseEntity<Object>> call = ServiceFactory.createService(LogReportService.class)
                .uploadLog(part);
        return enqueueRequest(call, callback);
    }

    public static int report(String reportParam, NotLoginCallback<BaseEntity<Object>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("reportParam", reportParam);


        Call<BaseEntity<Object>> call = ServiceFactory.createService(LogReportService.class)
                .report(params);
        return enqueueRequest(call, callback);
    }

    /**
     * Only "/" counts as a separator: "/a/b/app.log" gives "app.log", and a path without "/" comes
     * back whole.
     */
    public static String getFileName(String filePath) {
        String fileName = filePath;
        int separatorIndex = filePath.lastIndexOf("/");
        if (separatorIndex != -1) {
            fileName = filePath.substring(separatorIndex + 1);
        }
        return fileName;
    }
}
