/*
 * Holds an account's email, an environment flag and a list of key pairs. addKey appends a key pair
 * unless its public key already appears in the list. The list starts as null and is created by the
 * first addKey call that receives a non-null key. getIsTestEnv turns an unset flag into false.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecretKey implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = -8565756539613193320L;

    /**
     * 用户邮箱
     */
    private String email;

    /**
     * 是否是测试环境
     */
    private Boolean isTestEnv;

    /**
     * 用户公钥、私钥
     */
    private List<Key> keyList;

    /**
     * Returns the live list, not a copy, or null while no key has been added; callers must check
     * for null.
     */
    public List<Key> getKeyList() {
        return keyList;
    }

    /**
     * Private, so code using the public methods can grow the list only through addKey and its
     * duplicate check.
     */
    private void setKeyList(List<Key> keyList) {
        this.keyList = keyList;
    }

    /**
     * 添加秘钥
     * @param key
     */
    public void addKey(Key key) {
        // A null key is ignored silently and the list is not created.
        if (key == null) {
            return;
        }
        if (keyList == null) {
            keyList = new ArrayList<>();
        }

        String compareStr = key.getPublicKey();

        for (Key item : keyList) {
            String publicKey = item.getPublicKey();
            // A match counts only when both public keys are non-empty, so a key with a null or
            // empty public key is always appended; two such keys both end up in the list.
            if (!TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(compareStr)) {
                if (publicKey.equals(compareStr)) {
                    return;
                }
            }
        }
        //公钥不重复时，新的key放到列表末尾
        keyList.add(keyList.size(), key);
    }

    public Boolean getIsTestEnv() {
        // Returns false in place of null, so callers can unbox the result without a
        // NullPointerException.
        return isTestEnv == null?false:isTestEnv;
    }

    public void setIsTestEnv(Boolean testEnv) {
        isTestEnv = testEnv;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * One key pair entry; the MD5 field is stored exactly as set and is never computed or checked
     * here.
     */
    public static class Key {
        private String privateKey;
        private String publicKey;
        private String publicKeyMd5;

        public String getPrivateKey() {
            return privateKey;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getPublicKeyMd5() {
            return publicKeyMd5;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setPublicKeyMd5(String publicKeyMd5) {
            this.publicKeyMd5 = publicKeyMd5;
        }
    }
}
