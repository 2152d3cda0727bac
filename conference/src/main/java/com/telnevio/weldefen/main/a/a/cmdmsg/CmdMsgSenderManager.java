/*
 * Keeps one lazily created manager that hands out a RoomMsgSender for each room id. It creates and
 * caches the sender on the first request, so later calls with the same id share it.
 */
package com.telnevio.weldefen.main.a.a.cmdmsg;

import android.text.TextUtils;

import com.telnevio.core.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class CmdMsgSenderManager {
  /**
   * volatile lets double-checked locking in getInstance hand other threads a fully built instance.
   */
  private static volatile CmdMsgSenderManager instance;
  private Map<String, RoomMsgSender> roomSenders = new HashMap<>();

  public static CmdMsgSenderManager getInstance() {
    if (instance == null) {
      synchronized(CmdMsgSenderManager.class) {
        if (instance == null) {
          instance = new CmdMsgSenderManager();
        }
      }
    }

    return instance;
  }

  /**
   * synchronized guards the plain HashMap. A null or empty roomId logs an error and returns null;
   * otherwise the room id also serves as rid.
   */
  public synchronized RoomMsgSender getRoomMsgSender(String roomId) {
    if (TextUtils.isEmpty(roomId)) {
      Logger.error("CmdMsgSenderManager", "getRoomMsgSender roomId is null>error!");
      return null;
    } else {
      RoomMsgSender sender = this.roomSenders.get(roomId);
      if (sender == null) {
        sender = new RoomMsgSender(roomId, roomId);
        this.roomSenders.put(roomId, sender);
      }

      return sender;
    }
  }
}
