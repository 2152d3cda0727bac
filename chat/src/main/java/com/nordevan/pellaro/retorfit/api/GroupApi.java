package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Conference;
import com.nordevan.pellaro.retorfit.entity.GroupBulletin;
import com.nordevan.pellaro.retorfit.entity.GroupList;
import com.nordevan.pellaro.retorfit.entity.IsMeeting;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.weldefen.data.database.biz.pojo.ConferencePojo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Group calls: create, fetch, join, quit, dismiss, members, admins, name, avatar and settings.
 */
public class GroupApi {

    /** Creates a group; members and admins are comma-separated user codes. */
    public static void createGroup(String groupName, int groupType, int tag, int source, String members, String encryptFlag,
                                   String muteFlag, String notifyMode, int screenshotFlag, File avatar, String admins,
                                   String groupCateId, ApiCallback<BaseEntity<Group>> callback) {
        ApiSupport.send(ApiSupport.file().createGroup(ApiSupport.text(groupName), ApiSupport.text(groupType),
                ApiSupport.text(tag), ApiSupport.text(source), ApiSupport.text(members), ApiSupport.text(encryptFlag),
                ApiSupport.text(muteFlag), ApiSupport.text(notifyMode), ApiSupport.text(screenshotFlag),
                ApiSupport.text(admins), ApiSupport.text(groupCateId), ApiSupport.filePart("avatar", avatar)), callback);
    }

    public static void fetchGroup(String groupId, ApiCallback<BaseEntity<Group>> callback) {
        ApiSupport.send(ApiSupport.main().fetchGroup(ApiSupport.nz(groupId)), callback);
    }

    public static void fetchGroupList(ApiCallback<BaseEntity<GroupList>> callback) {
        ApiSupport.send(ApiSupport.main().fetchGroupList(), callback);
    }

    public static void requestGroupList(ApiCallback<BaseEntity<GroupList>> callback) {
        fetchGroupList(callback);
    }

    /** Accepts a request to join a group (by its request id). */
    public static void joinGroup(String requestId, ApiCallback<BaseEntity<String>> callback) {
        ApiSupport.send(ApiSupport.main().joinGroup(ApiSupport.nz(requestId)), callback);
    }

    public static void acceptGroupInvite(String inviteCode, ApiCallback<BaseEntity<String>> callback) {
        ApiSupport.send(ApiSupport.main().acceptGroupInvite(ApiSupport.nz(inviteCode)), callback);
    }

