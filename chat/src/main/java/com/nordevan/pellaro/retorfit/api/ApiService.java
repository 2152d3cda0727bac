/*
 * Declares the backend endpoints as Retrofit methods; Retrofit generates the implementation. Each
 * method returns an unexecuted Call, which the caller runs once with execute or enqueue and clones
 * to repeat. Every path is a POST relative to the client's base URL. Requests take three shapes:
 * form fields for plain values, multipart bodies where an avatar, logo or files are uploaded next
 * to RequestBody text parts, and one raw body whose metadata travels in headers. Most answers are
 * BaseEntity with a payload type chosen per endpoint. Object marks an untyped payload, and the two
 * recognition endpoints return their own result types rather than BaseEntity.
 */
package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.channel.entity.Comment;
import com.nordevan.pellaro.channel.entity.CommentPayload;
import com.nordevan.pellaro.channel.entity.CreateDiscussPayload;
import com.nordevan.pellaro.channel.entity.DiscussListPayload;
import com.nordevan.pellaro.channel.entity.DiscussPayload;
import com.nordevan.pellaro.channel.entity.TopicListPayload;
import com.nordevan.pellaro.channel.entity.TopicPayload;
import com.nordevan.pellaro.config.DeviceBean;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudDriveInfo;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFile;
import com.nordevan.pellaro.model.DownloadFileInfo;
import com.nordevan.pellaro.model.GetData;
import com.nordevan.pellaro.model.ManagerableTeamMember;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.model.WebAppAuthResult;
import com.nordevan.pellaro.model.register.AccountData;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.retorfit.entity.AdvPayload;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.CompanyAuth;
import com.nordevan.pellaro.retorfit.entity.CompanyMemPayload;
import com.nordevan.pellaro.retorfit.entity.CompanyPayload;
import com.nordevan.pellaro.retorfit.entity.Conference;
import com.nordevan.pellaro.retorfit.entity.DepartmentAndMemberPayLoad;
import com.nordevan.pellaro.retorfit.entity.GroupBulletin;
import com.nordevan.pellaro.retorfit.entity.GroupList;
import com.nordevan.pellaro.retorfit.entity.IsMeeting;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.retorfit.entity.SearchMore;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.entity.UserListPayload;
import com.nordevan.pellaro.retorfit.entity.ServersConfig;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.retorfit.entity.WebAppPayload;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeGetAnswer;
import com.nordevan.pellaro.retorfit.entity.recognize.RecognizeUploadResult;
import com.weldefen.data.database.biz.pojo.ConferencePojo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app backend's HTTP API (Retrofit). Every answer is the envelope {status, msg, payload, status_code}.
 * The session (user code, token, device id) travels in headers added by HttpClientFactory.
 */
public interface ApiService {

    // ---- app init / config
    @FormUrlEncoded
    @POST("api/app/init")
    Call<BaseEntity<ServersConfig>> initApp(@Field("device_id") String deviceId, @Field("platform") String platform,
                                            @Field("version") String version, @Field("channel") String channel);

    /**
     * Sends the same device and platform fields as initApp, without version and channel, and the
     * answer reuses ServersConfig.
     */
    @FormUrlEncoded
    @POST("api/app/config")
    Call<BaseEntity<ServersConfig>> refreshConfig(@Field("device_id") String deviceId, @Field("platform") String platform);

    /**
     * The only form field is the channel string; the payload is left untyped as Object.
     */
    @FormUrlEncoded
    @POST("api/app/channel")
    Call<BaseEntity<Object>> uploadChannel(@Field("channel") String channel);

    /**
     * Multipart upload: each text value is a RequestBody part named by its key, and every entry of
     * files is added as a part of its own, so an empty list adds none.
     */
    @Multipart
    @POST("api/app/feedback")
    Call<BaseEntity<Object>> uploadFeedback(@Part("user_id") RequestBody userId, @Part("token") RequestBody token,
                                            @Part("content") RequestBody content, @Part List<MultipartBody.Part> files);

    /**
     * Sends a single URL, and the answer is parsed as WebAppAuthResult.
     */
    @FormUrlEncoded
    @POST("api/app/webapp/auth")
    Call<BaseEntity<WebAppAuthResult>> checkWebAppAuth(@Field("url") String url);

    /**
     * sequence is sent as a string and limit as the decimal text of the int, so a limit of 50 goes
     * out as limit=50.
     */
    @FormUrlEncoded
    @POST("api/sync/get_data")
    Call<BaseEntity<GetData>> getData(@Field("sequence") String sequence, @Field("limit") int limit);

    // ---- account
    @FormUrlEncoded
    @POST("api/user/login")
    Call<BaseEntity<Self>> login(@Field("type") int type, @Field("account") String account, @Field("password") String password,
                                 @Field("invite_code") String inviteCode, @Field("device_id") String deviceId);

    /**
     * Takes five form fields, phone included, and answers with the same Self type that login
     * returns.
     */
    @FormUrlEncoded
    @POST("api/user/register")
    Call<BaseEntity<Self>> register(@Field("device_id") String deviceId, @Field("username") String userName,
                                    @Field("email") String email, @Field("password") String password, @Field("phone") String phone);

    /**
     * Phone registration carries a validate_token; extra is a free-form string field.
     */
    @FormUrlEncoded
    @POST("api/user/register/phone")
    Call<BaseEntity<Self>> registerByPhone(@Field("validate_token") String validateToken, @Field("device_id") String deviceId,
                                           @Field("display_name") String displayName, @Field("phone") String phone,
                                           @Field("password") String password, @Field("country_code") String countryCode,
                                           @Field("extra") String extra);

