/*
 * Drives the group bulletin feature end to end, and separately its scrolling bar, under
 * Robolectric. The first test logs the group's owner in through the app, then opens the group's
 * settings. It follows the bulletin row to the list and on to the post screen. It then checks the
 * messages queued for the other member and the list's text, both while the list stays open and
 * after it is reopened. The other four tests build a GroupBulletinViewSwitcher directly and step
 * the main looper with advanceUntil to watch its scroll offset and current text. setUp gives each
 * test a fresh ChatTestSupport and tearDown stops it.
 */
package com.nordevan.pellaro.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
import com.nordevan.pellaro.view.groupbulletin.GroupBulletinViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Group bulletins: the group's owner opens the bulletins from the group's settings, starts a new one, is
 * refused an empty one, publishes a text; the server tells the other member and the bulletin list, open and reopened,
 * shows it.
 */
@RunWith(ChatTestRunner.class)
public class GroupBulletinJobTest {

    /**
     * Replaced before each test; its server creates the accounts and groups and holds the messages
     * queued for each member.
     */
    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        // Started before any login so the app has a server to talk to; permission prompts are
        // answered yes for every test.
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Runs after each test even when it fails, as JUnit calls @After methods regardless of the
        // outcome.
        support.stop();
    }

    @Test
    public void ownerPublishesBulletinThatMembersGet() {
        // The first account owns the group and the second is its only other member; the app then
        // logs in as the owner, so every later screen acts as the owner.
        String me = support.server.createAccount(2, "13944440001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13944440002", "secret456", "Olek");
        String groupId = support.server.createGroup(me, "Trail team", olek);
        assertNotNull(ChatTestSupport.loginThroughApp("13944440001", "secret123"));

        Bundle extras = new Bundle();
        // The settings screen takes the group's id from the remote_code extra.
        extras.putString("remote_code", groupId);
        GroupSettingActivity settings = support.open(GroupSettingActivity.class, new Intent().putExtras(extras));
        TextView leave = settings.findViewById(R.id.tv_leave_group);
        // Waits up to 5 s until the window shows the group's name and the leave row reads dismiss,
        // the owner's wording, so the settings have loaded the group with the owner's role.
        assertTrue("the settings show the group as its owner's", ChatTestSupport.idleUntil(
                () -> textIn(settings.getWindow().getDecorView(), "Trail team")
                        && settings.getString(R.string.dismiss_group).contentEquals(leave.getText()), 5000));
        // Idles a further 500 ms with a condition that never holds; the false result is ignored,
        // and the time only lets pending work run before the tap.
        ChatTestSupport.idleUntil(() -> false, 500);
        settings.findViewById(R.id.rl_group_bulletin).performClick();
        // startedActivity gives the intent the tap started, within 3 s, and opening it brings up
        // the bulletin list itself.
        NotificationListActivity list = support.open(NotificationListActivity.class,
                ChatTestSupport.startedActivity(NotificationListActivity.class, 3000));
        Fragment bulletins = list.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // The list sits in a fragment in layout_content, and that fragment's rightLayout is the
        // new-bulletin button.
        View newButton = bulletins.getView().findViewById(R.id.rightLayout);
        // Visibility is awaited for up to 5 s rather than checked at once, and the assertion reads
        // it as the owner's right to post.
        assertTrue("the owner may post",
                ChatTestSupport.idleUntil(() -> newButton.getVisibility() == View.VISIBLE, 5000));
        newButton.performClick();

        GroupBulletinNewActivity post = support.open(GroupBulletinNewActivity.class,
                ChatTestSupport.startedActivity(GroupBulletinNewActivity.class, 3000));
        // Publishing while the text is still empty must give the empty-bulletin toast and leave
        // the post screen open.
        post.findViewById(R.id.rightLayout).performClick();
        assertEquals(post.getString(R.string.bulletin_empty_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        ((EditText) post.findViewById(R.id.new_bulletin_edit)).setText("Meet at the north gate, 7am");
        post.findViewById(R.id.rightLayout).performClick();

        // Searches the other member's queued messages for one that holds both newbulletin and the
        // text, for up to 5 s.
        assertTrue("the other member is told", ChatTestSupport.idleUntil(() -> support.server.queuedMessages(olek)
                .stream().anyMatch(m -> m.contains("newbulletin") && m.contains("north gate")), 5000));
        assertTrue("the post screen closes", ChatTestSupport.idleUntil(post::isFinishing, 3000));
        // Closes the post screen so the list opened before it is on top again; that list must show
        // the bulletin without being reopened, within 60 s of looper time.
        support.closeLast();
        assertTrue("the open bulletin list shows it", ChatTestSupport.idleUntil(
                () -> textIn(list.getWindow().getDecorView(), "Meet at the north gate, 7am"), 60000));
        // Closes the list too, so the next tap opens a fresh list that must show the bulletin from
        // its first load.
        support.closeLast();

        settings.findViewById(R.id.rl_group_bulletin).performClick();
        NotificationListActivity again = support.open(NotificationListActivity.class,
                ChatTestSupport.startedActivity(NotificationListActivity.class, 3000));
        assertTrue("the bulletin list shows it", ChatTestSupport.idleUntil(
                () -> textIn(again.getWindow().getDecorView(), "Meet at the north gate, 7am"), 5000));
    }

    @Test
    public void oneBulletinScrollsAgainFromItsStart() {
        GroupBulletinViewSwitcher bar = new GroupBulletinViewSwitcher(RuntimeEnvironment.getApplication());
        bar.setData(Collections.singletonList("Gate opens at 7"));
        View text = bar.getCurrentView().findViewById(R.id.id_scroll_tv_bulletin);
        // scrolled latches once any positive offset is seen, so the condition holds only when an
        // offset of 0 comes after scrolling, not the 0 from before the text moved.
        boolean[] scrolled = {false};
        assertTrue("after its end the text goes back to its start", advanceUntil(() -> {
            scrolled[0] |= text.getScrollX() > 0;
            return scrolled[0] && text.getScrollX() == 0;
        }, 30000));
    }

    @Test
    public void bulletinsSetAfterAStopRotate() {
        GroupBulletinViewSwitcher bar = new GroupBulletinViewSwitcher(RuntimeEnvironment.getApplication());
        // Stopping before any data is set must not keep the rotation from starting once setData
        // brings two bulletins; the second is awaited as the current text.
        bar.stopFlipping();
        bar.setData(Arrays.asList("Gate opens at 7", "Bring water"));
        assertTrue("the second bulletin comes on", advanceUntil(() -> "Bring water".equals(
                ((TextView) bar.getCurrentView().findViewById(R.id.id_scroll_tv_bulletin)).getText().toString()), 30000));
    }

    @Test
    public void stoppedBulletinsStandStill() {
        GroupBulletinViewSwitcher bar = new GroupBulletinViewSwitcher(RuntimeEnvironment.getApplication());
        bar.setData(Arrays.asList("Gate opens at 7", "Bring water"));
        bar.stopFlipping();
        View text = bar.getCurrentView().findViewById(R.id.id_scroll_tv_bulletin);
        // Stopped after setData, the text's offset must never rise above 0 over 10 s of looper
        // time.
        assertFalse("the stopped text does not scroll", advanceUntil(() -> text.getScrollX() > 0, 10000));
    }

    @Test
    public void bulletinsClearedBeforeAQueuedFlip() {
        GroupBulletinViewSwitcher bar = new GroupBulletinViewSwitcher(RuntimeEnvironment.getApplication());
        bar.setData(Arrays.asList("Gate opens at 7", "Bring water"));
        View text = bar.getCurrentView().findViewById(R.id.id_scroll_tv_bulletin);
        // last holds the previous tick's offset, so the condition holds once the offset is
        // positive and unchanged across one 20 ms step, taken as the text resting at its end.
        int[] last = {-1};
        assertTrue("the first bulletin scrolls to its end", advanceUntil(() -> {
            boolean still = text.getScrollX() > 0 && text.getScrollX() == last[0];
            last[0] = text.getScrollX();
            return still;
        }, 30000));
        // Clears the data while a flip may still be queued and runs 5 more seconds; the test
        // passes as long as that looper time raises nothing.
        bar.setData(new ArrayList<>());
        advanceUntil(() -> false, 5000);
    }

    /** Runs the main looper 20 ms at a time until the condition holds or ms have passed on its clock. */
    private static boolean advanceUntil(BooleanSupplier condition, long ms) {
        // With ms = 30000 this runs at most 1500 ticks of 20 ms, and the condition is checked only
        // after each tick, never before the first.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for any TextView whose text contains the string; a partial match counts,
     * so searching for a group name also finds that name with words added after it.
     */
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
