/*
 * Wraps the GoConfPageParams of one conference with null-safe access: when no params are set,
 * getters return null, 0 or -1 and setters do nothing. The host flag compares the current account
 * code from AccountMemory with the conference host code. It is recomputed only in setParams and
 * setConfHostCode, so a later account change leaves isHost as it was until one of those is called.
 */
package com.telnevio.weldefen.main.data.conference.entity;

import android.text.TextUtils;

import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;

public class ConferenceEntity {

    private boolean host;

    private GoConfPageParams params;

    private void updateHostFlag() {
        String userCode = AccountMemory.getInstance().getCode();
        String confHostCode = this.getConfHostCode();
        // An empty or null user code is never host, and a null host code never equals a non-empty
        // user code.
        host =
                !TextUtils.isEmpty(userCode)
                && userCode.equals(confHostCode);
    }

    /**
     * @param params
     * 通过该方法来获取该对象,
     * 如果不是通过该方法获取则会有为空的情况
     */
    public void setParams(GoConfPageParams params) {
        this.params = params;
        // Recomputes host status for the new params; null params give a null host code, so isHost
        // becomes false.
        this.updateHostFlag();
    }

    public GoConfPageParams getParams() {
        return params;
    }

    public String getConfId() {
        if (params == null)
            return null;
        return params.getConfId();
    }

    public String getConfInviteId() {
        if (params == null)
            return null;
        return params.getConfInviteId();
    }

    public String getConfName() {
        if (params == null)
            return null;
        return params.getConfName();
    }

    public String getConfHostName() {
        if (params == null)
            return null;
        return params.getConfHostName();
    }

    public String getConfHostCode() {
        if (params == null)
            return null;
        return params.getConfHostCode();
    }

    public void setConfHostCode(String confHostCode) {
        if (params == null)
            return;

        params.setConfHostCode(confHostCode);
        // Recomputed so isHost follows the new host code at once; skipped when params are null.
        this.updateHostFlag();
    }

    public void setPersonalVideoEnable(int personalVideoEnable) {
        if (params == null)
            return;
        params.setPersonalVideoEnable(personalVideoEnable);
    }

    public void setLockRoom(int lockRoom) {
        if (params == null)
            return;
        params.setLockRoom(lockRoom);
    }

    public void setConfHostName(String confHostName) {
        if (params == null)
            return;
        params.setConfHostName(confHostName);
    }

    public int getPersonalConfMute() {
        if (params == null)
            return 0;
        return params.getPersonalConfMute();
    }

    public void setPersonalConfMute(int personalConfMute) {
        if (params == null)
            return;
        params.setPersonalConfMute(personalConfMute);
    }

    public int getJumpByAction() {
        // -1 is the fallback here, unlike the 0 used by the other int getters.
        if (params == null)
            return -1;
        return params.getJumpByAction();
    }

    public int getConfMute() {
        if (params == null)
            return 0;
        return params.getConfMute();
    }

    public void setConfMute(int confMute) {
        if (params == null)
            return;
        params.setConfMute(confMute);
    }

    public int getDefaultParticipantCount() {
        if (params == null)
            return 0;
        return params.getDefaultParticipantCount();
    }

    public int getPersonalVideoEnable() {
        if (params == null)
            return 0;
        return params.getPersonalVideoEnable();
    }

    public int getLockRoom() {
        if (params == null)
            return 0;
        return params.getLockRoom();
    }

    public boolean isHost() {
        return host;
    }
    /**
     * Applies a conference-wide mute command (1 mute all, 2 force mute all, 3 unmute all). An
     * unmute-all while nothing is muted (state 0) leaves the state at 0.
     */
    public void updateMuteState(int muteState) {
        // Example: with confMute 1, command 3 sets it to 3. With no params, getConfMute gives 0,
        // so command 3 returns here, and other commands reach setConfMute, which does nothing.
        if (muteState == 3 && getConfMute() == 0) {
            return;
        }
        setConfMute(muteState);
    }
}
