/*
 * Sets the hand-up value on each listed participant found in participantMap and skips codes with
 * no entry. It then rebuilds the hand-up list so it reflects the change.
 */
package com.telnevio.weldefen.main.participant.update;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;
import java.util.concurrent.Callable;

class SetHandUpCallable implements Callable<Void> {
  final ParticipantUpdateStrategy strategy;
  final List codes;
  final int handUp;

  SetHandUpCallable(ParticipantUpdateStrategy strategy, List codes, int handUp) {
    this.strategy = strategy;
    this.codes = codes;
    this.handUp = handUp;
  }

  @Override
  public Void call() {
      // Each element is cast to String, so codes must hold only Strings.
      for (Object code : this.codes) {
          ParticipantPojo participantPojo = this.strategy.participantMap.get((String) code);
          if (participantPojo != null) {
              participantPojo.setHandUp(this.handUp);
          }
      }

    this.strategy.updateApplyHandupList();
    return null;
  }
}
