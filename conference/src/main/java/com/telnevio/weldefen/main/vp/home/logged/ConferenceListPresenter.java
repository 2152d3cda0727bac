/*
 * Drives the logged-in home screen's conference list: it loads conferences grouped by day, keeps
 * each conference's state current and pushes results to a LoggedHomeView. Each list change is a
 * bolts Task run on the executor obtained for "excutor_conf_list" with 1, chained to a
 * continuation on Task.UI_THREAD_EXECUTOR. groupsByDate and confStates are the shared state:
 * ConfStateUpdateCallable reads the first and fills the second, and refreshConfState sends the
 * second back to the server. pullDown creates pageState on first use and flags that call as the
 * initial load.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.executor.ExecutorFactory;
import com.telnevio.weldefen.main.net.api.conference.ConferenceRequests;
import com.telnevio.weldefen.main.util.CalendarUtil;
import com.telnevio.weldefen.main.util.ConferenceDateUtil;
import com.telnevio.weldefen.main.vp.meeting.detail.ConferenceDetailActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;

public class ConferenceListPresenter extends BasePresenter<LoggedHomeView>
        implements LoggedHomeCallback {

    /**
     * Null until the first pullDown creates it; that null is how pullDown tells a first load from
     * a later refresh.
     */
    PullDownState pageState;
    /**
     * Maps each date group to that day's conferences, kept in insertion order. pullDown hands this
     * same map to the view, and ConfStateUpdateCallable changes its pojos on the list executor.
     */
    LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groupsByDate = new LinkedHashMap<>();
    List<ConferencePojo> pojoList = new ArrayList<>();
    Map<Long, ConferenceGroup> groupsById = new HashMap<>();


    Map<String, String> confNames = new HashMap<>();
    /**
     * Maps conference id to its last known state. refreshConfState sends these ids back to the
     * server, and ConfStateUpdateCallable merges each new result into it.
     */
    Map<String, Integer> confStates = new HashMap<>();

    Comparator<ConferencePojo> comparator = new ConferenceStartTimeComparator(this);

    public ConferenceListPresenter(LoggedHomeView view) {
        super(view);
    }

    /**
     * Builds a date group for a start time in milliseconds. The label is formatted from seconds
     * (beginTime / 1000). lessThanOrEqualsToday is true when beginTime is at or before the start
     * of the current day; both sides are compared in milliseconds, since the start-of-day seconds
     * are multiplied by 1000.
     */
    ConferenceGroup createConferenceGroup(long beginTime) {
        ConferenceGroup group = new ConferenceGroup();
        group.setDateTimestamp(beginTime);
        group.setDateFormatStr(ConferenceDateUtil.formatConferenceDate(beginTime/ 1000L));
        // lessThanOrEqualsToday == true: 表示不是今天之后的会议
        boolean lessThanOrEqualsToday = beginTime <= CalendarUtil.getStartOfDaySeconds(
                CalendarUtil.toCalendar(System.currentTimeMillis()/ 1000L)) * 1000L;
        group.setLessThanOrEqualsToday(lessThanOrEqualsToday);
        return group;
    }

    /**
     * Static forwarder that lets other classes call createConferenceGroup on a given presenter.
     * access$2600 and access$2700 below do the same for queryConfStates and updateConfState.
     */
    static ConferenceGroup access$2400(ConferenceListPresenter presenter, long beginTime) {
        return presenter.createConferenceGroup(beginTime);
    }

    /**
     * Asks the server for the current state of every conference in lastConfStateMap except those
     * already at CONF_STATE_OVER, and routes the reply to a ConfStateMapObserver bound to this
     * presenter. A null or empty map returns before any request is made.
     */
    void queryConfStates(Context context, Map<String, Integer> lastConfStateMap) {
        Logger.info(tag, "getConfStateMap");

        if (!CollectionUtil.isMapNotEmpty(lastConfStateMap)) {
            Logger.warn(tag, "getConfStateMap lastConfStateMap is null>warn!");
            return;
        }

        StringBuffer confInviteIds = new StringBuffer();
        int count = 0;
        for (Iterator i = lastConfStateMap.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String confInviteId = (String) entry.getKey();
            int confState = ((Integer) entry.getValue()).intValue();
            // conferences in state 3 are left out of the query
            boolean isOnGoingConf = confState != ConferencePojo.CONF_STATE_OVER;
            if (isOnGoingConf) {
                // count, not the buffer length, decides where separators go, so ids are joined by
                // single commas. With entries a (ongoing), b (CONF_STATE_OVER) and c (ongoing),
                // the string is "a,c".
                if (count > 0) {
                    confInviteIds.append(",");
                }
                confInviteIds.append(confInviteId);
                count++;
            }
        }
        ConferenceRequests.getConferenceStates(confInviteIds.toString(),
                new ConfStateMapObserver(this, context, false, true));
    }

    static void access$2600(ConferenceListPresenter presenter, Context context, Map map) {
        presenter.queryConfStates(context, map);
    }

    static void access$2700(ConferenceListPresenter presenter, Map map) {
        presenter.updateConfState(map);
    }

    /**
     * Applies a state map to the loaded list off the UI thread. An empty or null map is logged and
     * ignored.
     */
    void updateConfState(Map<String, Integer> confStateMap) {
        Logger.info(tag, "updateConfState");

        if (!CollectionUtil.isMapNotEmpty(confStateMap)) {
            Logger.error(tag, "updateConfState map is null>error!");
            return;
        }

        // The update runs on the list executor. ConfStateMapUpdateContinuation then redraws and
        // queues SaveConfStatesCallable.
        Task.call(new ConfStateUpdateCallable(this, confStateMap),
                ExecutorFactory.getExecutor("excutor_conf_list", 1))

                .continueWith(new ConfStateMapUpdateContinuation(this, confStateMap), Task.UI_THREAD_EXECUTOR);

    }

    private PullDownState createPageState() {
        PullDownState state = new PullDownState();
        long currentTimeMillis = System.currentTimeMillis();
        state.setRequestTime(currentTimeMillis);
        state.setPullDownTime(currentTimeMillis);
        return state;
    }

    /**
     * Re-queries states for every id already held in confStates. It goes on only when isAccountLogin()
     * returns true.
     */
    public void refreshConfState(Context ctx) {
        Logger.info(tag, "getConfStateMap");
        if (!AccountMemory.getInstance().isAccountLogin()) {
            Logger.warn(tag, "getConfStateMap not phone logined no need to get state>warn!");
            return;
        }
        // confStates stays empty until a ConfStateUpdateCallable has run, so before then
        // queryConfStates returns without sending a request.
        queryConfStates(ctx, confStates);
    }

    public void gotoConferenceDetail(Context context, ConferencePojo conferencePojo) {
        Logger.info(tag, "gotoConferenceDetailPage");
        ConferenceDetailActivity.start(context, conferencePojo);
    }

    /**
     * Passes the conference to InsertConferenceCallable on the list executor, then to
     * ConfStateUpdateContinuation on the UI thread. Null input is logged and dropped.
     */
    public void insertConference(ConferencePojo conferencePojo) {
        Logger.info(tag, "insertConferencePojo");

        if (conferencePojo == null) {
            Logger.error(tag, "insertConferencePojo conferencePojo is null>error!");
            return;
        }
        Task.call(new InsertConferenceCallable(this, conferencePojo),
                ExecutorFactory.getExecutor("excutor_conf_list", 1))

                .continueWith(new ConfStateUpdateContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Passes confId and confState to UpdateConfStateCallable on the list executor, followed by
     * ConferenceCountContinuation on the UI thread. TextUtils.isEmpty rejects both null and empty
     * ids.
     */
    public void changeConfState(String confId, int confState) {
        Logger.info(tag, (new StringBuilder()).append("changeConfState confId=").append(confId).
                append(",confState=").append(confState).toString());
        if (TextUtils.isEmpty(confId)) {
            Logger.error(tag, "changeConfState confId is null>error!");
            return;
        }

        Task.call(new UpdateConfStateCallable(this, confId, confState),
                ExecutorFactory.getExecutor("excutor_conf_list", 1))
                .continueWith(new ConferenceCountContinuation(this), Task.UI_THREAD_EXECUTOR);
    }

    public void refresh(Context ctx) {
        pullDown(ctx);
    }

    /**
     * Loads the list, with a guard so only one load is queued at a time. The first call creates
     * pageState and marks the request as a first load (isFromLoad); later calls reuse pageState.
     */
    public void pullDown(Context context) {
        Logger.info(tag, "pullDown");

        boolean isFromLoad = false;
        if (pageState == null) {
            pageState = createPageState();
            isFromLoad = true;
        }
        if (pageState.isRequesting()) {
            Logger.warn(tag, "pullDown isRequesting>warn!");
            return;
        }

        // When pulling down is turned off, no request is made and the view just receives the
        // groups already held.
        if (!pageState.isCanPullDown()) {
            Logger.warn(tag, "pullDown isCanPullDown is false>warn!");
            if (view != null) {
                view.appendConferences(groupsByDate);
            }
            return;
        }

        // The flag is set before queuing, so a second pullDown that arrives before it is cleared
        // returns at the isRequesting check instead of starting another load.
        pageState.setRequesting(true);
        Task.call(new LoadConferencesCallable(this, isFromLoad),
                ExecutorFactory.getExecutor("excutor_conf_list", 1))

                .continueWith(new ConferenceListRefreshContinuation(this, context, isFromLoad), Task.UI_THREAD_EXECUTOR);
    }

    public void loadAvatar() {
        Logger.info(tag, "getAvatar");
        if (view != null) {
            view.showAvatar(AccountMemory.getInstance().getAvatar());
        }
    }

    public void onPullUpDone(Context context) {
    }

    public void loadUsername() {
        Logger.info(tag, "getUsername");

        if (view != null) {
            view.showTip(AccountMemory.getInstance().getUsername());
        }
    }

    /**
     * Paging and request flags for the list. A fresh instance allows pulling both up and down and
     * has a page size of 100; index, counts, times and requesting start at zero or false. Its
     * private constructor is still reachable from the enclosing class, which createPageState
     * relies on.
     */
    static class PullDownState {

        private long requestTime;
        private long pullDownTime;
        private boolean canPullUp;
        private boolean requesting;
        private int pageIndex;
        private boolean canPullDown;

        private int pageSize;
        private int newCount;

        private PullDownState() {
            canPullUp = true;
            canPullDown = true;
            pageSize = 100;
        }

        public long getRequestTime() {
            return requestTime;
        }

        public void setPageIndex(int val) {
            pageIndex = val;
        }

        public void setRequestTime(long val) {
            requestTime = val;
        }

        public void setCanPullDown(boolean flag) {
            canPullDown = flag;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPullDownTime(long val) {
            pullDownTime = val;
        }

        public long getPullDownTime() {
            return pullDownTime;
        }

        public void setCanPullUp(boolean flag) {
            canPullUp = flag;
        }

        public int getNewCount() {
            return newCount;
        }

        public void setNewCount(int val) {
            newCount = val;
        }

        public void setRequesting(boolean flag) {
            requesting = flag;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public boolean isCanPullDown() {
            return canPullDown;
        }

        public boolean isRequesting() {
            return requesting;
        }

    }
}
