/*
 * Sends a MessageSender's fields as a conference-setting request. It wraps the caller's
 * SendCallback in a CmdMsgCallback that uses the application context, with showMessage false and
 * silent true.
 */
package com.telnevio.weldefen.main.a.a.cmdmsg;

import com.zendanex.sdk.f.cmd.sender.MessageSender;
import com.telnevio.core.base.BaseApplication;
import com.telnevio.weldefen.main.net.api.setting.ConferenceSettingRequests;

import java.util.Map;

public class CmdMsgSender extends MessageSender {
  public CmdMsgSender() {
  }

  @Override
  public void sendFields(Map<String, String> fields, SendCallback callback) {
    ConferenceSettingRequests.setConference(fields, new CmdMsgCallback(this, BaseApplication.getInstance(), false, true, callback));
  }
}
