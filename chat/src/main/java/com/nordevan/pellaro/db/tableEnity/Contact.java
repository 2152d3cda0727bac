/*
 * Contact model filled from four sources: server JSON through initizlize and initizlizeGroupMem,
 * phone-contact JSON through parseDumpLocalContact, and a database cursor through readFromCursor.
 * The server parsers also write shared state: each stores the avatar in AvatarCache keyed by code,
 * and initizlizeGroupMem, when the entry is the logged-in user, pushes that group level into
 * GroupMemberManager and LevelCache. Output goes through parseContactToJSON, which emits only code
 * and username, because toJson returns null. LEVEL_ORDINARY, LEVEL_ADMIN and LEVEL_SUPER_ADMIN (0,
 * 5, 10) are the values the level field takes from admin_level.
 */
package com.nordevan.pellaro.db.tableEnity;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.cache.model.LevelCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.GroupMemberManager;
import com.nordevan.pellaro.model.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人工程实体
 */
public class Contact implements JsonSerializable, Serializable {
    /**
     * Stays fixed so that serialized contacts remain readable for as long as the field layout does
     * not change.
     */
    private static final long serialVersionUID = 8437108227275721650L;
    //普通成员
    public static final int LEVEL_ORDINARY = 0;
    //管理员
    public static final int LEVEL_ADMIN = 5;
    //超级管理员
    public static final int LEVEL_SUPER_ADMIN = 10;
    private String headUrl;// 头像地址
    private String code;// 联系人code
    private String contactName;// 联系人名字
    private String nickName;// 联系人昵称
    private String pinyin;// 联系人名字拼音
    private String detail;// 详细信息
    private String companyName;//公司名
    private int lcId;
    // 侧边需要显示字母的byte
    private String sortLetters;
    // 侧边选择模块用
    private boolean isChecked;
    // 联系人类型，是否为群组成员
    private boolean isGroupMem;
    /**
     * Filled only from the self_code column in readFromCursor or through setSelfCode.
     */
    private String selfCode;
    /**
     * Starts false; only setAddFlag changes it.
     */
    private boolean isAddFlag = false;
    // 未读消息数
    private int unReadMsgCount;

    //权限
    private int level;

    /**
     * 解析联系人并缓存其头像
     *
     * @param obj json
     */
    @Override
    public void initizlize(JSONObject obj) {

        // optString returns an empty string for a missing key, so code and contactName are never
        // null after this call.
        code = obj.optString("code");
        contactName = obj.optString("name");

        // The avatar goes only to AvatarCache under this contact's code; the headUrl field is left
        // as it was, unlike in initizlizeGroupMem.
        String headUrl = obj.optString("avatar");
        // A cache failure is printed and swallowed, so code and name stay set even when the avatar
        // cannot be stored.
        try {
            AvatarCache.saveAvatar(this.code, headUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 预览群成员列表
     *
     * @param context ·
     * @param obj     json
     * @param groupId .
     */
    public void initizlizeGroupMem(Context context, String groupId, JSONObject obj) {
        code = obj.optString("code");
        // Group members take their in-group display name from user_group_name, not from the name
        // key used by initizlize.
        contactName = obj.optString("user_group_name");
        headUrl = obj.optString("avatar");
        // 这样做的目的是 将 该联系人的头像与其code 存在一起
        try {
            // Stores the avatar by code so other screens can look it up without this object.
            AvatarCache.saveAvatar(this.code, headUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 用来区分 是否是组成员
        isChecked = true;
        // Sets isGroupMem together with isChecked, so every parsed group member starts checked.
        isGroupMem = true;
        // optInt yields 0 (LEVEL_ORDINARY) when admin_level is absent.
        level = obj.optInt("admin_level");
        // The equals call is made on this session value, so it must be non-null whenever code is
        // non-empty.
        String userCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        //如果返回的成员code等于用户自己，则保存群权限到cache
        if (!TextUtils.isEmpty(code) && userCode.equals(code)) {
            GroupMemberManager.getInstance().getGroup(groupId).setLevel(this.level);
            try {
                LevelCache.saveLevel(groupId, level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getDetail() {
        return detail;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getLcId() {
        return lcId;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getSelfCode() {
        return selfCode;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public boolean isAddFlag() {
        return isAddFlag;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isGroupMem() {
        return isGroupMem;
    }

    @Override
    public JSONObject toJson() {
        // Always null; callers needing JSON use parseContactToJSON.
        return null;
    }

    /**
     * 将联系人转换为json
     *
     * @return jsonObject
     * @throws JSONException jsonException
     */
    public JSONObject parseContactToJSON() throws JSONException {
        // The name is written under username, the key parseDumpLocalContact reads, not under the
        // name key initizlize reads.
        JSONObject obj = new JSONObject();
        obj.put("code", this.code);
        obj.put("username", this.contactName);
        return obj;
    }

    /**
     * 从游标读取联系人并转换为json
     *
     * @return jsonObject
     * @throws JSONException jsonException
     */
    public JSONObject parseContactToJSON(Cursor c) throws JSONException {
        JSONObject obj = new JSONObject();
        // Overwrites this object's code and contactName from the cursor before building the JSON,
        // so calling it also changes the contact itself.
        this.code = c.getString(c.getColumnIndex("code"));
        this.contactName = c.getString(c.getColumnIndex("contactName"));
        obj.put("code", this.code);
        obj.put("username", this.contactName);
        return obj;
    }

    /**
     * 解析手机里面的联系人
     */
    public void parseDumpLocalContact(JSONObject obj) {
        // Missing keys become empty strings through optString, which is what makes the fallback
        // below trigger.
        this.code = obj.optString("code");
        this.contactName = obj.optString("username");
        this.nickName = obj.optString("nick_name");
        this.detail = obj.optString("memo_string");
        this.companyName = obj.optString("owner_company");
        // Falls back to the name key when username is empty. For example, {"code":"c1","name":"A"}
        // gives contactName "A", while {"username":"B","name":"A"} keeps "B".
        if (TextUtils.isEmpty(this.contactName)) {
            this.contactName = obj.optString("name");
        }
    }

    /**
     * Reads self_code, code, contactName, un_read_msg_count, nickName, companyName and detail;
     * headUrl, pinyin, level and the flags keep whatever values they already had.
     */
    public void readFromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("self_code");
        this.selfCode = cursor.getString(index);
        index = cursor.getColumnIndex("code");
        this.code = cursor.getString(index);
        index = cursor.getColumnIndex("contactName");
        this.contactName = cursor.getString(index);

        //赋值群成员的未读消息数量
        int count_index = cursor.getColumnIndex("un_read_msg_count");
        // Supplies the per-member unread message count shown for group members.
        this.unReadMsgCount = cursor.getInt(count_index);

        index = cursor.getColumnIndex("nickName");
        this.nickName = cursor.getString(index);
        index = cursor.getColumnIndex("companyName");
        this.companyName = cursor.getString(index);
        index = cursor.getColumnIndex("detail");
        this.detail = cursor.getString(index);
    }

    public void setAddFlag(boolean isAddFlag) {
        this.isAddFlag = isAddFlag;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setGroupMem(boolean isGroupMem) {
        this.isGroupMem = isGroupMem;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setLcId(int lcId) {
        this.lcId = lcId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setSelfCode(String selfCode) {
        this.selfCode = selfCode;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }
}
