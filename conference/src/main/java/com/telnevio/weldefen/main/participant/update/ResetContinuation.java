package com.telnevio.weldefen.main.participant.update;

/**
 * When task.isCompleted() holds, it refreshes the list, then the selection from task.getResult(), then the hand-up
 * list.
 */
class ResetContinuation implements bolts.Continuation<String, Void> {
  final ParticipantUpdateStrategy strategy;

  ResetContinuation(ParticipantUpdateStrategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public Void then(bolts.Task<String> task) {
    if (task.isCompleted()) {
      this.strategy.dealParticipantListChanged();
      String selectedCode = task.getResult();
      this.strategy.dealSelectParticipantChanged(selectedCode);
      this.strategy.dealApplyHandupListChanged();
    }

    return null;
  }
}
