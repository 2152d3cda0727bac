/*
 * Holds one department record that Gson reads from JSON and that moves between Android components
 * as a Parcelable. Gson builds instances through the no-argument constructor and fills fields by
 * their @SerializedName keys or plain field names. The Parcel constructor and writeToParcel copy
 * 30 fields in one fixed order: 26 strings and ints, then four boolean bytes. The static
 * getDeptSelfPojo builds a placeholder through the 19-argument constructor. adminList and
 * user_list are set only through JSON or setters, because neither parcel method touches them.
 */
package com.nordevan.pellaro.database.biz.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.nordevan.pellaro.model.BaseSortData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The parcel methods below neither write nor read any state held by BaseSortData. The Parcel
 * constructor only runs the implicit super() for that part, so inherited fields come back as that
 * constructor leaves them.
 */
public class DeptSelfPojo extends BaseSortData implements Parcelable {

    /**
     * Accepts either "dept_id" or "id" in JSON; if both appear, the last one read wins.
     */
    @SerializedName(value = "dept_id", alternate = "id")
    private String deptId;
    /**
     * Follows the same alternate rule as deptId, so either "dept_name" or "name" fills this field.
     */
    @SerializedName(value = "dept_name", alternate = "name")
    private String deptName;// 部门名称
    @SerializedName("dept_avatar")
    private String avatar;//部门logo
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("parent_id_list")
    private String parentIdList;
    /**
     * No annotation, so the JSON key is "priority"; the same holds for activated, depth, viewable,
     * role_depth, update_time, dept_hash, company_auth, rootTeamId and rootTeamName.
     */
    private int priority;
    /**
     * The Java name differs from the JSON key: the server's "count" becomes staffCount, and the
     * getter and setter use the Java name.
     */
    @SerializedName("count")
    private int staffCount; //部门人员数
    @SerializedName("code")
    private String code;//部门编号
    @SerializedName("username")
    private String username;
    @SerializedName("role")
    private int role;
    /**
     * JSON key "is_exist" lands here. getDeptSelfPojo sets this field to 1 for its placeholder.
     */
    @SerializedName("is_exist")
    private int isInDept;
    @SerializedName("company_name")
    private String companyname;
    @SerializedName("company_id")
    private String companyid;
    private int activated;
    /**
     * This list is not part of the parcel. A copy rebuilt through CREATOR has a null adminList,
     * even when the sender's list was filled.
     */
    @SerializedName("admin")
    private ArrayList<UserInDeptPojo> adminList;//管理员信息
    /**
     * Has no annotation, so the JSON key is "user_list". Like adminList, it is left out of the
     * parcel and is null after a Parcel round trip. getUser_list hands back this same list object,
     * so a caller's changes show up here.
     */
    private List<UserInDeptPojo> user_list;
    private int depth;  //相对公司根部门的差值
    private int viewable;
    private int role_depth; //相对账号归属部门的差值
    private String update_time;
    private String dept_hash;
    private int company_auth;
    @SerializedName("description")
    private String description;
    @SerializedName("is_belong")
    private int isBelong;
    private String rootTeamId;
    private String rootTeamName;
    @SerializedName("sub_group")
    private int sub_group;
    @SerializedName("group_id")
    private String group_id;

    /**
     * 分销商是否可见
     */
    private boolean distributorViewable;
    /**
     * 叶子节点
     */
    private boolean isLeafNote;
    /**
     * Has no annotation, so Gson uses the key "isExtraTeam". The accessors drop the "is" only on
     * the setter: isExtraTeam() and setExtraTeam().
     */
    private boolean isExtraTeam;
    /**
     * 标识是否有标定
     */
    private boolean hasCalibration;

