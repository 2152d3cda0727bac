/*
 * Loads one page of recent conferences through the conference business layer, starting from the
 * page state's pull-down time. New conferences are merged into the presenter's list, which is then
 * sorted and regrouped by day. Returns a map from id to state for every loaded conference, or null
 * for an empty page, which also disables pull-up loading. The list, the grouped map and the page
 * state are all changed here, so the continuation that runs next reads them already updated.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;
import com.telnevio.weldefen.main.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 加载会议列表任务
 */
class LoadConferencesCallable implements Callable<Map<String, Integer>> {

    final ConferenceListPresenter presenter;

    final boolean forceRefresh;

    LoadConferencesCallable(ConferenceListPresenter presenter, boolean forceRefresh) {
        this.presenter = presenter;
        this.forceRefresh = forceRefresh;
    }

    /**
     * 分页加载会议数据
     *
     * @see Callable#call()
     */
    @Override
    public Map<String, Integer> call() throws Exception {
        ConferenceBiz confBiz = (ConferenceBiz) BizFactory.getBizImpl(ConferenceBizImpl.class);

        List<ConferencePojo> conferences = confBiz.getRecentConferences(
                presenter.pageState.getPullDownTime(), forceRefresh, presenter.pageState.getPageSize());

        if (!CollectionUtil.isListNotEmpty(conferences)) {
            presenter.pageState.setCanPullUp(false);

            return null;
        }

        // A full page means more may exist. With a page size of 20, 20 results keep pull-up
        // enabled and 19 disable it.
        presenter.pageState.setCanPullUp(conferences.size() == presenter.pageState.getPageSize());

        Map<String, Integer> confStateMap = new HashMap<>();

        for (ConferencePojo pojo : conferences) {
            pojo.setStartTimeOfDayMillis(
                    CalendarUtil.getStartOfDaySeconds(
                            CalendarUtil.toCalendar(pojo.getConfStartTime() / 1000L)) * 1000L);

            // States are collected for all loaded conferences, including ones skipped below as
            // already known, so their states are still refreshed.
            confStateMap.put(pojo.getConfId(), pojo.getConfState());
        }

        List<ConferencePojo> newList = new ArrayList<>();

        // 过滤掉不处理的会议（在之前的某个集合中已经存在了的会议）
        for (ConferencePojo pojo : conferences) {
            if (pojo == null) {
                continue;
            }

            String confId = pojo.getConfId();

            if (presenter.confNames.containsKey(confId)) {
                continue;
            }

            newList.add(pojo);
        }

        presenter.pojoList.addAll(newList);
        presenter.pageState.setNewCount(newList.size());
        // Sorting after appending restores start-time order across old and new entries alike.
        Collections.sort(presenter.pojoList, presenter.comparator);

        presenter.groupsByDate.clear();

        ConferenceGroup conferenceGroup = null;

        // Same regrouping as in the insert task: one cached group per day, and a zero day falls
        // into the previous conference's group.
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

        // The first loaded conference's start time becomes the next pull-down time.
        presenter.pageState.setPullDownTime(conferences.get(0).getConfStartTime());

        return confStateMap;
    }
}
