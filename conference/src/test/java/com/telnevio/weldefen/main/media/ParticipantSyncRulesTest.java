/*
 * Checks ParticipantListManager.sortParticipantList: the entry whose code matches the third
 * argument comes first, the one matching the second argument comes next, and the rest follow. It
 * also checks the labels each ordering adds to names, and what comes back for an empty list or for
 * codes that match nothing. Before each test, the account with code "S" is stored in
 * AccountMemory, and the tests pass that same code as their own.
 */
package com.telnevio.weldefen.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.participant.update.ParticipantListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Participant-list sync rules: ordering and labels of the synced list. */
@RunWith(ConferenceTestRunner.class)
public class ParticipantSyncRulesTest {

    /**
     * Sets only the code and the name; every other field keeps its default.
     */
    private static ParticipantPojo pojo(String code, String name) {
        ParticipantPojo pojo = new ParticipantPojo();
        pojo.setCode(code);
        pojo.setName(name);
        return pojo;
    }

    /**
     * Turns the list into its codes in order, so a single assertEquals checks the whole ordering.
     */
    private static List<String> codes(List<ParticipantPojo> list) {
        List<String> codes = new ArrayList<>();
        for (ParticipantPojo p : list) {
            codes.add(p.getCode());
        }
        return codes;
    }

    @Before
    public void signIn() {
        Account me = new Account();
        me.setCode("S");
        AccountMemory.getInstance().updateAccount(me, false);
    }

    @Test
    public void selfThenHostThenOthers() {
        // The source order A, H, S is the exact reverse of the expected S, H, A, so the test only
        // passes if the sort really moves entries.
        List<ParticipantPojo> source = new ArrayList<>(Arrays.asList(pojo("A", "Ann"), pojo("H", "Hal"), pojo("S", "Sue")));
        List<ParticipantPojo> sorted = new ParticipantListManager().sortParticipantList(source, "H", "S");
        assertEquals(Arrays.asList("S", "H", "A"), codes(sorted));
        // The own entry gets "(Me)" in the participant-list label, the host gets "(Host)" in the
        // conference label, and anyone else keeps the bare name.
        assertEquals("Sue(Me)", sorted.get(0).getNameExpandInParticipantList());
        assertEquals("Hal(Host)", sorted.get(1).getNameExpandInConf());
        assertEquals("Ann", sorted.get(2).getNameExpandInConf());
    }

    @Test
    public void selfAsHostCarriesBothLabels() {
        List<ParticipantPojo> source = new ArrayList<>(Arrays.asList(pojo("A", "Ann"), pojo("S", "Sue")));
        // The host code and the own code are both "S", so one entry holds both roles.
        List<ParticipantPojo> sorted = new ParticipantListManager().sortParticipantList(source, "S", "S");
        assertEquals(Arrays.asList("S", "A"), codes(sorted));
        // The participant-list label joins both tags as "(Host,Me)", while the conference label
        // carries only "(Host)".
        assertEquals("Sue(Host,Me)", sorted.get(0).getNameExpandInParticipantList());
        assertEquals("Sue(Host)", sorted.get(0).getNameExpandInConf());
    }

    @Test
    public void emptyAndUnknownCodes() {
        // An empty list gives back null, not an empty list.
        assertNull(new ParticipantListManager().sortParticipantList(new ArrayList<>(), "H", "S"));
        List<ParticipantPojo> source = new ArrayList<>(Arrays.asList(pojo("A", "Ann")));
        // With an empty host code and a null own code, assertSame expects the very same list
        // object back.
        assertSame(source, new ParticipantListManager().sortParticipantList(source, "", null));
    }
}
