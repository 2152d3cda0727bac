package com.nordevan.pellaro.activity.setting;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        String me = support.server.createAccount(2, "13933334444", "secret123", "Lena");
        Intent hubIntent = ChatTestSupport.loginThroughApp("13933334444", "secret123");
        assertNotNull(hubIntent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.rl_mine_my_account) != null, 3000);
        TextView meName = hub.get().findViewById(R.id.tv_username);
        assertTrue(ChatTestSupport.idleUntil(() -> "Lena".contentEquals(meName.getText()), 5000));

        hub.get().findViewById(R.id.rl_mine_my_account).performClick();
        ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class,
                ChatTestSupport.startedActivity(MyProfileActivity.class, 3000)).setup().visible();
        TextView profileName = profile.get().findViewById(R.id.id_tv_person_detail_name);
        assertTrue("the profile loads the account from the server",
                ChatTestSupport.idleUntil(() -> "Lena".contentEquals(profileName.getText()), 5000));
        profile.get().findViewById(R.id.id_rl_create_member_name).performClick();
        ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                ChatTestSupport.startedActivity(UserInfoEditActivity.class, 3000)).setup().visible();
        EditText input = edit.get().findViewById(R.id.edit_group_name);

        input.setText("   ");
        ShadowToast.reset();
        edit.get().findViewById(R.id.rightLayout).performClick();
        assertTrue("an empty name is not sent", !edit.get().isFinishing());
        assertNull("nor is anything shown for it", ShadowToast.getTextOfLatestToast());

        input.setText("Lena Novak");
        edit.get().findViewById(R.id.rightLayout).performClick();
        assertTrue("the server saves the name", ChatTestSupport.idleUntil(() -> edit.get().isFinishing(), 5000));
        assertTrue("the Me tab shows the new name",
                ChatTestSupport.idleUntil(() -> "Lena Novak".contentEquals(meName.getText()), 3000));
        edit.pause().stop().destroy();
        profile.pause().stop().destroy();
        hub.pause().stop().destroy();

        support.server.createAccount(2, "13944445555", "secret456", "Olek");
        String token = support.loginElsewhere(2, "13944445555", "secret456");
        JsonObject seen = support.post("/api/user/info", token, "code", me);
        assertTrue("another account sees the new name: " + seen, seen.toString().contains("Lena Novak"));
    }
}
