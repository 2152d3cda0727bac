/*
 * Callbacks the presenter side uses to drive the logged-in home screen. Each conference method
 * takes the date-grouped map. showConferencesAt adds a flat row position to scroll to.
 * showRefreshedConferences adds whether this was a refresh and how many conferences were newly
 * added.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import com.telnevio.core.base.BaseView;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 视图操作接口
 */
public interface LoggedHomeView extends BaseView {

    void showTip(String message);

    void showAvatar(String url);

    void showError(String error);

    void showConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferenceMap);

    void showConferenceCount(int total);

    void showConferencesAt(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferenceMap, int realPosition);

    void showRefreshedConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferenceMap, boolean isRefresh, int inserted);

    void showConferencesWithMessage(String error, LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupResult);

    void appendConferences(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferenceMap);
}
