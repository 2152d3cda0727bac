package com.telnevio.weldefen.main.vp.home.logged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in home lists the meetings the app has stored, with the states the server
 * reports, and pull-to-refresh brings newer states in.
 */
@RunWith(ConferenceTestRunner.class)
public class MeetingHistoryJobTest {

    private ShellTestSupport support;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        support = ShellTestSupport.start();
        AccountMemory.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        support.stop();
    }

    private static ConferencePojo stored(JsonObject meeting, long startTime, int state) {
        ConferencePojo pojo = new ConferencePojo();
        pojo.setConfId(meeting.get("conferenceUri").getAsString());
        pojo.setConfInviteId(meeting.get("conferenceInviteId").getAsString());
        pojo.setConfName(meeting.get("conferenceName").getAsString());
        pojo.setConfStartTime(startTime);
        pojo.setConfCreateTime(startTime);
        pojo.setConfState(state);
        return pojo;
    }

    private LoggedHomeFragment openHome() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("go_main_page_entity", new GoHomePageParams(0));
        intent.putExtras(bundle);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LoggedHomeFragment) {
                return (LoggedHomeFragment) f;
            }
        }
        throw new AssertionError("the signed-in home is not shown");
    }

    /** Conference id -> state as the list holds it (none while a load rebuilds it on the list's executor). */
    private static Map<String, Integer> listed(LoggedHomeFragment fragment) {
        Map<String, Integer> states = new HashMap<>();
        if (fragment.getPresenter().pageState != null && fragment.getPresenter().pageState.isRequesting()) {
            return states;
        }
        for (List<ConferencePojo> group : fragment.getPresenter().groupsByDate.values()) {
            for (ConferencePojo pojo : group) {
                states.put(pojo.getConfId(), pojo.getConfState());
            }
        }
        return states;
    }

    /** The texts the list's rows show (name and state badge), top to bottom. */
    private static List<String> rowTexts(LoggedHomeFragment fragment) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_conf_name);
            TextView state = row.findViewById(R.id.tv_conf_state);
            View badge = row.findViewById(R.id.layout_conf_state);
            if (name != null) {
                texts.add(name.getText() + "|" + (badge.getVisibility() == View.VISIBLE ? state.getText() : ""));
            }
        }
        return texts;
    }

    @Test
    public void storedMeetingsShowServerStatesAndPullToRefreshUpdatesThem() throws Exception {
        String[] me = support.phoneLoginAsAppUser("13800000002");
        // Two meetings the app took part in, both running when it stored them.
        JsonObject mine = support.createMeeting(me[1], me[0], "Weekly sync");
        String[] peer = support.otherVisitor();
        JsonObject theirs = support.createMeeting(peer[1], peer[0], "Design review");
        long now = System.currentTimeMillis();
        ConferenceBiz biz = BizFactory.getBizImpl(ConferenceBizImpl.class);
        biz.insert(stored(mine, now - 2 * 3600_000L, ConferencePojo.CONF_STATE_PROCESSING));
        biz.insert(stored(theirs, now - 3600_000L, ConferencePojo.CONF_STATE_PROCESSING));
        // Meanwhile the other host ended their meeting.
        support.post("/weldefen-ms/conference/quit-conference", peer[1],
                "conferenceUri", theirs.get("conferenceUri").getAsString(), "isCloseRoom", "1");

        LoggedHomeFragment fragment = openHome();
        String mineId = mine.get("conferenceUri").getAsString();
        String theirsId = theirs.get("conferenceUri").getAsString();

        assertTrue("both stored meetings listed with the server's states", ShellTestSupport.idleUntil(() -> {
            Map<String, Integer> states = listed(fragment);
            return Integer.valueOf(2).equals(states.get(mineId)) && Integer.valueOf(3).equals(states.get(theirsId));
        }, 10000));
        appTimePasses(1200); // the first draw waits a second
        List<String> rows = rowTexts(fragment);
        assertTrue(rows.toString(), rows.contains("Weekly sync|In progress"));
        assertTrue(rows.toString(), rows.contains("Design review|Ended"));
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        // The server's state was written back to the stored meeting.
        assertTrue(ShellTestSupport.idleUntil(() -> storedState(theirsId) == 3, 5000));

        // Now the app user's own meeting ends at the server; a pull-down refresh shows it.
        support.post("/weldefen-ms/conference/quit-conference", me[1], "conferenceUri", mineId, "isCloseRoom", "1");
        assertEquals(Integer.valueOf(2), listed(fragment).get(mineId));
        pullDown(fragment);
        assertTrue("pull-to-refresh updates the state", ShellTestSupport.idleUntil(
                () -> Integer.valueOf(3).equals(listed(fragment).get(mineId)), 10000));
        appTimePasses(500);
        rows = rowTexts(fragment);
        assertTrue(rows.toString(), rows.contains("Weekly sync|Ended"));
        assertTrue(ShellTestSupport.idleUntil(() -> storedState(mineId) == 3, 5000));
    }

    /**
     * Lets this much time pass on the app's clock (a frame at a time, as idleUntil steps it; wall
     * time runs slower than the clock's 16 ms per frame, so a wall-time wait is too short).
     */
    private static void appTimePasses(long ms) {
        long until = android.os.SystemClock.uptimeMillis() + ms;
        assertTrue(ShellTestSupport.idleUntil(() -> android.os.SystemClock.uptimeMillis() >= until, 10000 + ms));
    }

    /** The user pulls the list down from its top. */
    private static void pullDown(LoggedHomeFragment fragment) {
        drag(fragment.ptrFrame, 100, 500);
    }

    /** The user drags a finger over the list's pull-to-refresh frame from fromY to toY and lets go. */
    private static void drag(View frame, int fromY, int toY) {
        long t = android.os.SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static int storedState(String confId) {
        ConferenceBiz biz = BizFactory.getBizImpl(ConferenceBizImpl.class);
        List<ConferencePojo> all = biz.getRecentConferences(Long.MAX_VALUE, true, 100);
        if (all != null) {
            for (ConferencePojo pojo : all) {
                if (confId.equals(pojo.getConfId())) {
                    return pojo.getConfState();
                }
            }
        }
        return -1;
    }

    @Test
    public void theOlderPageComesWithAPullDownAtTheTopAndTheServersStates() throws Exception {
        String[] me = support.phoneLoginAsAppUser("13800000003");
        // the oldest meeting the app stored as running has ended at the server since
        JsonObject kickoff = support.createMeeting(me[1], me[0], "Kickoff");
        String kickoffId = kickoff.get("conferenceUri").getAsString();
        support.post("/weldefen-ms/conference/quit-conference", me[1], "conferenceUri", kickoffId, "isCloseRoom", "1");
        long now = System.currentTimeMillis();
        ConferenceBiz biz = BizFactory.getBizImpl(ConferenceBizImpl.class);
        biz.insert(stored(kickoff, now - 200 * 3600_000L, ConferencePojo.CONF_STATE_PROCESSING));
        // a full page (100) of newer, ended meetings
        for (int i = 1; i <= 100; i++) {
            ConferencePojo pojo = new ConferencePojo();
            pojo.setConfId("ended-" + i);
            pojo.setConfInviteId("9000" + i);
            pojo.setConfName("Meeting " + i);
            pojo.setConfStartTime(now - i * 3600_000L);
            pojo.setConfCreateTime(now - i * 3600_000L);
            pojo.setConfState(3);
            biz.insert(pojo);
        }

        LoggedHomeFragment fragment = openHome();
        assertTrue("the list shows the newest page", ShellTestSupport.idleUntil(() -> listed(fragment).size() == 100, 60000));
        assertFalse(listed(fragment).containsKey(kickoffId));
        // A pull up at the list's end starts nothing: the list's handler refuses it (checkCanDoLoadMore).
        drag(fragment.ptrFrame, 500, 100);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(100, listed(fragment).size());
        // At the list's top a pull down brings the older page, with the state the server answers.
        fragment.recyclerView.scrollToPosition(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        pullDown(fragment);
        assertTrue("the older meeting is listed as ended", ShellTestSupport.idleUntil(
                () -> Integer.valueOf(3).equals(listed(fragment).get(kickoffId)), 60000));
        assertEquals(101, listed(fragment).size());
    }
}
