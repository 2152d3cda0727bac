/*
 * Builds user-account requests against UserService. Fetching and updating the profile send form
 * fields. Uploading an avatar sends multipart parts that carry the file plus the common fields as
 * text bodies. Each method enqueues its call through the inherited helper; updateUserInfo returns
 * the Call itself instead of the enqueue result.
 */
package com.telnevio.weldefen.main.net.api.user;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.retrofit.BusinessCallback;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.domain.account.ReplaceHead;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

public class UserRequests extends ApiRequestHelper {

    /**
     * 获取用户信息
     *  @param callback
     */
    public static int getUserInfo(BusinessCallback<BaseEntity<Account>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);

        Call<BaseEntity<Account>> call = ServiceFactory.createService(UserService.class).getUserInfo(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 修改头像
     * @param callback
     */
    public static int changeAvatar(String targetCode, File file, BusinessCallback<BaseEntity<ReplaceHead>> callback) {
        // The file is sent as raw octet-stream bytes with no image type.
        RequestBody requestFile = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
        Map<String, RequestBody> parts = new HashMap<>();
        // Retrofit puts a PartMap key inside name="..." in the Content-Disposition header, so this
        // key produces name="data"; filename="/full/path.jpg", which gives the part both a field
        // name and a file name.
        parts.put("data\";" + " filename=\"" + file.getAbsolutePath(), requestFile);
        addCommonParts(parts);
        RequestBody targetCodeFile = RequestBody.create(MEDIA_TYPE_MARKDOWN, targetCode);
        parts.put("target_code", targetCodeFile);

        Call<BaseEntity<ReplaceHead>> call = ServiceFactory.createService(UserService.class).changeAvatar(parts);
        return enqueueRequest(call, callback);
    }

    /**
     * 更新用户信息
     * @param nickName 需要更新的nickname,不需要更新的传null
     */
    public static Call<BaseEntity<Object>> updateUserInfo(String code, String nickName, String password, BusinessCallback<BaseEntity<Object>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);

        // Only the nickname is added; a null nickname sends the common fields alone.
        if (nickName != null) {
            params.put("userName", nickName);
        }

        Call<BaseEntity<Object>> call = ServiceFactory.createService(UserService.class).updateUserInfo(params);
        enqueueRequest(call, callback);
        return call;
    }
}
