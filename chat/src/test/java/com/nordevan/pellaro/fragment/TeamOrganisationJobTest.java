/*
 * Runs team and organisation flows end to end. Each test builds its fixture with form POSTs to the
 * test server through elsewhere, acting as the owner's other session, and then logs into the app
 * with hubOnContacts. Every page is started by hand with open, from the Intent the previous screen
 * fired, and its controller is recorded in opened so tearDown can destroy them newest first.
 * Results are checked on screen, through rows, rowsOf, tapRow and the ChatTestSupport helpers, and
 * again at the server with further elsewhere calls. Many steps poll with idleUntil, some tapping
 * repeatedly because a button only answers once its page has loaded from the server.
 */
package com.nordevan.pellaro.fragment;

import static com.nordevan.pellaro.ChatTestSupport.tap;
import static com.nordevan.pellaro.ChatTestSupport.tapInDialog;
import static com.nordevan.pellaro.ChatTestSupport.texts;
import static com.nordevan.pellaro.ChatTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branetix.qrcode.view.DecodeScanViewWithoutSurfaceView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ApplyFriendActi;
import com.nordevan.pellaro.activity.CreateTeamEnterActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.contacts.AddContactsActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.qrcode.ShowTeamQrCodeActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.activity.team.ContactsTeamMemberListActivity;
import com.nordevan.pellaro.activity.team.CreateDepartmentActivity;
import com.nordevan.pellaro.activity.team.CreateTeamActivity;
import com.nordevan.pellaro.activity.team.GeneralTeamInfoActivity;
import com.nordevan.pellaro.activity.team.MoveTeamMemberActivity;
import com.nordevan.pellaro.activity.team.SelectTeamMemberActivity;
import com.nordevan.pellaro.activity.team.TeamAddMemberActivity;
import com.nordevan.pellaro.activity.team.TeamAdminListActivity;
import com.nordevan.pellaro.activity.team.TeamSettingActivity;
import com.nordevan.pellaro.activity.team.WorkInfoActivity;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.model.CompanyInfo;
import com.nordevan.pellaro.zxing.decode.QrDecoder;
import com.nordevan.pellaro.zxing.encoding.QrCodeEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Teams and the organisation, each from the hub's contacts tab after a login: create a team, browse its chart,
 * administer it (admins, departments, disband, leave, move; a member who is no admin refused), invite by e-mail or
 * the team's QR card. Teams are set up by their owner's other phone, at the server.
 */
@RunWith(ChatTestRunner.class)
public class TeamOrganisationJobTest {

    /**
     * Fresh for each test. Its server makes accounts and friendships and supplies the base URL
     * that elsewhere posts to.
     */
    private ChatTestSupport support;
    /**
     * Controllers in the order open created them. Tests that switch accounts empty it themselves
     * before the next login, so tearDown never meets them twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Newest first, so a page is destroyed before the page that opened it. A RuntimeException
        // from one controller is swallowed, so the rest still close and the server still stops.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        support.stop();
    }

    /**
     * Builds the activity from the intent, drives it to visible and registers its controller for
     * teardown. The returned instance is the live activity the test reads and taps.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Logs in through LoginActivity and opens the hub on its contacts tab; a member of a team first lands on
     * CreateTeamEnterActivity, and skips it to the hub.
     */
    private MainActivity hubOnContacts(String account, String password) {
        // The login page is opened for real, so the app's own login request, session storage and
        // next-screen choice all run.
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        tap(login.findViewById(R.id.btn_login));
        // A one-slot array lets the lambda below hand out the landing intent.
        Intent[] landed = new Intent[1];
        ChatTestSupport.idleUntil(() -> {
            Intent next;
            // Drains the queue of started intents and keeps the first whose target is the hub or
            // the team entry. Intents with no component count as an empty name and are skipped,
            // and every drained intent is gone from the queue for later checks.
            while (landed[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
                if (name.equals(MainActivity.class.getName()) || name.equals(CreateTeamEnterActivity.class.getName())) {
                    landed[0] = next;
                }
            }
            return landed[0] != null;
        }, 10000);
        assertNotNull("the login lands on the hub or the team entry", landed[0]);
        Intent hub = landed[0];
        if (hub.getComponent().getClassName().equals(CreateTeamEnterActivity.class.getName())) {
            // The entry page is opened too, so that its skip button fires the hub intent the app
            // itself would send.
            CreateTeamEnterActivity enter = open(CreateTeamEnterActivity.class, hub);
            tap(enter.findViewById(R.id.id_tv_skip));
            hub = ChatTestSupport.startedActivity(MainActivity.class, 5000);
            assertNotNull("skipping the team entry opens the hub", hub);
        }
        MainActivity main = open(MainActivity.class, hub);
        // Switching tabs is the last step, so callers find the contacts tab's views on the
        // returned activity.
        tap(main.findViewById(R.id.radio_btn_contact));
        return main;
    }

    @Test
    public void createTeamFromContactsTab() {
        support.server.createAccount(2, "13911110001", "secret123", "Mira");
        MainActivity main = hubOnContacts("13911110001", "secret123");
        View createOrg = main.findViewById(R.id.layout_create_my_org);
        assertTrue("a member of no team is offered to create one",
                ChatTestSupport.idleUntil(() -> createOrg.isShown(), 8000));
        tap(createOrg);

        Intent create = ChatTestSupport.startedActivity(CreateTeamActivity.class, 3000);
        assertNotNull(create);
        CreateTeamActivity page = open(CreateTeamActivity.class, create);
        // Tapped while the name field is still empty. The assertion right after requires that no
        // chart intent was queued.
        tap(page.findViewById(R.id.id_bt_create_dep_create));
        assertEquals("an empty name is refused", null, ChatTestSupport.nextStarted(ContactsTeamMemberListActivity.class));
        ((EditText) page.findViewById(R.id.id_et_create_dep_name)).setText("Harbour Works");
        tap(page.findViewById(R.id.id_bt_create_dep_create));

        Intent chart = ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 8000);
        assertNotNull("the created team's chart opens", chart);
        // The new team reaches the chart as a serialized DeptSelfPojo under parent_deep_info, the
        // same key the contacts tab uses.
        DeptSelfPojo team = (DeptSelfPojo) chart.getSerializableExtra("parent_deep_info");
        assertEquals("Harbour Works", team.getDeptName());
        assertEquals(10, team.getRole());
    }

