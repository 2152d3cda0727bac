package com.telnevio.weldefen.main.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.db.biz.api.ConferenceBiz;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules the meeting history rests on: the local store (tb_conference through the ORM stand-in)
 * keeps one row per conference id, returns the newest page before an anchor oldest-first, writes
 * server states back, and is one database file per account.
 */
@RunWith(ConferenceTestRunner.class)
public class ConferenceStoreRulesTest {

    @Before
    public void setUp() {
        AccountMemory.getInstance().reset();
        useAccount("100001");
    }

    @After
    public void tearDown() {
        if (DbManager.isInstanceCreated()) {
            DbManager.getInstance().close();
        }
    }

    private static void useAccount(String code) {
        Account account = new Account();
        account.setCode(code);
        AccountMemory.getInstance().updateAccount(account, false);
    }

    private static ConferencePojo pojo(String id, String name, long start, int state) {
        ConferencePojo pojo = new ConferencePojo();
        pojo.setConfId(id);
        pojo.setConfInviteId("inv-" + id);
        pojo.setConfName(name);
        pojo.setConfStartTime(start);
        pojo.setConfState(state);
        return pojo;
    }

    private static ConferenceBiz biz() {
        return BizFactory.getBizImpl(ConferenceBizImpl.class);
    }

    @Test
    public void sameConferenceIsStoredOnceAndUpdated() {
        assertEquals(1, biz().insert(pojo("c1", "First", 1000L, 2)));
        assertEquals(1, biz().insert(pojo("c1", "Renamed", 1000L, 3)));
        List<ConferencePojo> all = biz().getRecentConferences(Long.MAX_VALUE, true, 10);
        assertEquals(1, all.size());
        assertEquals("Renamed", all.get(0).getConfName());
        assertEquals(3, all.get(0).getConfState());
        assertEquals("inv-c1", all.get(0).getConfInviteId());
        assertEquals(0, biz().insert(null));
    }

    @Test
    public void recentPageIsNewestBeforeAnchorInAscendingOrder() {
        biz().insert(pojo("a", "A", 10L, 2));
        biz().insert(pojo("b", "B", 20L, 2));
        biz().insert(pojo("c", "C", 30L, 2));
        biz().insert(pojo("d", "D", 40L, 2));
        List<ConferencePojo> page = biz().getRecentConferences(40L, false, 2);
        assertEquals(2, page.size());
        assertEquals("b", page.get(0).getConfId());
        assertEquals("c", page.get(1).getConfId());
        List<ConferencePojo> inclusive = biz().getRecentConferences(40L, true, 2);
        assertEquals("d", inclusive.get(1).getConfId());
        assertNull("nothing older than the oldest", biz().getRecentConferences(10L, false, 5));
    }

    @Test
    public void statesFromServerAreWrittenBack() {
        biz().insert(pojo("x", "X", 10L, 2));
        biz().insert(pojo("y", "Y", 20L, 2));
        Map<String, Integer> states = new HashMap<>();
        states.put("x", 3);
        states.put("unknown", 3);
        biz().updateConfState(states);
        List<ConferencePojo> all = biz().getRecentConferences(Long.MAX_VALUE, true, 10);
        assertEquals(3, all.get(0).getConfState());
        assertEquals(2, all.get(1).getConfState());
    }

    @Test
    public void eachAccountHasItsOwnDatabase() {
        biz().insert(pojo("mine", "Mine", 10L, 2));
        File first = new File(DbManager.getDbDirectory(), "weldefen_100001_0_.db");
        assertTrue(first.exists());

        useAccount("200002");
        assertNull("another account sees none of it", biz().getRecentConferences(Long.MAX_VALUE, true, 10));

        useAccount("100001");
        List<ConferencePojo> back = biz().getRecentConferences(Long.MAX_VALUE, true, 10);
        assertNotNull(back);
        assertEquals("mine", back.get(0).getConfId());
    }
}
