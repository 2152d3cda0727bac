package com.nordevan.pellaro.retorfit.api;

import android.content.Context;

import com.nordevan.pellaro.config.DeviceBean;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.model.register.AccountData;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.ReplaceHead;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Account calls: login, registration, codes, passwords, avatar and the account's own settings.
 */
public class PasswordApi {

    /** Login; type 1 = email, 2 = phone, 3 = user name. */
    public static void login(int type, String account, String password, String inviteCode, String deviceId,
                             ApiCallback<BaseEntity<Self>> callback) {
        ApiSupport.send(ApiSupport.main().login(type, ApiSupport.nz(account), ApiSupport.nz(password),
                ApiSupport.nz(inviteCode), ApiSupport.nz(deviceId)), callback);
    }

    /** E-mail sign-up. */
    public static void register(String deviceId, String userName, String email, String password, String phone,
                                ApiCallback<BaseEntity<Self>> callback) {
        ApiSupport.send(ApiSupport.main().register(ApiSupport.nz(deviceId), ApiSupport.nz(userName), ApiSupport.nz(email),
                ApiSupport.nz(password), ApiSupport.nz(phone)), callback);
    }

    /** Phone sign-up, with the validate token of a verified SMS code. */
    public static void register(String validateToken, String deviceId, String displayName, String phone, String password,
                                String countryCode, String extra, ApiCallback<BaseEntity<Self>> callback) {
        ApiSupport.send(ApiSupport.main().registerByPhone(ApiSupport.nz(validateToken), ApiSupport.nz(deviceId),
                ApiSupport.nz(displayName), ApiSupport.nz(phone), ApiSupport.nz(password), ApiSupport.nz(countryCode),
                ApiSupport.nz(extra)), callback);
    }

    public static void registerAccount(int type, String account, String password, String inviteCode, String countryCode,
                                       String validateToken, String deviceId, ApiCallback<BaseEntity<Self>> callback) {
        ApiSupport.send(ApiSupport.main().registerAccount(type, ApiSupport.nz(account), ApiSupport.nz(password),
                ApiSupport.nz(inviteCode), ApiSupport.nz(countryCode), ApiSupport.nz(validateToken),
                ApiSupport.nz(deviceId)), callback);
    }