    /** A form POST to the server as another phone of the account with this token does it; the envelope. */
    private JsonObject elsewhere(String token, String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            // Fields come as name, value pairs, so an odd count reads past the end. For example,
            // ("name", "Harbour Works", "sub_group", "0") becomes name=Harbour+Works&sub_group=0,
            // because URLEncoder turns a space into a plus.
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(support.server.getBaseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Login calls pass a null token and send no header. Every other call names its session
            // through the token header.
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            // HttpURLConnection's getInputStream throws on an HTTP error status, so such a reply
            // ends in the IllegalStateException below rather than in an envelope.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account's login on another phone; its session token. */
    private String loginElsewhere(String phone, String password) {
        // The device id comes from the phone number, so each account's second session has its own
        // id, separate from the app's.
        return elsewhere(null, "api/user/login", "type", "2", "account", phone, "password", password,
                "device_id", "other-" + phone).getAsJsonObject("payload").get("token").getAsString();
    }

    /** The id of what the call created (payload.dept_id). */
    private static String deptId(JsonObject answer) {
        // Status 0 means success. The whole envelope is the failure message, so a refused setup
        // call shows the server's reason.
        assertEquals(answer.toString(), 0, answer.get("status").getAsInt());
        return answer.getAsJsonObject("payload").get("dept_id").getAsString();
    }

    /** Taps the row of the list whose title reads this text (false when no row does). */
    private static boolean tapRow(ListView list, String title) {
        // Builds each row of the unwrapped adapter anew and tries to tap the title's text in it,
        // stopping at the first row that takes the tap. Returning false while the row is absent
        // lets idleUntil poll this until the row arrives.
        ListAdapter adapter = rowsOf(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (ChatTestSupport.tapText(adapter.getView(i, null, list), title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void browseOrgChartToMemberDetailsAndDepartmentChat() {
        // The owner's code is later compared with the person_code that the member-details page
        // receives.
        String owner = support.server.createAccount(2, "13911110002", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110003", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110002", "secret123");
        // The root team, then Design made with sub_group 1 and Sales with 0 beneath it. Mira is
        // added to Design only, and Design is the one department whose page is expected to offer a
        // chat.
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        String design = deptId(elsewhere(ownerPhone, "api/dept/create", "parent_id", team, "name", "Design",
                "sub_group", "1"));
        elsewhere(ownerPhone, "api/dept/create", "parent_id", team, "name", "Sales", "sub_group", "0");
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", design, "code", member);

        // Mira, not the owner, logs in, so the chart is seen by a plain member of a
        // sub-department.
        MainActivity main = hubOnContacts("13911110003", "secret456");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue("the contacts tab lists the member's team",
                ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        Intent chartIntent = ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000);
        assertNotNull(chartIntent);
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class, chartIntent);
        ListView list = chart.findViewById(R.id.xlv_team_list);
        // Sales, a department, and Olek, a direct member, must both be present, which shows that
        // both parts of the root level have loaded.
        assertTrue("the team's page lists its departments and members", ChatTestSupport.idleUntil(
                () -> texts(rows(list)).contains("Sales") && texts(rows(list)).contains("Olek"), 8000));
        assertFalse("the chart shows no viewer's line, nor a group button for a team with no chat", chart.findViewById(
                R.id.tv_viewable_contacts).isShown() || chart.findViewById(R.id.id_iv_team_group_entrance).isShown());

        // A member's row starts PersonageInfoActi and passes the member's code as person_code.
        assertTrue(tapRow(list, "Olek"));
        Intent details = ChatTestSupport.startedActivity(PersonageInfoActi.class, 3000);
        assertNotNull("a member's row opens the member's details", details);
        assertEquals(owner, details.getStringExtra("person_code"));

        // Opening Design swaps the content inside the same chart page. The check below looks up
        // whichever list is shown in id_fl_team_member, not the earlier reference.
        assertTrue(tapRow(list, "Design"));
        ListView designList = chart.findViewById(R.id.xlv_team_list);
        assertTrue("the sub-department lists its member", ChatTestSupport.idleUntil(() -> {
            ListView shown = ChatTestSupport.shownList(chart.findViewById(R.id.id_fl_team_member));
            // Mira present and Olek absent proves the list is Design's, not the root's.
            return shown != null && texts(rows(shown)).contains("Mira") && !texts(rows(shown)).contains("Olek");
        }, 8000));
        View groupEntrance = chart.findViewById(R.id.id_iv_team_group_entrance);
        assertTrue("a member of a department with a chat is offered it",
                ChatTestSupport.idleUntil(groupEntrance::isShown, 5000));
        tap(groupEntrance);
        Intent chat = ChatTestSupport.startedActivity(GroupChatActivity.class, 5000);
        assertNotNull("the department chat opens", chat);
        // The chat page gets the group's id as remote_code; only that it is not empty is checked.
        String groupId = chat.getStringExtra("remote_code");
        assertFalse(groupId == null || groupId.isEmpty());

        // leftLayout is the title bar's Back. It must step up to the root level inside the same
        // page, and isFinishing staying false confirms the page was not closed.
        tap(chart.findViewById(R.id.leftLayout));
        assertTrue("the title bar's Back shows the team's page again, its departments and no department button",
                ChatTestSupport.idleUntil(() -> {
                    ListView shown = ChatTestSupport.shownList(chart.findViewById(R.id.id_fl_team_member));
                    return shown != null && texts(rows(shown)).contains("Sales") && !texts(rows(shown)).contains("Mira")
                            && !groupEntrance.isShown() && !chart.isFinishing();
                }, 8000));
        assertEquals("Harbour Works", ((TextView) chart.findViewById(R.id.midTxt)).getText().toString());
    }

    /** The list's own adapter, without its header and footer views. */
    private static ListAdapter rowsOf(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
        // Unwrapping leaves positions for the data rows only.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The rows the list shows now, in one view group. */
    private static ViewGroup rows(ListView list) {
        // Row views are built anew from the adapter and placed in a detached LinearLayout, so that
        // ChatTestSupport.texts can walk them as one tree.
        LinearLayout all = new LinearLayout(list.getContext());
        ListAdapter adapter = rowsOf(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, all);
            // addView throws when a view already has a parent. So a null row, or one the adapter
            // hands back still attached elsewhere, is left out.
            if (row != null && row.getParent() == null) {
                all.addView(row);
            }
        }
        return all;
    }

    /** The owner's team (made on the owner's other phone, with one member) administered from its chart in the hub. */
    @Test
    public void ownerAdministersTeamFromItsChart() {
        String owner = support.server.createAccount(2, "13911110004", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110005", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110004", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        // Mira joins at the root, so her row shows directly on the owner's chart.
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110004", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        assertTrue(ChatTestSupport.idleUntil(() -> texts(rows(chart.findViewById(R.id.xlv_team_list))).contains("Mira"),
                8000));

        // set the member as the team's admin
        assertTrue(tapRow(chart.findViewById(R.id.xlv_team_list), "Mira"));
        // Tapping the member's row opens a dialog of actions, and set_as_admin is chosen by its
        // text.
        tapInDialog(chart.getString(R.string.set_as_admin));
        // Confirmed at the server by polling the team's admin list until Mira's code appears in
        // its payload.
        assertTrue("the member becomes a team admin", ChatTestSupport.idleUntil(() -> elsewhere(ownerPhone,
                "api/dept/team_admin/list", "team_id", team).getAsJsonArray("payload").toString().contains(member), 5000));

        // create a department under the team
        tap(chart.findViewById(R.id.rightLayout));
        tapInDialog(chart.getString(R.string.add_sub_team));
        CreateDepartmentActivity create = open(CreateDepartmentActivity.class,
                ChatTestSupport.startedActivity(CreateDepartmentActivity.class, 3000));
        ((EditText) create.findViewById(R.id.id_et_create_dep_name)).setText("Design");
        tap(create.findViewById(R.id.id_bt_create_dep_create));
        // The create page closing is the success signal. The server check after it looks for
        // Design among the root's departments in dept_result.
        assertTrue("the department is created and the page closes", ChatTestSupport.idleUntil(create::isFinishing, 5000));
        assertTrue(elsewhere(ownerPhone, "api/dept/members", "dept_id", team).getAsJsonObject("payload")
                .getAsJsonArray("dept_result").toString().contains("Design"));

        // disband the team from its settings
        tap(chart.findViewById(R.id.rightLayout));
        tapInDialog(chart.getString(R.string.org_setting));
        TeamSettingActivity settings = open(TeamSettingActivity.class,
                ChatTestSupport.startedActivity(TeamSettingActivity.class, 3000));
        View disband = settings.findViewById(R.id.id_bt_dep_setting_disband);
        assertTrue("the owner is offered to disband", ChatTestSupport.idleUntil(disband::isShown, 5000));
        // the button answers once the settings know the owner may manage the team (loaded from the server)
        String ok = settings.getString(R.string.ok);
        // Checks before tapping, so once the confirmation shows, no further tap opens another
        // dialog.
        assertTrue("the owner is asked to confirm", ChatTestSupport.idleUntil(() -> {
            Dialog asked = ShadowDialog.getLatestDialog();
            if (asked != null && asked.isShowing() && texts(asked.getWindow().getDecorView()).contains(ok)) {
                return true;
            }
            tap(disband);
            return false;
        }, 8000));
        tapInDialog(ok);
        assertTrue("the team is disbanded", ChatTestSupport.idleUntil(settings::isFinishing, 5000));
        // Once the owner's only team is gone, the owner's team list at the server has an empty
        // payload array.
        assertEquals(0, elsewhere(ownerPhone, "api/dept/list").getAsJsonArray("payload").size());
        // The chart underneath must close on its own, without any tap.
        assertTrue("its chart closes", ChatTestSupport.idleUntil(chart::isFinishing, 3000));
    }

    /** An edit of the team's description that the server refuses (the team was disbanded meanwhile) frees the page. */
    @Test
    public void refusedTeamEditFreesTheSettingsPage() {
        String owner = support.server.createAccount(2, "13911110014", "secret123", "Olek");
        String ownerPhone = loginElsewhere("13911110014", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110014", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        tap(chart.findViewById(R.id.rightLayout));
        tapInDialog(chart.getString(R.string.org_setting));
        TeamSettingActivity settings = open(TeamSettingActivity.class,
                ChatTestSupport.startedActivity(TeamSettingActivity.class, 3000));
        TextView shownOwner = settings.findViewById(R.id.id_tv_dep_setting_owner);
        // The owner's name appearing shows that the settings came from the server before the edit
        // is made.
        assertTrue("the settings load", ChatTestSupport.idleUntil(() -> "Olek".contentEquals(shownOwner.getText()), 5000));
        ((EditText) settings.findViewById(R.id.et_description)).setText("Docks and cranes");
        // Disbanded at the server while the page is still open, so the save that follows Back is
        // refused.
        elsewhere(ownerPhone, "api/dept/disband", "dept_id", team);
        // Back is what sends the edited description. The toast checked next is the server's
        // refusal of that edit.
        settings.onBackPressed();
        assertTrue("the refusal is told", ChatTestSupport.idleUntil(
                () -> "This department does not exist".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // isProgressIng being false means the refusal cleared the page's busy state.
        assertFalse("the page is not left blocked", settings.isProgressIng());
    }

    /** The owner invites an account by e-mail from the team's chart; that account, logged in, accepts it. */
    @Test
    public void inviteByEmailFromChartAndInviteeAccepts() {
        String owner = support.server.createAccount(2, "13911110006", "secret123", "Olek");
        // An account made with type 1 and an e-mail address as its login, unlike the phone
        // accounts in the other tests.
        String invitee = support.server.createAccount(1, "nika@harbour.example", "secret789", "Nika");
        String ownerPhone = loginElsewhere("13911110006", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110006", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        String inviteRow = chart.getString(R.string.invite_member);
        assertTrue("the owner's chart offers to invite", ChatTestSupport.idleUntil(
                () -> tapRow(chart.findViewById(R.id.xlv_team_list), inviteRow), 8000));
        TeamAddMemberActivity add = open(TeamAddMemberActivity.class,
                ChatTestSupport.startedActivity(TeamAddMemberActivity.class, 3000));
        EditText input = add.findViewById(R.id.id_et_email_or_phone);
        // A refused address stays in the field. A sent invitation clears it, which is what the
        // check after the second tap relies on.
        input.setText("nika@harbour");
        tap(add.findViewById(R.id.rightLayout));
        assertEquals("a malformed address is refused and kept", "nika@harbour", input.getText().toString());
        input.setText("nika@harbour.example");
        // the team's info loads (the page's deptInfo, which the invitation needs)
        ChatTestSupport.idleUntil(() -> org.robolectric.util.ReflectionHelpers.getField(add, "deptInfo") != null, 5000);
        tap(add.findViewById(R.id.rightLayout));
        assertTrue("the invitation is sent", ChatTestSupport.idleUntil(() -> input.getText().length() == 0, 5000));
        // All of the owner's pages are destroyed and removed from opened before the invitee logs
        // in on the same app.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.remove(i).pause().stop().destroy();
        }

        MainActivity inviteeHub = hubOnContacts("nika@harbour.example", "secret789");
        // layout_apply_friend opens the requests page, where the team invitation must show with an
        // accept action.
        tap(inviteeHub.findViewById(R.id.layout_apply_friend));
        ApplyFriendActi requests = open(ApplyFriendActi.class, ChatTestSupport.startedActivity(ApplyFriendActi.class, 3000));
        String accept = requests.getString(R.string.accept);
        assertTrue("the invitee sees the invitation and accepts it", ChatTestSupport.idleUntil(
                () -> tapRow(requests.findViewById(R.id.listView), accept), 8000));
        // Success is the invitee's code appearing in the team's member listing at the server.
        assertTrue("the invitee joins the team", ChatTestSupport.idleUntil(() -> elsewhere(ownerPhone, "api/dept/members",
                "dept_id", team).toString().contains(invitee), 5000));
    }

    /** The owner picks a friend on the invite page's contacts picker; the friend gets the team's invitation. */
    @Test
    public void ownerInvitesFriendPickedFromContacts() {
        String owner = support.server.createAccount(2, "13911110015", "secret123", "Olek");
        String friend = support.server.createAccount(2, "13911110016", "secret456", "Nika");
        // Made friends at the server, so Nika can show in the owner's contacts inside the picker.
        support.server.befriend(owner, friend);
        String ownerPhone = loginElsewhere("13911110015", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110015", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        // This test and the next allow up to 60000 for every wait, far more than the others.
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 60000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 60000));
        String inviteRow = chart.getString(R.string.invite_member);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(chart.findViewById(R.id.xlv_team_list), inviteRow), 60000));
        TeamAddMemberActivity add = open(TeamAddMemberActivity.class,
                ChatTestSupport.startedActivity(TeamAddMemberActivity.class, 60000));
        // rl_contacts opens SelectUserActivity, whose fragments are added after it starts.
        tap(add.findViewById(R.id.rl_contacts));
        SelectUserActivity picker = open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 60000));
        View segments = picker.findViewById(R.id.segment_control_bottom);
        // More than one fragment means the contacts page exists, so the segment tap below has
        // something to switch to.
        assertTrue("the contacts page is added", ChatTestSupport.idleUntil(
                () -> picker.getSupportFragmentManager().getFragments().size() > 1, 60000));
        long now = SystemClock.uptimeMillis();
        // Three quarters of the segment control's width falls in its right half; with a width of
        // 400 the tap lands at x 300, y 5. Down and up share one time, making a plain click.
        float x = segments.getWidth() * 0.75f;
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        ListView contacts = picker.findViewById(R.id.lv_contact);
        // Tapping the friend must by itself send the invitation and close the picker, with no
        // confirm step in between.
        assertTrue("the picker lists the friend", ChatTestSupport.idleUntil(() -> tapRow(contacts, "Nika"), 60000));
        assertTrue("the picker closes", ChatTestSupport.idleUntil(picker::isFinishing, 60000));
        // Read from the friend's own session. The team's id must appear as an exact quoted value,
        // so a team 7 does not match a dept_id of 17.
        String invites = elsewhere(loginElsewhere("13911110016", "secret456"), "api/invite/list").toString();
        assertTrue("the friend is invited into the team", invites.contains("\"dept_id\":\"" + team + "\""));
    }

    /** The owner makes a member a team admin from the admins' page of the team's settings, which lists all admins. */
    @Test
    public void ownerAddsTeamAdminPickedFromMembers() {
        String owner = support.server.createAccount(2, "13911110017", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110018", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110017", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);
        // Nika sits in Design, below the root, and is made admin at the server. So the admins'
        // page must list admins from sub-departments too.
        String nika = support.server.createAccount(2, "13911110019", "secret789", "Nika");
        String design = deptId(elsewhere(ownerPhone, "api/dept/create", "parent_id", team, "name", "Design",
                "sub_group", "0"));
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", design, "code", nika);
        elsewhere(ownerPhone, "api/dept/team_admin/set", "team_id", team, "user_code", nika, "is_admin", "1");
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110017", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 60000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 60000));
        tap(chart.findViewById(R.id.rightLayout));
        tapInDialog(chart.getString(R.string.org_setting));
        TeamSettingActivity settings = open(TeamSettingActivity.class,
                ChatTestSupport.startedActivity(TeamSettingActivity.class, 60000));
        Intent[] admins = new Intent[1];
        // The admin row is tapped on every poll until an admins' page intent appears, because the
        // row only answers once the team has loaded.
        assertTrue("the admins' page opens once the team is loaded", ChatTestSupport.idleUntil(() -> {
            tap(settings.findViewById(R.id.rl_dep_setting_admin));
            return (admins[0] = ChatTestSupport.nextStarted(TeamAdminListActivity.class)) != null;
        }, 60000));
        TeamAdminListActivity adminList = open(TeamAdminListActivity.class, admins[0]);
        // Read at once with no wait, so Nika must already be listed when the admins' page first
        // shows.
        assertTrue("an admin in a sub-department is listed", texts(rows(adminList.findViewById(R.id.xlv_team_admin_list)))
                .contains("Nika"));
        tap(adminList.findViewById(R.id.rightLayout));
        SelectTeamMemberActivity select = open(SelectTeamMemberActivity.class,
                ChatTestSupport.startedActivity(SelectTeamMemberActivity.class, 60000));
        // tapText searches the picker's whole window, not one list, for Mira's name.
        assertTrue("the picker lists the member and takes the tap", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.tapText(select.getWindow().getDecorView(), "Mira"), 60000));
        // Both conditions are checked in one poll: the picker has closed and the server lists Mira
        // among the admins.
        assertTrue("the member becomes a team admin and the picker closes", ChatTestSupport.idleUntil(
                () -> select.isFinishing() && elsewhere(ownerPhone, "api/dept/team_admin/list", "team_id", team)
                        .getAsJsonArray("payload").toString().contains(member), 60000));
        // The admins' page, still open under the picker, must refresh to show Mira.
        assertTrue("the admins' page shows the member", ChatTestSupport.idleUntil(() -> texts(rows(
                adminList.findViewById(R.id.xlv_team_admin_list))).contains("Mira"), 60000));
    }

    /** A member who is no admin gets neither the invite row nor the chart's invite, sub-team and settings items. */
    @Test
    public void memberWhoIsNoAdminIsRefusedAdministration() {
        support.server.createAccount(2, "13911110007", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110008", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110007", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);

        MainActivity main = hubOnContacts("13911110008", "secret456");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        assertTrue(ChatTestSupport.idleUntil(() -> texts(rows(chart.findViewById(R.id.xlv_team_list))).contains("Olek"),
                8000));
        // The invite row must be absent for a plain member. This is checked only after Olek's row
        // shows that the list has loaded.
        assertFalse(texts(rows(chart.findViewById(R.id.xlv_team_list)))
                .contains(chart.getString(R.string.invite_member)));

        tap(chart.findViewById(R.id.rightLayout));
        // rightLayout opens a dialog, and its window's decor view is searched for item texts.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue("the team's profile stays open to a member",
                texts(sheet).contains(chart.getString(R.string.org_profile)));
        // Each of the three administration items must be missing from that dialog.
        for (int item : new int[]{R.string.invite_member, R.string.add_sub_team, R.string.org_setting}) {
            assertFalse(texts(sheet).contains(chart.getString(item)));
        }
    }

