package com.telnevio.weldefen.main.participant.update;

/**
 * When task.e() holds, it refreshes the list, then the selection from task.b(), then the hand-up
 * list.
 */
class ResetContinuation implements bolts.h<String, Void> {
  final ParticipantUpdateStrategy strategy;

  ResetContinuation(ParticipantUpdateStrategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public Void a(bolts.l<String> task) {
    if (task.e()) {
      this.strategy.dealParticipantListChanged();
      String selectedCode = task.b();
      this.strategy.dealSelectParticipantChanged(selectedCode);
      this.strategy.dealApplyHandupListChanged();
    }

    return null;
  }
}
