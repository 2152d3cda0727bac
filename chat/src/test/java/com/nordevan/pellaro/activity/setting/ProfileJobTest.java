/*
 * Covers two profile flows against the test server. In the first, the app logs in and goes from
 * the Me tab to the profile and then to the name editor. A blank name neither closes the editor
 * nor shows a toast. A real name closes it, which is taken as saved, the Me tab updates, and a
 * second account reads the profile by code through /api/user/info. In the second flow, another
 * account creates a team and adds this user. DeptMemberPresenter.quitDept is then called directly,
 * its callback is awaited, and the team's member list must no longer contain the user's code.
 */
package com.nordevan.pellaro.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * My profile: Me tab → my profile → name. An empty name is not sent; a new nickname is saved on the server
 * and shows on the Me tab and to another account.
 */
@RunWith(ChatTestRunner.class)
public class ProfileJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void newNicknameIsSavedAndShownOnTheMeTab() throws Exception {
        // createAccount returns the account's code, used later to look the profile up and to find
        // the user in the team list.
        String me = support.server.createAccount(2, "13933334444", "secret123", "Lena");
        Intent hubIntent = ChatTestSupport.loginThroughApp("13933334444", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.rl_mine_my_account) != null, 3000);
        TextView meName = hub.get().findViewById(R.id.tv_username);
        // The Me tab fills the name in after it loads, so the test waits for the original name
        // before changing it.
        assertTrue(ChatTestSupport.idleUntil(() -> "Lena".contentEquals(meName.getText()), 5000));

        hub.get().findViewById(R.id.rl_mine_my_account).performClick();
        ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class,
                ChatTestSupport.startedActivity(MyProfileActivity.class, 3000)).setup().visible();
        TextView profileName = profile.get().findViewById(R.id.id_tv_person_detail_name);
        // The profile screen shows the name only after fetching the account, so the test waits up
        // to 5000 ms.
        assertTrue("the profile loads the account from the server",
                ChatTestSupport.idleUntil(() -> "Lena".contentEquals(profileName.getText()), 5000));
        profile.get().findViewById(R.id.id_rl_create_member_name).performClick();
        ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                ChatTestSupport.startedActivity(UserInfoEditActivity.class, 3000)).setup().visible();
        EditText input = edit.get().findViewById(R.id.edit_group_name);

        input.setText("   ");
        // The toasts are cleared just before the click, so getTextOfLatestToast reports only what
        // this click shows.
        ShadowToast.reset();
        edit.get().findViewById(R.id.rightLayout).performClick();
        // If the editor is still open, the blank name was not sent.
        assertTrue("an empty name is not sent", !edit.get().isFinishing());
        assertNull("nor is anything shown for it", ShadowToast.getTextOfLatestToast());

        input.setText("Lena Novak");
        edit.get().findViewById(R.id.rightLayout).performClick();
        // The editor finishing within 5000 ms is taken as the server having saved the name.
        assertTrue("the server saves the name", ChatTestSupport.idleUntil(() -> edit.get().isFinishing(), 5000));
        // The hub is still open behind the editor, and its Me tab must pick up the new name
        // without being rebuilt.
        assertTrue("the Me tab shows the new name",
                ChatTestSupport.idleUntil(() -> "Lena Novak".contentEquals(meName.getText()), 3000));
        edit.pause().stop().destroy();
        profile.pause().stop().destroy();
        hub.pause().stop().destroy();

        support.server.createAccount(2, "13944445555", "secret456", "Olek");
        // A different account reads the profile with its own token, so the name must be on the
        // server and not only in the app.
        String token = support.loginElsewhere(2, "13944445555", "secret456");
        JsonObject seen = support.post("/api/user/info", token, "code", me);
        // The whole reply goes into the failure message.
        assertTrue("another account sees the new name: " + seen, seen.toString().contains("Lena Novak"));
    }

    /** The profile's leave-team request, sent as MyProfileActivity sends it (own code, then the team), leaves the team. */
    @Test
    public void leaveTeamRequestFromProfileLeavesTheTeam() throws Exception {
        String me = support.server.createAccount(2, "13933335555", "secret123", "Lena");
        assertNotNull(ChatTestSupport.loginThroughApp("13933335555", "secret123"));
        support.server.createAccount(2, "13944446666", "secret456", "Olek");
        String owner = support.loginElsewhere(2, "13944446666", "secret456");
        // The owner creates the team, and dept_id from the reply identifies it in the later calls.
        String team = support.post("/api/dept/team/create", owner, "name", "Harbour Works", "description", "",
                "sub_group", "0").get("dept_id").getAsString();
        // The user is made a member by the owner, so there is something to leave.
        support.post("/api/dept/member/add", owner, "dept_id", team, "code", me);

        // A one-slot array lets the callbacks set a result the lambdas can read: null until either
        // callback runs, true from onQuitSuccess and false from onQuitFailed.
        Boolean[] left = new Boolean[1];
        new DeptMemberPresenter(new DeptMemberPresenter.DeptMemberCallback() {
            @Override
            public void onQuitSuccess(String msg) {
                left[0] = true;
            }

            @Override
            public void onQuitFailed(String msg) {
                left[0] = false;
            }
        }).quitDept(RuntimeEnvironment.getApplication(), me, team);
        // Waits until either callback has run.
        assertTrue(ChatTestSupport.idleUntil(() -> left[0] != null, 5000));
        assertEquals("the server takes the request", true, left[0]);
        // Searches the text of the owner's member list reply for the user's code.
        assertFalse(support.post("/api/dept/members", owner, "dept_id", team).toString().contains(me));
    }
}
