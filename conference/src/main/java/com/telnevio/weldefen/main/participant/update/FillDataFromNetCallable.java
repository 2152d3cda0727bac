/*
 * Rebuilds the strategy's participant list from a fetched list and picks the participant to
 * select. It sorts sourceList with host and self first, replaces participants with the result, and
 * refreshes the hand-up list. It schedules another fetch while user ids still wait for a request,
 * sets released to false, and returns the selected code for the tag.
 */
package com.telnevio.weldefen.main.participant.update;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;

import java.util.List;
import java.util.concurrent.Callable;

class FillDataFromNetCallable implements Callable<String> {
  final ParticipantUpdateStrategy strategy;
  final List sourceList;
  final int tag;
  final List joinedList;

  FillDataFromNetCallable(ParticipantUpdateStrategy strategy, List sourceList, int tag, List joinedList) {
    this.strategy = strategy;
    this.sourceList = sourceList;
    this.tag = tag;
    this.joinedList = joinedList;
  }

  @Override
  public String call() {
    String hostCode = MediaSessionManager.getInstance().getConference().getConfHostCode();
    String selfCode = AccountMemory.getInstance().getCode();
    List<ParticipantPojo> sortedList = this.strategy.getRequester().sortParticipantList(this.sourceList, hostCode, selfCode);
    // Cleared even when sortedList is null (empty source), which leaves participants empty.
    this.strategy.participants.clear();
    if (CollectionUtil.isListNotEmpty(sortedList)) {
      this.strategy.participants.addAll(sortedList);
    }

    this.strategy.updateApplyHandupList();
    if (this.strategy.needRequestUserIds.size() > 0) {
      // Handler message 1 requests the list again with tag 1 after a second, but only if ids are
      // still pending then.
      this.strategy.handler.sendEmptyMessageDelayed(1, 1000L);
    }

    String selectedCode = null;
    // Tag 0 uses the init rule, tags 1 and 5 use the join rule, and any other tag logs an error
    // and returns null.
    if (this.tag == 0) {
      selectedCode = this.strategy.findSelectedCodeOnInit(this.strategy.participants);
    } else if (this.tag != 1 && this.tag != 5) {
      Logger.error("ParticipantUpdateStrate", "fillDataFromNet tag=" + this.tag + " not support>error!");
    } else {
      selectedCode = this.strategy.findSelectedCodeOnJoin(this.strategy.participants);
    }

    this.strategy.released = false;
    // Only tag 1 shows join tips, using joinedList.
    if (this.tag == 1) {
      this.strategy.showJoinTips(this.joinedList);
    }

    return selectedCode;
  }
}
