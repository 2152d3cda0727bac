/*
 * Shared base for the request classes. It adds the account code and the device and app details
 * that every call sends, either as plain form fields or as multipart text bodies. It then hands
 * the prepared Retrofit call to CallManager to be run asynchronously. Subclasses build a parameter
 * map, call addCommonFields or addCommonParts, add their own keys, then pass the service call to
 * enqueueRequest and return its int result.
 */
package com.telnevio.weldefen.main.net.api;

import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.retrofit.BusinessCallback;
import com.telnevio.core.retrofit.call.CallManager;
import com.telnevio.core.utils.AppUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.util.DeviceUtil;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * web api请求的基类，用于调用基础的入队方法
 */
public class ApiRequestHelper {

    public static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Every text part built in addCommonParts and in the subclasses uses this media type, not
     * text/plain.
     */
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    public static <T> int enqueueRequest(Call<T> call, BusinessCallback<T> callback) {
        // The int comes straight from CallManager's enqueue; this class gives it no meaning of its
        // own.
        return CallManager.getInstance().enqueue(call, callback);
    }

    /**
     * 添加公共的请求表单字段
     * @param params 请求参数
     */
    public static void addCommonFields(Map<String, String> params) {
        String accountCode = AccountMemory.getInstance().getCode();
        // The account code is sent only when AccountMemory holds a non-empty one; null or ""
        // leaves the key out rather than sending it empty.
        if (!TextUtils.isEmpty(accountCode)) {
            params.put("code", accountCode);
        }
        params.put("language", DeviceUtil.getPhoneLanguage(BaseApplication.getInstance()));
        // The English app name resource is trimmed and lower-cased, so " Sample App " is sent as
        // "sample app".
        params.put("appName", BaseApplication.getInstance().getResources().getString(R.string.app_name_en).trim().toLowerCase());
        // Produces "android/" followed by the installed version name.
        String useragent =  "android/" + AppUtils.getVersionName(BaseApplication.getInstance());
        params.put("useragent", useragent);
        params.put("brand", DeviceUtil.getBrand());
        params.put("model", DeviceUtil.getModel());
        params.put("osVersion", DeviceUtil.getOsVersion());
    }

    /**
     * 添加公共的multipart请求参数
     * @param parts 请求参数表单
     */
    public static void addCommonParts(Map<String, RequestBody> parts) {
        RequestBody code = null;
        String accountCode = AccountMemory.getInstance().getCode();
        // Same rule as in addCommonFields: no code part at all when the stored code is empty.
        if (!TextUtils.isEmpty(accountCode)) {
            code = RequestBody.create(MEDIA_TYPE_MARKDOWN, accountCode);
        }

        RequestBody language = RequestBody.create(MEDIA_TYPE_MARKDOWN, DeviceUtil.getPhoneLanguage(BaseApplication.getInstance()));
        RequestBody appName = RequestBody.create(MEDIA_TYPE_MARKDOWN, BaseApplication.getInstance().getResources().getString(R.string.app_name_en).trim().toLowerCase());
        String useragent =  "android/" + AppUtils.getVersionName(BaseApplication.getInstance());
        RequestBody useragentBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, useragent);

        if (code != null) {
            parts.put("code", code);
        }
        parts.put("language", language);
        parts.put("appName", appName);
        parts.put("useragent", useragentBody);
        RequestBody brandBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, DeviceUtil.getBrand());
        RequestBody model = RequestBody.create(MEDIA_TYPE_MARKDOWN, DeviceUtil.getModel());
        RequestBody osVersion = RequestBody.create(MEDIA_TYPE_MARKDOWN, DeviceUtil.getOsVersion());
        parts.put("brand", brandBody);
        parts.put("model", model);
        parts.put("osVersion", osVersion);
    }
}
