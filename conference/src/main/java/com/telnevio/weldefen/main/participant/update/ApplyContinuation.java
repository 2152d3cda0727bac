/*
 * Bolts continuation that ignores the previous task. It passes the stored codes to
 * dealParticipantCodesChanged, then calls dealApplyHandupListChanged, and returns null.
 */
package com.telnevio.weldefen.main.participant.update;

import java.util.List;

class ApplyContinuation implements bolts.Continuation<Void, Void> {
  final ParticipantUpdateStrategy strategy;
  final List codes;

  ApplyContinuation(ParticipantUpdateStrategy strategy, List codes) {
    this.strategy = strategy;
    this.codes = codes;
  }

  @Override
  public Void then(bolts.Task<Void> task) {
    this.strategy.dealParticipantCodesChanged(this.codes);
    this.strategy.dealApplyHandupListChanged();
    return null;
  }
}