    /** A member leaves the team from its profile, opened from the chart. */
    @Test
    public void memberLeavesTeamFromItsProfile() {
        support.server.createAccount(2, "13911110009", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110010", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110009", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);

        MainActivity main = hubOnContacts("13911110010", "secret456");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        assertTrue(ChatTestSupport.idleUntil(() -> texts(rows(chart.findViewById(R.id.xlv_team_list))).contains("Olek"),
                8000));
        tap(chart.findViewById(R.id.rightLayout));
        tapInDialog(chart.getString(R.string.org_profile));
        GeneralTeamInfoActivity profile = open(GeneralTeamInfoActivity.class,
                ChatTestSupport.startedActivity(GeneralTeamInfoActivity.class, 3000));
        View exit = profile.findViewById(R.id.id_bt_general_dept_exit);
        assertTrue("a member is offered to leave", ChatTestSupport.idleUntil(exit::isShown, 5000));
        tap(exit);
        // Leaving asks for confirmation, and its yes button is found by text.
        tapInDialog(profile.getString(R.string.general_dept_sure_exit_yes));
        // Both the profile and the chart under it must finish.
        assertTrue("the member leaves and the chart closes",
                ChatTestSupport.idleUntil(() -> profile.isFinishing() && chart.isFinishing(), 5000));
        // Checked at the server through the owner's session, where the member's code must be gone
        // from the listing.
        assertFalse(elsewhere(ownerPhone, "api/dept/members", "dept_id", team).toString().contains(member));
    }

