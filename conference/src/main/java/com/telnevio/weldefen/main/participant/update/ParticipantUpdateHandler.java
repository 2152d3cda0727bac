/*
 * Runs the strategy's delayed update messages on the given looper. Messages 0 and 1 request the
 * list with that tag while user ids are pending. 2 applies removals, 3 cancels pending 1 and 2,
 * and 4 removes everyone except self. 5 refills the list from a copy of the current participants.
 */
package com.telnevio.weldefen.main.participant.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnevio.core.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

class ParticipantUpdateHandler extends Handler {
  final ParticipantUpdateStrategy strategy;

  ParticipantUpdateHandler(ParticipantUpdateStrategy strategy, Looper looper) {
    super(looper);
    this.strategy = strategy;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    List list;
    switch(msg.what) {
      case 0:
        // Each case first drops queued copies of its own message, so a burst of scheduled messages
        // runs once.
        this.strategy.handler.removeMessages(0);
        if (this.strategy.needRequestUserIds.size() <= 0) {
          return;
        }

        this.strategy.requestParticipantList(0);
        break;
      case 1:
        this.strategy.handler.removeMessages(1);
        if (this.strategy.needRequestUserIds.size() <= 0) {
          return;
        }

        this.strategy.requestParticipantList(1);
        break;
      case 2:
        this.strategy.handler.removeMessages(2);
        this.strategy.dealRemovePeers();
        break;
      case 3:
        this.strategy.handler.removeMessages(1);
        this.strategy.handler.removeMessages(2);
        break;
      case 4:
        this.strategy.handler.removeMessages(4);
        this.strategy.dealRemoveAllWithoutSelf();
        break;
      case 5:
        this.strategy.handler.removeMessages(5);
        // Copied so later changes to participants do not touch the list passed on. An empty
        // participants list passes an empty copy.
        list = new ArrayList<>();
        if (CollectionUtil.isListNotEmpty(this.strategy.participants)) {
          list.addAll(this.strategy.participants);
        }

        this.strategy.fillDataFromNet(5, list, null);
    }

  }
}
