/*
 * Converts a libsignal PreKeyBundle to and from a length-prefixed binary layout and a Base64
 * string. It also makes the bundle Java-serializable through a writeReplace/readResolve proxy that
 * carries those same bytes. getBytesFromPreKeyBundle writes the fields in a fixed order and
 * getPreKeyBundleFromBytes reads them back in exactly that order, so the two must change together.
 * The string methods wrap these with Base64Util and return null or "" instead of throwing when the
 * input is empty.
 */
package com.nordevan.pellaro.encrypt;

import android.text.TextUtils;

import com.nordevan.pellaro.utils.Base64Util;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.state.PreKeyBundle;

/**
 * 提供基类PreKeyBundle可序列化的子类
 *
 */

public class SerializablePreKeyBundle extends PreKeyBundle implements Serializable {

    /**
     * Constructs a new PreKeyBundle.
     *
     * @param registrationId         The sending client's registration ID.
     * @param deviceId               The sending client's device ID.
     * @param preKeyId               The sending client's one-time prekey ID.
     * @param preKey                 The sending client's one-time prekey.
     * @param signedPreKeyId         The sending client's signed prekey ID.
     * @param signedPreKey           The sending client's signed prekey.
     * @param signedPreKeySignature  The signature over the sending client's signed prekey.
     * @param identityKey            The sending client's identity key.
     */
    public SerializablePreKeyBundle(int registrationId, int deviceId, int preKeyId,
                         ECPublicKey preKey, int signedPreKeyId, ECPublicKey signedPreKey,
                         byte[] signedPreKeySignature, IdentityKey identityKey) {

        super(registrationId, deviceId, preKeyId, preKey, signedPreKeyId, signedPreKey, signedPreKeySignature, identityKey);
    }

    /**
     * Java serialization writes the bundle's bytes (getBytesFromPreKeyBundle) in its place: the base
     * class is not serializable and has no no-arg constructor, so it could not be read back itself.
     */
    private Object writeReplace() throws IOException {
        // Any IOException from encoding propagates out of the serialization call.
        return new SerializedForm(getBytesFromPreKeyBundle(this));
    }

    /**
     * The proxy holds only the encoded bytes, so the stream never has to construct the
     * non-serializable base class.
     */
    private static class SerializedForm implements Serializable {
        private final byte[] bytes;

        SerializedForm(byte[] bytes) {
            this.bytes = bytes;
        }

        private Object readResolve() {
            // On deserialization this proxy is replaced by a freshly decoded bundle. Malformed
            // bytes make the exception surface from readObject.
            return getPreKeyBundleFromBytes(bytes);
        }
    }

    /**
     * PreKeyBundle字符串转PreKeyBundle
     */
    public static SerializablePreKeyBundle createPreKeyBundle(String prekeyStr) {
        LogUtils.info("PreKeyBundle2", "createPreKeyBundle:entry!");
        // Null or empty input returns null without trying to decode it.
        if (TextUtils.isEmpty(prekeyStr)) {
            LogUtils.error("PreKeyBundle2", "createPreKeyBundle:preKeyBundleStr is null>error!");
            return null;
        }
        byte[] byteArr = Base64Util.decode(prekeyStr);
        // A decode that yields nothing returns null here. A non-empty but malformed byte array
        // still throws from getPreKeyBundleFromBytes, because that method rethrows.
        if (byteArr == null || byteArr.length == 0) {
            LogUtils.error("PreKeyBundle2", "createPreKeyBundle:base64Dec>error!");
            return null;
        }
        return getPreKeyBundleFromBytes(byteArr);
    }

