package com.zendanex.sdk.listener;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.zendanex.sdk.f.cmd.model.CmdMessageParser;

import org.json.JSONObject;
import org.zendanex.droid.lib.RoomEvents;

/**
 * Host commands relayed to the room. The room client hands each "cmd" event's data to
 * onCmdNotification, which CmdMessageParser turns into one of the calls below by ext_type.
 */
public interface CmdListener extends RoomEvents.OnCmdNotification {

    @Override
    default void onCmdNotification(JSONObject data) {
        CmdMessageParser.parse(data, this);
    }

    default void onConfMute(CmdEntity cmdEntity) {
    }

    default void onVideoEnable(CmdEntity cmdEntity) {
    }

    default void onHandUp(CmdEntity cmdEntity) {
    }

    default void onLockRoom(CmdEntity cmdEntity) {
    }

    default void onKickMember(CmdEntity cmdEntity) {
    }

    default void onChangeHost(CmdEntity cmdEntity) {
    }

    default void onScreenShare(CmdEntity cmdEntity) {
    }

    default void onConfDismiss(CmdEntity cmdEntity) {
    }

    default void onConfGlobalMute(CmdEntity cmdEntity) {
    }
}
