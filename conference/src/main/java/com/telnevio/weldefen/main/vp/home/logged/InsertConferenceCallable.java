/*
 * Inserts one conference into the presenter's start-time-ordered list, rebuilds the date-grouped
 * map from that list, and returns the list index where the conference sits. It stamps the
 * conference with the midnight of its start day and records its id and state in the shared maps.
 * If an entry with the same id is reached during the scan, nothing is inserted and that entry's
 * index is returned.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 插入会议信息
 */
class InsertConferenceCallable implements Callable<Integer> {

    final ConferenceListPresenter presenter;

    final ConferencePojo conference;

    InsertConferenceCallable(ConferenceListPresenter presenter, ConferencePojo conference) {
        this.presenter = presenter;
        this.conference = conference;
    }

    /**
     * @see Callable#call()
     */
    @Override
    public Integer call() throws Exception {
        int defaultPosition = 0;

        boolean found = true;

        long startTime = conference.getConfStartTime();

        // Converts the start time from milliseconds to seconds for the calendar helper and back
        // again; the result becomes the day key for grouping.
        long midnightTime = CalendarUtil.getStartOfDaySeconds(CalendarUtil.toCalendar(startTime / 1000L)) * 1000L;

        conference.setStartTimeOfDayMillis(midnightTime);

        final String confId = conference.getConfId();
        presenter.confNames.put(confId, confId);

        int index = 0;
        int size = presenter.pojoList.size();

        // Defaults to the list end, so a conference later than every existing one is appended.
        defaultPosition = size;

        // 查找第一个开始时间不早于该会议的位置，已存在则不插入
        while (index < size) {
            ConferencePojo pojo = presenter.pojoList.get(index);
            String currentConfId = pojo.getConfId();

            if (confId.equals(currentConfId)) {
                Logger.debug(presenter.tag, "insertConferencePojo has in mAllConferenceList");
                defaultPosition = index;
                found = false;
                break;
            } else if (startTime <= pojo.getConfStartTime()) {
                defaultPosition = index;
                break;
            }

            index++;
        }

        if (found) {
            presenter.pojoList.add(defaultPosition, conference);
        }

        // Runs even when the conference already existed, so this conference's state overwrites the
        // stored one.
        presenter.confStates.put(conference.getConfId(), conference.getConfState());

        presenter.groupsByDate.clear();

        ConferenceGroup conferenceGroup = null;

        // groupsById keeps one group object per day across rebuilds. A zero day reuses the
        // previous conference's group, or a null key if it comes first.
        for (ConferencePojo pojo : presenter.pojoList) {
            long day = pojo.getStartTimeOfDayMillis();
            if (day != 0) {
                conferenceGroup = presenter.groupsById.get(day);
                if (conferenceGroup == null) {
                    conferenceGroup = presenter.createConferenceGroup(day);
                    presenter.groupsById.put(day, conferenceGroup);
                }
            }

            List<ConferencePojo> pojoList = presenter.groupsByDate.get(conferenceGroup);

            if (pojoList == null) {
                pojoList = new ArrayList<>();
                presenter.groupsByDate.put(conferenceGroup, pojoList);
            }

            pojoList.add(pojo);
        }

        return defaultPosition;
    }
}
