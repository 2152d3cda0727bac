package com.nordevan.pellaro.database.biz.pojo;

import android.content.Context;
import android.text.TextUtils;

import cn.ittiger.database.annotation.NotDBColumn;

import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.BaseSortData;
import com.nordevan.pellaro.model.UserCompanyInfo;
import com.nordevan.pellaro.utils.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserInDeptPojo extends BaseSortData {
    public static final int USER_IN_DEPT_STATUS_NOT_ACTIVE = 0;
    public static final int USER_IN_DEPT_STATUS_AVAILABLE = 1;
    public static final int USER_IN_DEPT_STATUS_NOT_AGREE = 2;

    public static final int COMPANY_STATUS_VISIBLE = 0;
    public static final int COMPANY_STATUS_INVISIBLE = 1;
    /**
     * Gson fills this from either "avatar" or "user_avatar", so both payload shapes map to one
     * field.
     */
    @SerializedName(value = "avatar", alternate = {"user_avatar"})
    private String avatar;   //头像
    @SerializedName("phone")
    private String telephone;  //电话
    @SerializedName("email")
    private String email;  //邮箱
    /**
     * Either a "dept_id" key or a plain "id" key fills this field.
     */
    @SerializedName(value = "dept_id", alternate = {"id"})
    private String deptId;
    private String contact;//关系
    @SerializedName("code")
    private String code;//账号
    @SerializedName("username")
    private String username;
    private String memoName;//备注
    private int isInDept;
    public String ip;
    private int friendship;//好友关系
    private String description;//个性签名
    @SerializedName("dept_name")
    private String deptName; //部门名称
    @SerializedName("status")
    private int activated;//此用户用否已经激活
    @SerializedName(value = "country_code")
    private String countrycode;
    @SerializedName(value = "binding_status")
    private int bindstatus;
    private int role;//用户权限
    @SerializedName(value = "account_id")
    private String accountid;
    private int depth;
    private String user_hash;
    /**
     * Not a database column. The default 0 equals COMPANY_STATUS_VISIBLE, so an object that never
     * had it set shows email and phone unmasked.
     */
    @NotDBColumn
    private int company_status;//公司的状态，显示和隐藏，默认为0 显示的
    /**
     * Not a database column. In this class it only decides, in isShowInfo, whether friendship may
     * unmask email and phone.
     */
    @NotDBColumn
    private int peer_config;//针对外部人员
    private String contactShowName;//用于显示的名称
    /**
     * 针对外部人员好友的判断关系type=2
     */
    private List<UserCompanyInfo> dept_array;
    public boolean isSelect;

    public UserInDeptPojo() {
    }

    public UserInDeptPojo(String username, String email) {
        this.username = username;
        this.email = email;
    }

    public UserInDeptPojo(String code, String username, String email, String phone, int friendship, String memoName,
                          String avatar, String dept_id, int role, int is_exist, int status, String ip,
                          String contact, String description, int depth, String user_hash, String accountid) {
        this.code = code;
        this.username = username;
        this.email = email;
        this.telephone = phone;
        this.friendship = friendship;
        this.memoName = memoName;
        this.avatar = avatar;
        this.deptId = dept_id;
        this.role = role;
        // The parameter names differ from the fields: is_exist feeds isInDept and status feeds
        // activated.
        this.isInDept = is_exist;
        this.activated = status;
        this.ip = ip;
        this.contact = contact;
        this.description = description;
        this.depth = depth;
        this.user_hash = user_hash;
        this.accountid = accountid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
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

    public String getMemoName() {
        return memoName;
    }

    public void setMemoName(String memoName) {
        this.memoName = memoName;
    }

    public int getIsInDept() {
        return isInDept;
    }

    public void setIsInDept(int isInDept) {
        this.isInDept = isInDept;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public int getBindstatus() {
        return bindstatus;
    }

    public void setBindstatus(int bindstatus) {
        this.bindstatus = bindstatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * 根据dept_array判断外部人员的好友关系，为空返回0，否则返回2
     */
    public int getFriendShipByDeptArr() {
        // Null and empty lists both give 0. Any entry gives 2, the value the dept_array comment
        // uses for external-friend relations.
        return ListUtils.isEmpty(dept_array) ? USER_IN_DEPT_STATUS_NOT_ACTIVE : USER_IN_DEPT_STATUS_NOT_AGREE;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public List<UserCompanyInfo> getDept_array() {
        return dept_array;
    }

    public void setDept_array(List<UserCompanyInfo> dept_array) {
        this.dept_array = dept_array;
    }

    public int getCompany_status() {
        return company_status;
    }

    public void setCompany_status(int company_status) {
        this.company_status = company_status;
    }

    public int getPeer_config() {
        return peer_config;
    }

    public void setPeer_config(int peer_config) {
        this.peer_config = peer_config;
    }

    /**
     * 根据状态显示邮箱，不可见时返回隐藏后的邮箱
     */
    public String getShowEmail(Context context) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        // The current user always sees their own address unmasked, whatever the visibility
        // settings. This check runs after the empty check, so masking is never applied to an empty
        // value.
        if (code != null && code.equals(UserManager.getInstance().getCurrentUserCode())) {
            return email;
        }
        if (isShowInfo()) {
            return email;
        }
        return User.getHideEmail(email, context);
    }

    /**
     * 根据状态显示电话，不可见时返回隐藏后的电话
     */
    public String getShowPhone(Context context) {
        if (TextUtils.isEmpty(telephone)) {
            return "";
        }
        // Same order as getShowEmail: empty gives "", own profile and visible info give the raw
        // number, and otherwise the masked form is returned.
        if (code != null && code.equals(UserManager.getInstance().getCurrentUserCode())) {
            return telephone;
        }
        if (isShowInfo()) {
            return telephone;
        }
        return User.getHidePhone(telephone, context);
    }

    private boolean isShowInfo() {
        // When peer_config enables the friend rule, only company visibility counts and friendship
        // is ignored. Otherwise a visible company or a visible friendship is enough.
        if (User.isUserFriendShowEmailOrPhone(peer_config)) {
            return company_status == COMPANY_STATUS_VISIBLE;
        }
        return company_status == COMPANY_STATUS_VISIBLE || User.isFriendVisible(friendship);
    }

    public String getShowName() {
        // StringUtils.isEmpty treats null and "" alike, so either one falls back to username,
        // which may itself be null.
        if (!StringUtils.isEmpty(memoName)) {
            return memoName;
        }
        return username;
    }

    public void setContactShowName(String contactShowName) {
        this.contactShowName = contactShowName;
    }

    public String getContactShowName() {
        return contactShowName;
    }

    /**
     * 显示名称：有备注时为 备注(用户名)，否则为用户名
     */
    public void setContactShowNameFromMemo() {
        StringBuilder stringBuilder = new StringBuilder();
        // Memo "Al" with username "alice" gives "Al(alice)". A non-empty memo always makes the
        // builder at least three characters long, so the length check below fires only when the
        // memo is empty.
        if (!StringUtils.isEmpty(memoName)) {
            stringBuilder.append(memoName);
            stringBuilder.append("(");
            stringBuilder.append(username);
            stringBuilder.append(")");
        }
        if (stringBuilder.length() <= 0) {
            // Here and inside the parentheses above, a null username is appended as the text
            // "null" by StringBuilder.
            stringBuilder.append(username);
        }
        contactShowName = stringBuilder.toString();
    }

}
