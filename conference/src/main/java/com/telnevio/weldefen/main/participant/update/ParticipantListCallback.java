/*
 * Turns the participant-list response into ParticipantListListener calls. onSuccess passes the tag
 * and payload through, or reports a failure when the entity or its payload is null. onComplete
 * always reports a failure with the response message.
 */
package com.telnevio.weldefen.main.participant.update;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.session.NotLoginCallback;

import java.util.List;

class ParticipantListCallback extends NotLoginCallback<BaseEntity<List<ParticipantPojo>>> {
  final ParticipantListManager manager;
  final ParticipantListManager.ParticipantListListener listener;
  final int tag;

  ParticipantListCallback(ParticipantListManager manager, Context context, boolean showMessage, boolean silent, ParticipantListManager.ParticipantListListener listener, int tag) {
    super(context, showMessage, silent);
    this.manager = manager;
    this.listener = listener;
    this.tag = tag;
  }

  @Override
  public void onComplete(BaseEntity<List<ParticipantPojo>> listBaseEntity) {
    super.onComplete(listBaseEntity);
    // With no entity, onFailure receives null rather than a message.
    String msg = listBaseEntity != null ? listBaseEntity.getMsg() : null;
    if (this.listener != null) {
      this.listener.onFailure(msg);
    }

  }

  @Override
  public void onSuccess(BaseEntity<List<ParticipantPojo>> participantPojoListBaseEntity) {
    super.onSuccess(participantPojoListBaseEntity);
    if (this.listener != null) {
      // Both null checks go to onFailure with distinct texts, so a success callback never hands
      // the listener a null list.
      if (participantPojoListBaseEntity == null) {
        this.listener.onFailure("getNetParticipantList onSuccess t is null>error!");
      } else {
        List<ParticipantPojo> payload = participantPojoListBaseEntity.getPayload();
        if (payload == null) {
          this.listener.onFailure("getNetParticipantList onSuccess participantPojoList is null>error!");
        } else {
          // tag is the value given to fetchParticipantList, passed back so the listener knows
          // which request this answers.
          this.listener.onSuccess(this.tag, payload);
        }

      }
    }
  }
}
