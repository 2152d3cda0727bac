package com.telnevio.weldefen.main.event;

/**
 * Event telling that the user's info changed; fields left null did not change.
 */
public class ModifyUserInfoEvent {

    public String code;
    public String nickname;
    public String avatar;

    public ModifyUserInfoEvent(String code, String nickname, String avatar) {
        this.code = code;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getCode() {
        return code;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
