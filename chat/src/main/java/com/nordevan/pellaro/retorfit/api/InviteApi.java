package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.SearchMore;
import com.nordevan.pellaro.retorfit.entity.UserListPayload;

import java.util.List;
import java.util.Map;

/**
 * Friends and invitations: add/apply/accept friends, accept team, department and company invitations, look users up.
 */
public class InviteApi {

    public static void addFriend(String code, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().addFriend(ApiSupport.nz(code)), callback);
    }

    public static void applyFriend(String code, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().applyFriend(ApiSupport.nz(code)), callback);
    }

    /** A user's profile; type 0 = by user code. */
    public static void getUserInfo(String code, int type, ApiCallback<BaseEntity<User>> callback) {
        ApiSupport.send(ApiSupport.main().getUserInfo(ApiSupport.nz(code), type), callback);
    }

    public static void searchMore(String key, ApiCallback<BaseEntity<SearchMore>> callback) {
        ApiSupport.send(ApiSupport.main().searchMore(ApiSupport.nz(key)), callback);
    }

    public static void inviteNewUser(String name, String email, String branchId, String company,
                                     ApiCallback<BaseEntity<LocalContact>> callback) {
        ApiSupport.send(ApiSupport.main().inviteNewUser(ApiSupport.nz(name), ApiSupport.nz(email), ApiSupport.nz(branchId),
                ApiSupport.nz(company)), callback);
    }

    public static void accept(String requestId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().acceptInvite(ApiSupport.nz(requestId)), callback);
    }

    public static void acceptFriendRequest(String requestId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().acceptFriendRequest(ApiSupport.nz(requestId)), callback);
    }

    public static void acceptJoinRequest(String requestId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().acceptJoinRequest(ApiSupport.nz(requestId)), callback);
    }

    public static void acceptDept(String requestId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().acceptDept(ApiSupport.nz(requestId)), callback);
    }

    public static void acceptCompany(String requestId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().acceptCompany(ApiSupport.nz(requestId)), callback);
    }

    public static void acceptCompanyInvite(String companyId, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().acceptCompanyInvite(ApiSupport.nz(companyId)), callback);
    }

    /** The own remark on a contact (memo name, contact note, description), kept for this user only. */
    public static void saveRemark(String code, String memoName, String contact, String description,
                                  ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().saveRemark(ApiSupport.nz(code), ApiSupport.nz(memoName), ApiSupport.nz(contact),
                ApiSupport.nz(description)), callback);
    }

    /** The session user's friends (contact list) with its version. */
    public static void getFriendList(ApiCallback<BaseEntity<UserListPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getFriendList(), callback);
    }

    /** Ends the friendship both ways. */
    public static void deleteFriend(String code, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteFriend(ApiSupport.nz(code)), callback);
    }

    /** The session user's friendship to a friend: 0 normal, 1 common contact, 2 invisible. */
    public static void setFriendship(String code, int friendship, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setFriendship(ApiSupport.nz(code), friendship), callback);
    }

    /** The requests made to the session user, newest first. */
    public static void getInviteList(ApiCallback<BaseEntity<List<Invite>>> callback) {
        ApiSupport.send(ApiSupport.main().getInviteList(), callback);
    }

    /** Refuses (ignores) a request: nobody is added. */
    public static void refuse(String requestId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().refuseInvite(ApiSupport.nz(requestId)), callback);
    }

    /**
     * Invites a person by phone (accountType 1) or e-mail (2): a friend request to an existing account, or with a
     * department id a department invitation; an unknown person gets an install invitation.
     */
    public static void inviteContact(String account, int accountType, String countryCode, String deviceId, String deptId,
                                     ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().inviteContact(ApiSupport.nz(account), accountType, ApiSupport.nz(countryCode),
                ApiSupport.nz(deviceId), ApiSupport.nz(deptId)), callback);
    }

    /**
     * What the phone book's entries are to the session user; keys are comma-separated e-mail addresses or phone keys
     * (16 hex chars of a phone number's MD5), the payload maps each matching key to its relation.
     */
    public static void getContactRelation(String keys, String countryCode,
                                          ApiCallback<BaseEntity<Map<String, PhoneContact.Relation>>> callback) {
        ApiSupport.send(ApiSupport.main().getContactRelation(ApiSupport.nz(keys), ApiSupport.nz(countryCode)), callback);
    }
}
