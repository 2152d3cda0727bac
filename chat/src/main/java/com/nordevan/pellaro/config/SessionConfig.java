/*
 * Persists the logged-in user's session and many per-user switches in the private
 * SharedPreferences file app_config3, through small typed helpers that each read or write one key.
 * A login or register result enters through saveSelf, which also passes the peer config and
 * encrypt flag on to UserConfig. isLoggedIn then needs a non-empty user code, a non-empty token
 * and a cleared logged_out flag. Clearing works at three depths: clearSession drops only the
 * token, clearLoginInfo drops the user and sets logged_out, and reset also drops the typed account
 * and password. Many getters are alternate names over the same few keys, so a write through one
 * name is seen through all of them.
 */
package com.nordevan.pellaro.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.entity.Self;

import java.io.File;

/**
 * The logged-in user's session (code, token, names, account) and the per-user switches,
 * kept in SharedPreferences.
 */
public class SessionConfig {

    /**
     * All keys below live in this one file, which is separate from the userconfig, lockconfig and
     * localconfig files used by the sibling classes.
     */
    private static final String PREFS = "app_config3";

    /**
     * These key names are what is stored on the device; renaming one leaves the old value unread,
     * and reads fall back to their defaults.
     */
    private static final String KEY_USER_CODE = "user_code";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LOGGED_OUT = "logged_out";
    private static final String KEY_IS_SET_NAME = "is_set_name";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_URL_PARAMS = "url_params";