    /** A member leaves the team from their own work entry; a cancelled confirmation leaves the page usable. */
    @Test
    public void memberLeavesTeamFromOwnWorkEntry() {
        support.server.createAccount(2, "13911110015", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110016", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110015", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);

        MainActivity main = hubOnContacts("13911110016", "secret456");
        ListView companies = main.findViewById(R.id.listview_company);
        // Only waits for the team to show in the hub. The work entry is then opened directly with
        // openWorkInfo, not through the chart.
        assertTrue(ChatTestSupport.idleUntil(() -> texts(rows(companies)).contains("Harbour Works"), 8000));
        WorkInfoActivity page = openWorkInfo(team, member, "0");
        View leave = page.findViewById(R.id.id_bt_dep_leave);
        assertTrue("a member is offered to leave", ChatTestSupport.idleUntil(leave::isShown, 5000));
        tap(leave);
        tapInDialog(page.getString(R.string.general_dept_sure_exit_yes));
        // The first yes leads to a further confirmation dialog, and this attempt cancels it
        // instead of confirming.
        ShadowDialog.getLatestDialog().cancel();
        // The condition is always false, so this runs the loop for the full 300 to let pending
        // work settle; its result is ignored.
        ChatTestSupport.idleUntil(() -> false, 300);
        assertFalse("a cancelled confirmation leaves no spinner", page.isProgressIng());

        tap(leave);
        tapInDialog(page.getString(R.string.general_dept_sure_exit_yes));
        // Two yes taps this time, one for each confirmation step.
        tapInDialog(page.getString(R.string.general_dept_sure_exit_yes));
        assertTrue("the member leaves and the page closes", ChatTestSupport.idleUntil(page::isFinishing, 5000));
        assertFalse(elsewhere(ownerPhone, "api/dept/members", "dept_id", team).toString().contains(member));
    }

