/*
 * Declares the Retrofit endpoints for conference operations. Every method POSTs a form-encoded
 * body built from the given map and returns a Call that has not yet run, which ConferenceRequests
 * then enqueues. Each path starts with a slash, so Retrofit resolves it against the root of the
 * base URL's host and drops any path the base URL carries. All of these methods share the same
 * form-field map shape, and only the path and the response type differ.
 */
package com.telnevio.weldefen.main.net.api.conference;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConferenceService {
    /**
     * 获取已存在的会议状态
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/conference/conference-list-status")
     Call<BaseEntity<Map<String,Integer>>> getConferenceStates(@FieldMap Map<String, String> params);

    /**
     * 加入会议
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/conference/join-conference")
    Call<BaseEntity<ConferencePojo>> joinConference(@FieldMap Map<String, String> params);

    /**
     * 创建会议
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/conference/create-conference")
    Call<BaseEntity<ConferencePojo>> createConference(@FieldMap Map<String, String> params);

    /**
     * 退出会议
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/conference/quit-conference")
    Call<BaseEntity<Object>> quitConference(@FieldMap Map<String, String> params);

    /**
     * 获取会议成员列表
     */
    @FormUrlEncoded
    @POST("/weldefen-ms/conference/get-member-list-server")
    Call<BaseEntity<List<ParticipantPojo>>> getParticipants(@FieldMap Map<String, String> params);
}
