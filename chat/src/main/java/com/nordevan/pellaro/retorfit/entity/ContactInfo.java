/*
 * Plain holder for one contact record whose field names are snake_case, so a mapper that binds by
 * field name fills them from keys such as nick_name and owner_company without annotations; every
 * value, flags included, stays a String.
 */
package com.nordevan.pellaro.retorfit.entity;

public class ContactInfo {
    private String avatar;
    private String code;
    /**
     * The temp-user flag is kept as raw text, so any test on it must compare strings, and a
     * missing key leaves it null.
     */
    private String is_temp_user;
    private String memo_string;
    private String message_mode;
    private String nick_name;
    private String owner_company;
    private String username;

    public String getAvatar() {
        return avatar;
    }

    public String getCode() {
        return code;
    }

    public String getIs_temp_user() {
        return is_temp_user;
    }

    public String getMemo_string() {
        return memo_string;
    }

    public String getMessage_mode() {
        return message_mode;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getOwner_company() {
        return owner_company;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIs_temp_user(String is_temp_user) {
        this.is_temp_user = is_temp_user;
    }

    public void setMemo_string(String memo_string) {
        this.memo_string = memo_string;
    }

    public void setMessage_mode(String message_mode) {
        this.message_mode = message_mode;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setOwner_company(String owner_company) {
        this.owner_company = owner_company;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
