/*
 * Stores one user's membership in one department as a row of tb_user_dept_relate, whose _id
 * primary key is generated automatically. Each row holds the user code and name, the department
 * id, a numeric role, membership and activation ints, and the user's depth in that department;
 * avatar stays in memory only.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

/**
 *
 * 用户部门关联记录
 *
 */
@Table(name = "tb_user_dept_relate")
public class UserDeptRelate {
    /**
     * The role values are not in declaration order: normal is 0, admin 5, team admin 7 and owner
     * 10.
     */
    public static final int ROLE_NORMAL = 0;
    public static final int ROLE_OWNER = 10;
    public static final int ROLE_ADMIN = 5;
    public static final int ROLE_TEAM_ADMIN = 7;

    @PrimaryKey(columnName = "_id", isAutoGenerate = true)
    private long _id;

    @Column(columnName = "code")
    private String code; //用户id

    @Column(columnName = "username")
    private String username; //用户名字

    @Column(columnName = "dept_id")
    private String deptId; //部门id

    @Column(columnName = "role")
    private int role; //部门角色， 0 普通成员，5 管理员，7 团队管理员，10 部门拥有者

    /**
     * Stored as an int, like activated.
     */
    @Column(columnName = "in_dept")
    private int isInDept; //是否在部门中

    @Column(columnName = "activated")
    private int activated; //是否已激活

    @Column(columnName = "depth")
    private int depth; //用户在当前部门深度

    /**
     * Not stored in the table, so it must be filled again after each load.
     */
    @NotDBColumn
    private String avatar; //头像

    public UserDeptRelate() {

    }

    /**
     * Leaves _id at 0 and avatar null, and takes every persisted column except _id.
     */
    public UserDeptRelate(String code, String username, String deptId, int role, int isInDept, int activated, int depth) {
        this.code = code;
        this.username = username;
        this.deptId = deptId;
        this.role = role;
        this.isInDept = isInDept;
        this.activated = activated;
        this.depth = depth;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getIsInDept() {
        return isInDept;
    }

    public void setIsInDept(int isInDept) {
        this.isInDept = isInDept;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
