package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;

import java.io.File;
import java.util.List;

/**
 * Team / department calls.
 */
public class DeptApi {

    /**
     * Checks an e-mail before inviting it into a team: status 0 = in no company (invite), 1 = already in this
     * company, 2 = in another company; payload = the user when known.
     */
    public static void checkEmail(String email, String parentId, ApiCallback<BaseEntity<User>> callback) {
        ApiSupport.send(ApiSupport.main().checkEmail(ApiSupport.nz(email), ApiSupport.nz(parentId)), callback);
    }

    /** Logo of a department (from an image file path). */
    public static void uploadDeptLogo(String imagePath, String deptId, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        File file = imagePath == null ? null : new File(imagePath);
        ApiSupport.send(ApiSupport.file().uploadDeptLogo(ApiSupport.text(deptId), ApiSupport.filePart("file", file)), callback);
    }

    /** Logo of a team. */
    public static void modifyDeptLogo(String imagePath, String teamId, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        uploadDeptLogo(imagePath, teamId, callback);
    }

    /** The session user leaves the team / department. */
    public static void quitDept(String deptId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().quitDept(ApiSupport.nz(deptId)), callback);
    }

    /** A team admin removes a member. */
    public static void removeMember(String deptId, String userCode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().removeDeptMember(ApiSupport.nz(deptId), ApiSupport.nz(userCode)), callback);
    }

    /** Sends a member's team invitation again. */
    public static void reinviteMember(String deptId, String userCode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().reinviteDeptMember(ApiSupport.nz(deptId), ApiSupport.nz(userCode)), callback);
    }

    /** Makes a deactivated member active again. */
    public static void reactivateMember(String deptId, String userCode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().reactivateDeptMember(ApiSupport.nz(deptId), ApiSupport.nz(userCode)), callback);
    }

    /** The teams of the session user, with the own role in each. */
    public static void teamList(ApiCallback<BaseEntity<List<DeptSelfPojo>>> callback) {
        ApiSupport.send(ApiSupport.main().teamList(), callback);
    }
}
