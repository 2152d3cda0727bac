/*
 * Builds member records by joining each membership row with the stored User and Department looked
 * up by id. The read methods (query, queryByDeptId, queryAll, queryAllUsers) all map rows through
 * toPojo. queryAll also appends stored friends with no membership row, and queryAllUsers
 * deduplicates that list by user code. save writes a membership row by deleting first and then
 * inserting, and can also update the User row. Each method replaces a null department or user id
 * with an empty string before using it in a query.
 */
package com.nordevan.pellaro.database.biz.impl;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.presenter.UserListPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Members of the teams' departments: the membership rows (tb_user_dept_relate) joined with the stored user
 * (tb_users) and department (tb_department); the searches' lists add the friends.
 */
public class UserInDeptDao {

    /**
     * Copies every membership field, then runs two lookups by id, one for the User and one for the
     * Department. A list of N rows therefore costs 2N extra queries. A missing user or department
     * simply leaves phone, email or department name unset.
     */
    private static UserInDeptPojo toPojo(UserDeptRelate relate) {
        UserInDeptPojo pojo = new UserInDeptPojo();
        pojo.setCode(relate.getCode());
        pojo.setUsername(relate.getUsername());
        pojo.setDeptId(relate.getDeptId());
        pojo.setRole(relate.getRole());
        pojo.setIsInDept(relate.getIsInDept());
        pojo.setActivated(relate.getActivated());
        pojo.setDepth(relate.getDepth());
        pojo.setAvatar(relate.getAvatar());
        User user = DatabaseManager.queryById(User.class, relate.getCode());
        if (user != null) {
            // The row's own avatar wins. The user's avatar only fills in when the row's avatar is
            // empty.
            if (TextUtils.isEmpty(pojo.getAvatar())) {
                pojo.setAvatar(user.getAvatar());
            }
            pojo.setTelephone(user.getTelephone());
            pojo.setEmail(user.getEmail());
        }
        Department dept = DatabaseManager.queryById(Department.class, relate.getDeptId());
        if (dept != null) {
            pojo.setDeptName(dept.getDeptName());
        }
        return pojo;
    }

    /** The member row of this user in this department, or null. */
    public UserInDeptPojo query(String deptId, String userCode) {
        // Both department and user must match, and only the first matching row is returned.
        UserDeptRelate relate = DatabaseManager.queryFirst(UserDeptRelate.class, "dept_id = ? AND code = ?",
                new String[]{deptId == null ? "" : deptId, userCode == null ? "" : userCode}, null);
        return relate == null ? null : toPojo(relate);
    }

    /**
     * Rows are sorted by role descending, then username ascending. Returns an empty list when the
     * department has no rows.
     */
    public List<UserInDeptPojo> queryByDeptId(String deptId) {
        List<UserInDeptPojo> list = new ArrayList<>();
        for (UserDeptRelate r : DatabaseManager.query(UserDeptRelate.class, "dept_id = ?",
                new String[]{deptId == null ? "" : deptId}, "role DESC, username ASC", null)) {
            list.add(toPojo(r));
        }
        return list;
    }

    /** Every member row of every department, then the stored friends who are in none (without a department). */
    public List<UserInDeptPojo> queryAll() {
        List<UserInDeptPojo> list = new ArrayList<>();
        // Records every code that has a membership row, so the friend pass below can skip it.
        Set<String> members = new HashSet<>();
        for (UserDeptRelate r : DatabaseManager.query(UserDeptRelate.class, null, null, "username ASC", null)) {
            list.add(toPojo(r));
            members.add(r.getCode());
        }
        // Friend codes with no stored User are dropped. Friends are built with copyFields rather
        // than toPojo, so no department name is looked up for them.
        for (String code : UserListPresenter.getFriendCodes()) {
            User friend = DatabaseManager.queryById(User.class, code);
            if (friend != null && !members.contains(code)) {
                list.add(DatabaseManager.copyFields(friend, new UserInDeptPojo()));
            }
        }
        return list;
    }

    /** Every team member (the first department row of each) and friend once. */
    public List<UserInDeptPojo> queryAllUsers() {
        // The LinkedHashMap keeps the order of queryAll and keeps the first row for each code. For
        // example, rows u1/A, u2/A, u1/B give u1/A, u2/A. Entries with a null code are dropped.
        Map<String, UserInDeptPojo> byCode = new LinkedHashMap<>();
        for (UserInDeptPojo p : queryAll()) {
            if (p.getCode() != null && !byCode.containsKey(p.getCode())) {
                byCode.put(p.getCode(), p);
            }
        }
        return new ArrayList<>(byCode.values());
    }

    /**
     * Stores a member row (replacing the row of the same user and department); with updateUser the stored user
     * takes its name, avatar, phone and e-mail too.
     */
    public void save(UserInDeptPojo pojo, boolean updateUser) {
        // Nothing is stored for a null record or an empty code.
        if (pojo == null || TextUtils.isEmpty(pojo.getCode())) {
            return;
        }
        // The same normalised department id is used for the delete and for the stored row, so both
        // refer to the same row.
        String deptId = pojo.getDeptId() == null ? "" : pojo.getDeptId();
        // Removes any existing row for this department and user first, so saving again replaces
        // the row instead of adding a second one.
        DatabaseManager.delete(UserDeptRelate.class, "dept_id = ? AND code = ?", new String[]{deptId, pojo.getCode()});
        UserDeptRelate relate = new UserDeptRelate();
        relate.setCode(pojo.getCode());
        relate.setUsername(pojo.getUsername());
        relate.setDeptId(deptId);
        relate.setRole(pojo.getRole());
        relate.setIsInDept(pojo.getIsInDept());
        relate.setActivated(pojo.getActivated());
        relate.setDepth(pojo.getDepth());
        relate.setAvatar(pojo.getAvatar());
        DatabaseManager.insertOrReplace(relate);
        if (updateUser) {
            // Creates the User when none is stored. Name, avatar, phone and email are overwritten
            // with the record's values even when those values are null.
            User user = DatabaseManager.queryById(User.class, pojo.getCode());
            if (user == null) {
                user = new User();
                user.setCode(pojo.getCode());
            }
            user.setUsername(pojo.getUsername());
            user.setAvatar(pojo.getAvatar());
            user.setTelephone(pojo.getTelephone());
            user.setEmail(pojo.getEmail());
            DatabaseManager.insertOrReplace(user);
        }
    }

    /**
     * Removes only the membership row. The stored User is left unchanged.
     */
    public void delete(String deptId, String userCode) {
        DatabaseManager.delete(UserDeptRelate.class, "dept_id = ? AND code = ?",
                new String[]{deptId == null ? "" : deptId, userCode == null ? "" : userCode});
    }
}