    /**
     * Resolves the context in this order: the given context's application context, else
     * VanishApplication's app context, else the given context itself. If all of them are null,
     * getSharedPreferences throws NullPointerException.
     */
    private static SharedPreferences sp(Context context) {
        Context c = context != null ? context.getApplicationContext() : VanishApplication.getAppContext();
        if (c == null) {
            c = context;
        }
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String str(Context context, String key) {
        // A missing key reads as "", so callers test with TextUtils.isEmpty rather than against
        // null.
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        // A null value is stored as "", so after this write null and empty read the same. apply
        // updates memory at once and writes to disk in the background.
        sp(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static boolean bool(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    private static void put(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    private static int integer(Context context, String key, int def) {
        // Each caller passes its own default, for example 32000 for the AAC bit rate and 0 for
        // most counters and types.
        return sp(context).getInt(key, def);
    }

    private static void put(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    // ---------------------------------------------------------------- session

    /** Stores the user returned by a login / register call; the user counts as logged in. */
    public static void saveSelf(Self self) {
        // A null result leaves every stored value untouched, including the logged_out flag.
        if (self == null) {
            return;
        }
        // All fields go into one editor and one apply, so readers see the whole new user at once
        // rather than a mix of old and new keys.
        SharedPreferences.Editor e = sp(null).edit();
        // Code and token are overwritten only when non-empty, so a response without a token keeps
        // the token from the earlier login.
        if (!TextUtils.isEmpty(self.getCode())) {
            e.putString(KEY_USER_CODE, self.getCode());
        }
        if (!TextUtils.isEmpty(self.getToken())) {
            e.putString(KEY_TOKEN, self.getToken());
        }
        // These three are written even when null. SharedPreferences treats a null string as a
        // removal, so a missing field clears the old value and later reads return "".
        e.putString(KEY_USER_NAME, self.getUsername());
        e.putString(KEY_EMAIL, self.getEmail());
        e.putString(KEY_PHONE, self.getPhone());
        // Country code, password and is_set_name keep their earlier values when the response
        // leaves them null.
        if (self.getCountryCode() != null) {
            e.putString(KEY_COUNTRY_CODE, self.getCountryCode());
        }
        if (self.getPassword() != null) {
            e.putString(KEY_PASSWORD, self.getPassword());
        }
        if (self.getIs_set_name() != null) {
            e.putString(KEY_IS_SET_NAME, self.getIs_set_name());
        }
        // Permission and bind_status are always overwritten, with whatever ints the response
        // holds.
        e.putInt(KEY_PERMISSION, self.getPermission());
        e.putInt("bind_status", self.getBindstatus());
        // Clearing logged_out is what lets isLoggedIn return true once a code and a token are
        // present.
        e.putBoolean(KEY_LOGGED_OUT, false);
        e.apply();
        // Peer config and encrypt flag go to UserConfig's own file, after this editor has been
        // applied.
        UserConfig.setPeerConfig(null, self.getPeerConfig());
        UserConfig.setEncryptFlag(self.getPersionalEncryptType());
    }

    public static void saveToken(String token) {
        // A null token is stored as "", which makes isLoggedIn false.
        put(null, KEY_TOKEN, token);
    }

    public static String getToken() {
        return str(null, KEY_TOKEN);
    }

    public static String getToken(Context context) {
        return str(context, KEY_TOKEN);
    }

    public static boolean isLoggedIn(Context context) {
        // All three conditions must hold. After clearSession the code remains, but the empty token
        // makes this false; after a saveSelf that carried both code and token it is true.
        return !TextUtils.isEmpty(str(context, KEY_USER_CODE)) && !TextUtils.isEmpty(str(context, KEY_TOKEN))
                && !bool(context, KEY_LOGGED_OUT, false);
    }

    public static boolean isLoggedIn() {
        return isLoggedIn(null);
    }

    public static void setLoginState(Context context, boolean loggedIn) {
        // Stores the inverse: loggedIn true writes logged_out false.
        put(context, KEY_LOGGED_OUT, !loggedIn);
    }

    public static void setLoggedOut(boolean loggedOut) {
        put(null, KEY_LOGGED_OUT, loggedOut);
    }

    /**
     * setLogout and setLogoutFlag only forward to setLoggedOut and write the same logged_out key.
     */
    public static void setLogout(boolean loggedOut) {
        setLoggedOut(loggedOut);
    }

    public static void setLogoutFlag(boolean loggedOut) {
        setLoggedOut(loggedOut);
    }

    /** Drops the token: the next start needs a new login. */
    public static void clearSession() {
        // Only the token is removed. User code, names and account stay, so getUserCode and
        // getDisplayName still return the old user while isLoggedIn is false.
        sp(null).edit().remove(KEY_TOKEN).apply();
    }

    /** Drops the stored account and password (the typed login data). */
    public static void clearAccount() {
        // User code and token are left in place, so this call alone does not change isLoggedIn.
        sp(null).edit().remove(KEY_ACCOUNT).remove(KEY_PASSWORD).apply();
    }

    /** Drops the whole logged-in user. */
    public static void clearLoginInfo() {
        // Besides removing the user's keys, this sets logged_out to true. The account,
        // bind_status, login types and all preference keys are left in place.
        sp(null).edit().remove(KEY_USER_CODE).remove(KEY_TOKEN).remove(KEY_USER_NAME).remove(KEY_EMAIL)
                .remove(KEY_PHONE).remove(KEY_COUNTRY_CODE).remove(KEY_PASSWORD).remove(KEY_IS_SET_NAME)
                .remove(KEY_PERMISSION).putBoolean(KEY_LOGGED_OUT, true).apply();
    }

    /** Back to a logged-out state (used when the app lock is reset). */
    public static void reset() {
        clearLoginInfo();
        // clearAccount also removes the account, which clearLoginInfo keeps; removing the password
        // a second time has no further effect.
        clearAccount();
    }

    public static String getUserCode() {
        // A null context resolves to the app context inside sp.
        return str(null, KEY_USER_CODE);
    }

    public static String getUserCode(Context context) {
        return str(context, KEY_USER_CODE);
    }

    /**
     * getCode, getUserId and getMyPersonCode all read the same user_code key.
     */
    public static String getCode() {
        return getUserCode();
    }

    public static String getUserId(Context context) {
        return str(context, KEY_USER_CODE);
    }

    public static String getMyPersonCode(Context context) {
        return str(context, KEY_USER_CODE);
    }

    /**
     * getUserName, getUsername and getNickname read the same user_name key, and setUsername and
     * setUserName both write it.
     */
    public static String getUserName(Context context) {
        return str(context, KEY_USER_NAME);
    }

    public static String getUsername(Context context) {
        return str(context, KEY_USER_NAME);
    }

    public static void setUsername(Context context, String name) {
        put(context, KEY_USER_NAME, name);
    }

    public static void setUserName(Context context, String name) {
        put(context, KEY_USER_NAME, name);
    }

    public static String getNickname(Context context) {
        return str(context, KEY_USER_NAME);
    }

    public static String getDisplayName(Context context) {
        String name = str(context, KEY_USER_NAME);
        // Falls back to the stored account. For example, user name "" and account "acct1" gives
        // "acct1"; if both are empty the result is "".
        return TextUtils.isEmpty(name) ? getAccount(context) : name;
    }

    public static String getEmail(Context context) {
        return str(context, KEY_EMAIL);
    }

    /**
     * setEmail, saveEmail and setBindEmail write the same key, which saveSelf also sets and
     * UserConfig.isAccountBound reads.
     */
    public static void setEmail(Context context, String email) {
        put(context, KEY_EMAIL, email);
    }

    public static void saveEmail(Context context, String email) {
        put(context, KEY_EMAIL, email);
    }

    public static String getCurrentEmail(Context context) {
        return str(context, KEY_EMAIL);
    }

    public static void setBindEmail(Context context, String email) {
        put(context, KEY_EMAIL, email);
    }

    public static String getPhone(Context context) {
        return str(context, KEY_PHONE);
    }

    public static void setPhone(Context context, String phone) {
        put(context, KEY_PHONE, phone);
    }

    public static String getCountryCode(Context context) {
        return str(context, KEY_COUNTRY_CODE);
    }

    /**
     * Holds the password stored by saveSelf or setPassword; isPrivatePasswordUnset counts an empty
     * value as no password.
     */
    public static String getPassword(Context context) {
        return str(context, KEY_PASSWORD);
    }

    public static void setPassword(Context context, String password) {
        put(context, KEY_PASSWORD, password);
    }

    /**
     * Only saveAccount writes this key and only clearAccount removes it; saveSelf does not touch
     * it.
     */
    public static String getAccount(Context context) {
        return str(context, KEY_ACCOUNT);
    }

    public static void saveAccount(Context context, String account) {
        put(context, KEY_ACCOUNT, account);
    }

    public static int getPermission(Context context) {
        // Returns 0 before any saveSelf and after clearLoginInfo has removed the key.
        return integer(context, KEY_PERMISSION, 0);
    }

    // client data handed to web apps
    public static String getClientCode(Context context) {
        return getUserCode(context);
    }

    public static String getClientToken(Context context) {
        return getToken(context);
    }

    public static String getClientAccount(Context context) {
        // Falls back to the user code when no typed account is stored, so a session created only
        // through saveSelf still yields a value whenever a code exists.
        String account = getAccount(context);
        return TextUtils.isEmpty(account) ? getUserCode(context) : account;
    }

    public static String getClientEmail(Context context) {
        return getEmail(context);
    }

    public static String getClientTelephone(Context context) {
        return getPhone(context);
    }

    /** The name to show for a chat partner; the stored user name for oneself, else the code. */
    public static String getChatDisplayName(Context context, String remoteCode) {
        // A null remoteCode skips the self check and reads the key "display_name_null"; if that is
        // empty, null is returned.
        if (remoteCode != null && remoteCode.equals(getUserCode(context))) {
            return getDisplayName(context);
        }
        // Other users' names are stored per code under "display_name_" plus the code. For example,
        // code "u42" reads display_name_u42 and returns "u42" when that key is empty.
        String name = str(context, "display_name_" + remoteCode);
        return TextUtils.isEmpty(name) ? remoteCode : name;
    }

    /** True when the account has no password of its own yet (phone sign-up). */
    public static boolean isPrivatePasswordUnset(Context context) {
        // && binds tighter than ||, so the result is true when is_set_name is "0", or when the
        // password is empty and need_set_password is set. For example, is_set_name "1", password
        // "" and need_set_password false gives false.
        return "0".equals(str(context, KEY_IS_SET_NAME)) || TextUtils.isEmpty(getPassword(context)) && needSetPassword(context);
    }

    public static boolean needSetPassword(Context context) {
        // Defaults to false while the key is absent.
        return bool(context, "need_set_password", false);
    }

    // ---------------------------------------------------------------- login / register

    public static int getLoginType(Context context) {
        // login_type and last_login_type are separate keys; both read 0 until set.
        return integer(context, "login_type", 0);
    }

    public static void saveLoginType(Context context, int type) {
        put(context, "login_type", type);
    }

    public static int getLastLoginType(Context context) {
        return integer(context, "last_login_type", 0);
    }

    public static void setLastLoginType(Context context, int type) {
        put(context, "last_login_type", type);
    }

    public static String getLastEmail(Context context) {
        return str(context, "last_email");
    }

    public static void setLastEmail(Context context, String email) {
        put(context, "last_email", email);
    }

    public static String getLastPhone(Context context) {
        return str(context, "last_phone");
    }

    public static void setLastPhone(Context context, String phone) {
        put(context, "last_phone", phone);
    }

    public static String getLastUsername(Context context) {
        return str(context, "last_username");
    }

    public static void setLastUsername(Context context, String name) {
        put(context, "last_username", name);
    }

    /**
     * getAccountType and getRegisteredType read the same account_type key.
     */
    public static int getAccountType(Context context) {
        return integer(context, "account_type", 0);
    }

    public static void setAccountType(Context context, int type) {
        put(context, "account_type", type);
    }

    public static int getRegisteredType(Context context) {
        return integer(context, "account_type", 0);
    }

    public static String getAccountEmail(Context context) {
        return str(context, "account_email");
    }

    public static void saveAccountEmail(Context context, String email) {
        put(context, "account_email", email);
    }

    public static int getRegisterStep(Context context) {
        // Reads 0 until a step has been stored.
        return integer(context, "register_step", 0);
    }

    public static void setRegisterStep(Context context, int step) {
        put(context, "register_step", step);
    }

    public static void setRegisterFlag(Context context, boolean registered) {
        put(context, "register_flag", registered);
    }

    public static void setVerifiedAccount(Context context, String account) {
        put(context, "verified_account", account);
    }

    public static void saveBindStatus(Context context, int status) {
        // This key is also overwritten by every saveSelf, so a later login replaces the value
        // stored here.
        put(context, "bind_status", status);
    }

    public static int getBindStatus(Context context) {
        return integer(context, "bind_status", 0);
    }

    /** Query parameters of the invite link the app was opened with (JumpActivity). */
    public static void saveUrlParams(String params) {
        // getRegisterInfo returns this string exactly as stored, and getRegisterQuery puts a "?"
        // in front of it.
        put(null, KEY_URL_PARAMS, params);
    }

    public static String getRegisterInfo() {
        return str(null, KEY_URL_PARAMS);
    }

    public static String getRegisterQuery() {
        // For example, stored "code=x1" gives "?code=x1", while an empty or missing value gives ""
        // with no "?".
        String params = str(null, KEY_URL_PARAMS);
        return TextUtils.isEmpty(params) ? "" : "?" + params;
    }

    public static void clearParams() {
        // After removal, both getRegisterInfo and getRegisterQuery return "".
        sp(null).edit().remove(KEY_URL_PARAMS).apply();
    }

    public static void setCreateTeamEnterTime(long time) {
        sp(null).edit().putLong("create_team_enter_time", time).apply();
    }

    // ---------------------------------------------------------------- app state

    public static void setInitialized(Context context, boolean initialized) {
        put(context, "initialized", initialized);
    }

    public static boolean isFirstRequestPermission(Context context) {
        // Defaults to true, so on a fresh install this reports a first request until
        // setFirstRequestPermission(false) is called.
        return bool(context, "first_request_permission", true);
    }

    public static void setFirstRequestPermission(Context context, boolean first) {
        put(context, "first_request_permission", first);
    }

    public static long getLastCheckUpdateTime(Context context) {
        // Reads 0 when no check has been stored, so the time elapsed since the last check is then
        // the whole current timestamp.
        return sp(context).getLong("last_check_update_time", 0L);
    }

    public static void setLastCheckUpdateTime(Context context, long time) {
        sp(context).edit().putLong("last_check_update_time", time).apply();
    }

    public static void setUpdateDbState(Context context, boolean needUpdate) {
        put(context, "update_db_state", needUpdate);
    }

    public static boolean isNeedSyncPush(Context context) {
        // Defaults to true; shouldFetchPushData combines this flag with the login state.
        return bool(context, "need_sync_push", true);
    }

    public static void setNeedSyncPush(Context context, boolean need) {
        put(context, "need_sync_push", need);
    }

    public static void setPushToken(String token) {
        put(null, "push_token", token);
    }

    public static String getPushToken() {
        // Reads "" until setPushToken has stored a value; a null token is also stored as "".
        return str(null, "push_token");
    }

    public static void setPushUnregistered(boolean unregistered) {
        put(null, "push_unregistered", unregistered);
    }

    public static int getStopPushState() {
        // Reads 0 until a state has been stored.
        return integer(null, "stop_push", 0);
    }

    public static void setStopPushState(int state) {
        put(null, "stop_push", state);
    }

    public static boolean isInConference(Context context) {
        return bool(context, "in_conference", false);
    }

    public static String getImageDir(Context context) {
        // A null context falls back to the app context. The path is files/image/ plus the user
        // code, so with no stored code it is the image directory itself.
        Context c = context != null ? context : VanishApplication.getAppContext();
        File dir = new File(c.getFilesDir(), "image/" + getUserCode(c));
        // The directory is created on first use, and the path is returned whether or not mkdirs
        // succeeded.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static long getLastMemberRefreshTime(String companyId) {
        // Keyed per company as "member_refresh_" plus the id; reads 0 when nothing has been
        // stored.
        return sp(null).getLong("member_refresh_" + companyId, 0L);
    }

    public static String getMarkReadMsgCollection() {
        // Kept as one string; any structure inside it is up to the callers that build and parse
        // it.
        return str(null, "mark_read_msgs");
    }

    public static void saveMarkReadMsgCollection(String value) {
        put(null, "mark_read_msgs", value);
    }

    // ---------------------------------------------------------------- preferences

    public static boolean isShowNotificationDetails() {
        // Shows notification details by default until switched off.
        return bool(null, "show_notification_details", true);
    }

    public static void setShowNotificationDetails(boolean show) {
        put(null, "show_notification_details", show);
    }

    public static boolean isVibrateEnabled() {
        // Vibrate, voice play and continuous voice play all default to true.
        return bool(null, "vibrate", true);
    }

    public static void setVibrateEnabled(boolean enabled) {
        put(null, "vibrate", enabled);
    }

    public static boolean isVoicePlayEnabled() {
        return bool(null, "voice_play", true);
    }

    public static void setVoicePlayEnabled(boolean enabled) {
        put(null, "voice_play", enabled);
    }

    public static boolean isVoiceContinuousPlay() {
        return bool(null, "voice_continuous_play", true);
    }

    public static void setVoiceContinuousPlay(boolean enabled) {
        put(null, "voice_continuous_play", enabled);
    }

    public static String getSelectedRingtoneUri() {
        return str(null, "ringtone_uri");
    }

    public static void setSelectedRingtoneUri(String uri) {
        put(null, "ringtone_uri", uri);
    }

    public static int getAacEncodeBitRate() {
        // Returns 32000 until another rate has been stored.
        return integer(null, "aac_bit_rate", 32000);
    }

    public static void setAacEncodeBitRate(int bitRate) {
        put(null, "aac_bit_rate", bitRate);
    }

    public static boolean isShowWithdrawTip(Context context) {
        // Defaults to true, so the tip shows until setShowWithdrawTip(false) is called.
        return bool(context, "show_withdraw_tip", true);
    }

    public static void setShowWithdrawTip(Context context, boolean show) {
        put(context, "show_withdraw_tip", show);
    }

    public static boolean isTakePhotoGuideShown() {
        return bool(null, "take_photo_guide_shown", false);
    }

    public static void setTakePhotoGuideShown(boolean shown) {
        put(null, "take_photo_guide_shown", shown);
    }

    public static boolean isFirstOcrTipNeeded(Context context) {
        return bool(context, "first_ocr_tip", true);
    }

    public static void setFirstOcrTipNeeded(Context context, boolean needed) {
        put(context, "first_ocr_tip", needed);
    }

    public static boolean isHideRatingCall(Context context) {
        // isHideRatingCall and isRatingEnabled read hide_rating_call, and the three setters below
        // write it, so a true from any of those setters makes both getters return true.
        return bool(context, "hide_rating_call", false);
    }

    public static void setHideRatingCall(Context context, boolean hide) {
        put(context, "hide_rating_call", hide);
    }

    public static void setCallRatingNeverShow(Context context, boolean never) {
        put(context, "hide_rating_call", never);
    }

    public static void setCallEvaluationNotRemind(Context context, boolean notRemind) {
        put(context, "hide_rating_call", notRemind);
    }

    /** Read by CallService into a variable named "isRatingDisabled": true when rating is switched off. */
    public static boolean isRatingEnabled(Context context) {
        return bool(context, "hide_rating_call", false);
    }

    public static void saveCallComplaints(Context context, String complaints) {
        put(context, "call_complaints", complaints);
    }

    public static String getCallComplaints(Context context) {
        return str(context, "call_complaints");
    }

    public static boolean isSyncPhoneCalendar(Context context) {
        // isCalendarNeedSyncPhone returns this same flag.
        return bool(context, "sync_phone_calendar", false);
    }

    public static void setSyncPhoneCalendar(Context context, boolean sync) {
        put(context, "sync_phone_calendar", sync);
    }

    public static boolean isCalendarNeedSyncPhone(Context context) {
        return isSyncPhoneCalendar(context);
    }

    public static boolean isAddToPhoneCalendarDefault(Context context) {
        return bool(context, "add_to_phone_calendar", false);
    }

    public static void setAddToPhoneCalendar(Context context, boolean add) {
        put(context, "add_to_phone_calendar", add);
    }

    public static String getDefaultSignatureName(Context context) {
        // The fallback chain is signature_name, then getDisplayName, then the account inside it.
        // For example, no signature and user name "Team A" gives "Team A".
        String name = str(context, "signature_name");
        return TextUtils.isEmpty(name) ? getDisplayName(context) : name;
    }

    public static String getDefaultSignatureInfo(Context context) {
        // Reads "" when no signature info is stored; unlike the name, it has no fallback.
        return str(context, "signature_info");
    }

    // ---------------------------------------------------------------- more session names

    public static String getSelfCode(Context context) {
        // getSelfCode, getCurrentUserCode, getLocalCode, getAccountId, getServerAccount and
        // getTransmitTarget all return the stored user code.
        return getUserCode(context);
    }

    public static String getCurrentUserCode(Context context) {
        return getUserCode(context);
    }

    public static String getLocalCode(Context context) {
        return getUserCode(context);
    }

    public static String getLocalName(Context context) {
        // getLocalName and getLoginUsername return the same user_name value.
        return getUserName(context);
    }

    public static String getLoginUsername(Context context) {
        return getUserName(context);
    }

    public static String getDefaultName(Context context) {
        // Uses the same fallback as getDisplayName: the user name, else the account.
        String name = getUserName(context);
        return TextUtils.isEmpty(name) ? getAccount(context) : name;
    }

    public static String getAccountId(Context context) {
        return getUserCode(context);
    }

    public static String getMobile(Context context) {
        return getPhone(context);
    }

    public static String getEmailAccount(Context context) {
        return getEmail(context);
    }

    public static String getLocalAccount(Context context) {
        return getAccount(context);
    }

    public static String getEnterpriseAccount(Context context) {
        // Prefers the email over the account. For example, email "" and account "acct1" gives
        // "acct1".
        String email = getEmail(context);
        return TextUtils.isEmpty(email) ? getAccount(context) : email;
    }

    public static String getServerAccount(Context context) {
        return getUserCode(context);
    }

    /** Chat id of the "transfer to myself" target: the own user code. */
    public static String getTransmitTarget(Context context) {
        return getUserCode(context);
    }

    public static String getAppName(Context context) {
        // The context is ignored; the name comes from EditionConfig.
        return EditionConfig.getAppName();
    }

    public static boolean hasLogin(Context context) {
        // Uses the same three-condition test as isLoggedIn.
        return isLoggedIn(context);
    }

    public static void setAutoLogin(Context context, boolean auto) {
        put(context, "auto_login", auto);
    }

    public static void setSessionFlag(Context context, boolean flag) {
        put(context, "session_flag", flag);
    }

    public static void setNeedCallRecover(Context context, boolean need) {
        put(context, "need_call_recover", need);
    }

    public static void saveLocalContacts(Context context, String contacts) {
        // Contacts are kept as one string under a single key.
        put(context, "local_contacts", contacts);
    }

    public static String getLocalContacts(Context context) {
        return str(context, "local_contacts");
    }

    public static void setBadgeShown(Context context, boolean shown) {
        put(context, "badge_shown", shown);
    }

    public static int getFeatureFlags(Context context) {
        // Reads 0, with no bits set, until a value has been stored.
        return integer(context, "feature_flags", 0);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        // This key is separate from UserConfig.getDeviceCode, which asks DeviceUtils instead of
        // reading here.
        put(context, "device_id", deviceId);
    }

    public static String getDeviceId(Context context) {
        return str(context, "device_id");
    }

    public static void saveRegisterPhone(Context context, String phone) {
        put(context, "register_phone", phone);
    }

    public static void saveRegisterStatus(Context context, int status) {
        put(context, "register_status", status);
    }

    /** Offline push data is fetched once per login (until the flag is cleared). */
    public static boolean shouldFetchPushData(Context context) {
        // Because need_sync_push defaults to true, this returns true right after a login until
        // setNeedSyncPush(false) is called. It is always false while logged out.
        return isLoggedIn(context) && isNeedSyncPush(context);
    }

    public static boolean isRegisterRefreshEnabled(Context context) {
        return isLoggedIn(context);
    }

    public static int getBootCount(Context context) {
        // Reads 0 until a count has been stored.
        return integer(context, "boot_count", 0);
    }

    public static void setBootCount(Context context, int count) {
        put(context, "boot_count", count);
    }

    public static void setBootFlag(Context context, int flag) {
        put(context, "boot_flag", flag);
    }

    public static String getDefaultAvatarUrl(Context context) {
        return str(context, "default_avatar_url");
    }

    public static boolean isHoldToTalkTipShown(Context context) {
        return bool(context, "hold_to_talk_tip", false);
    }

    public static void setHoldToTalkTipShown(Context context, boolean shown) {
        put(context, "hold_to_talk_tip", shown);
    }

    public static String getDraft(Context context, String chatId) {
        // Drafts are keyed per chat as "draft_" plus the chatId; a null draft is stored as "" and
        // reads the same as having no draft.
        return str(context, "draft_" + chatId);
    }

    public static void setDraft(Context context, String chatId, String draft) {
        put(context, "draft_" + chatId, draft);
    }

    public static String getEmailHistory(Context context) {
        // Kept as one string; reads "" when no history is stored.
        return str(context, "email_history");
    }

    public static String getTelephone(Context context) {
        // Returns the same phone key as getPhone and getMobile.
        return getPhone(context);
    }
}