    /** The owner removes a member from the member's work entry. */
    @Test
    public void ownerRemovesMemberFromWorkEntry() {
        String owner = support.server.createAccount(2, "13911110017", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110018", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110017", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110017", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> texts(rows(companies)).contains("Harbour Works"), 8000));
        WorkInfoActivity page = openWorkInfo(team, member, "0");
        // The same button id offers removal when the viewer is the owner.
        View remove = page.findViewById(R.id.id_bt_dep_leave);
        assertTrue("the owner is offered to remove", ChatTestSupport.idleUntil(remove::isShown, 5000));
        tap(remove);
        // The removal is chosen through the team_member_move_out item of the dialog.
        tapInDialog(page.getString(R.string.team_member_move_out));
        assertTrue("the member is removed and the page closes", ChatTestSupport.idleUntil(page::isFinishing, 5000));
        assertFalse(elsewhere(ownerPhone, "api/dept/members", "dept_id", team).toString().contains(member));
    }

    /** The work entry of a team member, as the team's pages open it. */
    private WorkInfoActivity openWorkInfo(String team, String personCode, String role) {
        // The team's id fills both company_id and dept_id. The name and person_name are fixed to
        // the values that both callers' fixtures use.
        CompanyInfo info = new CompanyInfo();
        info.setCompany_id(team);
        info.setDept_id(team);
        info.setName("Harbour Works");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkInfoActivity.class)
                .putExtra("person_code", personCode).putExtra("team_info", info).putExtra("person_role", role)
                .putExtra("person_name", "Mira");
        return open(WorkInfoActivity.class, intent);
    }

