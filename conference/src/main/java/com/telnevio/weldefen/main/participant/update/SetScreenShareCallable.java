/*
 * Sets the screen-share value on each listed participant found in participantMap and skips codes
 * with no entry. Unlike the hand-up update, it rebuilds no derived list afterwards.
 */
package com.telnevio.weldefen.main.participant.update;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;
import java.util.concurrent.Callable;

class SetScreenShareCallable implements Callable<Void> {
  final ParticipantUpdateStrategy strategy;
  final List codes;
  final int screenShare;

  SetScreenShareCallable(ParticipantUpdateStrategy strategy, List codes, int screenShare) {
    this.strategy = strategy;
    this.codes = codes;
    this.screenShare = screenShare;
  }

  @Override
  public Void call() {
      // Each element is cast to String, so a non-String element throws ClassCastException.
      for (Object code : this.codes) {
          ParticipantPojo participantPojo = this.strategy.participantMap.get((String) code);
          if (participantPojo != null) {
              participantPojo.setScreenShare(this.screenShare);
          }
      }

    return null;
  }
}
