/*
 * Keeps a key record in tb_secret_key where only code (the primary key) and secrectContent are
 * columns. The registration id, identity key, signed and unsigned pre-key ids and key strings,
 * signature, prekeyBundleStr, prekeyBundleMd5 and keyList are @NotDBColumn and exist only on the
 * object. The nested Key holds one private key, public key and publicKeyMd5 string, and
 * getPublicKey reads the public key from the last Key in keyList.
 */
package com.nordevan.pellaro.database.dao.domain;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import java.util.List;

@Table(name = "tb_secret_key")
public class SecretKey {

    /**
     * Primary key, so there is one row per code.
     */
    @PrimaryKey(columnName = "code")
    private String code;

    @Column(columnName = "secret_content")
    private String secrectContent;

    /**
     * Order matters, because getPublicKey uses only the last element.
     */
    @NotDBColumn
    private List<Key> keyList;

    @NotDBColumn
    private int registrationId;

    @NotDBColumn
    private String identityKey;

    /**
     * The signed and unsigned pre-key ids are plain ints that default to 0 on a new object;
     * nothing here ties them to their key strings.
     */
    @NotDBColumn
    private int signedPreKeyId;

    @NotDBColumn
    private int unsignedPreKeyId;

    @NotDBColumn
    private String signedPreKeyPublic;

    @NotDBColumn
    private String signedPreKeyPrivate;

    @NotDBColumn
    private String unsignedPreKeyPublic;

    @NotDBColumn
    private String unsignedPreKeyPrivate;

    @NotDBColumn
    private String signature;

    /**
     * prekeyBundleStr and prekeyBundleMd5 are set independently; nothing here recomputes one or
     * checks it against the other.
     */
    @NotDBColumn
    private String prekeyBundleStr;

    @NotDBColumn
    private String prekeyBundleMd5;

    public String getCode() {
        return code;
    }

    public String getIdentityKey() {
        return identityKey;
    }

    public List<Key> getKeyList() {
        return keyList;
    }

    public String getPrekeyBundleMd5() {
        return prekeyBundleMd5;
    }

    public String getPrekeyBundleStr() {
        return prekeyBundleStr;
    }

    /**
     * Returns the last Key's public key; with three keys it reads index 2. A null or empty list,
     * or a null last element, gives the empty string, but a last Key whose publicKey is null still
     * returns null, so callers can get either.
     */
    public String getPublicKey() {
        if (keyList != null && keyList.size() > 0) {
           Key key = keyList.get(keyList.size() - 1);
           if (key != null) {
              return key.getPublicKey();
           }
        }
        return "";
    }

    public int getRegistrationId() {
        return registrationId;
    }

    public String getSecrectContent() {
        return secrectContent;
    }

    public String getSignature() {
        return signature;
    }

    public int getSignedPreKeyId() {
        return signedPreKeyId;
    }

    public String getSignedPreKeyPrivate() {
        return signedPreKeyPrivate;
    }

    public String getSignedPreKeyPublic() {
        return signedPreKeyPublic;
    }

    public int getUnsignedPreKeyId() {
        return unsignedPreKeyId;
    }

    public String getUnsignedPreKeyPrivate() {
        return unsignedPreKeyPrivate;
    }

    public String getUnsignedPreKeyPublic() {
        return unsignedPreKeyPublic;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIdentityKey(String identityKey) {
        this.identityKey = identityKey;
    }

    public void setKeyList(List<Key> keyList) {
        this.keyList = keyList;
    }

    public void setPrekeyBundleMd5(String prekeyBundleMd5) {
        this.prekeyBundleMd5 = prekeyBundleMd5;
    }

    public void setPrekeyBundleStr(String prekeyBundleStr) {
        this.prekeyBundleStr = prekeyBundleStr;
    }

    public void setRegistrationId(int registrationId) {
        this.registrationId = registrationId;
    }

    public void setSecrectContent(String secrectContent) {
        this.secrectContent = secrectContent;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignedPreKeyId(int signedPreKeyId) {
        this.signedPreKeyId = signedPreKeyId;
    }

    public void setSignedPreKeyPrivate(String signedPreKeyPrivate) {
        this.signedPreKeyPrivate = signedPreKeyPrivate;
    }

    public void setSignedPreKeyPublic(String signedPreKeyPublic) {
        this.signedPreKeyPublic = signedPreKeyPublic;
    }

    public void setUnsignedPreKeyId(int unsignedPreKeyId) {
        this.unsignedPreKeyId = unsignedPreKeyId;
    }

    public void setUnsignedPreKeyPrivate(String unsignedPreKeyPrivate) {
        this.unsignedPreKeyPrivate = unsignedPreKeyPrivate;
    }

    public void setUnsignedPreKeyPublic(String unsignedPreKeyPublic) {
        this.unsignedPreKeyPublic = unsignedPreKeyPublic;
    }

    @Override
    public String toString() {
        // Concatenates every field, keyList included, which prints each Key through Object's
        // default toString because Key does not override it.
        return "SecretKey{" +
                "keyList=" + keyList +
                ", code='" + code + '\'' +
                ", secrectContent='" + secrectContent + '\'' +
                ", registrationId=" + registrationId +
                ", identityKey='" + identityKey + '\'' +
                ", signedPreKeyId=" + signedPreKeyId +
                ", unsignedPreKeyId=" + unsignedPreKeyId +
                ", signedPreKeyPublic='" + signedPreKeyPublic + '\'' +
                ", signedPreKeyPrivate='" + signedPreKeyPrivate + '\'' +
                ", unsignedPreKeyPublic='" + unsignedPreKeyPublic + '\'' +
                ", unsignedPreKeyPrivate='" + unsignedPreKeyPrivate + '\'' +
                ", signature='" + signature + '\'' +
                ", prekeyBundleStr='" + prekeyBundleStr + '\'' +
                ", prekeyBundleMd5='" + prekeyBundleMd5 + '\'' +
                '}';
    }

    /**
     * Has no table annotations; it lives only inside keyList, which is not a column.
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
