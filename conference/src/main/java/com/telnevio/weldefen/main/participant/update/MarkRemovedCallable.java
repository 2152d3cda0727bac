/*
 * Moves each user id from the pending-request map into the removal map. It then asks the handler
 * to apply removals one second later through message 2.
 */
package com.telnevio.weldefen.main.participant.update;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

class MarkRemovedCallable implements Callable<Void> {
  final ParticipantUpdateStrategy strategy;
  final List userIds;

  MarkRemovedCallable(ParticipantUpdateStrategy strategy, List userIds) {
    this.strategy = strategy;
    this.userIds = userIds;
  }

  @Override
  public Void call() {
    Iterator iterator = this.userIds.iterator();

    while(iterator.hasNext()) {
      String userId = (String)iterator.next();
      this.strategy.needRequestUserIds.remove(userId);
      this.strategy.removeRequestMap.put(userId, userId);
    }

    // Case 2 removes any other queued message 2 before running, so batches close together are
    // applied in one pass.
    this.strategy.handler.sendEmptyMessageDelayed(2, 1000L);
    return null;
  }
}
