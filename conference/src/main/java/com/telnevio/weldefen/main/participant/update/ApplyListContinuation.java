/*
 * Bolts continuation that ignores the previous task's state and result. It passes the stored codes
 * list to dealParticipantCodesChanged and returns null.
 */
package com.telnevio.weldefen.main.participant.update;

import java.util.List;

class ApplyListContinuation implements bolts.Continuation<Void, Void> {
  final ParticipantUpdateStrategy strategy;
  final List codes;

  ApplyListContinuation(ParticipantUpdateStrategy strategy, List codes) {
    this.strategy = strategy;
    this.codes = codes;
  }

  @Override
  public Void then(bolts.Task<Void> task) {
    this.strategy.dealParticipantCodesChanged(this.codes);
    return null;
  }
}
