/*
 * Represents one user as a row of tb_users keyed by code, and as a Gson and Java-serializable
 * object whose SerializedName fields map server JSON keys to differently named fields. NotDBColumn
 * fields live only in memory; transient fields are skipped by Java serialization and by Gson's
 * default rules. Static helpers read integer bit fields. peer_config, viewable, company_status and
 * friendship feed isShowInfo, which decides whether getShowEmail and getShowPhone return the real
 * value or a placeholder. For robots, isRobotAndDealRobotAuth first registers the code with
 * UserManager, then expands the ability string into the robot_* flags, which only setRobotAuth
 * writes.
 */
package com.nordevan.pellaro.database.dao.domain;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.BaseSortData;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TextEllipsizeUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实体类
 *
 */
@Table(name = "tb_users")
public class User extends BaseSortData implements Serializable {

    /**
     * Java serialization checks this value, so changing it makes previously serialized User
     * objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2317220789064592801L;
    public static final String TAG = "User";

    /**
     * UI selection state only: it is neither stored in the table nor serialized.
     */
    @NotDBColumn
    public transient boolean isSelect;

    /**
     * Primary key of tb_users; getShowEmail, getShowPhone, isRobot and copyUserKeyInfo all read
     * it.
     */
    @PrimaryKey(columnName = "code")
    private String code;//账号id
    @Column(columnName = "username")
    private String username;//姓名
    @Column(columnName = "is_robot")
    private int is_robot;//1机器人， 0非机器人

    /**
     * Read through isFriendVisible: 0 and 1 count as visible, while 2 or any other value does not.
     */
    @Column(columnName = "friendship")
    private int friendship = 0; //联系人状态  0普通 1普通联系人 2不可见联系人
    /**
     * Gson fills this from the JSON key phone, while the table column is named telephone.
     */
    @Column(columnName = "telephone")
    @SerializedName("phone")
    private String telephone;//手机号码
    @NotDBColumn
    @SerializedName("binding_status")
    private int bindstatus;//绑定状态
    @NotDBColumn
    @SerializedName("memo_phone")
    private String contact;
    @NotDBColumn
    private String description;//个性签名
    //邮箱绑定状态，默认未知状态
    @NotDBColumn
    private int emailAddressBindState = EMAIL_ADDRESS_BIND_STATE_UNKNOWN;
    //邮箱绑定状态： 0未知 1都绑定 2都未绑定 3部分绑定
    public static final int EMAIL_ADDRESS_BIND_STATE_UNKNOWN = 0;
    /**
     * The bind-state values double as bit values: isBindEmail tests mask 1 and isBindPhone tests
     * mask 2, so state 3 passes both tests.
     */
    public static final int EMAIL_ADDRESS_BIND_STATE_BIND = 1;
    public static final int EMAIL_ADDRESS_BIND_STATE_UN_BIND = 2;
    public static final int EMAIL_ADDRESS_BIND_STATE_PART_BIND = 3;
    @NotDBColumn
    @SerializedName("is_belong")
    private int isbelong;
    @NotDBColumn
    @SerializedName("public_key")
    private String publicKey;//公钥
    /**
     * Sentinel compared by isUserPublicValid; a key equal to it is rejected just like an empty
     * one.
     */
    public static final String INVALIDATE_PUBLIC_KEY = "invalidate_public_key";//无效公钥
    /**
     * The setters and copyUserKeyInfo store the map reference itself, so two Users can end up
     * sharing one map.
     */
    @NotDBColumn
    private HashMap<String, String> pre_key;//临时秘钥
    @NotDBColumn
    private HashMap<String, String> pub_keys;//公钥
    @NotDBColumn
    private String encrypt_type;
    /**
     * Gson reads it from the alias key; getShowName and getUserArchiveShowName prefer it over
     * username when it is non-empty.
     */
    @Column(columnName = "memo_name")
    @SerializedName("alias")
    private String memoName;//备注名
    @Column(columnName = "email")
    private String email;//邮箱
    @NotDBColumn
    private String avatar;//头像
    @NotDBColumn
    private int viewable;//个人信息可见性
    /**
     * isShowInfo tests bit position 3 (mask 4) of this value through isUserFriendShowEmailOrPhone.
     */
    @NotDBColumn
    private int peer_config;//对方是否共享邮箱和手机信息
    @NotDBColumn
    private int company_status;
    /**
     * Persisted in json_content but transient, so Java serialization and Gson's default rules both
     * skip it.
     */
    @Column(columnName = "json_content")
    private transient String jsonContent;
    public static final int IS_ROBOT = 1;
    public static final int NOT_ROBOT = 0;

