/*
 * Builds room command messages and sends them through a CmdMsgSender. The builder and the sender
 * are both created on first use and then reused. Room id and rid are fixed in params at
 * construction, so every message from one instance targets the same room. Each public method
 * builds one message and passes it to send. Any JSONException from building reaches the caller.
 */
package com.telnevio.weldefen.main.a.a.cmdmsg;

import com.zendanex.sdk.f.cmd.sender.CmdMessage;
import com.zendanex.sdk.f.cmd.sender.CmdMessageBuilder;

import org.json.JSONException;

public class RoomMsgSender {
  /**
   * Set up before the builder exists, so the room id and rid stored by the constructor are already
   * in the params the builder later wraps.
   */
  private CmdMessage.Params params = new CmdMessage.Params();
  private CmdMessageBuilder messageBuilder;
  private CmdMsgSender cmdSender;

  public RoomMsgSender(String roomId, String rid) {
    this.params.setRoomId(roomId);
    this.params.setRid(rid);
  }

  private CmdMessageBuilder getMessageBuilder() {
    if (this.messageBuilder == null) {
      this.messageBuilder = new CmdMessageBuilder(this.params);
    }

    return this.messageBuilder;
  }

  private CmdMsgSender getCmdSender() {
    if (this.cmdSender == null) {
      this.cmdSender = new CmdMsgSender();
    }

    return this.cmdSender;
  }

  public void endConference() throws JSONException {
    this.getCmdSender().send(this.getMessageBuilder().buildConfDismiss());
  }

  public void sendLockRoom(int cmd) throws JSONException {
    this.getCmdSender().send(this.getMessageBuilder().buildLockRoom(cmd));
  }

  public void sendMute(int cmd, int value, String text) throws JSONException {
    this.getCmdSender().send(this.getMessageBuilder().buildConfMute(cmd, value, text));
  }

  public void sendKickOut(int cmd, String text) throws JSONException {
    this.getCmdSender().send(this.getMessageBuilder().buildKickMember(cmd, text));
  }

  public void sendHandUp(int cmd, int value, String text) throws JSONException {
    this.getCmdSender().send(this.getMessageBuilder().buildHandUp(cmd, value, text));
  }

  public void sendVideoEnableCmd(int cmd, String text) throws JSONException {
    this.getCmdSender().send(this.getMessageBuilder().buildVideoEnable(cmd, text));
  }
}
