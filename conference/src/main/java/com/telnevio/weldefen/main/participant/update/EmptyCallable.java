/*
 * Callable whose call does no work and returns null, so a task built from it completes with no
 * value.
 */
package com.telnevio.weldefen.main.participant.update;

import java.util.concurrent.Callable;

class EmptyCallable implements Callable<Void> {
  final ParticipantUpdateStrategy strategy;

  EmptyCallable(ParticipantUpdateStrategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public Void call() {
    return null;
  }
}
