/*
 * Bolts continuation that ignores the previous task, reports the stored code to
 * dealSelectParticipantChanged, and returns null to the chain.
 */
package com.telnevio.weldefen.main.participant.update;

class ClearContinuation implements bolts.Continuation<Void, Void> {
  final ParticipantUpdateStrategy strategy;
  final String code;

  ClearContinuation(ParticipantUpdateStrategy strategy, String code) {
    this.strategy = strategy;
    this.code = code;
  }

  @Override
  public Void then(bolts.Task<Void> task) {
    this.strategy.dealSelectParticipantChanged(this.code);
    return null;
  }
}
