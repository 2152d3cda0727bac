/*
 * Tests driving the chat hub (MainActivity) and its requests screen (ApplyFriendActi) under
 * Robolectric against the test server that ChatTestSupport starts. Each test first builds server
 * state with serverCall on tokens from loginElsewhere, which stand for other accounts or the
 * account's other phones. It then logs the app in and drives the screens with clicks, polling with
 * idleUntil because server events arrive asynchronously. Finally it queries the server again to
 * confirm the effect. The helpers rows and row read list rows through the ListRow kept as each row
 * view's tag, and request looks up a request id by its type.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests: two accounts ask to be friends; on the contacts tab's "new friends" screen the receiver accepts
 * one and refuses the other. The accepted friend then shows in the receiver's contacts tab and the receiver in the
 * sender's friend list at the server; the refused one in neither. A team owner's company invitation, accepted there,
 * makes the account the team's member.
 */
@RunWith(ChatTestRunner.class)
public class FriendRequestsJobTest {

    /**
     * Fresh per test. Its server creates accounts and groups, and tearDown stops it only after the
     * activities are gone.
     */
    private ChatTestSupport support;
    /**
     * Kept in a field so that tearDown can destroy it even when an assertion fails part way. Null
     * until built.
     */
    private ActivityController<MainActivity> hub;
    /**
     * Null when no requests screen is open. The first test sets it back to null after destroying
     * it so that tearDown does not destroy it twice.
     */
    private ActivityController<ApplyFriendActi> requests;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // The requests screen was opened from the hub, so it is torn down first, in reverse order
        // of opening.
        if (requests != null) {
            requests.pause().stop().destroy();
        }
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void receiverAcceptsOneRequestAndRefusesTheOther() {
        // createAccount returns the account's code, which friend requests take as their "code"
        // target.
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        support.server.createAccount(2, "13987654321", "secret456", "Olek");
        String pavelCode = support.server.createAccount(2, "13900000004", "secret789", "Pavel");
        // These tokens act for Olek and Pavel from their own devices, outside the app under test.
        String olek = support.loginElsewhere(2, "13987654321", "secret456");
        String pavel = support.loginElsewhere(2, "13900000004", "secret789");
        // Pavel asks before Mira logs in, so his request must already be waiting when she logs in.
        // The test takes status 0 as the server's success.
        assertEquals(0, support.serverCall(pavel, "api/friend/apply", "code", me).get("status").getAsInt());

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        TextView applyBadge = hub.get().findViewById(R.id.tv_apply_badge);
        // Up to 60 s, it waits for a badge of 1 on Contacts, a hidden Chats badge, SIP
        // registration OK and no pull in progress, so that the next request reaches a settled hub.
        assertTrue("the hub's Contacts badge counts the request waiting, the Chats badge none", ChatTestSupport.idleUntil(
                () -> applyBadge.isShown() && "1".contentEquals(applyBadge.getText())
                        && !hub.get().findViewById(R.id.main_tv_badge).isShown()
                        && CoreHolder.getInstance().registrationState == LinphoneCore.RegistrationState.RegistrationOk
                        && !ChatTestSupport.pulling(), 60000));
        // This request comes while the hub is open, so the badge must rise to 2 without a new
        // login.
        assertEquals(0, support.serverCall(olek, "api/friend/apply", "code", me).get("status").getAsInt());
        assertTrue("and at once one made while the hub is open", ChatTestSupport.idleUntil(
                () -> "2".contentEquals(applyBadge.getText()), 60000));
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        ChatTestSupport.idleUntil(() -> contacts.getAdapter() != null, 5000);
        // This call's result is ignored. It clears any earlier start of the requests screen, so
        // that the call after the click sees only the start this click makes.
        ChatTestSupport.nextStarted(ApplyFriendActi.class);
        // The "new friends" row is found through the contacts list, inside which it sits.
        contacts.findViewById(R.id.layout_apply_friend).performClick();
        Intent opened = ChatTestSupport.nextStarted(ApplyFriendActi.class);
        assertNotNull("the new friends row opens the requests screen", opened);

        // Robolectric does not start the activity on its own, so it is built from the intent the
        // hub started.
        requests = Robolectric.buildActivity(ApplyFriendActi.class, opened).setup().visible();
        ListView list = requests.get().findViewById(R.id.listView);
        assertTrue("both requests are listed", ChatTestSupport.idleUntil(() -> rows(list).size() == 2, 5000));
        // The action view accepts. After the request is handled, its text shows the outcome.
        row(list, "Olek").action.performClick();
        assertTrue("the accepted request is marked", ChatTestSupport.idleUntil(
                () -> requests.get().getString(R.string.has_accept).contentEquals(row(list, "Olek").action.getText()), 5000));
        // Refusing goes through action2, but the outcome text is still read from action.
        row(list, "Pavel").action2.performClick();
        assertTrue("the refused request is marked", ChatTestSupport.idleUntil(() -> requests.get()
                .getString(R.string.has_refused).contentEquals(row(list, "Pavel").action.getText()), 5000));

        assertTrue("the accepted friend shows in the contacts tab",
                ChatTestSupport.idleUntil(() -> rows(contacts).contains("Olek"), 5000));
        // There is exactly one contact: Pavel, being refused, must not appear.
        assertEquals(1, rows(contacts).size());
        // The server check is made from Olek's side: his list holds Mira's code and nothing else.
        JsonArray olekFriends = support.serverCall(olek, "api/friend/list").getAsJsonObject("payload")
                .getAsJsonArray("contact_list");
        assertEquals(1, olekFriends.size());
        assertEquals(me, olekFriends.get(0).getAsJsonObject().get("code").getAsString());
        assertEquals(0, support.serverCall(pavel, "api/friend/list").getAsJsonObject("payload")
                .getAsJsonArray("contact_list").size());

        // Mira's own request, accepted by Pavel while she is away, waits for her next login: her Contacts tab lists him
        support.serverCall(support.loginElsewhere(2, "13912345678", "secret123"), "api/friend/apply", "code", pavelCode);
        // Both screens are destroyed so that Mira is away while Pavel accepts. The hub field is
        // replaced below, and requests is nulled for tearDown.
        requests.pause().stop().destroy();
        hub.pause().stop().destroy();
        requests = null;
        // request(pavel, 0) finds Mira's friend request, type 0, among those addressed to Pavel.
        support.serverCall(pavel, "api/friend/accept", "request_id", request(pavel, 0));
        hub = Robolectric.buildActivity(MainActivity.class, ChatTestSupport.loginThroughApp("13912345678", "secret123"))
                .setup().visible();
        // It waits up to 60 s for the login's pull to finish before opening Contacts, so the list
        // is read after the sync.
        ChatTestSupport.idleUntil(() -> !ChatTestSupport.pulling(), 60000);
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView friends = hub.get().findViewById(R.id.lv_contact);
        assertTrue("the friend made while away shows after the login", ChatTestSupport.idleUntil(
                () -> rows(friends).contains("Pavel"), 60000));
    }

