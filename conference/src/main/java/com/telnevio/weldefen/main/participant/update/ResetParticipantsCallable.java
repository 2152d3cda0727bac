/*
 * Resets participant state to just the local user. Pending requests, removals and the hand-up list
 * are dropped. The self entry is put back into the map and the list, and the selection chosen by
 * the leave rule is returned.
 */
package com.telnevio.weldefen.main.participant.update;

import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.concurrent.Callable;

class ResetParticipantsCallable implements Callable<String> {
  final ParticipantUpdateStrategy strategy;

  ResetParticipantsCallable(ParticipantUpdateStrategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public String call() {
    this.strategy.removeRequestMap.clear();
    this.strategy.needRequestUserIds.clear();
    String selfCode = AccountMemory.getInstance().getCode();
    // Read before the map is cleared; if self has no entry, null is what goes back into both.
    ParticipantPojo self = this.strategy.participantMap.get(selfCode);
    this.strategy.participantMap.clear();
    this.strategy.participants.clear();
    this.strategy.applyHandupList.clear();
    this.strategy.participantMap.put(selfCode, self);
    this.strategy.participants.add(self);
    return this.strategy.findSelectedCodeOnLeft();
  }
}
