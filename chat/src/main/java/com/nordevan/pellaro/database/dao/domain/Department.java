/*
 * Department node of the organization tree, parsed from server JSON by Gson and stored in
 * tb_department by the database library. The annotations map each field to its JSON key and its
 * column, and the alternate keys id and name let one class read two response shapes. The ancestor
 * path arrives as the comma-separated string parentIdList. sortParentIdList splits it into the
 * list that isDeptIdInParentList searches, so it must run before that check. Fields marked
 * NotDBColumn, such as the member list and update time, exist only in memory.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.utils.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Table(name = "tb_department")
public class Department {
    /**
     * The server gives a top-level department the parent id "0", and isRootDept compares against
     * this constant.
     */
    public static final String DEPARTMENT_SERVER_PARENT_ID_ROOT = "0"; // 服务器处理实际跟部门的parent_id字段，固定写死为0.
    /**
     * Depth value of the top level, so depths count from 1.
     */
    public static final int ROOT_DEPARTMENT_DEPTH = 1;
    public static final int DEPARTMENT_VISIABLE = 1; // 部门可见
    public static final int DEPARTMENT_INVISIABLE = 0; // 部门不可见
    public static final int DEPARTMENT_HALF_VISIBLE = 2; // 部门半可见

    /**
     * Primary key. Gson accepts either dept_id or id here, so both response formats fill the same
     * field.
     */
    @PrimaryKey(columnName = "dept_id")
    @SerializedName(value = "dept_id", alternate = "id")
    private String deptId;  //部门id

    @Column(columnName = "dept_name")
    @SerializedName(value = "dept_name", alternate = "name")
    private String deptName;

    @Column(columnName = "parent_id")
    @SerializedName("parent_id")
    private String parentId;

    @Column(columnName = "dept_hash")
    private String dept_hash; //组织树hash值

    @Column(columnName = "company_id")
    private String company_id;//公司id

    @Column(columnName = "company_name")
    private String company_name;//公司名

    @Column(columnName = "role_depth")
    private int role_depth;

    @Column(columnName = "company_auth")
    private int company_auth; //0非管理员，1超级管理员

    @Column(columnName = "depth")
    private int depth; //部门层级

    @Column(columnName = "priority")
    private int priority; //排序权重

    /**
     * Read from the JSON key count and stored in the column staff_count.
     */
    @Column(columnName = "staff_count")
    @SerializedName("count")
    private int staffCount; //部门人数

    @Column(columnName = "parent_id_list")
    @SerializedName("parent_id_list")
    private String parentIdList; //部门完整路径列表id，以逗号分隔

    /**
     * Not stored in the table, and null until sortParentIdList or setPartentIdArr sets it.
     */
    @NotDBColumn
    private List<String> partentIdArr; //部门完整路径列表

    @Column(columnName = "avatar")
    @SerializedName("dept_avatar")
    private String avatar;
    @Column(columnName = "role")
    private int role;

    //部门是否可见，1:可见， 0：不可见
    @Column(columnName = "viewable")
    private int viewable;

    // 无需保存到数据库
    @NotDBColumn
    private List<UserInDeptPojo> company_member; //部门下的公司成员

    // 无需保存到数据库
    @NotDBColumn
    private String update_time; //也无须保存

    @Column(columnName = "group_id")
    @SerializedName("group_id")
    private String group_id;

    @Column(columnName = "sub_group")
    @SerializedName("sub_group")
    private int sub_group;

    public Department() {
    }

    /**
     * Copies fifteen fields from DeptSelfPojo through the full constructor. company_id,
     * company_name, partentIdArr, company_member and update_time stay unset. A null selfPojo
     * throws NullPointerException.
     */
    public Department(DeptSelfPojo selfPojo){
        this(selfPojo.getDeptId(), selfPojo.getDeptName(), selfPojo.getAvatar()
                ,selfPojo.getParentId(), selfPojo.getParentIdList(), selfPojo.getPriority()
                ,selfPojo.getStaffCount(), selfPojo.getRole(), selfPojo.getDepth()
                , selfPojo.getViewable(),selfPojo.getRole_depth(),selfPojo.getDept_hash()
                ,selfPojo.getCompany_auth(),selfPojo.getSub_group(),selfPojo.getGroup_id());
    }

    /**
     * Assigns each argument to its field and derives nothing. partentIdArr stays null, so
     * sortParentIdList is still needed before isDeptIdInParentList.
     */
    public Department(String deptId, String deptName, String avatar, String parentId,
                      String parentIdList, int priority, int staffCount, int role, int depth, int viewable, int role_depth,
                      String dept_hash, int company_auth,int sub_group,String group_id) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.avatar = avatar;
        this.parentId = parentId;
        this.parentIdList = parentIdList;
        this.priority = priority;
        this.staffCount = staffCount;
        this.role = role;
        this.depth = depth;
        this.viewable = viewable;
        this.role_depth = role_depth;
        this.dept_hash = dept_hash;
        this.company_auth = company_auth;
        this.sub_group = sub_group;
        this.group_id = group_id;
    }

    public static boolean isRootDept(String deptId) {
        // Calls equals on the constant, so a null id gives false rather than throwing.
        // isRootDept("0") is true and any other id is false.
        return DEPARTMENT_SERVER_PARENT_ID_ROOT.equals(deptId);
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCompany_auth() {
        return company_auth;
    }

    public String getCompany_id() {
        return company_id;
    }

    public List<UserInDeptPojo> getCompany_member() {
        return company_member;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDept_hash() {
        return dept_hash;
    }

    public int getDepth() {
        return depth;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentIdList() {
        return parentIdList;
    }

    public List<String> getPartentIdArr() {
        return partentIdArr;
    }

    public int getPriority() {
        return priority;
    }

    public int getRole() {
        return role;
    }

    public int getRole_depth() {
        return role_depth;
    }

    public int getStaffCount() {
        return staffCount;
    }

    public int getSub_group() {
        return sub_group;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getViewable() {
        return viewable;
    }

    /**
     * 判断指定部门id是否存在与当前部门的父部门列表中
     *
     * @param deptId
     * @return
     */
    public boolean isDeptIdInParentList(String deptId) {
        // Returns false unless the split list has entries. With parentIdList "1,5,9" already
        // split, deptId "5" gives true and "7" gives false. Before sortParentIdList runs, every id
        // gives false.
        if (ListUtils.isNotEmpty(partentIdArr)) {
            // Uses exact string matching. Because split does not trim, an entry stored as " 5"
            // after a comma and space will not match "5".
            return partentIdArr.contains(deptId);
        }
        return false;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompany_auth(int company_auth) {
        this.company_auth = company_auth;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setCompany_member(List<UserInDeptPojo> company_member) {
        this.company_member = company_member;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDept_hash(String dept_hash) {
        this.dept_hash = dept_hash;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentIdList(String parentIdList) {
        this.parentIdList = parentIdList;
    }

    public void setPartentIdArr(List<String> partentIdArr) {
        this.partentIdArr = partentIdArr;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRole_depth(int role_depth) {
        this.role_depth = role_depth;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }

    public void setSub_group(int sub_group) {
        this.sub_group = sub_group;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setViewable(int viewable) {
        this.viewable = viewable;
    }

    /**
     * 将部门完整路径列表置于数组
     */
    public void sortParentIdList() {
        // StringUtils.isEmpty covers both null and "", and in either case partentIdArr keeps its
        // previous value.
        if (StringUtils.isEmpty(parentIdList)) {
            return;
        }
        // Java's split drops trailing empty strings but keeps leading ones. "1,5," gives [1, 5],
        // while ",5" gives ["", "5"].
        String[] arr = parentIdList.split(",");
        // A string made only of commas, such as ",", splits into an empty array, so the earlier
        // list is kept.
        if (arr != null && arr.length > 0) {
            // Copies into a new ArrayList because Arrays.asList returns a fixed-size list. The
            // copy can then be added to or removed from.
            partentIdArr = new ArrayList<String>(Arrays.asList(arr));
        }
    }
}
