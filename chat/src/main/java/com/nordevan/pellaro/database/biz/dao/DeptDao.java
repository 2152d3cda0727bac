package com.nordevan.pellaro.database.biz.dao;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.dao.domain.Department;
import com.nordevan.pellaro.database.dao.domain.UserDeptRelate;
import com.nordevan.pellaro.database.dao.impl.DepartmentDao;

/**
 * A team / department as the team screens show it: the stored department together with the signed-in user's
 * place in it (role, membership).
 */
public class DeptDao {

    /** The department with this id, with the own role in it; null when not stored. */
    public DeptSelfPojo queryByDeptId(String deptId) {
        Department dept = DatabaseManager.getDao(DepartmentDao.class).queryById(deptId);
        if (dept == null) {
            return null;
        }
        DeptSelfPojo pojo;
        try {
            pojo = DatabaseManager.gson().fromJson(DatabaseManager.gson().toJson(dept), DeptSelfPojo.class);
        } catch (Exception e) {
            pojo = new DeptSelfPojo();
        }
        pojo.setDeptId(dept.getDeptId());
        String self = SessionConfig.getUserCode();
        UserDeptRelate relate = DatabaseManager.queryFirst(UserDeptRelate.class, "dept_id = ? AND code = ?",
                new String[]{deptId, self == null ? "" : self}, null);
        if (relate != null) {
            pojo.setCode(relate.getCode());
            pojo.setUsername(relate.getUsername());
            pojo.setRole(relate.getRole());
            pojo.setIsInDept(relate.getIsInDept());
            pojo.setActivated(relate.getActivated());
        }
        return pojo;
    }

    public DeptSelfPojo getDeptById(String deptId) {
        return queryByDeptId(deptId);
    }

    public DeptSelfPojo queryDeptById(String deptId) {
        return queryByDeptId(deptId);
    }

    /** The team (root department, id = company id) with the own role in it. */
    public DeptSelfPojo queryDeptSelf(String companyId) {
        return queryByDeptId(companyId);
    }
}
