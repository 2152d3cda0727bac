/*
 * ZendaNexFacade.createRoomClient attaches a new forwarder to each RoomClient. Every callback
 * hands the CmdEntity unchanged to a static CmdMessageHandler method, so this class holds no state
 * and does no checks of its own, not even for a null entity.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.CmdListener;
import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.cmd.handler.CmdMessageHandler;

/**
 * Routes server command notifications to CmdMessageHandler. Each callback goes to the handler
 * method for the same event.
 */
final class MediaCmdForwarder implements CmdListener {
    @Override
    public void onChangeHost(CmdEntity cmd) {
        CmdMessageHandler.handleChangeHost(cmd);
    }

    /**
     * video_enable messages are only logged as a warning and are otherwise ignored.
     */
    @Override
    public void onVideoEnable(CmdEntity cmd) {
        Logger.warn("ZendaNexEngine", "onVideoEnalbe not need to deal video_enable message>warn!");
    }

    @Override
    public void onConfDismiss(CmdEntity cmd) {
        CmdMessageHandler.handleConfDismiss(cmd);
    }

    @Override
    public void onLockRoom(CmdEntity cmd) {
        CmdMessageHandler.handleLockRoom(cmd);
    }

    @Override
    public void onHandUp(CmdEntity cmd) {
        CmdMessageHandler.handleHandUp(cmd);
    }

    @Override
    public void onConfGlobalMute(CmdEntity cmd) {
        // A room-wide mute goes to handleGlobalMute, which is separate from the handleConfMute
        // used by onConfMute below.
        CmdMessageHandler.handleGlobalMute(cmd);
    }

    @Override
    public void onKickMember(CmdEntity cmd) {
        CmdMessageHandler.handleKickMember(cmd);
    }

    @Override
    public void onConfMute(CmdEntity cmd) {
        CmdMessageHandler.handleConfMute(cmd);
    }

    @Override
    public void onScreenShare(CmdEntity cmd) {
        // This only reaches the handler; the screenSharing flag in MediaSessionManager is not set
        // here.
        CmdMessageHandler.handleScreenShare(cmd);
    }
}
