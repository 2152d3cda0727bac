/*
 * Extends User with per-friend key material and relation flags: one public key from public_key,
 * two String-to-String maps pub_keys and pre_key, an encrypt_type string, the int flags viewable,
 * verify and friendship, and a name_array list. Nothing here derives one field from another. The
 * getters hand back the stored map and list objects themselves, so any change a caller makes to
 * them changes this member.
 */
package com.nordevan.pellaro.retorfit.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 该类属于crait处特殊和其它地方不一样的人员类
 * 有部份数据是其它地方没有的，因此设计一个和人员类继承的类
 *
 */

public class FriendMember extends User implements Serializable {

    private static final long serialVersionUID = -8297260434534549985L;
    /**
     * 公钥
     */
    @SerializedName("public_key")
    private String publicKey;
    /**
     * 公钥map
     */
    private HashMap<String, String> pub_keys;

    /**
     * 密钥map
     */
    private HashMap<String, String> pre_key;

    /**
     * 是否加密
     */
    private String encrypt_type;

    /**
     * viewable and verify carry no annotation, so they bind by their own names and stay 0 when the
     * key is missing; this class attaches no meaning to their values.
     */
    private int viewable;

    private int verify;

    /**
     * 好友类型
     */
    private int friendship = 0;

    public static final String INVALIDATE_PUBLIC_KEY = "invalidate_public_key";

    @SerializedName("name_array")
    private List<String> nameArray;

    /**
     * nameArrayStr has no annotation and is not built from nameArray in this class; setting one
     * leaves the other as it was.
     */
    private String nameArrayStr;

    public List<String> getNameArray() {
        return nameArray;
    }

    public String getNameArrayStr() {
        return nameArrayStr;
    }

    public String getEncrypt_type() {
        return encrypt_type;
    }

    public int getFriendship() {
        return friendship;
    }

    public HashMap<String, String> getPre_key() {
        return pre_key;
    }

    public HashMap<String, String> getPub_keys() {
        return pub_keys;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getVerify() {
        return verify;
    }

    public int getViewable() {
        return viewable;
    }

    public void setEncrypt_type(String encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public void setNameArray(List<String> nameArray) {
        this.nameArray = nameArray;
    }

    public void setNameArrayStr(String nameArrayStr) {
        this.nameArrayStr = nameArrayStr;
    }

    public void setPre_key(HashMap<String, String> pre_key) {
        this.pre_key = pre_key;
    }

    public void setPub_keys(HashMap<String, String> pub_keys) {
        this.pub_keys = pub_keys;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public void setViewable(int viewable) {
        this.viewable = viewable;
    }
}
