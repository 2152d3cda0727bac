/*
 * Queues a code for a list request and cancels any pending removal of it. Then it schedules
 * message 0 when released is true, or message 1 otherwise, one second later.
 */
package com.telnevio.weldefen.main.participant.update;

import java.util.concurrent.Callable;

class MarkUpdatingCallable implements Callable<Void> {
  final ParticipantUpdateStrategy strategy;
  final String code;

  MarkUpdatingCallable(ParticipantUpdateStrategy strategy, String code) {
    this.strategy = strategy;
    this.code = code;
  }

  @Override
  public Void call() {
    this.strategy.removeRequestMap.remove(this.code);
    this.strategy.needRequestUserIds.put(this.code, this.code);
    this.strategy.handler.sendEmptyMessageDelayed(this.strategy.released ? 0 : 1, 1000L);
    return null;
  }
}
