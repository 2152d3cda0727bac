/*
 * Builds form-encoded requests for the conference endpoints. Each method starts a fresh map with
 * the common fields, adds its own keys, gets a ConferenceService proxy from ServiceFactory and
 * enqueues the call through the inherited helper, returning its int result. The method's own keys
 * are put after the common ones, so one of them would overwrite a common key with the same name.
 * Only getConferenceStates checks its input before sending.
 */
package com.telnevio.weldefen.main.net.api.conference;

import android.text.TextUtils;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.net.api.ApiRequestHelper;
import com.telnevio.weldefen.main.session.http.ServiceFactory;
import com.telnevio.weldefen.main.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ConferenceRequests extends ApiRequestHelper {

    /**
     * 获取已存在的会议状态
     *  @param confIdListStr 请求查询的房间id列表，英文逗号分割
     * @param callback
     */
    public static int getConferenceStates(String confIdListStr, NotLoginCallback<BaseEntity<Map<String,Integer>>> callback) {
        // A null or empty id list logs an error and returns -1 without sending anything, so the
        // caller gets -1 instead of an enqueue result.
        if (TextUtils.isEmpty(confIdListStr)) {
            Logger.error("ConferenceRequest", "requestConfState confIdListStr is null" + ">error!");
            return -1;
        }

        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        // The comma-separated list is passed through as it is; for example "r1,r2" is sent as
        // conferenceUriList=r1,r2.
        params.put("conferenceUriList", confIdListStr);

        Call<BaseEntity<Map<String, Integer>>> call = ServiceFactory.createService(ConferenceService.class).getConferenceStates(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 加入会议
     *  @param conferenceInviteId 会议id
     * @param userConferenceName 会议名称
     */
    public static int joinConference(String conferenceInviteId, String userConferenceName, NotLoginCallback<BaseEntity<ConferencePojo>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("conferenceInviteId", conferenceInviteId);
        params.put("userConferenceName", userConferenceName);

        Call<BaseEntity<ConferencePojo>> call = ServiceFactory.createService(ConferenceService.class).joinConference(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 退出会议（关闭会议）
     *  @param conferenceUri 会议id
     * @param isCloseRoom   是否关闭房间
     * @param callback
     */
    public static int quitConference(String conferenceUri, int isCloseRoom, NotLoginCallback<BaseEntity<Object>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("conferenceUri", conferenceUri);
        // The flag is sent as its decimal string, so 1 becomes "1" and 0 becomes "0"; its range is
        // not checked.
        params.put("isCloseRoom", (isCloseRoom + ""));

        Call<BaseEntity<Object>> call = ServiceFactory.createService(ConferenceService.class).quitConference(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 创建会议，创建者默认加入会议
     *  @param codeList 会议成员用户码，英文逗号分割
     * @param conferenceName 会话名称
     * @param userConferenceName 用户会议昵称
     * @param userConferenceId   用户会议id,传了会议id代表修改主题,和userConferenceName一起修改
     */
    public static int createConference(List<String> codeList, String conferenceName, String userConferenceName, String userConferenceId, NotLoginCallback<BaseEntity<ConferencePojo>> callback) {
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        StringBuffer buffer = new StringBuffer();
        // Joins the codes with commas and no trailing separator: ["a", "b", "c"] gives "a,b,c",
        // and an empty list gives "", which is still sent.
        for (String code : codeList) {
            if (buffer.length() != 0) {
                buffer.append(",");
            }
            buffer.append(code);
        }
        params.put("codeList", buffer.toString());
        params.put("conferenceName", conferenceName);
        // A null or empty name falls back to the device nickname, so this field is always present.
        params.put("userConferenceName", TextUtils.isEmpty(userConferenceName) ? DeviceUtil.getNickname() : userConferenceName);
        // Left out when empty, so a plain create never carries an empty id.
        if (!TextUtils.isEmpty(userConferenceId)) {
            params.put("userConferenceId", userConferenceId);
        }

        Call<BaseEntity<ConferencePojo>> call = ServiceFactory.createService(ConferenceService.class).createConference(params);
        return enqueueRequest(call, callback);
    }

    /**
     * 获取会议成员服务器
     */
    public static int getParticipants(String conferenceUri, String codeList, NotLoginCallback<BaseEntity<List<ParticipantPojo>>>  callback){
        Map<String, String> params = new HashMap<>();
        addCommonFields(params);
        params.put("conferenceUri", conferenceUri);
        // With no code list the key is left out rather than sent empty.
        if(!TextUtils.isEmpty(codeList)){
            params.put("codeList", codeList);
        }

        Call<BaseEntity<List<ParticipantPojo>>> call = ServiceFactory.createService(ConferenceService.class).getParticipants(params);
        return enqueueRequest(call, callback);
    }
}