    /**
     * PreKeyBundle转PreKeyBundle字符串
     */
    public static String getStringFromPrekeyBundle(SerializablePreKeyBundle prekey) {
        // Any exception while encoding, including one from a null key inside the bundle, is only
        // printed. A null bundle or a failed encoding therefore ends up as the empty string.
        byte[] prekeyByteArr = null;
        try {
            prekeyByteArr = getBytesFromPreKeyBundle(prekey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (prekeyByteArr == null || prekeyByteArr.length == 0) {
            LogUtils.error("PreKeyBundle2", "getStringFromPrekeyBundle：prekeyByteArr is null>error!");
            return "";
        }
        LogUtils.error("PreKeyBundle2", "getStringFromPrekeyBundle：prekeyByteArr.length=" + prekeyByteArr.length);
        return Base64Util.encode(prekeyByteArr);
    }

    /**
     * 用于验证，必须小于1000
     *
     * @param len len
     * @throws Exception
     */
    private static void checkLength(int len) throws Exception {
        // This bounds each array allocated from a length prefix read off the input. For example,
        // 999 passes and 1000 throws. A negative value passes this check but then fails when the
        // array is allocated.
        if (len >= 1000) {
            throw new Exception("checkLength:len=" + len + " is too long!");
        }
    }

    public static SerializablePreKeyBundle getPreKeyBundleFromBytes(byte[] prekeyByteArr) {
        if (prekeyByteArr == null || prekeyByteArr.length == 0) {
            return null;
        }
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(prekeyByteArr);
            dis = new DataInputStream(bais);
            // The layout is big-endian ints: registrationId, deviceId, preKeyId, then a length and
            // the preKey bytes, then signedPreKeyId, then a length and bytes each for the signed
            // prekey, the signature and the identity key. For example, with 33-byte keys and a
            // 64-byte signature the total is 12+37+4+37+68+37 = 195 bytes.
            int registrationId = dis.readInt();
            int deviceId = dis.readInt();
            int preKeyId = dis.readInt();
            int preKeyLen = dis.readInt();
            checkLength(preKeyLen);
            byte[] byteArr = new byte[preKeyLen];
            // A ByteArrayInputStream fills the whole array unless the input runs out first. In
            // that case the tail stays zero and is passed on to the decode.
            dis.read(byteArr);
            // decodePoint reads a type byte at offset 0 and throws for an unknown key type. The
            // catch below rethrows that exception unchanged.
            ECPublicKey message = Curve.decodePoint(byteArr, 0);

            int signedPreKeyId = dis.readInt();
            int signedPreKeyLen = dis.readInt();
            checkLength(signedPreKeyLen);
            byte[] signedPreKeyByteArr = new byte[signedPreKeyLen];
            dis.read(signedPreKeyByteArr);
            ECPublicKey signedPreKeyMsg = Curve.decodePoint(signedPreKeyByteArr, 0);

            int sigLen = dis.readInt();
            checkLength(sigLen);
            byte[] sigByteArr = new byte[sigLen];
            dis.read(sigByteArr);

            int identityKeyLen = dis.readInt();
            checkLength(identityKeyLen);
            byte[] identifyKeyByteArr = new byte[identityKeyLen];
            dis.read(identifyKeyByteArr);
            IdentityKey identityKey = new IdentityKey(identifyKeyByteArr, 0);
            // The order of the constructor arguments differs from the stream order. The
            // signedPreKeyId, for example, was read after the preKey bytes.
            return new SerializablePreKeyBundle(registrationId, deviceId, preKeyId, message,
                    signedPreKeyId, signedPreKeyMsg, sigByteArr, identityKey);
        } catch (Exception e) {
            // 异常原样抛给调用方
            throw sneakyThrow(e);
        } finally {
            // Closing in-memory streams releases no resources, so any failure here is only
            // printed.
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] getBytesFromPreKeyBundle(SerializablePreKeyBundle preKeyBundle) throws IOException {
        // A null bundle yields null, which getStringFromPrekeyBundle turns into "".
        if (preKeyBundle == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(preKeyBundle.getRegistrationId());
        dos.writeInt(preKeyBundle.getDeviceId());
        dos.writeInt(preKeyBundle.getPreKeyId());
        // Each length prefix must equal the number of bytes written right after it, and the write
        // order must mirror the reads in getPreKeyBundleFromBytes.
        dos.writeInt(preKeyBundle.getPreKey().serialize().length);
        dos.write(preKeyBundle.getPreKey().serialize());
        dos.writeInt(preKeyBundle.getSignedPreKeyId());
        dos.writeInt(preKeyBundle.getSignedPreKey().serialize().length);
        dos.write(preKeyBundle.getSignedPreKey().serialize());
        dos.writeInt(preKeyBundle.getSignedPreKeySignature().length);
        dos.write(preKeyBundle.getSignedPreKeySignature());
        dos.writeInt(preKeyBundle.getIdentityKey().serialize().length);
        dos.write(preKeyBundle.getIdentityKey().serialize());
        dos.flush();
        baos.flush();
        // The bytes are taken before the streams are closed. The close calls that follow cannot
        // change the result.
        byte[] arr = baos.toByteArray();
        try {
            dos.close();
            baos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception, such as an
        // IOException or a key decode error, is thrown unchanged without being declared. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)" so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