    public static final int NOT_VIEWABLE = 0;//"不可见"
    public static final int VIEWABLE = 1;  //"可见"

    public static final int FRIENDSHIP_STATE_NORMAL = 0;//"普通状态
    public static final int FRIENDSHIP_STATE_COMMON_CONTACTS = 1;//"普通联系人"状态
    public static final int FRIENDSHIP_SHATE_INVISIBLE = 2;//"不可见联系人"状态

    @NotDBColumn
    public String ip;//ip段
    @NotDBColumn
    @SerializedName("account_id")
    public String accountId; //该用户所属的帐号id
    @NotDBColumn
    @SerializedName("account_type")
    public String accountType; //用户账号类型

    /**
     * Only the value 1 makes isGroup() true; toSimpleSelectJson writes the raw int.
     */
    @NotDBColumn
    public int isGroup;

    @Column(columnName = "user_hash")
    private String user_hash;

    /**
     * Fallback that dealRobotAuth parses when ability is empty, so the flags still come from a
     * number rather than from a failed parse.
     */
    private static final String INVALID_ABILITY = "512";
    /**
     * Expected to hold a decimal integer; setRobotAuth maps its bit positions 1 to 14 onto the
     * robot_* flags.
     */
    @Column(columnName = "ability")
    private String ability;//机器人权限

    /**
     * isUserDnd treats only the exact string dnd as do-not-disturb.
     */
    @Column(columnName = "message_mode")
    @SerializedName("message_mode")
    private String message_mode;//消息接收模式
    //是否绑定手机号
    public static final int USER_BIND_PHONE_NO = 0;
    public static final int USER_BIND_PHONE_YES = 1;
    //个人设置位
    public static final int USER_SCREEN_NOTIFICATION = 1;
    /**
     * These settings constants are 1-based bit positions passed to Auth, not masks: position 2
     * tests mask 2, position 3 tests mask 4.
     */
    public static final int USER_FRIEND_VERIFY = 2;//是否需要验证
    public static final int USER_FRIEND_SHOW_EMAIL_OR_PHONE = 3;//是否共享对方手机号码和邮箱

    /**
     * The robot flags are derived state written only by setRobotAuth. Because they are transient,
     * they read false after deserialization until isRobotAndDealRobotAuth runs again.
     */
    @NotDBColumn
    private transient boolean robot_sendMsgAuth;
    @NotDBColumn
    private transient boolean robot_callAuth;
    @NotDBColumn
    private transient boolean robot_sendImgAuth;
    @NotDBColumn
    private transient boolean robot_cameraAuth;
    @NotDBColumn
    private transient boolean robot_voiceAuth;
    @NotDBColumn
    private transient boolean robot_fileAuth;
    @NotDBColumn
    private transient boolean robot_sendBurnMsgAuth;
    @NotDBColumn
    private transient boolean robot_syncReadAuth;
    @NotDBColumn
    private transient boolean robot_videochatAuth;
    @NotDBColumn
    private transient boolean robot_archiveAauth;
    @NotDBColumn
    private transient boolean robot_cloudAuth;
    @NotDBColumn
    private transient boolean robot_calendarAuth;
    @NotDBColumn
    private transient boolean robot_emailAuth;
    @NotDBColumn
    private transient boolean robot_contactAuth;

    @NotDBColumn
    private int is_binding_phone; //是否绑定手机号码 0 未绑定，1 已绑定
    /**
     * Transient, so a serialized User carries no member list.
     */
    @NotDBColumn
    private transient List<User> groupMemberList;  //群成员列表
    @NotDBColumn
    private transient String appendDeptName;
    @NotDBColumn
    private transient String contactShowName;
    @NotDBColumn
    private transient String nameArrayStr;

    public User(String code, String username, String memoName, String avatar) {
        this.code = code;
        this.username = username;
        this.memoName = memoName;
        this.avatar = avatar;
    }

    public User(String code, String username, String email, String telephone, String memoName, String avatar, String ip, String contact, String description, String user_hash, String accountId) {
        this.code = code;
        this.username = username;
        this.email = email;
        this.telephone = telephone;
        this.memoName = memoName;
        this.avatar = avatar;
        this.ip = ip;
        this.contact = contact;
        this.description = description;
        this.user_hash = user_hash;
        this.accountId = accountId;
    }

