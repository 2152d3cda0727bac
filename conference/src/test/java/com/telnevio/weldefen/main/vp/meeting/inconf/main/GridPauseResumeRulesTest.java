package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rules of the video grid: only the tiles on screen count as visible (the local participant is
 * left out when asked), scrolling pauses every tile's video and settling resumes it, and a repeated
 * pause or resume does nothing.
 */
@RunWith(ConferenceTestRunner.class)
public class GridPauseResumeRulesTest {

    private static boolean allPaused(ParticipantAdapter adapter) throws Exception {
        Field f = ParticipantAdapter.class.getDeclaredField("allPaused");
        f.setAccessible(true);
        return f.getBoolean(adapter);
    }

    private static List<ParticipantPojo> peers(int n, String self) {
        List<ParticipantPojo> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ParticipantPojo p = new ParticipantPojo();
            p.setCode(i == 0 ? self : "peer" + i);
            list.add(p);
        }
        return list;
    }

    @Test
    public void onlyOnScreenTilesAreVisibleAndScrollPausesAll() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(RecyclerView.HORIZONTAL);
        grid.setLayoutManager(lm);
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);

        com.telnevio.weldefen.main.data.account.Account account = new com.telnevio.weldefen.main.data.account.Account();
        account.setCode("me");
        AccountMemory.getInstance().updateAccount(account, true);
        String self = AccountMemory.getInstance().getCode2();
        assertEquals("me", self);
        ParticipantAdapter adapter = new ParticipantAdapter(activity, grid);
        grid.setAdapter(adapter);
        adapter.setParticipants(peers(10, self));
        adapter.notifyDataSetChanged();
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 400);

        // visible: the first rows that fit the width, not all ten
        Map<String, String> withSelf = adapter.getVisibleCodeMap(true);
        assertNotNull(withSelf);
        assertTrue(withSelf.size() >= 1 && withSelf.size() < 10);
        assertTrue(withSelf.containsKey(self));
        assertFalse(withSelf.containsKey("peer9"));
        Map<String, String> withoutSelf = adapter.getVisibleCodeMap(false);
        assertEquals(withSelf.size() - 1, withoutSelf.size());
        assertFalse(withoutSelf.containsKey(self));

        // scrolling pauses every tile, settling resumes them; repeats change nothing
        adapter.setAllPaused(true);
        assertTrue(allPaused(adapter));
        adapter.setAllPaused(true);
        assertTrue(allPaused(adapter));
        adapter.setAllPaused(false);
        assertFalse(allPaused(adapter));

        // no rows laid out: nothing counts as visible
        ParticipantAdapter empty = new ParticipantAdapter(activity, new RecyclerView(activity));
        assertEquals(null, empty.getVisibleCodeMap(false));
    }
}
