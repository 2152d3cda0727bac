/*
 * Applies every pending removal. For each code in removeRequestMap it drops the code from
 * participantMap and applyHandupList and takes the first matching participant out of participants.
 * It then shows leave tips for the removed participants, picks the new selection, clears the
 * removal map, and returns the selected code.
 */
package com.telnevio.weldefen.main.participant.update;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class RemoveParticipantsCallable implements Callable<String> {
  final ParticipantUpdateStrategy strategy;

  RemoveParticipantsCallable(ParticipantUpdateStrategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public String call() {
    List removedList = new ArrayList<>();
    Iterator iterator = this.strategy.removeRequestMap.entrySet().iterator();

    while(iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      String code = (String)entry.getKey();
      this.strategy.participantMap.remove(code);
      this.strategy.applyHandupList.remove(code);
      // Only the first participant with the code is removed, and a code missing from participants
      // adds nothing to the tips.
      int index = -1;

      for(int i = 0; i < this.strategy.participants.size(); ++i) {
        ParticipantPojo pojo = this.strategy.participants.get(i);
        if (pojo != null && code.equals(pojo.getCode())) {
          index = i;
          break;
        }
      }

      if (index != -1) {
        removedList.add(this.strategy.participants.remove(index));
      }
    }

    this.strategy.showLeftTips(removedList);
    String selectedCode = this.strategy.findSelectedCodeOnLeft();
    this.strategy.removeRequestMap.clear();
    return selectedCode;
  }
}