    public User(String username, String email) {
        this.username = username;
        this.email = email;
    }

    /**
     * Leaves friendship at 0 and emailAddressBindState at the unknown value 0; every other field
     * keeps its type default.
     */
    public User() {
    }

    /**
     * Accepts exactly 0 and 1; 2, the invisible-contact state, or any other value gives false.
     */
    public static boolean isFriendVisible(int friendship) {
        return friendship == FRIENDSHIP_STATE_COMMON_CONTACTS || friendship == FRIENDSHIP_STATE_NORMAL;
    }

    /**
     * Tests only the lowest bit: 1 and 3 pass, while 0 and 2 fail.
     */
    public static boolean isBindEmail(int emailAddressBindState) {
        return (emailAddressBindState & EMAIL_ADDRESS_BIND_STATE_BIND) == EMAIL_ADDRESS_BIND_STATE_BIND;
    }

    /**
     * Tests the second bit of the given state: 2 and 3 pass, while 0 and 1 fail.
     */
    public static boolean isBindPhone(int emailAddressBindState) {
        return (emailAddressBindState & 2) == 2;
    }

    /*第一位表示是否接受群组通知信息*/
    public static boolean isScreenNotification(int c) {
        return Auth(c, USER_SCREEN_NOTIFICATION);
    }

    /*第二位表示是否需要验证*/
    public static boolean isFriendVerify(int c) {
        return Auth(c, USER_FRIEND_VERIFY);
    }

    public static boolean isUserFriendShowEmailOrPhone(int c) {
        return Auth(c, USER_FRIEND_SHOW_EMAIL_OR_PHONE);
    }

    /**
     * Operator precedence makes this c & (1 << (bit - 1)). For c = 5 (binary 101), bit 1 and bit 3
     * give true and bit 2 gives false. At bit 32 the mask is negative, so the > 0 test reports
     * false even when the bit is set.
     */
    public static boolean Auth(int c, int bit) {
        return (c & 1 << bit - 1) > 0;
    }

    public static boolean isCanSendMsg(int viewable, int friendship) {
        return true;
    }

    /**
     * Any value other than 1, including 2, counts as not a group.
     */
    public boolean isGroup() {
        return isGroup == 1;
    }

    /**
     * A null user is logged as an error and then still reported as true.
     */
    public static boolean isCanSendMsg(User user) {
        if (user == null) {
            LogUtils.e(TAG, "isCanSendMsg user is null>error!");
            return true;
        }
        return isCanSendMsg(user.getViewable(), user.getFriendship());
    }

    /**
     * 是否显示手机号或邮箱
     **/
    private boolean isShowInfo() {
        // When the peer does not share contact info, visibility decides. With viewable 0, only a
        // visible friendship shows it. With viewable 1, company_status 0 or a visible friendship
        // shows it. Any other viewable value hides it.
        if (!isUserFriendShowEmailOrPhone(peer_config)) {
            if (viewable == NOT_VIEWABLE) {
                return isFriendVisible(friendship);
            } else if (viewable == VIEWABLE) {
                return company_status == 0 || isFriendVisible(friendship);
            }
            return false;
        } else {
            // With sharing on, the info shows only when viewable is 1 and company_status is 0,
            // whatever the friendship. For example, peer_config 4, viewable 1 and company_status 0
            // give true.
            return viewable != NOT_VIEWABLE && viewable == VIEWABLE && company_status == 0;
        }
    }

    public String getMemoName() {
        return memoName;
    }

    /**
     * Accepts 0, 1 and 3; 2 and any value outside the four constants are rejected.
     */
    public static boolean emailAddressBindLegal(int emailAddressBindState) {
        return emailAddressBindState == EMAIL_ADDRESS_BIND_STATE_UNKNOWN
                || emailAddressBindState == EMAIL_ADDRESS_BIND_STATE_BIND
                || emailAddressBindState == EMAIL_ADDRESS_BIND_STATE_PART_BIND;
    }