    /** The owner moves a member from the team's root into a department, from the member's row in the chart. */
    @Test
    public void ownerMovesMemberIntoDepartment() {
        String owner = support.server.createAccount(2, "13911110011", "secret123", "Olek");
        String member = support.server.createAccount(2, "13911110012", "secret456", "Mira");
        String ownerPhone = loginElsewhere("13911110011", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        String design = deptId(elsewhere(ownerPhone, "api/dept/create", "parent_id", team, "name", "Design",
                "sub_group", "0"));
        // Mira is added at the root only, so the move must take her out of it and into Design.
        elsewhere(ownerPhone, "api/dept/member/add", "dept_id", team, "code", member);
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110011", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(chart.findViewById(R.id.xlv_team_list), "Mira"), 8000));
        // In the member row's action dialog, change_subteam opens the move page.
        tapInDialog(chart.getString(R.string.change_subteam));
        MoveTeamMemberActivity move = open(MoveTeamMemberActivity.class,
                ChatTestSupport.startedActivity(MoveTeamMemberActivity.class, 3000));
        // Tapping Design navigates inside the move page, and the move button is then found by its
        // text anywhere in the window.
        assertTrue("the move page lists the team's departments",
                ChatTestSupport.idleUntil(() -> tapRow(move.findViewById(R.id.xlv_team_list), "Design"), 8000));
        String moveHere = move.getString(R.string.move_team_change);
        assertTrue("the department's page offers to move the member there", ChatTestSupport.idleUntil(
                () -> viewWithText(move.getWindow().getDecorView(), moveHere) != null, 5000));
        tap(viewWithText(move.getWindow().getDecorView(), moveHere));
        assertTrue("the member is moved into the department", ChatTestSupport.idleUntil(() -> elsewhere(ownerPhone,
                "api/dept/members", "dept_id", design).toString().contains(member), 5000));
        // Narrowed to user_result, the root's own member list, rather than searching the whole
        // envelope.
        assertFalse(elsewhere(ownerPhone, "api/dept/members", "dept_id", team).getAsJsonObject("payload")
                .getAsJsonArray("user_result").toString().contains(member));
    }

    /** The owner shows the team's QR card from the chart; another account scans it and joins the team. */
    @Test
    public void joinTeamByScanningItsQrCard() throws Exception {
        String owner = support.server.createAccount(2, "13911110013", "secret123", "Olek");
        String joiner = support.server.createAccount(2, "13911110014", "secret456", "Nika");
        String ownerPhone = loginElsewhere("13911110013", "secret123");
        String team = deptId(elsewhere(ownerPhone, "api/dept/team/create", "name", "Harbour Works", "description", "",
                "sub_group", "0"));
        support.server.forgetDevices(owner);

        MainActivity main = hubOnContacts("13911110013", "secret123");
        ListView companies = main.findViewById(R.id.listview_company);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(companies, "Harbour Works"), 8000));
        ContactsTeamMemberListActivity chart = open(ContactsTeamMemberListActivity.class,
                ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000));
        String inviteRow = chart.getString(R.string.invite_member);
        assertTrue(ChatTestSupport.idleUntil(() -> tapRow(chart.findViewById(R.id.xlv_team_list), inviteRow), 8000));
        TeamAddMemberActivity add = open(TeamAddMemberActivity.class,
                ChatTestSupport.startedActivity(TeamAddMemberActivity.class, 3000));
        Intent[] card = new Intent[1];
        // The button is tapped on every poll until the card's intent is queued, since it does
        // nothing before the team's info has loaded.
        assertTrue("the team's QR card opens once the team's info is loaded", ChatTestSupport.idleUntil(() -> {
            tap(add.findViewById(R.id.show_team_qr_code));
            card[0] = ChatTestSupport.nextStarted(ShowTeamQrCodeActivity.class);
            return card[0] != null;
        }, 5000));
        ShowTeamQrCodeActivity shown = open(ShowTeamQrCodeActivity.class, card[0]);
        ImageView qr = shown.findViewById(R.id.team_qr_code);
        // The card's image must be a bitmap so that QrDecoder can read it back. scanned is then
        // the text the app encoded.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        String scanned = QrDecoder.decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertNotNull("the card holds a readable code", scanned);
        // a card (team id from the server's JVM-wide counter) whose data holds a finder-like blot
        assertEquals("team://59962055", QrDecoder.decode(QrCodeEncoder.createQrCode("team://59962055", 200)));
        // The owner's pages are closed and dropped from opened before the second account logs in.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.remove(i).pause().stop().destroy();
        }

        MainActivity joinerHub = hubOnContacts("13911110014", "secret456");
        // Scanning is reached from the add-contacts page opened from the joiner's hub.
        tap(joinerHub.findViewById(R.id.layout_add_contacts));
        AddContactsActivity addContacts = open(AddContactsActivity.class,
                ChatTestSupport.startedActivity(AddContactsActivity.class, 3000));
        tap(addContacts.findViewById(R.id.tv_scan_qr_code));
        ScanActivity scan = open(ScanActivity.class, ChatTestSupport.startedActivity(ScanActivity.class, 3000));
        DecodeScanViewWithoutSurfaceView camera = scan.findViewById(R.id.scanview);
        // what the camera's decoder hands on once it reads the card in a frame
        camera.onDecodeSuccess(new Result(scanned, null, null, BarcodeFormat.QR_CODE), null, SystemClock.uptimeMillis());
        // The join is confirmed in a dialog before anything is checked at the server.
        tapInDialog(scan.getString(R.string.confirm));
        assertTrue("the scanner joins the team", ChatTestSupport.idleUntil(() -> elsewhere(ownerPhone, "api/dept/members",
                "dept_id", team).toString().contains(joiner), 5000));
        ListView joinerTeams = joinerHub.findViewById(R.id.listview_company);
        // The toast, plus the team in the joiner's hub that is still open under the scan pages,
        // shows the tab updated without a pull.
        assertTrue("the join is told and the contacts tab lists the team at once", ChatTestSupport.idleUntil(() ->
                ShadowToast.showedToast("Joined") && texts(rows(joinerTeams)).contains("Harbour Works"), 8000));
    }
}