    /**
     * Required by Parcelable; Android looks up this exact static field name to rebuild instances.
     */
    public static final Creator<DeptSelfPojo> CREATOR = new Creator<DeptSelfPojo>() {
        @Override
        public DeptSelfPojo createFromParcel(Parcel source) {
            // Delegates all decoding to the protected Parcel constructor, so field order lives in
            // one place on the read side.
            return new DeptSelfPojo(source);
        }

        @Override
        public DeptSelfPojo[] newArray(int size) {
            // Returns an array with every slot null; the Parcelable framework fills the slots
            // afterwards.
            return new DeptSelfPojo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later value into the wrong field or type.
     */
    protected DeptSelfPojo(Parcel in) {
        // writeString and readString carry null as well as text, so a null deptId on the sending
        // side comes back null here rather than "".
        this.deptId = in.readString();
        this.deptName = in.readString();
        this.avatar = in.readString();
        this.parentId = in.readString();
        this.parentIdList = in.readString();
        // priority and staffCount are adjacent ints. Swapping their order on one side still reads
        // without error but silently exchanges the two values, so mismatches among same-typed
        // neighbours only show up as wrong data.
        this.priority = in.readInt();
        this.staffCount = in.readInt();
        this.code = in.readString();
        this.username = in.readString();
        this.role = in.readInt();
        this.isInDept = in.readInt();
        this.companyname = in.readString();
        this.companyid = in.readString();
        this.activated = in.readInt();
        this.depth = in.readInt();
        this.viewable = in.readInt();
        this.role_depth = in.readInt();
        this.update_time = in.readString();
        this.dept_hash = in.readString();
        this.company_auth = in.readInt();
        this.description = in.readString();
        this.isBelong = in.readInt();
        this.rootTeamId = in.readString();
        this.rootTeamName = in.readString();
        this.sub_group = in.readInt();
        this.group_id = in.readString();
        // Booleans travel as one byte, and any non-zero value reads as true.
        this.distributorViewable = in.readByte() != 0;
        this.isLeafNote = in.readByte() != 0;
        this.isExtraTeam = in.readByte() != 0;
        this.hasCalibration = in.readByte() != 0;
    }

    /**
     * Leaves companyname, companyid, update_time, description, rootTeamId, rootTeamName, the lists
     * and all boolean flags at their defaults.
     */
    public DeptSelfPojo(String deptId, String deptName, String avatar, String parentId,
                        String parentIdList, int priority, int staffCount, String code, String username, int role,
                        int isInDept, int activated, int depth, int viewable, int role_depth,
                        String dept_hash, int company_auth, int sub_group, String group_id) {
        // All arguments are positional. isInDept, activated, depth, viewable and role_depth are
        // five consecutive ints, so passing them in the wrong order compiles and simply stores the
        // values in the wrong fields.
        this.deptId = deptId;
        this.deptName = deptName;
        this.avatar = avatar;
        this.parentId = parentId;
        this.parentIdList = parentIdList;
        this.priority = priority;
        this.staffCount = staffCount;
        this.code = code;
        this.username = username;
        this.role = role;
        this.isInDept = isInDept;
        this.activated = activated;
        this.depth = depth;
        this.viewable = viewable;
        this.role_depth = role_depth;
        this.dept_hash = dept_hash;
        this.company_auth = company_auth;
        this.sub_group = sub_group;
        this.group_id = group_id;
    }

    /**
     * Gson calls this constructor when it exists, so any key absent from the JSON leaves its field
     * null, 0 or false.
     */
    public DeptSelfPojo() {
    }

    /**
     * Placeholder department: the given id becomes deptId, isInDept and viewable are 1, and every
     * other string is "" and every other int is 0. Fields this constructor skips, such as
     * companyid and update_time, stay null.
     */
    public static DeptSelfPojo getDeptSelfPojo(String userid, String deptName) {
        // Traced by position: userid goes to deptId, deptName to deptName, the eleventh argument 1
        // to isInDept and the fourteenth 1 to viewable. Every other int slot gets 0 and every
        // other string slot gets "". Inserting or removing an argument here would move those 1s
        // into neighbouring int fields without a compile error.
        return new DeptSelfPojo(userid, deptName, "", "", "",
                0, 0, "", "", 0, 1,
                0, 0, 1, 0, "", 0, 0, "");
    }

    /**
     * Made public so callers outside the hierarchy can copy; the result is exactly what
     * super.clone() returns.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Any CloneNotSupportedException from super.clone() is passed on to the caller rather than
        // caught here.
        return super.clone();
    }

    /**
     * The getter keeps the field's own prefix, so the name becomes isHasCalibration, while the
     * setter is setHasCalibration.
     */
    public boolean isHasCalibration() {
        return hasCalibration;
    }

    public void setHasCalibration(boolean hasCalibration) {
        this.hasCalibration = hasCalibration;
    }

    public boolean isDistributorViewable() {
        return distributorViewable;
    }

    public void setDistributorViewable(boolean distributorViewable) {
        this.distributorViewable = distributorViewable;
    }


    /**
     * The field name is isLeafNote, so Gson's JSON key is "isLeafNote". The setter drops the
     * prefix and is named setLeafNote.
     */
    public boolean isLeafNote() {
        return isLeafNote;
    }

    public void setLeafNote(boolean leafNote) {
        isLeafNote = leafNote;
    }


    public String getRootTeamId() {
        return rootTeamId;
    }

    public void setRootTeamId(String rootTeamId) {
        this.rootTeamId = rootTeamId;
    }

    public String getRootTeamName() {
        return rootTeamName;
    }

    public void setRootTeamName(String rootTeamName) {
        this.rootTeamName = rootTeamName;
    }

    public int getRole_depth() {
        return role_depth;
    }

    public void setRole_depth(int role_depth) {
        this.role_depth = role_depth;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getSub_group() {
        return sub_group;
    }

    public void setSub_group(int sub_group) {
        this.sub_group = sub_group;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getIsBelong() {
        return isBelong;
    }

    public void setIsBelong(int isBelong) {
        this.isBelong = isBelong;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCompany_auth() {
        return company_auth;
    }

    public void setCompany_auth(int company_auth) {
        this.company_auth = company_auth;
    }

    /**
     * Returns the stored reference. An object rebuilt from a Parcel returns null here until
     * setUser_list is called.
     */
    public List<UserInDeptPojo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserInDeptPojo> user_list) {
        this.user_list = user_list;
    }

    public boolean isExtraTeam() {
        return isExtraTeam;
    }

    public void setExtraTeam(boolean extraTeam) {
        isExtraTeam = extraTeam;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getViewable() {
        return viewable;
    }

    public void setViewable(int viewable) {
        this.viewable = viewable;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public String getDept_hash() {
        return dept_hash;
    }

    public void setDept_hash(String dept_hash) {
        this.dept_hash = dept_hash;
    }

    public String getCompanyname() {
        return this.companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCompanyid() {
        return this.companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    /**
     * Returns the stored ArrayList itself, so callers that add admins change this object's list
     * directly.
     */
    public ArrayList<UserInDeptPojo> getAdminList() {
        return adminList;
    }

    public void setAdminList(ArrayList<UserInDeptPojo> adminList) {
        this.adminList = adminList;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentIdList() {
        return parentIdList;
    }

    public void setParentIdList(String parentIdList) {
        this.parentIdList = parentIdList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getStaffCount() {
        return staffCount;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsInDept() {
        return isInDept;
    }

    public void setIsInDept(int isInDept) {
        this.isInDept = isInDept;
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is a contract with the Parcel constructor; both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the 26 strings and ints first and the four boolean bytes last. The Parcel
        // constructor reads them back in the same sequence, field for field, so a new field must
        // be added at the same position in both.
        dest.writeString(this.deptId);
        dest.writeString(this.deptName);
        dest.writeString(this.avatar);
        dest.writeString(this.parentId);
        dest.writeString(this.parentIdList);
        dest.writeInt(this.priority);
        dest.writeInt(this.staffCount);
        dest.writeString(this.code);
        dest.writeString(this.username);
        dest.writeInt(this.role);
        dest.writeInt(this.isInDept);
        dest.writeString(this.companyname);
        dest.writeString(this.companyid);
        dest.writeInt(this.activated);
        dest.writeInt(this.depth);
        dest.writeInt(this.viewable);
        dest.writeInt(this.role_depth);
        dest.writeString(this.update_time);
        dest.writeString(this.dept_hash);
        dest.writeInt(this.company_auth);
        dest.writeString(this.description);
        dest.writeInt(this.isBelong);
        dest.writeString(this.rootTeamId);
        dest.writeString(this.rootTeamName);
        dest.writeInt(this.sub_group);
        dest.writeString(this.group_id);
        // Each boolean is stored as byte 1 or 0 to match the readByte() != 0 checks.
        dest.writeByte(this.distributorViewable ? (byte) 1 : (byte) 0);
        // isLeafNote is the second byte, after distributorViewable. The reader expects exactly
        // this order, followed by isExtraTeam and hasCalibration.
        dest.writeByte(this.isLeafNote ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExtraTeam ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasCalibration ? (byte) 1 : (byte) 0);
    }

}
