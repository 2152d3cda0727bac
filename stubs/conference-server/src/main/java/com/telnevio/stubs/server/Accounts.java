// Stands in for the conference backend: accounts (phone and visitor), SMS codes, login tokens and stored avatar files.
package com.telnevio.stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Accounts {

    static final class Account {
        final String code;
        final String phone;
        final String userConferenceId;
        String username;
        String avatar;

        Account(String code, String phone, String userConferenceId, String username) {
            this.code = code;
            this.phone = phone;
            this.userConferenceId = userConferenceId;
            this.username = username;
        }

        /** The payload the app parses into its Account (code, username, phone, avatar, userConferenceId). */
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("username", username);
            json.addProperty("phone", phone);
            json.addProperty("avatar", avatar);
            json.addProperty("userConferenceId", userConferenceId);
            return json;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byCode = new HashMap<>();
    private final Map<String, Account> byLogin = new HashMap<>(); // "phone:<n>" or "visitor:<id>"
    private final Map<String, String> tokens = new HashMap<>();   // token -> account code
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    private final Map<String, byte[]> files = new HashMap<>();    // served under /files/<name>
    private int nextCode = 100000;

    synchronized String issueSmsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(phone, code);
        return code;
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and uses up the code sent to this phone; null when it does not match. */
    synchronized Account phoneLogin(String phone, String verifyCode) {
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(verifyCode)) {
            return null;
        }
        smsCodes.remove(phone);
        String tail = phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
        return findOrCreate("phone:" + phone, phone, "User" + tail);
    }

    synchronized Account visitorLogin(String accountId) {
        Account account = findOrCreate("visitor:" + accountId, "", null);
        if (account.username == null) {
            account.username = "Guest" + account.code;
        }
        return account;
    }

    private Account findOrCreate(String login, String phone, String username) {
        Account account = byLogin.get(login);
        if (account == null) {
            String code = String.valueOf(++nextCode);
            String personalId = String.valueOf(800_000_000 + nextCode); // meetings draw their ids below 800000000
            account = new Account(code, phone, personalId, username);
            byLogin.put(login, account);
            byCode.put(code, account);
        }
        return account;
    }

    synchronized String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.code);
        return token;
    }

    /** The account behind a live token, or null for a missing, unknown or expired one. */
    synchronized Account byToken(String token) {
        String code = token == null ? null : tokens.get(token);
        return code == null ? null : byCode.get(code);
    }

    synchronized Account byCode(String code) {
        return byCode.get(code);
    }

    synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    synchronized void expireAll() {
        tokens.clear();
    }

    synchronized String storeFile(String name, byte[] data) {
        files.put(name, data);
        return name;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }
}
