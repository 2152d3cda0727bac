package com.nordevan.pellaro.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.groupbulletin.GroupBulletinNewActivity;
import com.nordevan.pellaro.activity.noti.NotificationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Group bulletins: the group's owner opens the bulletins from the group's settings, starts a new one, is
 * refused an empty one, publishes a text; the server tells the other member and the bulletin list, open and reopened,
 * shows it.
 */
@RunWith(ChatTestRunner.class)
public class GroupBulletinJobTest {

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
    public void ownerPublishesBulletinThatMembersGet() {
        String me = support.server.createAccount(2, "13944440001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440002", "secret456", "Olek");
        String groupId = support.server.createGroup(me, "Trail team", olek);
        assertNotNull(ChatTestSupport.loginThroughApp("13944440001", "secret123"));

        Bundle extras = new Bundle();
        extras.putString("remote_code", groupId);
        GroupSettingActivity settings = support.open(GroupSettingActivity.class, new Intent().putExtras(extras));
        TextView leave = settings.findViewById(R.id.tv_leave_group);
        assertTrue("the settings show the group as its owner's", ChatTestSupport.idleUntil(
                () -> textIn(settings.getWindow().getDecorView(), "Trail team")
                        && settings.getString(R.string.dismiss_group).contentEquals(leave.getText()), 5000));
        ChatTestSupport.idleUntil(() -> false, 500);
        settings.findViewById(R.id.rl_group_bulletin).performClick();
        NotificationListActivity list = support.open(NotificationListActivity.class,
                ChatTestSupport.startedActivity(NotificationListActivity.class, 3000));
        Fragment bulletins = list.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        View newButton = bulletins.getView().findViewById(R.id.rightLayout);
        assertTrue("the owner may post",
                ChatTestSupport.idleUntil(() -> newButton.getVisibility() == View.VISIBLE, 5000));
        newButton.performClick();

        GroupBulletinNewActivity post = support.open(GroupBulletinNewActivity.class,
                ChatTestSupport.startedActivity(GroupBulletinNewActivity.class, 3000));
        post.findViewById(R.id.rightLayout).performClick();
        assertEquals(post.getString(R.string.bulletin_empty_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        ((EditText) post.findViewById(R.id.new_bulletin_edit)).setText("Meet at the north gate, 7am");
        post.findViewById(R.id.rightLayout).performClick();

        assertTrue("the other member is told", ChatTestSupport.idleUntil(() -> support.server.queuedMessages(olek)
                .stream().anyMatch(m -> m.contains("newbulletin") && m.contains("north gate")), 5000));
        assertTrue("the post screen closes", ChatTestSupport.idleUntil(post::isFinishing, 3000));
        support.closeLast();
        assertTrue("the open bulletin list shows it", ChatTestSupport.idleUntil(
                () -> textIn(list.getWindow().getDecorView(), "Meet at the north gate, 7am"), 60000));
        support.closeLast();

        settings.findViewById(R.id.rl_group_bulletin).performClick();
        NotificationListActivity again = support.open(NotificationListActivity.class,
                ChatTestSupport.startedActivity(NotificationListActivity.class, 3000));
        assertTrue("the bulletin list shows it", ChatTestSupport.idleUntil(
                () -> textIn(again.getWindow().getDecorView(), "Meet at the north gate, 7am"), 5000));
    }

    private static boolean textIn(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (textIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
