package com.nordevan.pellaro.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the member to move from the member's page to the move page: the department the member is in and the
 * member's code (set before the page starts; the next call overwrites them).
 */
public class DeptIdHolder {

    private static String deptId;
    private static String deptName;

    public static void setDeptId(String id) {
        deptId = id;
    }

    /** The moved member's code. */
    public static void setDeptName(String name) {
        deptName = name;
    }

    /** The department the members are moved from. */
    public static String getFromDeptId() {
        return deptId;
    }

    /** The codes of the members to move. */
    public static List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        if (deptName != null && deptName.length() > 0) {
            ids.add(deptName);
        }
        return ids;
    }
}