    /** type 0 register, 1 reset password, 2 bind phone, 3 SMS login. */
    public static void sendSmsCode(String countryCode, String phone, int type, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().sendSmsCode(ApiSupport.nz(countryCode), ApiSupport.nz(phone), type), callback);
    }

    public static void verifySmsCode(String countryCode, String phone, String code, int type,
                                     ApiCallback<BaseEntity<VerifyPayload>> callback) {
        ApiSupport.send(ApiSupport.main().verifySmsCode(ApiSupport.nz(countryCode), ApiSupport.nz(phone),
                ApiSupport.nz(code), type), callback);
    }

    public static void checkAccount(String account, ApiCallback<BaseEntity<AccountData>> callback) {
        ApiSupport.send(ApiSupport.main().checkAccount(ApiSupport.nz(account)), callback);
    }

    public static void verifyInviteCode(String inviteCode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().verifyInviteCode(ApiSupport.nz(inviteCode)), callback);
    }

    public static void getVpnState(String userCode, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        ApiSupport.send(ApiSupport.main().getVpnState(ApiSupport.nz(userCode)), callback);
    }

    /** Sends a code to check a new device; mode 1 = phone, 2 = e-mail. */
    public static void sendDeviceCode(int accountType, String account, int mode, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().sendDeviceCode(accountType, ApiSupport.nz(account), mode), callback);
    }

    public static void verifyDeviceCode(int accountType, String account, String deviceId, int mode, String code,
                                        ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().verifyDeviceCode(accountType, ApiSupport.nz(account), ApiSupport.nz(deviceId),
                mode, ApiSupport.nz(code)), callback);
    }

    public static void submitCustomerService(String content, String deviceInfo, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().submitCustomerService(ApiSupport.nz(content), ApiSupport.nz(deviceInfo)), callback);
    }

    public static void changePassword(String oldPassword, String newPassword, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().changePassword(ApiSupport.nz(oldPassword), ApiSupport.nz(newPassword)), callback);
    }

    /** Forgotten password of an e-mail account. */
    public static void resetPassword(String email, String deviceInfo, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().resetPassword(ApiSupport.nz(email), ApiSupport.nz(deviceInfo)), callback);
    }

    /** Password reset of a phone account, with the validate token of a verified SMS code. */
    public static void resetPassword(String validateToken, String password, String encryptedPhone, int type,
                                     ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().resetPasswordByPhone(ApiSupport.nz(validateToken), ApiSupport.nz(password),
                ApiSupport.nz(encryptedPhone), type), callback);
    }

    /** The own avatar. */
    public static void uploadHead(String account, File file, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        ApiSupport.send(ApiSupport.file().uploadHead(ApiSupport.text(account), ApiSupport.filePart("file", file)), callback);
    }

    /** A team member's avatar, set by a team admin. */
    public static void uploadUserAvatar(String userCode, File file, ApiCallback<BaseEntity<ReplaceHead>> callback) {
        ApiSupport.send(ApiSupport.file().uploadUserAvatar(ApiSupport.text(userCode), ApiSupport.filePart("file", file)),
                callback);
    }

    /** The privacy bits (screenshots, friend verification, e-mail/phone visibility). */
    public static void updatePeerConfig(int config, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().updatePeerConfig(config), callback);
    }

    public static void updateStopPush(int state) {
        ApiSupport.send(ApiSupport.main().updateStopPush(state), null);
    }

    /** End-to-end encryption on/off, with the account's public key and pre-key bundle. */
    public static void setPersonalEncrypt(String encryptFlag, String publicKey, String preKeyBundle,
                                          ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().setPersonalEncrypt(ApiSupport.nz(encryptFlag), ApiSupport.nz(publicKey),
                ApiSupport.nz(preKeyBundle)), callback);
    }

    public static String getAgreementUrl(Context context) {
        return ApiUrls.getAgreementUrl(context);
    }

    /** The own nick name and / or phone (empty = unchanged). */
    public static void modifyUserInfo(String userCode, String nickName, String phone, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().modifyUserInfo(ApiSupport.nz(userCode), ApiSupport.nz(nickName), ApiSupport.nz(phone)), callback);
    }

    /** The preset and own statuses, the selected one marked. */
    public static void getStatusList(ApiCallback<BaseEntity<List<MyStatus>>> callback) {
        ApiSupport.send(ApiSupport.main().getStatusList(), callback);
    }

    /** The selected status, or payload null. */
    public static void getCurrentStatus(ApiCallback<BaseEntity<MyStatus>> callback) {
        ApiSupport.send(ApiSupport.main().getCurrentStatus(), callback);
    }

    /** A new own status. */
    public static void addStatus(String content, ApiCallback<BaseEntity<MyStatus>> callback) {
        ApiSupport.send(ApiSupport.main().addStatus(ApiSupport.nz(content)), callback);
    }

    /** Selects a status (by content, else by id); friends see it as the online status. */
    public static void selectStatus(String id, String content, ApiCallback<BaseEntity<MyStatus>> callback) {
        ApiSupport.send(ApiSupport.main().selectStatus(ApiSupport.nz(id), ApiSupport.nz(content)), callback);
    }

    /** No status selected. */
    public static void clearStatus(String id, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().clearStatus(ApiSupport.nz(id)), callback);
    }

    /** Removes an own status. */
    public static void deleteStatus(String id, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteStatus(ApiSupport.nz(id)), callback);
    }

    /** Mails a link that binds this e-mail address to the account. */
    public static void sendBindEmail(String email, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().sendBindEmail(ApiSupport.nz(email)), callback);
    }

    /** Unbinds the e-mail address (refused when no phone is bound). */
    public static void unbindEmail(ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().unbindEmail(), callback);
    }

    /** Unbinds the phone (refused when no e-mail address is bound). */
    public static void unbindPhone(ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().unbindPhone(), callback);
    }

    /** The devices the account logged in from. */
    public static void getDevices(ApiCallback<BaseEntity<List<DeviceBean>>> callback) {
        ApiSupport.send(ApiSupport.main().getDevices(), callback);
    }

    /** Forgets a device and ends its session. */
    public static void deleteDevice(String deviceId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteDevice(ApiSupport.nz(deviceId)), callback);
    }

    /** Renames a device (params: code, device_type, device_id, device_name, is_internal_modify). */
    public static void modifyDevice(Map<String, String> params, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().modifyDevice(params == null ? new java.util.HashMap<String, String>() : params), callback);
    }
}
