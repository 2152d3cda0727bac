/*
 * Listener for participant-list fetches that passes the result to the strategy's fillDataFromNet.
 * matchDisorderedList supplies the list to fill from, and the raw fetched list goes along as the
 * joined list. Failures are only logged.
 */
package com.telnevio.weldefen.main.participant.update;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

class ParticipantUpdateCallback implements ParticipantListManager.ParticipantListListener {
  final ParticipantUpdateStrategy strategy;

  ParticipantUpdateCallback(ParticipantUpdateStrategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public void onSuccess(int tag, List<ParticipantPojo> participantPojoList) {
    Logger.info("ParticipantUpdateStrate", "onRequestSuccess");
    this.strategy.fillDataFromNet(tag, this.strategy.matchDisorderedList(participantPojoList), participantPojoList);
  }

  @Override
  public void onFailure(String errorMsg) {
    Logger.info("ParticipantUpdateStrate", "onRequestFailed errorMsg=" + errorMsg);
  }
}
