package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.SearchMore;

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
}
