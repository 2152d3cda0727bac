/*
 * Carries one user as the server's JSON gives it, read by Gson: fields with @SerializedName take
 * snake_case keys such as nick_name, owner_company and memo_string, and the rest (code, username,
 * email, avatar, pinyin, sortLetters) take their field names. It extends SearchableEntity, so
 * member searches can score and sort users by the inherited indexOf, which Gson and Java
 * serialization both skip because it is transient. Subclasses such as SectionUser write the
 * protected fields directly. parseLocalContactToJSON turns a user back into a small JSON object.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.nordevan.pellaro.retorfit.base.SearchableEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 用户中心用户使用
 */

public class User extends SearchableEntity implements Serializable {

    /**
     * Fixed so that a serialized User still reads back after the class is rebuilt; changing it
     * makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 2506906612763897017L;

    /**
     * 用户编码
     */
    protected String code;

    /**
     * 用户名
     */
    protected String username;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 邮箱
     */
    protected String email;

    /**
     * 昵称
     */
    @SerializedName("nick_name")
    protected String nickName;

    /**
     * 用户头像
     */
    protected String avatar;

    /**
     * The JSON key is "owner_company", not "companyName".
     */
    @SerializedName("owner_company")
    protected String companyName;

    /**
     * 在别人手机的备忘信息
     */
    @SerializedName("memo_string")
    protected String detail;

    /**
     * The annotation names the same key as the field, so Gson reads user_hash exactly as it would
     * without it.
     */
    @SerializedName("user_hash")
    protected String user_hash;

    @SerializedName("account_id")
    private String account_id;

    /**
     * 绑定状态
     */
    @SerializedName("binding_status")
    private int bindstatus;

    /**
     * peer配置
     */
    @SerializedName("peer_config")
    private int peerConfig;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    /**
     * Holds binding_status as an int; Gson leaves it 0 when the key is absent, as it does for
     * peer_config.
     */
    public int getBindstatus() {
        return bindstatus;
    }

    public void setBindstatus(int bindstatus) {
        this.bindstatus = bindstatus;
    }

    public int getPeerConfig() {
        return peerConfig;
    }

    public void setPeerConfig(int peerConfig) {
        this.peerConfig = peerConfig;
    }

    /**
     * Reads as 0 when "authority" is missing.
     */
    @SerializedName("authority")
    private int authority;

    /**
     * Self.filledData sets this from the username when it is empty.
     */
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * 用户名称的全拼
     */
    protected String pinyin;

    /**
     * 排序使用的字段
     */
    protected String sortLetters;

    /**
     * Writes only code and username. org.json drops a key whose value is null, so a missing code
     * or username leaves that key out.
     */
    public JSONObject parseLocalContactToJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // code is read from the field, while username goes through getUsername(), so a subclass
        // that overrides getUsername changes what is written.
        object.put("code", code);
        object.put("username", getUsername());
        return object;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * When set by Self.filledData, this is one upper-case letter A-Z or "#".
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public String getUser_hash() {
        return user_hash;
    }

    public void setUser_hash(String user_hash) {
        this.user_hash = user_hash;
    }
}
