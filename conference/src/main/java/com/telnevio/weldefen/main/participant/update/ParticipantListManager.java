/*
 * Fetches the current conference's participant list and orders it for display.
 * fetchParticipantList joins the requested user ids into one comma-separated string and sends the
 * request. The result reaches the listener through ParticipantListCallback, carrying the caller's
 * tag. sortParticipantList puts the host and the local user first and fills in both display names
 * of every participant it processes.
 */
package com.telnevio.weldefen.main.participant.update;

import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.net.api.conference.ConferenceRequests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticipantListManager {
  /**
   * Returns null for a null or empty source. Returns the source itself, with no names set, when
   * both codes are empty. Otherwise it returns a new list.
   */
  public List<ParticipantPojo> sortParticipantList(List<ParticipantPojo> source, String hostCode, String selfCode) {
    Logger.info("ParticipantListManager", "sortParticipantListAndFillExpandName hostCode=" + hostCode + ",selfCode=" + selfCode);
    if (!CollectionUtil.isListNotEmpty(source)) {
      return null;
    } else if (TextUtils.isEmpty(hostCode) && TextUtils.isEmpty(selfCode)) {
      return source;
    } else {
      ArrayList<ParticipantPojo> sortedList = new ArrayList<>();
      ArrayList<ParticipantPojo> topList = new ArrayList<>();
      String hostLabel = BaseApplication.getInstance().getString(R.string.host);
      String selfLabel = BaseApplication.getInstance().getString(R.string.me);
      Iterator<ParticipantPojo> iterator = source.iterator();

      while(iterator.hasNext()) {
        ParticipantPojo pojo = iterator.next();
        String name = pojo.getName();
        String confName = null;
        String listName = null;
        boolean isTop = false;
        boolean isHost = false;
        if (!TextUtils.isEmpty(hostCode) && hostCode.equals(pojo.getCode())) {
          isTop = true;
          isHost = true;
          // The host is appended while self goes in at index 0, so self comes before the host. For
          // source [A, H, S] with host H and self S, the result is [S, H, A].
          topList.add(topList.size(), pojo);
          confName = name + "(" + hostLabel + ")";
          listName = name + "(" + hostLabel + ")";
        }

        if (!TextUtils.isEmpty(selfCode) && selfCode.equals(pojo.getCode())) {
          isTop = true;
          // A self who is also the host was already added as host, so it goes into topList only
          // once.
          if (!isHost) {
            topList.add(0, pojo);
          }

          // When self is the host, confName keeps only the host label while listName gets both,
          // e.g. name(hostLabel,selfLabel).
          if (isHost) {
            listName = name + "(" + hostLabel + "," + selfLabel + ")";
          } else {
            confName = name + "(" + selfLabel + ")";
            listName = name + "(" + selfLabel + ")";
          }
        }

        // Other participants keep their plain name for both display names. Top entries take
        // confName for the in-conference name.
        if (!isTop) {
          sortedList.add(pojo);
          listName = name;
        } else {
          name = confName;
        }

        pojo.setNameExpandInConf(name);
        pojo.setNameExpandInParticipantList(listName);
      }

      // host and self go in front of the other participants
      sortedList.addAll(0, topList);
      return sortedList;
    }
  }

  public void fetchParticipantList(int tag, List<String> userIds, ParticipantListListener listener) {
    String confId = MediaSessionManager.getInstance().getConference().getConfId();
    Logger.info("ParticipantListManager", "getNetParticipantList confId=" + confId);
    // With no conference id no request is made, and only a non-null listener hears about the
    // failure.
    if (TextUtils.isEmpty(confId)) {
      if (listener != null) {
        listener.onFailure("getNetParticipantList confId is null>error!");
      }

    } else {
      String joinedIds = null;
      // Null or empty userIds leave joinedIds null; [u1, u2] becomes u1,u2.
      if (CollectionUtil.isListNotEmpty(userIds)) {
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iterator = userIds.iterator();

        while(iterator.hasNext()) {
          String userId = iterator.next();
          if (buffer.length() != 0) {
            buffer.append(",");
          }

          buffer.append(userId);
        }

        joinedIds = buffer.toString();
      }

      ConferenceRequests.getParticipants(confId, joinedIds, new ParticipantListCallback(this, BaseApplication.getInstance(), false, true, listener, tag));
    }
  }

  public interface ParticipantListListener {
    void onSuccess(int tag, List<ParticipantPojo> participants);

    void onFailure(String errorMsg);
  }
}
