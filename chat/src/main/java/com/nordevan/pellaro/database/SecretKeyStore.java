package com.nordevan.pellaro.database;

import android.text.TextUtils;

import com.nordevan.pellaro.database.dao.domain.SecretKey;
import com.nordevan.pellaro.encrypt.SerializablePreKeyBundle;
import com.nordevan.pellaro.utils.Base64Util;
import com.nordevan.pellaro.utils.GsonHelper;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;

import java.util.Collections;

/**
 * The account's encryption keys (tb_secret_key, one row per user code).
 */
public class SecretKeyStore {

    /**
     * The keys of this user (null without a user). The row keeps them as JSON in secret_content; where none is
     * stored, the account's keys are created, stored and returned.
     */
    public static SecretKey loadSecretKey(boolean refresh, String userCode, String deviceCode)
            throws InvalidKeyException {
        if (TextUtils.isEmpty(userCode)) {
            return null;
        }
        SecretKey stored = DatabaseManager.queryById(SecretKey.class, userCode);
        if (stored != null) {
            return GsonHelper.getInstance().getGson().fromJson(stored.getSecrectContent(), SecretKey.class);
        }
        SecretKey created = createSecretKey(userCode);
        created.setSecrectContent(GsonHelper.getInstance().getGson().toJson(created));
        DatabaseManager.insertOrReplace(created);
        return created;
    }

    /**
     * New Signal keys: identity key pair (also the key list's public key), registration id, one signed and one
     * one-time pre-key, and the pre-key bundle as SerializablePreKeyBundle writes it.
     */
    private static SecretKey createSecretKey(String userCode) throws InvalidKeyException {
        IdentityKeyPair identity = KeyHelper.generateIdentityKeyPair();
        int registrationId = KeyHelper.generateRegistrationId(false);
        PreKeyRecord preKey = KeyHelper.generatePreKeys(1, 1).get(0);
        SignedPreKeyRecord signedPreKey = KeyHelper.generateSignedPreKey(identity, 1);
        SerializablePreKeyBundle bundle = new SerializablePreKeyBundle(registrationId, 1, preKey.getId(),
                preKey.getKeyPair().getPublicKey(), signedPreKey.getId(), signedPreKey.getKeyPair().getPublicKey(),
                signedPreKey.getSignature(), identity.getPublicKey());

        SecretKey.Key identityKey = new SecretKey.Key();
        identityKey.setPublicKey(Base64Util.encode(identity.getPublicKey().serialize()));
        identityKey.setPrivateKey(Base64Util.encode(identity.getPrivateKey().serialize()));
        SecretKey key = new SecretKey();
        key.setCode(userCode);
        key.setKeyList(Collections.singletonList(identityKey));
        key.setIdentityKey(identityKey.getPublicKey());
        key.setRegistrationId(registrationId);
        key.setSignedPreKeyId(signedPreKey.getId());
        key.setSignedPreKeyPublic(Base64Util.encode(signedPreKey.getKeyPair().getPublicKey().serialize()));
        key.setSignedPreKeyPrivate(Base64Util.encode(signedPreKey.getKeyPair().getPrivateKey().serialize()));
        key.setSignature(Base64Util.encode(signedPreKey.getSignature()));
        key.setUnsignedPreKeyId(preKey.getId());
        key.setUnsignedPreKeyPublic(Base64Util.encode(preKey.getKeyPair().getPublicKey().serialize()));
        key.setUnsignedPreKeyPrivate(Base64Util.encode(preKey.getKeyPair().getPrivateKey().serialize()));
        key.setPrekeyBundleStr(SerializablePreKeyBundle.getStringFromPrekeyBundle(bundle));
        return key;
    }
}
