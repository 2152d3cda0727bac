package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.model.ManagerableTeamMember;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.CompanyAuth;
import com.nordevan.pellaro.retorfit.entity.CompanyMemPayload;
import com.nordevan.pellaro.retorfit.entity.CompanyPayload;
import com.nordevan.pellaro.retorfit.entity.DepartmentAndMemberPayLoad;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;

import java.io.File;
import java.util.List;
import java.util.Map;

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

    /** A new team (root department) with the caller as its owner; subGroup 1 makes a team group chat. */
    public static void createTeam(String avatarPath, String name, String description, int subGroup, ApiCallback<BaseEntity<DeptSelfPojo>> callback) {
        ApiSupport.send(ApiSupport.file().createTeam(ApiSupport.text(name), ApiSupport.text(description), ApiSupport.text(subGroup), ApiSupport.filePart("file", avatarPath == null ? null : new File(avatarPath))), callback);
    }

    /** A sub-department of parentId. */
    public static void createDept(String avatarPath, String name, String parentId, int subGroup, ApiCallback<BaseEntity<DeptSelfPojo>> callback) {
        ApiSupport.send(ApiSupport.file().createDept(ApiSupport.text(name), ApiSupport.text(parentId), ApiSupport.text(subGroup), ApiSupport.filePart("file", avatarPath == null ? null : new File(avatarPath))), callback);
    }

    /** Asks a team's owner and admins to let the caller in (adminCode: the admin of the QR card, may be empty). */
    public static void applyJoinTeam(String deptId, String adminCode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().applyJoinTeam(ApiSupport.nz(deptId), ApiSupport.nz(adminCode)), callback);
    }

    /** The department with the caller's role in it. */
    public static void getDeptInfo(String deptId, int type, ApiCallback<BaseEntity<DeptSelfPojo>> callback) {
        ApiSupport.send(ApiSupport.main().getDeptInfo(ApiSupport.nz(deptId), type), callback);
    }

    /** Name and description (an empty description leaves it as it is). */
    public static void updateDept(String deptId, String name, String description, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().updateDept(ApiSupport.nz(deptId), ApiSupport.nz(name), ApiSupport.nz(description)), callback);
    }

    /** The direct sub-departments and the members of a department. */
    public static void getDeptMembers(String deptId, String offset, int showSubDept, ApiCallback<BaseEntity<DepartmentAndMemberPayLoad>> callback) {
        ApiSupport.send(ApiSupport.main().getDeptMembers(ApiSupport.nz(deptId), offset == null ? "0" : offset, showSubDept), callback);
    }

    /** Makes a member a department admin (role 5) or not (0). */
    public static void setDeptAdmin(String deptId, String userCode, int isAdmin, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setDeptAdmin(ApiSupport.nz(deptId), ApiSupport.nz(userCode), isAdmin), callback);
    }

    /** The codes of the team's admins, the owner first. */
    public static void getTeamAdmins(String teamId, ApiCallback<BaseEntity<List<String>>> callback) {
        ApiSupport.send(ApiSupport.main().getTeamAdmins(ApiSupport.nz(teamId)), callback);
    }

    /** The owner makes a member a team admin (role 7) or not. */
    public static void setTeamAdmin(String teamId, String userCode, String deptId, int isAdmin, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setTeamAdmin(ApiSupport.nz(teamId), ApiSupport.nz(userCode), ApiSupport.nz(deptId), isAdmin), callback);
    }

    /** Opens (1) or closes (0) the department's group chat; the payload names its group id. */
    public static void setSubGroup(String deptId, int open, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().setSubGroup(ApiSupport.nz(deptId), open), callback);
    }

    /** Whether members may see the sub-departments. */
    public static void setShowSubDept(String deptId, int show, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setShowSubDept(ApiSupport.nz(deptId), show), callback);
    }

    /** Disbands a department with its sub-departments (a team only by its owner). */
    public static void disbandDept(String deptId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().disbandDept(ApiSupport.nz(deptId)), callback);
    }

    /** Moves members (comma-joined codes) to another department of the team. */
    public static void moveMembers(String userCodes, String fromDeptId, String toDeptId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().moveMembers(ApiSupport.nz(userCodes), ApiSupport.nz(fromDeptId), ApiSupport.nz(toDeptId)), callback);
    }

    /** Invites a person (found or made by e-mail / phone) into the department. */
    public static void inviteUser(String deptId, String name, String email, String phone, ApiCallback<BaseEntity<User>> callback) {
        ApiSupport.send(ApiSupport.main().inviteUser(ApiSupport.nz(deptId), ApiSupport.nz(name), ApiSupport.nz(email), ApiSupport.nz(phone)), callback);
    }

    /** The caller's teams with whether the caller manages each. */
    public static void getManageableTeams(ApiCallback<BaseEntity<List<ManagerableTeamMember>>> callback) {
        ApiSupport.send(ApiSupport.main().getManageableTeams(), callback);
    }

    /** Whether the caller may create a team. */
    public static void checkCreateAuth(ApiCallback<BaseEntity<CompanyAuth>> callback) {
        ApiSupport.send(ApiSupport.main().checkCreateAuth(), callback);
    }

    /** Every department of the company with whether that user may see it. */
    public static void getViewableTeams(String companyId, String userCode, ApiCallback<BaseEntity<List<DeptSelfPojo>>> callback) {
        ApiSupport.send(ApiSupport.main().getViewableTeams(ApiSupport.nz(companyId), ApiSupport.nz(userCode)), callback);
    }

    /** The departments (comma-joined ids) that user may see. */
    public static void setViewableTeams(String companyId, String userCode, String deptIds, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setViewableTeams(ApiSupport.nz(companyId), ApiSupport.nz(userCode), ApiSupport.nz(deptIds)), callback);
    }

    /** The companies (top-level teams) visible to the session user and those it is a member of, with their branches. */
    public static void getCompanyList(ApiCallback<BaseEntity<CompanyPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getCompanyList(), callback);
    }

    /** A company's branches and members. */
    public static void getCompanyMembers(String companyId, ApiCallback<BaseEntity<CompanyMemPayload>> callback) {
        ApiSupport.send(ApiSupport.main().getCompanyMembers(ApiSupport.nz(companyId)), callback);
    }

    /** Adds a user to a department / team. */
    public static void addDeptMember(String deptId, String userCode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().addDeptMember(ApiSupport.nz(deptId), ApiSupport.nz(userCode)), callback);
    }
}
