/*
 * Models the signed-in user's profile as a subclass of User with extra fields, each mapped to a
 * JSON key by @SerializedName. The static getSelfUser builds a plain User from the code and name
 * that SessionConfig stores, then passes it to filledData. filledData keeps any existing pinyin or
 * converts the username, and then takes a one-character index letter from that pinyin. The nested
 * SyncVersionList holds two version strings, but no field of Self refers to it.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.PinyinTool;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Self extends User implements Serializable {

    /**
     * 用户组织权限标识
     */
    @SerializedName("permission")
    private int permission;

    /**
     * Changes the given user in place. Pinyin is settled first because the sort letter below is
     * derived from it.
     */
    private static void filledData(User user) {
        String pinyin = "";
        String squames = "";
        PinyinTool pinyinTool = new PinyinTool();
        try {
            //首先判断User 对象是否有pinyin属性，否则根据name生成拼音
            if (!TextUtils.isEmpty(user.getPinyin())) {
                pinyin = user.getPinyin();
            } else {
                pinyin = pinyinTool.toPinyin(user.getUsername(), " ");
            }
            // Reached only if no exception is thrown. If BadHanyuPinyinOutputFormatCombination is
            // caught, pinyin stays empty, setPinyin is skipped and the sort letter falls back to
            // "#".
            user.setPinyin(pinyin);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // "#" is the bucket for any pinyin that does not start with a letter A to Z.
        String sortString = "#";
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() >= 1) {
            // Only the first character is used; for example, pinyin "zhang san" gives "Z", while
            // "3d" gives "3" and stays "#".
            squames = pinyin.substring(0, 1).toUpperCase(); //获取拼音首字母
            // Only a single uppercase ASCII letter passes this check, so digits, symbols and other
            // scripts all sort under "#".
            if (squames.matches("[A-Z]")) {
                sortString = squames.toUpperCase();
            }
        }
        user.setSortLetters(sortString);
    }

    /**
     * Builds a new User, not a Self, on each call. Only the code and username come from
     * SessionConfig through the application context, so none of this class's own profile fields
     * are filled.
     */
    public static User getSelfUser() {
        String code = SessionConfig.getUserCode(VanishApplication.getAppContext());
        String username = SessionConfig.getUserName(VanishApplication.getAppContext());
        User user = new User();
        user.setCode(code);
        user.setUsername(username);
        filledData(user);
        return user;
    }

    @SerializedName("multi_dnd")
    private String multiDnd;//免打扰设置

    @SerializedName("is_set_name")
    private String is_set_name;

    @SerializedName("online_status")
    private String onlineStatus;//在线状态

    @SerializedName("public_key")
    private String publicKey;//客户公钥

    @SerializedName("country_code")
    private String countryCode;//国家编号

    @SerializedName("ad_tag")
    private String ad_tag;//tag 广告内容

    private String password;

    private String token;

    private String uuid;

    /**
     * 通讯录版本号
     */
    @SerializedName("contact_version")
    private String syncVersionList = "";

    /**
     * pro权限标识
     */
    @SerializedName("permission_tag")
    private String permission_tag;

    /**
     * 加密方式标识
     */
    @SerializedName("personal_encrypt_type")
    private String persionalEncryptType;

    public String getMultiDnd() {
        return multiDnd;
    }

    public void setMultiDnd(String multiDnd) {
        this.multiDnd = multiDnd;
    }

    public String getIs_set_name() {
        return is_set_name;
    }

    public void setIs_set_name(String is_set_name) {
        this.is_set_name = is_set_name;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAd_tag() {
        return ad_tag;
    }

    public void setAd_tag(String ad_tag) {
        this.ad_tag = ad_tag;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSyncVersionList() {
        return syncVersionList;
    }

    public void setSyncVersionList(String syncVersionList) {
        this.syncVersionList = syncVersionList;
    }

    public String getPermission_tag() {
        return permission_tag;
    }

    public void setPermission_tag(String permission_tag) {
        this.permission_tag = permission_tag;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getPersionalEncryptType() {
        return persionalEncryptType;
    }

    public void setPersionalEncryptType(String persionalEncryptType) {
        this.persionalEncryptType = persionalEncryptType;
    }

    /**
     * 两份列表同步上的版本号
     */

    public class SyncVersionList {

        /**
         * 通讯录的版本号
         */
        @SerializedName("general_contact_list")
        private String generalContactList;

        /**
         *  群组设置列表版本号
         */
        @SerializedName("group_setting_list")
        private String groupSettingList;

        /**
         * SyncVersionList is a non-static inner class, so each instance needs an enclosing Self
         * object to be created.
         */
        public String getGeneralContactList() {
            return generalContactList;
        }

        public void setGeneralContactList(String generalContactList) {
            this.generalContactList = generalContactList;
        }

        public String getGroupSettingList() {
            return groupSettingList;
        }

        public void setGroupSettingList(String groupSettingList) {
            this.groupSettingList = groupSettingList;
        }
    }
}