    public static void quitGroup(String groupId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().quitGroup(ApiSupport.nz(groupId)), callback);
    }

    public static void dismissGroup(String groupId, ApiCallback<BaseEntity<Conference>> callback) {
        ApiSupport.send(ApiSupport.main().dismissGroup(ApiSupport.nz(groupId)), callback);
    }

    public static void removeMember(String userCode, String groupId, boolean conference, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().removeMember(ApiSupport.nz(userCode), ApiSupport.nz(groupId), conference), callback);
    }

    /** Sets the group's member list (comma-separated codes); the payload maps what changed. */
    public static void updateGroupMembers(String groupId, String members, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().updateGroupMembers(ApiSupport.nz(groupId), ApiSupport.nz(members)), callback);
    }

    public static void updateGroupName(String groupId, String groupName, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().updateGroupName(ApiSupport.nz(groupId), ApiSupport.nz(groupName)), callback);
    }

    public static void modifyGroupName(String groupId, String groupName, ApiCallback<BaseEntity<Object>> callback) {
        updateGroupName(groupId, groupName, callback);
    }

    public static void setGroupAdmins(String groupId, String admins, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setGroupAdmins(ApiSupport.nz(groupId), ApiSupport.nz(admins)), callback);
    }

    public static void setAdminLevel(String groupId, String userCode, String level, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setAdminLevel(ApiSupport.nz(groupId), ApiSupport.nz(userCode), ApiSupport.nz(level)),
                callback);
    }

    public static void setGroupMute(String groupId, boolean mute, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setGroupMute(ApiSupport.nz(groupId), mute ? 1 : 0), callback);
    }

    /** Message mode of the group ("dnd" / "default"). */
    public static void updateMessageMode(String groupId, String mode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().updateMessageMode(ApiSupport.nz(groupId), ApiSupport.nz(mode)), callback);
    }

    /** The group's config bits; type says which setting changed. */
    public static void updateGroupConfig(String groupId, String userCode, int config, int type,
                                         ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().updateGroupConfig(ApiSupport.nz(groupId), ApiSupport.nz(userCode), config, type),
                callback);
    }

    public static void uploadAvatar(File file, String groupId, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        ApiSupport.send(ApiSupport.file().uploadGroupAvatar(ApiSupport.text(groupId), ApiSupport.filePart("file", file)),
                callback);
    }

    public static void uploadGroupHead(File file, String groupId, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        uploadAvatar(file, groupId, callback);
    }

    /** Whether the group has a running meeting, its SIP address and each member's state. */
    public static void isMeeting(String groupId, ApiCallback<BaseEntity<IsMeeting>> callback) {
        ApiSupport.send(ApiSupport.main().isMeeting(ApiSupport.nz(groupId)), callback);
    }

    /** Starts (or joins the running) meeting of the group and rings the given members (comma-separated codes). */
    public static void startConference(String groupId, String members, ApiCallback<BaseEntity<Conference>> callback) {
        ApiSupport.send(ApiSupport.main().startConference(ApiSupport.nz(groupId), ApiSupport.nz(members)), callback);
    }

    public static void inviteConference(String groupId, String members, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().inviteConference(ApiSupport.nz(groupId), ApiSupport.nz(members)), callback);
    }

    /** This user's state in the group's meeting (ACTIVE / HANGUP …) and mute state (MUTE / UNMUTE). */
    public static void updateConferenceState(String groupId, String state, String muteState,
                                             ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().updateConferenceState(ApiSupport.nz(groupId), ApiSupport.nz(state),
                ApiSupport.nz(muteState)), callback);
    }

    /** The running meetings of this user's groups. */
    public static void listConferences(ApiCallback<BaseEntity<List<Map<String, String>>>> callback) {
        ApiSupport.send(ApiSupport.main().listConferences(), callback);
    }

    /** A new meeting with this topic, the caller its sponsor and host. */
    public static void createMeeting(String topic, ApiCallback<BaseEntity<ConferencePojo>> callback) {
        ApiSupport.send(ApiSupport.main().createMeeting(ApiSupport.nz(topic)), callback);
    }

    /** A meeting by its id or invite id. */
    public static void getMeeting(String id, ApiCallback<BaseEntity<ConferencePojo>> callback) {
        ApiSupport.send(ApiSupport.main().getMeeting(ApiSupport.nz(id)), callback);
    }

    /** Joins a meeting by its id or invite id (nickName: the name shown to the others, null = the account's). */
    public static void joinMeeting(String id, String nickName, ApiCallback<BaseEntity<ConferencePojo>> callback) {
        ApiSupport.send(ApiSupport.main().joinMeeting(ApiSupport.nz(id), ApiSupport.nz(nickName)), callback);
    }

    /** The meetings the user created or joined, newest first. */
    public static void listMeetings(ApiCallback<BaseEntity<List<ConferencePojo>>> callback) {
        ApiSupport.send(ApiSupport.main().listMeetings(), callback);
    }

    /** Every member of the group (code, name in the group, admin level, avatar). */
    public static void fetchGroupMembers(String groupId, ApiCallback<BaseEntity<List<GroupUserRelate>>> callback) {
        ApiSupport.send(ApiSupport.main().fetchGroupMembers(ApiSupport.nz(groupId)), callback);
    }

    /** The session user's categories under parentId ("0" = root), then the groups filed there. */
    public static void getGroupCategoryList(String parentId, ApiCallback<BaseEntity<List<GroupCategoryCommonPojo>>> callback) {
        ApiSupport.send(ApiSupport.main().getGroupCategoryList(ApiSupport.nz(parentId)), callback);
    }


    public static void createGroupCategory(String name, String parentId, ApiCallback<BaseEntity<GroupCategoryCommonPojo>> callback) {
        ApiSupport.send(ApiSupport.main().createGroupCategory(ApiSupport.nz(name), ApiSupport.nz(parentId)), callback);
    }


    public static void renameGroupCategory(String cateId, String name, ApiCallback<BaseEntity<GroupCategoryCommonPojo>> callback) {
        ApiSupport.send(ApiSupport.main().renameGroupCategory(ApiSupport.nz(cateId), ApiSupport.nz(name)), callback);
    }

    /** Removes a category; its groups and sub-categories move up to its parent. */
    public static void removeGroupCategory(String cateId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().removeGroupCategory(ApiSupport.nz(cateId)), callback);
    }

    /** Files groups (comma-separated ids) in a category. */
    public static void addGroupsToCategory(String cateId, String groupIds, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().addGroupsToCategory(ApiSupport.nz(cateId), ApiSupport.nz(groupIds)), callback);
    }

    /** The groups go back to the category's parent. */
    public static void removeGroupsFromCategory(String cateId, String groupIds, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().removeGroupsFromCategory(ApiSupport.nz(cateId), ApiSupport.nz(groupIds)), callback);
    }

    /** 0 private (joining needs approval), 1 public (found by search, joined at once). */
    public static void setGroupCate(String groupId, int groupCate, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setGroupCate(ApiSupport.nz(groupId), groupCate), callback);
    }

    /** Public groups whose name holds the keyword (empty: all). */
    public static void searchPublicGroups(String keyword, ApiCallback<BaseEntity<List<Group>>> callback) {
        ApiSupport.send(ApiSupport.main().searchPublicGroups(ApiSupport.nz(keyword)), callback);
    }

    /** The web app listing the public groups, or payload null. */
    public static void getPopularGroupApp(ApiCallback<BaseEntity<App>> callback) {
        ApiSupport.send(ApiSupport.main().getPopularGroupApp(), callback);
    }

    /** Bulletins changed or deleted after lastTime (0 = all). */
    public static void getBulletinList(String groupId, long lastTime, ApiCallback<BaseEntity<GroupBulletin>> callback) {
        ApiSupport.send(ApiSupport.main().getBulletinList(ApiSupport.nz(groupId), lastTime), callback);
    }


    public static void createBulletin(String groupId, String content, ApiCallback<BaseEntity<GroupBulletin.BulletinItem>> callback) {
        ApiSupport.send(ApiSupport.main().createBulletin(ApiSupport.nz(groupId), ApiSupport.nz(content)), callback);
    }


    public static void editBulletin(String groupId, String bulletinId, String content, ApiCallback<BaseEntity<GroupBulletin.BulletinItem>> callback) {
        ApiSupport.send(ApiSupport.main().editBulletin(ApiSupport.nz(groupId), ApiSupport.nz(bulletinId), ApiSupport.nz(content)), callback);
    }

    /** Deletes bulletins (comma-separated ids). */
    public static void deleteBulletin(String groupId, String bulletinIds, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteBulletin(ApiSupport.nz(groupId), ApiSupport.nz(bulletinIds)), callback);
    }

    /** The group's invitation link {url, token} (same token until reset). */
    public static void getGroupInviteUrl(String groupId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().getGroupInviteUrl(ApiSupport.nz(groupId)), callback);
    }

    /** A new invitation link; the old token stops working. */
    public static void resetGroupInviteUrl(String groupId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().resetGroupInviteUrl(ApiSupport.nz(groupId)), callback);
    }

    /** Joins a group by the token of its invitation link. */
    public static void joinGroupByToken(String token, String groupId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().joinGroupByToken(ApiSupport.nz(token), ApiSupport.nz(groupId)), callback);
    }

    /** Asks to join a group that needs approval (a request to its admins). */
    public static void requestJoinGroup(String groupId, String token, String inviteCode, int inviteFrom, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().requestJoinGroup(ApiSupport.nz(groupId), ApiSupport.nz(token), ApiSupport.nz(inviteCode), inviteFrom), callback);
    }
}