    /**
     * Sends an account and an int type as login does, plus a country code, a validate token and
     * the device id.
     */
    @FormUrlEncoded
    @POST("api/user/register/account")
    Call<BaseEntity<Self>> registerAccount(@Field("type") int type, @Field("account") String account, @Field("password") String password,
                                           @Field("invite_code") String inviteCode, @Field("country_code") String countryCode,
                                           @Field("validate_token") String validateToken, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("api/user/sms/send")
    Call<BaseEntity<Object>> sendSmsCode(@Field("country_code") String countryCode, @Field("phone") String phone, @Field("type") int type);

    /**
     * Sends the same country_code, phone and type as sendSmsCode, plus the code, and the answer is
     * typed as VerifyPayload.
     */
    @FormUrlEncoded
    @POST("api/user/sms/verify")
    Call<BaseEntity<VerifyPayload>> verifySmsCode(@Field("country_code") String countryCode, @Field("phone") String phone,
                                                  @Field("code") String code, @Field("type") int type);

    /**
     * A single account field, answered with AccountData.
     */
    @FormUrlEncoded
    @POST("api/user/account/check")
    Call<BaseEntity<AccountData>> checkAccount(@Field("account") String account);

    @FormUrlEncoded
    @POST("api/user/invite_code/verify")
    Call<BaseEntity<Object>> verifyInviteCode(@Field("invite_code") String inviteCode);

    /**
     * The payload is a string-to-string map, so callers read keys out of it rather than using a
     * typed class.
     */
    @FormUrlEncoded
    @POST("api/user/vpn/state")
    Call<BaseEntity<Map<String, String>>> getVpnState(@Field("user_code") String userCode);

    /**
     * account_type and mode are ints sent as decimal text; the same account pair, with device_id
     * and code added, goes to verifyDeviceCode.
     */
    @FormUrlEncoded
    @POST("api/user/device/send_code")
    Call<BaseEntity<Object>> sendDeviceCode(@Field("account_type") int accountType, @Field("account") String account, @Field("mode") int mode);

    /**
     * mode and code together say which code is being checked for this device.
     */
    @FormUrlEncoded
    @POST("api/user/device/verify")
    Call<BaseEntity<Object>> verifyDeviceCode(@Field("account_type") int accountType, @Field("account") String account,
                                              @Field("device_id") String deviceId, @Field("mode") int mode, @Field("code") String code);

    /**
     * content and device_info are both plain string fields.
     */
    @FormUrlEncoded
    @POST("api/user/customer_service")
    Call<BaseEntity<Object>> submitCustomerService(@Field("content") String content, @Field("device_info") String deviceInfo);

    /**
     * Both passwords go into the form body exactly as the caller passes them.
     */
    @FormUrlEncoded
    @POST("api/user/password/change")
    Call<BaseEntity<Object>> changePassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * Sends an e-mail address and device info only; no token is part of this request.
     */
    @FormUrlEncoded
    @POST("api/user/password/reset")
    Call<BaseEntity<Object>> resetPassword(@Field("email") String email, @Field("device_info") String deviceInfo);

    /**
     * Going by the parameter name, the phone value arrives already encrypted from the caller; this
     * interface sends it unchanged.
     */
    @FormUrlEncoded
    @POST("api/user/password/reset_phone")
    Call<BaseEntity<Object>> resetPasswordByPhone(@Field("validate_token") String validateToken, @Field("password") String password,
                                                  @Field("phone") String encryptedPhone, @Field("type") int type);

    /**
     * Multipart avatar upload: the account is a text part, and the image is one MultipartBody.Part
     * that carries its own part name and filename.
     */
    @Multipart
    @POST("api/user/avatar")
    Call<BaseEntity<ReplaceHead>> uploadHead(@Part("account") RequestBody account, @Part MultipartBody.Part file);

    /**
     * Same shape as uploadHead, keyed by user_code instead of account, and it also answers with
     * ReplaceHead.
     */
    @Multipart
    @POST("api/user/avatar/member")
    Call<BaseEntity<ReplaceHead>> uploadUserAvatar(@Part("user_code") RequestBody userCode, @Part MultipartBody.Part file);

    /**
     * The config value is an int form field.
     */
    @FormUrlEncoded
    @POST("api/user/peer_config")
    Call<BaseEntity<Object>> updatePeerConfig(@Field("config") int config);

    /**
     * The state value is an int form field.
     */
    @FormUrlEncoded
    @POST("api/user/stop_push")
    Call<BaseEntity<Object>> updateStopPush(@Field("state") int state);

    /**
     * Three string fields; any one that is null is left out of the form by Retrofit.
     */
    @FormUrlEncoded
    @POST("api/user/encrypt")
    Call<BaseEntity<Object>> setPersonalEncrypt(@Field("encrypt_flag") String encryptFlag, @Field("public_key") String publicKey,
                                                @Field("prekey_bundle") String preKeyBundle);

    /**
     * A code with an int type selector; the payload is the database User entity.
     */
    @FormUrlEncoded
    @POST("api/user/info")
    Call<BaseEntity<com.nordevan.pellaro.database.dao.domain.User>> getUserInfo(@Field("code") String code, @Field("type") int type);

    /**
     * Only a device_id is sent.
     */
    @FormUrlEncoded
    @POST("api/user/logout_other")
    Call<BaseEntity<Object>> logoutOtherClient(@Field("device_id") String deviceId);

    // ---- push
    @FormUrlEncoded
    @POST("api/push/register")
    Call<BaseEntity<Object>> pushRegister(@Field("push_type") String pushType, @Field("push_token") String pushToken,
                                          @Field("device_id") String deviceId);

    /**
     * Only device_id, the same single field that logout sends.
     */
    @FormUrlEncoded
    @POST("api/push/unregister")
    Call<BaseEntity<Object>> pushUnregister(@Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("api/user/logout")
    Call<BaseEntity<Object>> logout(@Field("device_id") String deviceId);

    // ---- friends, invites, search
    @FormUrlEncoded
    @POST("api/friend/add")
    Call<BaseEntity<Object>> addFriend(@Field("code") String code);

    /**
     * Takes the same single code field as addFriend and deleteFriend.
     */
    @FormUrlEncoded
    @POST("api/friend/apply")
    Call<BaseEntity<Object>> applyFriend(@Field("code") String code);

    /**
     * A request id goes in, and a string map comes back.
     */
    @FormUrlEncoded
    @POST("api/friend/accept")
    Call<BaseEntity<Map<String, String>>> acceptFriendRequest(@Field("request_id") String requestId);

    @POST("api/friend/list")
    Call<BaseEntity<UserListPayload>> getFriendList();

    @FormUrlEncoded
    @POST("api/friend/delete")
    Call<BaseEntity<Object>> deleteFriend(@Field("code") String code);

    /**
     * friendship is an int form field.
     */
    @FormUrlEncoded
    @POST("api/friend/friendship")
    Call<BaseEntity<Object>> setFriendship(@Field("code") String code, @Field("friendship") int friendship);

    /**
     * A POST with no parameters; the payload is a bare list of Invite.
     */
    @POST("api/invite/list")
    Call<BaseEntity<List<Invite>>> getInviteList();

    @FormUrlEncoded
    @POST("api/invite/refuse")
    Call<BaseEntity<Object>> refuseInvite(@Field("request_id") String requestId);

    /**
     * Five fields; a null dept_id is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/invite/contact")
    Call<BaseEntity<Object>> inviteContact(@Field("account") String account, @Field("account_type") int accountType,
                                           @Field("country_code") String countryCode, @Field("device_id") String deviceId,
                                           @Field("dept_id") String deptId);

    /**
     * keys is a single string, so several contacts must be joined into it by the caller; the
     * answer maps each key to a Relation.
     */
    @FormUrlEncoded
    @POST("api/contact/relation")
    Call<BaseEntity<Map<String, PhoneContact.Relation>>> getContactRelation(@Field("keys") String keys,
                                                                          @Field("country_code") String countryCode);

    /**
     * The four fields are all strings; a null one is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/friend/remark")
    Call<BaseEntity<Object>> saveRemark(@Field("code") String code, @Field("memo_name") String memoName,
                                        @Field("contact") String contact, @Field("description") String description);

    /**
     * A single search key, answered with SearchMore.
     */
    @FormUrlEncoded
    @POST("api/search/more")
    Call<BaseEntity<SearchMore>> searchMore(@Field("key") String key);

    /**
     * Answers with LocalContact rather than a user entity.
     */
    @FormUrlEncoded
    @POST("api/invite/new_user")
    Call<BaseEntity<LocalContact>> inviteNewUser(@Field("name") String name, @Field("email") String email,
                                                 @Field("branch_id") String branchId, @Field("company") String company);

    /**
     * The accept endpoints for the different invite kinds share one shape: one request id in, a
     * string map out.
     */
    @FormUrlEncoded
    @POST("api/invite/accept")
    Call<BaseEntity<Map<String, String>>> acceptInvite(@Field("request_id") String requestId);

    /**
     * Same shape as acceptInvite, sent to the join-request path.
     */
    @FormUrlEncoded
    @POST("api/invite/join/accept")
    Call<BaseEntity<Map<String, String>>> acceptJoinRequest(@Field("request_id") String requestId);

    /**
     * Same shape as acceptInvite, sent to the department path.
     */
    @FormUrlEncoded
    @POST("api/invite/dept/accept")
    Call<BaseEntity<Map<String, String>>> acceptDept(@Field("request_id") String requestId);

    /**
     * Same shape as acceptInvite, sent to the company path.
     */
    @FormUrlEncoded
    @POST("api/invite/company/accept")
    Call<BaseEntity<Map<String, String>>> acceptCompany(@Field("request_id") String requestId);

    /**
     * Unlike the other accept calls, this one is keyed by company_id rather than a request id.
     */
    @FormUrlEncoded
    @POST("api/invite/company/accept_invite")
    Call<BaseEntity<Map<String, String>>> acceptCompanyInvite(@Field("company_id") String companyId);

    // ---- groups
    @Multipart
    @POST("api/group/create")
    Call<BaseEntity<Group>> createGroup(@Part("group_name") RequestBody groupName, @Part("group_type") RequestBody groupType,
                                        @Part("tag") RequestBody tag, @Part("source") RequestBody source,
                                        @Part("members") RequestBody members, @Part("encrypt") RequestBody encrypt,
                                        @Part("mute") RequestBody mute, @Part("notify_mode") RequestBody notifyMode,
                                        @Part("screenshot") RequestBody screenshot, @Part("admins") RequestBody admins,
                                        @Part("group_cate_id") RequestBody groupCateId, @Part MultipartBody.Part avatar);

    /**
     * A single group_id, answered with a full Group.
     */
    @FormUrlEncoded
    @POST("api/group/info")
    Call<BaseEntity<Group>> fetchGroup(@Field("group_id") String groupId);

    /**
     * Takes no parameters, so it is not form-encoded.
     */
    @POST("api/group/list")
    Call<BaseEntity<GroupList>> fetchGroupList();

    /**
     * The payload is a bare String.
     */
    @FormUrlEncoded
    @POST("api/group/join")
    Call<BaseEntity<String>> joinGroup(@Field("request_id") String requestId);

    /**
     * Keyed by invite_code rather than a request id, and also answers with a bare String.
     */
    @FormUrlEncoded
    @POST("api/group/invite/accept")
    Call<BaseEntity<String>> acceptGroupInvite(@Field("invite_code") String inviteCode);

    @FormUrlEncoded
    @POST("api/group/quit")
    Call<BaseEntity<Object>> quitGroup(@Field("group_id") String groupId);

    /**
     * Dismissing a group answers with a Conference payload.
     */
    @FormUrlEncoded
    @POST("api/group/dismiss")
    Call<BaseEntity<Conference>> dismissGroup(@Field("group_id") String groupId);

    /**
     * Retrofit sends the boolean through toString, so the form carries is_conference=true or
     * is_conference=false.
     */
    @FormUrlEncoded
    @POST("api/group/member/remove")
    Call<BaseEntity<Object>> removeMember(@Field("user_code") String userCode, @Field("group_id") String groupId,
                                          @Field("is_conference") boolean conference);

    /**
     * members is one string whose format is chosen by the caller; the answer is a string map.
     */
    @FormUrlEncoded
    @POST("api/group/member/update")
    Call<BaseEntity<Map<String, String>>> updateGroupMembers(@Field("group_id") String groupId, @Field("members") String members);

    @FormUrlEncoded
    @POST("api/group/name")
    Call<BaseEntity<Object>> updateGroupName(@Field("group_id") String groupId, @Field("group_name") String groupName);

    /**
     * admins is a single string field.
     */
    @FormUrlEncoded
    @POST("api/group/admins")
    Call<BaseEntity<Object>> setGroupAdmins(@Field("group_id") String groupId, @Field("admins") String admins);

    /**
     * level is a string field here, not an int.
     */
    @FormUrlEncoded
    @POST("api/group/admin_level")
    Call<BaseEntity<Object>> setAdminLevel(@Field("group_id") String groupId, @Field("user_code") String userCode,
                                           @Field("level") String level);

    /**
     * mute is an int form field.
     */
    @FormUrlEncoded
    @POST("api/group/mute")
    Call<BaseEntity<Object>> setGroupMute(@Field("group_id") String groupId, @Field("mute") int mute);

    /**
     * mode is a string field.
     */
    @FormUrlEncoded
    @POST("api/group/message_mode")
    Call<BaseEntity<Object>> updateMessageMode(@Field("group_id") String groupId, @Field("mode") String mode);

    /**
     * config and type are int form fields, sent together with the group and the user.
     */
    @FormUrlEncoded
    @POST("api/group/config")
    Call<BaseEntity<Object>> updateGroupConfig(@Field("group_id") String groupId, @Field("user_code") String userCode,
                                               @Field("config") int config, @Field("type") int type);

    /**
     * Same multipart shape as uploadHead, keyed by group_id.
     */
    @Multipart
    @POST("api/group/avatar")
    Call<BaseEntity<ReplaceHead>> uploadGroupAvatar(@Part("group_id") RequestBody groupId, @Part MultipartBody.Part file);

    // ---- teams / departments
    @FormUrlEncoded
    @POST("api/dept/check_email")
    Call<BaseEntity<com.nordevan.pellaro.database.dao.domain.User>> checkEmail(@Field("email") String email,
                                                                              @Field("parent_id") String parentId);

    /**
     * Only the dept_id is sent.
     */
    @FormUrlEncoded
    @POST("api/dept/quit")
    Call<BaseEntity<Object>> quitDept(@Field("dept_id") String deptId);

    /**
     * Remove, reinvite and reactivate all send the same dept_id and user_code pair to different
     * paths.
     */
    @FormUrlEncoded
    @POST("api/dept/member/remove")
    Call<BaseEntity<Object>> removeDeptMember(@Field("dept_id") String deptId, @Field("user_code") String userCode);

    @FormUrlEncoded
    @POST("api/dept/member/reinvite")
    Call<BaseEntity<Object>> reinviteDeptMember(@Field("dept_id") String deptId, @Field("user_code") String userCode);

    @FormUrlEncoded
    @POST("api/dept/member/reactivate")
    Call<BaseEntity<Object>> reactivateDeptMember(@Field("dept_id") String deptId, @Field("user_code") String userCode);

    /**
     * Takes no parameters; the payload is a list of DeptSelfPojo.
     */
    @POST("api/dept/list")
    Call<BaseEntity<List<DeptSelfPojo>>> teamList();

    /**
     * Same multipart shape as uploadGroupAvatar, keyed by dept_id.
     */
    @Multipart
    @POST("api/dept/logo")
    Call<BaseEntity<ReplaceHead>> uploadDeptLogo(@Part("dept_id") RequestBody deptId, @Part MultipartBody.Part file);

    // ---- files
    @Multipart
    @POST("api/file/upload")
    Call<BaseEntity<Object>> uploadFile(@Part("type") RequestBody type, @Part MultipartBody.Part file);

    /**
     * Sends type, target_id and content as text parts, plus any number of file parts.
     */
    @Multipart
    @POST("api/complain/submit")
    Call<BaseEntity<Object>> submitComplain(@Part("type") RequestBody type, @Part("target_id") RequestBody targetId,
                                            @Part("content") RequestBody content, @Part List<MultipartBody.Part> files);

    @POST("api/file/block_upload")
    Call<BaseEntity<Map<String, String>>> uploadBlock(@Header("file-id") String fileId, @Header("relate-file-id") String relateFileId,
                                                      @Header("file-name") String fileName, @Header("block-start") long start,
                                                      @Header("block-end") long end, @Header("total-size") long total,
                                                      @Body RequestBody body);

    /**
     * md5_list is a single string field; the answer is a string-to-string map.
     */
    @FormUrlEncoded
    @POST("api/file/id_map")
    Call<BaseEntity<Map<String, String>>> getFileIdMap(@Field("md5_list") String md5List, @Field("source") String source);

    /**
     * file_ids is a single string; ktype and source are int fields.
     */
    @FormUrlEncoded
    @POST("api/file/download_info")
    Call<BaseEntity<List<DownloadFileInfo>>> getDownloadFileInfos(@Field("group_id") String groupId, @Field("file_ids") String fileIds,
                                                                  @Field("ktype") int ktype, @Field("source") int source);

    // ---- recognition (speech to text)
    @Multipart
    @POST("api/recognize/upload")
    Call<RecognizeUploadResult> recognizeUpload(@Part("appid") RequestBody appId, @Part("session_key") RequestBody sessionKey,
                                                @Part("user_id") RequestBody userId, @Part("type") RequestBody type,
                                                @Part MultipartBody.Part file);

    /**
     * A single file_id, answered outside the BaseEntity envelope, like recognizeUpload.
     */
    @FormUrlEncoded
    @POST("api/recognize/answer")
    Call<RecognizeGetAnswer> recognizeAnswer(@Field("file_id") String fileId);

    // ---- group meetings
    @FormUrlEncoded
    @POST("api/group/conference/state")
    Call<BaseEntity<IsMeeting>> isMeeting(@Field("group_id") String groupId);

    /**
     * members is a single string; the answer is a Conference.
     */
    @FormUrlEncoded
    @POST("api/group/conference/start")
    Call<BaseEntity<Conference>> startConference(@Field("group_id") String groupId, @Field("members") String members);

    /**
     * Sends the same group_id and members fields as startConference.
     */
    @FormUrlEncoded
    @POST("api/group/conference/invite")
    Call<BaseEntity<Object>> inviteConference(@Field("group_id") String groupId, @Field("members") String members);

    /**
     * state and mute_state are both string fields.
     */
    @FormUrlEncoded
    @POST("api/group/conference/member_state")
    Call<BaseEntity<Object>> updateConferenceState(@Field("group_id") String groupId, @Field("state") String state,
                                                   @Field("mute_state") String muteState);

    /**
     * Takes no parameters; the payload is a list of string maps.
     */
    @POST("api/group/conference/list")
    Call<BaseEntity<List<Map<String, String>>>> listConferences();

    // ---- calls
    @FormUrlEncoded
    @POST("api/call/rating")
    Call<BaseEntity<Object>> submitCallRating(@Field("call_id") String callId, @Field("rating") int rating,
                                              @Field("problems") String problems, @Field("rtp_sent") int rtpSent,
                                              @Field("rtp_received") int rtpReceived, @Field("duration") int duration);

    // ---- meetings (the meeting home: stand-alone meetings with an invite id)
    @FormUrlEncoded
    @POST("api/meeting/create")
    Call<BaseEntity<ConferencePojo>> createMeeting(@Field("topic") String topic);

    /**
     * Keyed by the meeting id and answered with ConferencePojo.
     */
    @FormUrlEncoded
    @POST("api/meeting/info")
    Call<BaseEntity<ConferencePojo>> getMeeting(@Field("id") String id);

    /**
     * Takes the same id as getMeeting plus a nick_name.
     */
    @FormUrlEncoded
    @POST("api/meeting/join")
    Call<BaseEntity<ConferencePojo>> joinMeeting(@Field("id") String id, @Field("nick_name") String nickName);

    /**
     * Takes no parameters; the payload is a list of ConferencePojo.
     */
    @POST("api/meeting/list")
    Call<BaseEntity<List<ConferencePojo>>> listMeetings();

    // ---- group members, categories, settings, bulletins, invitation links
    @FormUrlEncoded
    @POST("api/group/member/list")
    Call<BaseEntity<List<GroupUserRelate>>> fetchGroupMembers(@Field("group_id") String groupId);

    /**
     * A parent_id selects which categories are listed.
     */
    @FormUrlEncoded
    @POST("api/group/category/list")
    Call<BaseEntity<List<GroupCategoryCommonPojo>>> getGroupCategoryList(@Field("parent_id") String parentId);

    @FormUrlEncoded
    @POST("api/group/category/create")
    Call<BaseEntity<GroupCategoryCommonPojo>> createGroupCategory(@Field("cate_name") String name, @Field("parent_id") String parentId);

    /**
     * Answers with the renamed category.
     */
    @FormUrlEncoded
    @POST("api/group/category/rename")
    Call<BaseEntity<GroupCategoryCommonPojo>> renameGroupCategory(@Field("cate_id") String cateId, @Field("cate_name") String name);

    @FormUrlEncoded
    @POST("api/group/category/remove")
    Call<BaseEntity<Object>> removeGroupCategory(@Field("cate_id") String cateId);

    /**
     * group_ids is a single string, so several groups must be joined into it by the caller.
     */
    @FormUrlEncoded
    @POST("api/group/category/add_groups")
    Call<BaseEntity<Object>> addGroupsToCategory(@Field("cate_id") String cateId, @Field("group_ids") String groupIds);

    /**
     * Same two fields as addGroupsToCategory.
     */
    @FormUrlEncoded
    @POST("api/group/category/remove_groups")
    Call<BaseEntity<Object>> removeGroupsFromCategory(@Field("cate_id") String cateId, @Field("group_ids") String groupIds);

    /**
     * group_cate is an int form field.
     */
    @FormUrlEncoded
    @POST("api/group/cate")
    Call<BaseEntity<Object>> setGroupCate(@Field("group_id") String groupId, @Field("group_cate") int groupCate);

    /**
     * Answers with a bare list of Group.
     */
    @FormUrlEncoded
    @POST("api/group/public/search")
    Call<BaseEntity<List<Group>>> searchPublicGroups(@Field("keyword") String keyword);

    /**
     * Takes no parameters; the payload is a single App.
     */
    @POST("api/group/popular_app")
    Call<BaseEntity<App>> getPopularGroupApp();

    /**
     * last_time is a long sent as decimal text.
     */
    @FormUrlEncoded
    @POST("api/group/bulletin/list")
    Call<BaseEntity<GroupBulletin>> getBulletinList(@Field("group_id") String groupId, @Field("last_time") long lastTime);

    @FormUrlEncoded
    @POST("api/group/bulletin/create")
    Call<BaseEntity<GroupBulletin.BulletinItem>> createBulletin(@Field("group_id") String groupId, @Field("content") String content);

    /**
     * Identifies the bulletin by group_id and bulletin_id.
     */
    @FormUrlEncoded
    @POST("api/group/bulletin/edit")
    Call<BaseEntity<GroupBulletin.BulletinItem>> editBulletin(@Field("group_id") String groupId, @Field("bulletin_id") String bulletinId,
                                                              @Field("content") String content);

    /**
     * bulletin_ids is a single string, so several bulletins can be deleted in one call.
     */
    @FormUrlEncoded
    @POST("api/group/bulletin/delete")
    Call<BaseEntity<Object>> deleteBulletin(@Field("group_id") String groupId, @Field("bulletin_ids") String bulletinIds);

    @FormUrlEncoded
    @POST("api/group/invite_url")
    Call<BaseEntity<Map<String, String>>> getGroupInviteUrl(@Field("group_id") String groupId);

    /**
     * Takes the same single field as getGroupInviteUrl and also answers with a string map.
     */
    @FormUrlEncoded
    @POST("api/group/invite_url/reset")
    Call<BaseEntity<Map<String, String>>> resetGroupInviteUrl(@Field("group_id") String groupId);

    /**
     * The token comes before group_id in the parameter order.
     */
    @FormUrlEncoded
    @POST("api/group/join_by_token")
    Call<BaseEntity<Object>> joinGroupByToken(@Field("token") String token, @Field("group_id") String groupId);

    /**
     * invite_from is an int; a null token or invite_code is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/group/join_request")
    Call<BaseEntity<Object>> requestJoinGroup(@Field("group_id") String groupId, @Field("token") String token,
                                              @Field("invite_code") String inviteCode, @Field("invite_from") int inviteFrom);

    // ---- cloud drive (group_id "" = the user's own drive)
    @FormUrlEncoded
    @POST("api/cloud/file/list")
    Call<BaseEntity<List<CloudFile>>> listCloudFiles(@Field("group_id") String groupId, @Field("parent_id") String parentId,
                                                    @Field("page") int page);

    /**
     * Takes only group_id.
     */
    @FormUrlEncoded
    @POST("api/cloud/info")
    Call<BaseEntity<CloudDriveInfo>> getDriveInfo(@Field("group_id") String groupId);

    @FormUrlEncoded
    @POST("api/cloud/file/delete")
    Call<BaseEntity<Object>> deleteCloudFile(@Field("group_id") String groupId, @Field("file_id") String fileId);

    /**
     * The new name goes in the filename field.
     */
    @FormUrlEncoded
    @POST("api/cloud/file/rename")
    Call<BaseEntity<Object>> renameCloudFile(@Field("group_id") String groupId, @Field("file_id") String fileId,
                                             @Field("filename") String fileName);

    /**
     * Eight fields: size is a long, while filetype and file_from are ints.
     */
    @FormUrlEncoded
    @POST("api/cloud/file/add")
    Call<BaseEntity<CloudFile>> addCloudFile(@Field("group_id") String groupId, @Field("parent_id") String parentId,
                                             @Field("filename") String fileName, @Field("md5") String md5,
                                             @Field("origin_file_size") long size, @Field("filetype") int fileType,
                                             @Field("file_from") int fileFrom, @Field("url") String url);

    /**
     * Names the source by from_group_id and file_id; no group_id field is sent.
     */
    @FormUrlEncoded
    @POST("api/cloud/file/save")
    Call<BaseEntity<CloudFile>> saveToDrive(@Field("from_group_id") String fromGroupId, @Field("file_id") String fileId,
                                            @Field("filename") String fileName, @Field("url") String url,
                                            @Field("origin_file_size") long size, @Field("md5") String md5);

    /**
     * The answer is a string-to-string map.
     */
    @FormUrlEncoded
    @POST("api/cloud/file/url")
    Call<BaseEntity<Map<String, String>>> getCloudFileUrl(@Field("group_id") String groupId, @Field("file_id") String fileId);

    // ---- workbench web apps
    @FormUrlEncoded
    @POST("api/app/webapp/list")
    Call<BaseEntity<WebAppPayload>> getWebApps(@Field("team_only") int teamOnly, @Field("timestamp") long timestamp);

    /**
     * The data field carries a whole JSON string as one form value, which Retrofit URL-encodes.
     */
    @FormUrlEncoded
    @POST("api/app/webapp/save")
    Call<BaseEntity<Object>> saveWebApps(@Field("data") String webAppDataJson);

    /**
     * A single ad_tag string, answered with AdvPayload.
     */
    @FormUrlEncoded
    @POST("api/app/adv/list")
    Call<BaseEntity<AdvPayload>> getAdvList(@Field("ad_tag") String adTag);

    // ---- channels (topics, discussions, comments)
    @FormUrlEncoded
    @POST("api/channel/topic/list")
    Call<BaseEntity<TopicListPayload>> getTopicList(@Field("team_id") String teamId, @Field("keyword") String keyword,
                                                    @Field("sort") long sort);

    /**
     * Sends team_id and title, and answers with TopicPayload.
     */
    @FormUrlEncoded
    @POST("api/channel/topic/create")
    Call<BaseEntity<TopicPayload>> createTopic(@Field("team_id") String teamId, @Field("title") String title);

    /**
     * Answers with the same TopicPayload type as createTopic.
     */
    @FormUrlEncoded
    @POST("api/channel/topic/detail")
    Call<BaseEntity<TopicPayload>> getTopicDetail(@Field("team_id") String teamId, @Field("topic_id") String topicId);

    /**
     * is_set_top is an int form field.
     */
    @FormUrlEncoded
    @POST("api/channel/topic/set_top")
    Call<BaseEntity<Object>> setTopTopic(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                         @Field("is_set_top") int isSetTop);

    /**
     * Identifies the topic by the same team_id and topic_id pair as topic detail.
     */
    @FormUrlEncoded
    @POST("api/channel/topic/delete")
    Call<BaseEntity<Object>> deleteTopic(@Field("team_id") String teamId, @Field("topic_id") String topicId);

    /**
     * sort is a long field, as in the topic and comment lists.
     */
    @FormUrlEncoded
    @POST("api/channel/discuss/list")
    Call<BaseEntity<DiscussListPayload>> getDiscussList(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                                        @Field("sort") long sort);

    /**
     * Identifies a discussion by team, topic and discuss ids.
     */
    @FormUrlEncoded
    @POST("api/channel/discuss/detail")
    Call<BaseEntity<DiscussPayload>> getDiscussDetail(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                                      @Field("discuss_id") String discussId);

    /**
     * Multipart like createGroup: text values are RequestBody parts and the files are a list of
     * extra parts.
     */
    @Multipart
    @POST("api/channel/discuss/create")
    Call<BaseEntity<CreateDiscussPayload>> createDiscuss(@Part("team_id") RequestBody teamId, @Part("topic_id") RequestBody topicId,
                                                         @Part("content") RequestBody content,
                                                         @Part("is_anonymous") RequestBody isAnonymous,
                                                         @Part("media_info") RequestBody mediaInfo,
                                                         @Part List<MultipartBody.Part> files);

    /**
     * operate is an int, as in likeComment.
     */
    @FormUrlEncoded
    @POST("api/channel/discuss/like")
    Call<BaseEntity<Object>> likeDiscuss(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                         @Field("discuss_id") String discussId, @Field("operate") int operate);

    /**
     * is_set_top is an int form field.
     */
    @FormUrlEncoded
    @POST("api/channel/discuss/set_top")
    Call<BaseEntity<Object>> setTopDiscuss(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                           @Field("discuss_id") String discussId, @Field("is_set_top") int isSetTop);

    /**
     * Sends the same three ids as getDiscussDetail.
     */
    @FormUrlEncoded
    @POST("api/channel/discuss/delete")
    Call<BaseEntity<Object>> deleteDiscuss(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                           @Field("discuss_id") String discussId);

    /**
     * sort is a long sent as decimal text.
     */
    @FormUrlEncoded
    @POST("api/channel/comment/list")
    Call<BaseEntity<CommentPayload>> getCommentList(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                                    @Field("discuss_id") String discussId, @Field("sort") long sort);

    /**
     * is_anonymous is an int form field here, but a RequestBody part in createDiscuss.
     */
    @FormUrlEncoded
    @POST("api/channel/comment/create")
    Call<BaseEntity<Comment>> createComment(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                            @Field("discuss_id") String discussId, @Field("to_comment_id") String toCommentId,
                                            @Field("content") String content, @Field("is_anonymous") int isAnonymous);

    /**
     * Needs all four ids, down to comment_id.
     */
    @FormUrlEncoded
    @POST("api/channel/comment/delete")
    Call<BaseEntity<Object>> deleteComment(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                           @Field("discuss_id") String discussId, @Field("comment_id") String commentId);

    /**
     * Takes the same ids as deleteComment plus an int operate.
     */
    @FormUrlEncoded
    @POST("api/channel/comment/like")
    Call<BaseEntity<Object>> likeComment(@Field("team_id") String teamId, @Field("topic_id") String topicId,
                                         @Field("discuss_id") String discussId, @Field("comment_id") String commentId,
                                         @Field("operate") int operate);

    // ---- calendar
    @FormUrlEncoded
    @POST("api/calendar/event/save")
    Call<BaseEntity<Map<String, String>>> saveEvent(@Field("event_id") long eventId, @Field("title") String title,
                                                    @Field("location") String location, @Field("start_time") long startTime,
                                                    @Field("end_time") long endTime, @Field("all_day") int allDay,
                                                    @Field("repeats") int repeats, @Field("notes") String notes,
                                                    @Field("alarm") String alarm, @Field("invalid_days") String invalidDays,
                                                    @Field("deadline") long deadline);

    /**
     * event_id is a long field.
     */
    @FormUrlEncoded
    @POST("api/calendar/event/delete")
    Call<BaseEntity<Object>> deleteEvent(@Field("event_id") long eventId);

    /**
     * Takes no parameters; the payload is a list of CalendarEventPojo.
     */
    @POST("api/calendar/event/list")
    Call<BaseEntity<List<CalendarEventPojo>>> getEvents();

    // ---- teams and departments
    @Multipart
    @POST("api/dept/team/create")
    Call<BaseEntity<DeptSelfPojo>> createTeam(@Part("name") RequestBody name, @Part("description") RequestBody description,
                                              @Part("sub_group") RequestBody subGroup, @Part MultipartBody.Part logo);

    /**
     * Same four-part shape as createTeam, with parent_id in place of description.
     */
    @Multipart
    @POST("api/dept/create")
    Call<BaseEntity<DeptSelfPojo>> createDept(@Part("name") RequestBody name, @Part("parent_id") RequestBody parentId,
                                              @Part("sub_group") RequestBody subGroup, @Part MultipartBody.Part logo);

    /**
     * admin_code is sent alongside the dept_id.
     */
    @FormUrlEncoded
    @POST("api/dept/apply_join")
    Call<BaseEntity<Object>> applyJoinTeam(@Field("dept_id") String deptId, @Field("admin_code") String adminCode);

    /**
     * type is an int form field.
     */
    @FormUrlEncoded
    @POST("api/dept/info")
    Call<BaseEntity<DeptSelfPojo>> getDeptInfo(@Field("dept_id") String deptId, @Field("type") int type);

    /**
     * name and description are string fields; a null one is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/dept/update")
    Call<BaseEntity<Object>> updateDept(@Field("dept_id") String deptId, @Field("name") String name,
                                        @Field("description") String description);

    /**
     * offset is a string and show_sub_dept an int.
     */
    @FormUrlEncoded
    @POST("api/dept/members")
    Call<BaseEntity<DepartmentAndMemberPayLoad>> getDeptMembers(@Field("dept_id") String deptId, @Field("offset") String offset,
                                                                @Field("show_sub_dept") int showSubDept);

    /**
     * is_admin is an int form field.
     */
    @FormUrlEncoded
    @POST("api/dept/admin/set")
    Call<BaseEntity<Object>> setDeptAdmin(@Field("dept_id") String deptId, @Field("user_code") String userCode,
                                          @Field("is_admin") int isAdmin);

    /**
     * The payload is a bare list of strings.
     */
    @FormUrlEncoded
    @POST("api/dept/team_admin/list")
    Call<BaseEntity<List<String>>> getTeamAdmins(@Field("team_id") String teamId);

    /**
     * Needs team_id, user_code and dept_id together, plus an int is_admin.
     */
    @FormUrlEncoded
    @POST("api/dept/team_admin/set")
    Call<BaseEntity<Object>> setTeamAdmin(@Field("team_id") String teamId, @Field("user_code") String userCode,
                                          @Field("dept_id") String deptId, @Field("is_admin") int isAdmin);

    /**
     * open is an int; the answer is a string map.
     */
    @FormUrlEncoded
    @POST("api/dept/sub_group")
    Call<BaseEntity<Map<String, String>>> setSubGroup(@Field("dept_id") String deptId, @Field("open") int open);

    /**
     * show is an int form field.
     */
    @FormUrlEncoded
    @POST("api/dept/show_sub_dept")
    Call<BaseEntity<Object>> setShowSubDept(@Field("dept_id") String deptId, @Field("show") int show);

    @FormUrlEncoded
    @POST("api/dept/disband")
    Call<BaseEntity<Object>> disbandDept(@Field("dept_id") String deptId);

    /**
     * user_codes is a single string that names several users at once.
     */
    @FormUrlEncoded
    @POST("api/dept/member/move")
    Call<BaseEntity<Object>> moveMembers(@Field("user_codes") String userCodes, @Field("from_dept_id") String fromDeptId,
                                         @Field("to_dept_id") String toDeptId);

    /**
     * Sends four string fields and answers with the database User entity.
     */
    @FormUrlEncoded
    @POST("api/dept/invite_user")
    Call<BaseEntity<com.nordevan.pellaro.database.dao.domain.User>> inviteUser(@Field("dept_id") String deptId,
                                                                              @Field("name") String name,
                                                                              @Field("email") String email,
                                                                              @Field("phone") String phone);

    /**
     * Takes no parameters, so it is not form-encoded.
     */
    @POST("api/dept/manageable")
    Call<BaseEntity<List<ManagerableTeamMember>>> getManageableTeams();

    /**
     * Takes no parameters; the answer is a CompanyAuth.
     */
    @POST("api/dept/create_auth")
    Call<BaseEntity<CompanyAuth>> checkCreateAuth();

    /**
     * Sends company_id and user_code; the payload is a list of DeptSelfPojo.
     */
    @FormUrlEncoded
    @POST("api/dept/viewable/list")
    Call<BaseEntity<List<DeptSelfPojo>>> getViewableTeams(@Field("company_id") String companyId, @Field("user_code") String userCode);

    /**
     * dept_ids is a single string field.
     */
    @FormUrlEncoded
    @POST("api/dept/viewable/set")
    Call<BaseEntity<Object>> setViewableTeams(@Field("company_id") String companyId, @Field("user_code") String userCode,
                                              @Field("dept_ids") String deptIds);

    // ---- companies (older directory screens)
    @POST("api/company/list")
    Call<BaseEntity<CompanyPayload>> getCompanyList();

    /**
     * A single company_id, answered with CompanyMemPayload.
     */
    @FormUrlEncoded
    @POST("api/company/members")
    Call<BaseEntity<CompanyMemPayload>> getCompanyMembers(@Field("company_id") String companyId);

    /**
     * The parameter is named userCode, but its form key is code.
     */
    @FormUrlEncoded
    @POST("api/dept/member/add")
    Call<BaseEntity<Object>> addDeptMember(@Field("dept_id") String deptId, @Field("code") String userCode);

    // ---- the account's own settings: profile, status, bound e-mail / phone, devices
    @FormUrlEncoded
    @POST("api/user/modify")
    Call<BaseEntity<Object>> modifyUserInfo(@Field("user_code") String userCode, @Field("nick_name") String nickName,
                                            @Field("phone") String phone);

    /**
     * Takes no parameters; the payload is a list of MyStatus.
     */
    @POST("api/user/status/list")
    Call<BaseEntity<List<MyStatus>>> getStatusList();

    @POST("api/user/status/current")
    Call<BaseEntity<MyStatus>> getCurrentStatus();

    /**
     * Answers with the new MyStatus.
     */
    @FormUrlEncoded
    @POST("api/user/status/add")
    Call<BaseEntity<MyStatus>> addStatus(@Field("content") String content);

    /**
     * Sends both id and content, and answers with a MyStatus.
     */
    @FormUrlEncoded
    @POST("api/user/status/select")
    Call<BaseEntity<MyStatus>> selectStatus(@Field("id") String id, @Field("content") String content);

    /**
     * Takes only the status id.
     */
    @FormUrlEncoded
    @POST("api/user/status/clear")
    Call<BaseEntity<Object>> clearStatus(@Field("id") String id);

    @FormUrlEncoded
    @POST("api/user/status/delete")
    Call<BaseEntity<Object>> deleteStatus(@Field("id") String id);

    /**
     * Sends a single email field.
     */
    @FormUrlEncoded
    @POST("api/user/bind/email/send")
    Call<BaseEntity<Object>> sendBindEmail(@Field("email") String email);

    /**
     * Takes no fields at all.
     */
    @POST("api/user/bind/email/unbind")
    Call<BaseEntity<Object>> unbindEmail();

    @POST("api/user/bind/phone/unbind")
    Call<BaseEntity<Object>> unbindPhone();

    /**
     * The payload is a list of DeviceBean.
     */
    @POST("api/user/device/list")
    Call<BaseEntity<List<DeviceBean>>> getDevices();

    @FormUrlEncoded
    @POST("api/user/device/delete")
    Call<BaseEntity<Object>> deleteDevice(@Field("device_id") String deviceId);

    /**
     * Every map entry becomes a form field of its own; Retrofit refuses a null map and any null
     * key or value.
     */
    @FormUrlEncoded
    @POST("api/user/device/modify")
    Call<BaseEntity<Object>> modifyDevice(@FieldMap Map<String, String> params);
}
