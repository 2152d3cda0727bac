package com.nordevan.pellaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.team.ContactsTeamMemberListActivity;
import com.nordevan.pellaro.activity.team.CreateTeamActivity;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 39-42 (teams and the organisation), each from the hub's contacts tab after a login.
 */
@RunWith(ChatTestRunner.class)
public class TeamOrganisationJobTest {

    private ChatTestSupport support;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        support.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and opens the hub on its contacts tab. */
    private MainActivity hubOnContacts(String account, String password) {
        Intent hub = ChatTestSupport.loginThroughApp(account, password);
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = open(MainActivity.class, hub);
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
        tap(page.findViewById(R.id.id_bt_create_dep_create));
        assertEquals("an empty name is refused", null, ChatTestSupport.nextStarted(ContactsTeamMemberListActivity.class));
        ((EditText) page.findViewById(R.id.id_et_create_dep_name)).setText("Harbour Works");
        tap(page.findViewById(R.id.id_bt_create_dep_create));

        Intent chart = ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 8000);
        assertNotNull("the created team's chart opens", chart);
        DeptSelfPojo team = (DeptSelfPojo) chart.getSerializableExtra("parent_deep_info");
        assertEquals("Harbour Works", team.getDeptName());
        assertEquals(10, team.getRole());
    }
}