    public int getBindstatus() {
        return bindstatus;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCode() {
        return code;
    }

    public String getAbility() {
        return ability;
    }

    public String getContact() {
        return contact;
    }

    public String getUsername() {
        return username;
    }

    public int getViewable() {
        return viewable;
    }

    public int getFriendship() {
        return friendship;
    }

    public String getDescription() {
        return description;
    }

    public HashMap<String, String> getPre_key() {
        return pre_key;
    }

    public String getEncrypt_type() {
        return encrypt_type;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getIsbelong() {
        return isbelong;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public int getEmailAddressBindState() {
        return emailAddressBindState;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getIp() {
        return ip;
    }

    public int getPeer_config() {
        return peer_config;
    }

    public int getCompany_status() {
        return company_status;
    }

    public String getMessageMode() {
        return message_mode;
    }

    public HashMap<String, String> getPub_keys() {
        return pub_keys;
    }

    public int getIs_binding_phone() {
        return is_binding_phone;
    }

    public int getIs_robot() {
        return is_robot;
    }

    public String getJsonContent() { return jsonContent; }

    public List<User> getGroupMemberList() {
        return groupMemberList;
    }

    public String getAppendDeptName() {
        return appendDeptName;
    }

    public String getContactShowName() {
        return contactShowName;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setBindstatus(int bindstatus) {
        this.bindstatus = bindstatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPre_key(HashMap<String, String> pre_key) {
        this.pre_key = pre_key;
    }

    public void setEncrypt_type(String encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public void setIsbelong(int isbelong) {
        this.isbelong = isbelong;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailAddressBindState(int emailAddressBindState) {
        this.emailAddressBindState = emailAddressBindState;
    }

    public void setMemoName(String memoName) {
        this.memoName = memoName;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setViewable(int viewable) {
        this.viewable = viewable;
    }

    public void setPeer_config(int peer_config) {
        this.peer_config = peer_config;
    }

    public void setCompany_status(int company_status) {
        this.company_status = company_status;
    }

    public void setMessageMode(String message_mode) {
        this.message_mode = message_mode;
    }

    public void setPub_keys(HashMap<String, String> pub_keys) {
        this.pub_keys = pub_keys;
    }

    public void setIs_binding_phone(int is_binding_phone) {
        this.is_binding_phone = is_binding_phone;
    }

    public void setIs_robot(int is_robot) {
        this.is_robot = is_robot;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public void setGroupMemberList(List<User> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    public void setAppendDeptName(String appendDeptName) {
        this.appendDeptName = appendDeptName;
    }

    public void setContactShowName(String contactShowName) {
        this.contactShowName = contactShowName;
    }

    public boolean isRobot_sendMsgAuth() {
        return robot_sendMsgAuth;
    }

    public boolean isRobot_callAuth() {
        return robot_callAuth;
    }

    public boolean isRobot_sendImgAuth() {
        return robot_sendImgAuth;
    }

    public boolean isRobot_cameraAuth() {
        return robot_cameraAuth;
    }

    public boolean isRobot_voiceAuth() {
        return robot_voiceAuth;
    }

    public boolean isRobot_fileAuth() {
        return robot_fileAuth;
    }

    public boolean isRobot_sendBurnMsgAuth() {
        return robot_sendBurnMsgAuth;
    }

    public boolean isRobot_syncReadAuth() {
        return robot_syncReadAuth;
    }

    public boolean isRobot_videochatAuth() {
        return robot_videochatAuth;
    }

    public boolean isRobot_archiveAauth() {
        return robot_archiveAauth;
    }

    public boolean isRobot_cloudAuth() {
        return robot_cloudAuth;
    }

    public boolean isRobot_calendarAuth() {
        return robot_calendarAuth;
    }

    public boolean isRobot_emailAuth() {
        return robot_emailAuth;
    }

    public boolean isRobot_contactAuth() {
        return robot_contactAuth;
    }

    public void setRobot_sendMsgAuth(boolean robot_sendMsgAuth) {
        this.robot_sendMsgAuth = robot_sendMsgAuth;
    }

    public void setRobot_callAuth(boolean robot_callAuth) {
        this.robot_callAuth = robot_callAuth;
    }

    public void setRobot_sendImgAuth(boolean robot_sendImgAuth) {
        this.robot_sendImgAuth = robot_sendImgAuth;
    }

    public void setRobot_cameraAuth(boolean robot_cameraAuth) {
        this.robot_cameraAuth = robot_cameraAuth;
    }

    public void setRobot_voiceAuth(boolean robot_voiceAuth) {
        this.robot_voiceAuth = robot_voiceAuth;
    }

    public void setRobot_fileAuth(boolean robot_fileAuth) {
        this.robot_fileAuth = robot_fileAuth;
    }

    public void setRobot_sendBurnMsgAuth(boolean robot_sendBurnMsgAuth) {
        this.robot_sendBurnMsgAuth = robot_sendBurnMsgAuth;
    }

    public void setRobot_syncReadAuth(boolean robot_syncReadAuth) {
        this.robot_syncReadAuth = robot_syncReadAuth;
    }

    public void setRobot_videochatAuth(boolean robot_videochatAuth) {
        this.robot_videochatAuth = robot_videochatAuth;
    }

    public void setRobot_archiveAauth(boolean robot_archiveAauth) {
        this.robot_archiveAauth = robot_archiveAauth;
    }

    public void setRobot_cloudAuth(boolean robot_cloudAuth) {
        this.robot_cloudAuth = robot_cloudAuth;
    }

    public void setRobot_calendarAuth(boolean robot_calendarAuth) {
        this.robot_calendarAuth = robot_calendarAuth;
    }

    public void setRobot_emailAuth(boolean robot_emailAuth) {
        this.robot_emailAuth = robot_emailAuth;
    }

    public void setRobot_contactAuth(boolean robot_contactAuth) {
        this.robot_contactAuth = robot_contactAuth;
    }

    /**
     * 返回处理后的邮箱
     **/
    public String getShowEmail(final Context context) {
        // An empty or null email yields an empty string, before any visibility check.
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        // The current user's own record always shows the real address, bypassing isShowInfo.
        if (code != null && code.equals(UserManager.getInstance().getCurrentUserCode())) { //自己的邮箱直接显示
            return email;
        }
        if (!isShowInfo()) {
            return getHideEmail(email, context);
        }
        return email;
    }

    /**
     * 邮箱隐藏规则
     **/
    public static String getHideEmail(String email, final Context context) {
        // Looks up the placeholder text in the string resources of the given context; a null
        // context throws NullPointerException.
        return context.getResources().getString(R.string.user_info_email_hidden_string);
    }

    /**
     * 电话号码隐藏规则
     **/
    public static String getHidePhone(String telephone, final Context context) {
        return context.getResources().getString(R.string.user_info_phone_hidden_string);
    }

    /**返回处理后的手机号; */
    public String getShowPhone(final Context context) {
        // Mirrors getShowEmail: an empty number gives an empty string, the owner sees the real
        // number, and others see it only if isShowInfo allows.
        if (TextUtils.isEmpty(telephone)) {
            return "";
        }
        if (code != null && code.equals(UserManager.getInstance().getCurrentUserCode())) {
            return telephone;
        }
        if (!isShowInfo()) {
            return getHidePhone(telephone, context);
        }
        return telephone;
    }

    /**
     * The memo name wins unless it is null or empty. With memoName "" and username "Li", the
     * result is "Li", and it can still be null if both are null.
     */
    public String getShowName() {
        String name;
        name = memoName;
        if (StringUtils.isEmpty(name)) {
            name = username;
        }
        return name;
    }

    /**
     * pinyin and sortLetters are not declared in User, so they come from BaseSortData.
     */
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 获取自己的名字，按TextView最大宽度处理
     **/
    public String getShowSelfName(TextView textView, final Context context) {
        // A null view gives an empty string, because the ellipsis needs the view's measurements.
        if (textView == null) {
            return "";
        }
        String owerName = username;
        if (StringUtils.isEmpty(owerName)) {
            // An empty username falls back to the login name stored in SessionConfig.
            owerName = SessionConfig.getLoginUsername(context);
        }
        // The view's maximum width is the limit that TextEllipsizeUtils fits the name into,
        // together with the myself label.
        int textViewWidth = textView.getMaxWidth();
        return TextEllipsizeUtils.ellipsize(textView, owerName, 15, context.getString(R.string.myself), textViewWidth);
    }

    /*获取用户归档文件显示名字*/
    public String getUserArchiveShowName() {
        // With a memo name the result is memo(username), e.g. "Boss" and "Li" give "Boss(Li)";
        // otherwise it is just the username.
        StringBuilder nameBuilder = new StringBuilder();
        String name = username;
        if (!StringUtils.isEmpty(memoName)) {
            nameBuilder.append(memoName).append("(").append(username).append(")");
        } else {
            nameBuilder.append(name);
        }
        return nameBuilder.toString();
    }

    /**是否是机器人**/
    public static boolean isRobot(User user) {
        // Null gives false before any lookup.
        if (user == null) return false;
        boolean isRobot = user.getIs_robot() == IS_ROBOT;
        if (isRobot) {
            // Side effect: each check that finds a robot registers its code with UserManager, so
            // repeated calls register it again.
            UserManager.getInstance().addRobot(user.getCode());
        }
        return isRobot;
    }

    public static boolean isRobotAndDealRobotAuth(User user) {
        // isRobot must run first: it handles null and registers the robot before the ability bits
        // are expanded, and non-robots keep their flags untouched.
        boolean isRobot = isRobot(user);
        if (isRobot) {
            dealRobotAuth(user);
        }
        return isRobot;
    }

    private static void dealRobotAuth(User user) {
        if (user == null) return;
        String ability = user.getAbility();
        // An empty ability falls back to INVALID_ABILITY. A non-numeric ability still makes
        // Integer.valueOf throw NumberFormatException.
        if (StringUtils.isEmpty(ability)) {
            ability = INVALID_ABILITY;
        }
        setRobotAuth(user, Integer.valueOf(ability));
    }

    /**
     * Returns false for a null or empty key and for the INVALIDATE_PUBLIC_KEY sentinel; any other
     * string counts as valid.
     */
    public static boolean isUserPublicValid(String publicKey) {
        if (StringUtils.isEmpty(publicKey)) {
            return false;
        }
        if (publicKey.equals(User.INVALIDATE_PUBLIC_KEY)) {
            return false;
        } else {
            return true;
        }
    }

    //true 有权限，false 无权限
    public static boolean robotAuth(int permissionCode, int bit) {
        // Same bit test as Auth: bit n checks mask 1 << (n - 1), so permissionCode 3 grants bits 1
        // and 2 only.
        return (permissionCode & 1 << bit - 1) > 0;
    }

    private static void setRobotAuth(User user, int permissionCode) {
        // A negative code returns early and leaves the previous flags unchanged; otherwise all 14
        // flags are overwritten.
        if (user == null || permissionCode < 0) return;
        // Bit positions 1 to 14 map in the order below. For example, permissionCode 1 turns on
        // only sendMsgAuth and clears the other 13 flags.
        user.setRobot_sendMsgAuth(robotAuth(permissionCode, 1));
        user.setRobot_callAuth(robotAuth(permissionCode, 2));
        user.setRobot_sendBurnMsgAuth(robotAuth(permissionCode, 3));
        user.setRobot_syncReadAuth(robotAuth(permissionCode, 4));

        user.setRobot_voiceAuth(robotAuth(permissionCode, 5));
        user.setRobot_sendImgAuth(robotAuth(permissionCode, 6));
        user.setRobot_cameraAuth(robotAuth(permissionCode, 7));
        user.setRobot_fileAuth(robotAuth(permissionCode, 8));

        user.setRobot_cloudAuth(robotAuth(permissionCode, 9));
        user.setRobot_videochatAuth(robotAuth(permissionCode, 10));
        user.setRobot_archiveAauth(robotAuth(permissionCode, 11));
        user.setRobot_calendarAuth(robotAuth(permissionCode, 12));

        user.setRobot_emailAuth(robotAuth(permissionCode, 13));
        user.setRobot_contactAuth(robotAuth(permissionCode, 14));
    }

    public JSONObject toSimpleSelectJson() throws JSONException {
        // org.json removes a key when put is given null, so a null code, email or username is
        // simply missing from the result.
        JSONObject simpleSelectjsonObject = new JSONObject();
        simpleSelectjsonObject.put("code", code);
        simpleSelectjsonObject.put("email", email);
        simpleSelectjsonObject.put("username", username);
        simpleSelectjsonObject.put("isGroup", isGroup);
        return simpleSelectjsonObject;
    }

    public static boolean isUserDnd(String messageMode) {
        // Comparing from the literal makes a null mode return false instead of throwing.
        return "dnd".equals(messageMode);
    }

    /**
     * Overwrites only identity and key fields, and shares the pre_key map reference. A null
     * argument throws NullPointerException on the first getter.
     */
    public void copyUserKeyInfo(User user) {
        code = user.getCode();
        username = user.getUsername();
        email = user.getEmail();
        telephone = user.getTelephone();
        pre_key = user.getPre_key();
        publicKey = user.getPublicKey();
    }
}
