package com.nordevan.pellaro.database.dao.impl;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.Department;

import java.util.List;
import java.util.Map;

/**
 * Teams and departments (tb_department, keyed by dept_id).
 */
public class DepartmentDao {

    /** The department with this id; null for an empty id or "-1" (no parent). */
    public Department queryById(String deptId) {
        if (TextUtils.isEmpty(deptId) || "-1".equals(deptId)) {
            return null;
        }
        return DatabaseManager.queryById(Department.class, deptId);
    }

    public List<Department> queryAll() {
        return DatabaseManager.queryAll(Department.class);
    }

    public void save(Department department) {
        DatabaseManager.insertOrReplace(department);
    }

    public void saveAll(List<Department> departments) {
        DatabaseManager.insertOrReplaceAll(departments);
    }

    /** Changes only the given columns (column name to value) of the department's row. */
    public int updateFields(String deptId, Map<String, ?> values) {
        return DatabaseManager.update(Department.class, DatabaseManager.columnValues(Department.class, values),
                "dept_id = ?", new String[]{deptId == null ? "" : deptId});
    }

    public int update(String deptId, Map<String, ?> values) {
        return updateFields(deptId, values);
    }

    public void delete(String deptId) {
        DatabaseManager.deleteById(Department.class, deptId);
    }
}