    /** A team's owner invites the account into the team (a company invitation); it accepts it and joins the team. A
     *  friend request waits with the invitation: both are counted as requests, neither is a chat (nor is a friend's
     *  accepting the account's own request), and once the friend request is accepted on the account's other phone
     *  the hub counts the invitation alone. A request to join the account's own team, accepted on its row, lets the
     *  requester in. */
    @Test
    public void companyInvitationIsAcceptedAndJoinsTheTeam() {
        // A second test with its own phone numbers, run against a fresh server.
        String me = support.server.createAccount(2, "13912345600", "secret123", "Mira");
        support.server.createAccount(2, "13987654300", "secret456", "Olek");
        support.server.createAccount(2, "13900000005", "secret789", "Pavel");
        String olek = support.loginElsewhere(2, "13987654300", "secret456");
        // The server answers team creation with the new team's dept_id inside payload, and the
        // invitation below needs it.
        String team = support.serverCall(olek, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0").getAsJsonObject("payload").get("dept_id").getAsString();
        // The invitation goes by phone number, not by code.
        assertEquals(0, support.serverCall(olek, "api/dept/invite_user", "dept_id", team, "phone", "13912345600")
                .get("status").getAsInt());
        support.serverCall(support.loginElsewhere(2, "13900000005", "secret789"), "api/friend/apply", "code", me);
        // Tamme accepted the account's own request before the login: a notice, no chat
        String tammeCode = support.server.createAccount(2, "13900000006", "secret246", "Tamme");
        // Tamme's own token is needed to accept Mira's request on Tamme's side.
        String tamme = support.loginElsewhere(2, "13900000006", "secret246");
        support.serverCall(support.loginElsewhere(2, "13912345600", "secret123"), "api/friend/apply", "code", tammeCode);
        // The acceptance happens before Mira logs in: the hub must not turn it into an unread
        // chat.
        support.serverCall(tamme, "api/friend/accept", "request_id", request(tamme, 0));

        // An account invited into a team lands on the team entry page, so the plain
        // loginThroughApp would not reach the hub.
        hub = Robolectric.buildActivity(MainActivity.class, loginPastTeamEntry("13912345600", "secret123"))
                .setup().visible();
        TextView applyBadge = hub.get().findViewById(R.id.tv_apply_badge);
        // A badge of 2 is the team invitation plus Pavel's request. The recent chats queried from
        // the local database must all have an unread count of 0.
        assertTrue("the invitation and Pavel's request, waiting at the login, are counted as requests, no chat unread"
                + " (nor Tamme's accepting)",
                ChatTestSupport.idleUntil(() -> "2".contentEquals(applyBadge.getText()) && !ChatTestSupport.pulling()
                        && DatabaseManager.getBiz(GroupNameBiz.class).queryRecentMsgList(true).stream()
                        .noneMatch(chat -> RecentMsgPojo.getActualUnReadCount(chat) > 0), 60000));
        // Pavel's request accepted on the account's other phone: the hub's badge follows the contacts tab's fetch
        String mira = support.loginElsewhere(2, "13912345600", "secret123");
        // request(mira, 0) picks the friend request. The team invitation in the same list has a
        // different type and is skipped.
        support.serverCall(mira, "api/friend/accept", "request_id", request(mira, 0));
        // Opening Contacts makes the tab fetch requests, and the hub's badge follows that fetch
        // from 2 to 1.
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        ChatTestSupport.idleUntil(() -> contacts.getAdapter() != null, 60000);
        assertTrue("the hub counts the invitation alone", ChatTestSupport.idleUntil(
                () -> "1".contentEquals(applyBadge.getText()), 60000));
        // Nika asks to join the team Mira owns: her request waits in Mira's list too
        String nika = support.server.createAccount(2, "13900000008", "secret789", "Nika");
        // Mira creates this team through her other-phone token, so she owns it.
        String own = support.serverCall(mira, "api/dept/team/create", "name", "Quay Studio", "description", "",
                "sub_group", "0").getAsJsonObject("payload").get("dept_id").getAsString();
        // Nika applies to join Mira's team. Her request should then show on Mira's requests
        // screen.
        support.serverCall(support.loginElsewhere(2, "13900000008", "secret789"), "api/dept/apply_join", "dept_id", own);
        // This clears any earlier start of the requests screen, so the next call returns the
        // intent from the click below.
        ChatTestSupport.nextStarted(ApplyFriendActi.class);
        contacts.findViewById(R.id.layout_apply_friend).performClick();
        requests = Robolectric.buildActivity(ApplyFriendActi.class, ChatTestSupport.nextStarted(ApplyFriendActi.class))
                .setup().visible();
        ListView list = requests.get().findViewById(R.id.listView);
        // The invitation row is titled with the inviter's name, Olek.
        assertTrue("the invitation is listed", ChatTestSupport.idleUntil(() -> rows(list).contains("Olek"), 60000));
        row(list, "Olek").action.performClick();
        assertTrue("the invitation is marked accepted", ChatTestSupport.idleUntil(
                () -> requests.get().getString(R.string.has_accept).contentEquals(row(list, "Olek").action.getText()),
                60000));
        // A match is kept once set, so any member entry with Mira's code and activated 1 counts,
        // whatever its place in the list.
        boolean joined = false;
        for (JsonElement member : support.serverCall(olek, "api/dept/members", "dept_id", team)
                .getAsJsonObject("payload").getAsJsonArray("user_result")) {
            JsonObject m = member.getAsJsonObject();
            joined |= me.equals(m.get("code").getAsString()) && m.get("activated").getAsInt() == 1;
        }
        assertTrue("the account is the team's member now", joined);
        // Accepting Nika's row has to add her code to the members the server lists for Mira's
        // team.
        row(list, "Nika").action.performClick();
        assertTrue("Nika's request to join is accepted on its row and she joins Mira's team", ChatTestSupport.idleUntil(
                () -> support.serverCall(mira, "api/dept/members", "dept_id", own).toString().contains(nika), 60000));
    }

    /** On their detail pages the account accepts a team's invitation (the Contacts tab lists the team at once) and a
     *  request to join its own group (the group's other admin's copy of it is then refused, and shows handled on that
     *  admin's phone); an invitation declined on its row is not joined from its detail page. */
    @Test
    public void detailPageAcceptsCompanyInvitationAndGroupJoinRequest() {
        String me = support.server.createAccount(2, "13912345602", "secret123", "Mira");
        support.server.createAccount(2, "13987654302", "secret456", "Olek");
        String pavel = support.server.createAccount(2, "13900000006", "secret789", "Pavel");
        String ivoCode = support.server.createAccount(2, "13900000007", "secret789", "Ivo");
        String olek = support.loginElsewhere(2, "13987654302", "secret456");
        String ivo = support.loginElsewhere(2, "13900000007", "secret789");
        String mira = support.loginElsewhere(2, "13912345602", "secret123");
        // Ivo is made a member at creation because he must be a member before he can be made an
        // admin.
        String group = support.server.createGroup(me, "Book club", ivoCode);
        support.serverCall(mira, "api/group/config", "group_id", group, "config", "2");
        // Ivo is the group's second admin: Pavel's request to join reaches Mira and Ivo, each a copy
        support.serverCall(mira, "api/group/admins", "group_id", group, "admins", ivoCode);
        support.serverCall(support.loginElsewhere(2, "13900000006", "secret789"), "api/group/join_request",
                "group_id", group);

        hub = Robolectric.buildActivity(MainActivity.class, ChatTestSupport.loginThroughApp("13912345602", "secret123"))
                .setup().visible();
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        ListView companies = hub.get().findViewById(R.id.listview_company);
        // It waits for the apply row and the organisation list's adapter, so that the invitations
        // made next arrive at a ready tab.
        assertTrue("the Contacts tab has its (empty) organisation list", ChatTestSupport.idleUntil(
                () -> contacts.findViewById(R.id.layout_apply_friend) != null && companies.getAdapter() != null, 60000));
        // Both teams invite Mira after she has logged in, so the invitations reach an open app
        // rather than waiting at login.
        String team = support.serverCall(olek, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0").getAsJsonObject("payload").get("dept_id").getAsString();
        support.serverCall(olek, "api/dept/invite_user", "dept_id", team, "phone", "13912345602");
        String quay = support.serverCall(ivo, "api/dept/team/create", "name", "Quay Studio", "description", "",
                "sub_group", "0").getAsJsonObject("payload").get("dept_id").getAsString();
        support.serverCall(ivo, "api/dept/invite_user", "dept_id", quay, "phone", "13912345602");
        contacts.findViewById(R.id.layout_apply_friend).performClick();
        requests = Robolectric.buildActivity(ApplyFriendActi.class, ChatTestSupport.startedActivity(ApplyFriendActi.class,
                60000)).setup().visible();
        ListView list = requests.get().findViewById(R.id.listView);
        // The three rows are Olek's invitation, Pavel's group request titled "Pavel → Book club",
        // and Ivo's invitation.
        assertTrue("all three are listed", ChatTestSupport.idleUntil(() -> rows(list).size() == 3, 60000));
        row(list, "Ivo").action2.performClick();
        assertTrue("Ivo's invitation is declined", ChatTestSupport.idleUntil(() -> requests.get()
                .getString(R.string.has_refused).contentEquals(row(list, "Ivo").action.getText()), 60000));
        // A one-element array keeps the Accept button of the last detail page opened, which is
        // Ivo's, for the checks after the loop.
        View[] accept = new View[1];
        // Ivo comes last so that accept[0] ends up holding his already declined invitation.
        for (String from : new String[]{"Olek", "Pavel → Book club", "Ivo"}) {
            // rows() skips header views, but item positions count them. With one header, for
            // example, the row at index 1 is clicked at 2.
            int at = list.getHeaderViewsCount() + rows(list).indexOf(from);
            list.performItemClick(ChatTestSupport.row(list, at), at, list.getItemIdAtPosition(at));
            // Each row click starts NewRequestDetailActivity. It is opened from that start intent
            // and its Accept is tapped.
            NewRequestDetailActivity detail = support.open(NewRequestDetailActivity.class,
                    ChatTestSupport.startedActivity(NewRequestDetailActivity.class, 60000));
            assertTrue("a pending request offers no call or delete", !detail.findViewById(R.id.id_tv_person_call).isShown()
                    && !detail.findViewById(R.id.tv_delete_contact).isShown());
            assertTrue("nor a description to edit", !detail.findViewById(R.id.et_description).isShown());
            accept[0] = detail.findViewById(R.id.btn_apply_friend);
            accept[0].performClick();
        }
        // The test passes when no team member is left with activated 0, Pavel is in the group, and
        // none of Mira's invites still has status 0.
        assertTrue("the team's member and the group's, both requests accepted", ChatTestSupport.idleUntil(() ->
                !support.serverCall(olek, "api/dept/members", "dept_id", team).toString().contains("\"activated\":0")
                && support.server.groupMembers(group).containsKey(pavel) && !support.serverCall(mira, "api/invite/list")
                .getAsJsonArray("payload").toString().contains("\"status\":0"), 60000));
        assertTrue("the Contacts tab lists the team joined", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.rowOf(companies, "Harbour Works") >= 0, 60000));
        // Accepting Ivo's declined invitation from its detail page must end in this toast rather
        // than a join.
        assertTrue("the declined invitation no longer exists", ChatTestSupport.idleUntil(
                () -> ShadowToast.showedToast("This request no longer exists"), 60000));
        // The button is not hidden after the failed accept.
        assertEquals("its Accept stays offered", View.VISIBLE, accept[0].getVisibility());
        // Type 3 is the group join request. The server answers 1 because Mira has already accepted
        // it on her detail page.
        assertEquals("the group request accepted again on Mira's other phone is refused", 1,
                support.serverCall(mira, "api/group/join", "request_id", request(mira, 3)).get("status").getAsInt());
        // Ivo's copy of the same request is refused for the same reason.
        assertEquals("Ivo's copy is refused, Pavel being a member now", 1,
                support.serverCall(ivo, "api/group/join", "request_id", request(ivo, 3)).get("status").getAsInt());
        // Ivo created a team, so his login also passes the team entry page.
        MainActivity ivoHub = support.open(MainActivity.class, loginPastTeamEntry("13900000007", "secret789"));
        ivoHub.findViewById(R.id.radio_btn_contact).performClick();
        ChatTestSupport.idleUntil(() -> ivoHub.findViewById(R.id.layout_apply_friend) != null, 60000);
        ivoHub.findViewById(R.id.layout_apply_friend).performClick();
        ListView ivoList = support.open(ApplyFriendActi.class, ChatTestSupport.startedActivity(ApplyFriendActi.class, 60000))
                .findViewById(R.id.listView);
        // On Ivo's phone his copy shows as handled, with the has_accept text on its action view.
        assertTrue("Ivo's own phone shows his refused copy handled, with no Accept", ChatTestSupport.idleUntil(
                () -> rows(ivoList).contains("Pavel → Book club") && ivoHub.getString(R.string.has_accept)
                        .contentEquals(row(ivoList, "Pavel → Book club").action.getText()), 60000));
    }

    /** The request id of the request of this type (0 friend, 3 to join a group) among those addressed to the account of
     *  this token. */
    private String request(String token, int type) {
        // It returns "" when no request of the type is found. When several match, the last one in
        // the list wins: for types [0, 3, 3] and type 3 it takes the third entry's id.
        String request = "";
        for (JsonElement invite : support.serverCall(token, "api/invite/list").getAsJsonArray("payload")) {
            if (invite.getAsJsonObject().get("type").getAsInt() == type) {
                request = invite.getAsJsonObject().get("request_id").getAsString();
            }
        }
        return request;
    }

    /** Logs in as loginThroughApp does; an account in a team (an invited one too) lands on the team entry page, whose
     *  skip opens the hub. Returns the hub's intent. */
    private Intent loginPastTeamEntry(String account, String password) {
        // The login screen is opened directly and filled in by hand because the team entry page
        // must be passed before the hub's intent appears.
        LoginActivity login = support.open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        // It then waits up to 60 s for the team entry page to start before tapping its skip.
        login.findViewById(R.id.btn_login).performClick();
        support.open(CreateTeamEnterActivity.class, ChatTestSupport.startedActivity(CreateTeamEnterActivity.class, 60000))
                .findViewById(R.id.id_tv_skip).performClick();
        // The value returned is whatever startedActivity gives for MainActivity after the skip.
        return ChatTestSupport.startedActivity(MainActivity.class, 60000);
    }

    /**
     * It lists the titles of the data rows only. The adapter count includes header and footer
     * views, so with 1 header, 3 items and 1 footer it reads indexes 1 to 3.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter gives an empty list, so polling can start before the screen has
        // loaded.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built fresh, with no view to reuse, and its title is read from the
            // ListRow tag.
            rows.add(((ListRow) adapter.getView(i, null, list).getTag()).title.getText().toString());
        }
        return rows;
    }

    /**
     * It returns the first data row with this exact title and throws an AssertionError listing all
     * titles when none matches.
     */
    private static ListRow row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            ListRow row = (ListRow) adapter.getView(i, null, list).getTag();
            if (title.contentEquals(row.title.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(list));
    }
}
