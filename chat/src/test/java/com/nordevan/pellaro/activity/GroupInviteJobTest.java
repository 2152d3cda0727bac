/*
 * Each test gets a fresh ChatTestSupport in setUp and stops it in tearDown. Accounts and groups
 * are created directly on support.server, and the app then logs in through its own login screen.
 * Membership is always read back from the server with groupMembers, keyed by the account code that
 * createAccount returned. openDialog drives the invite dialog by calling its static start, then
 * rebuilding the activity from the intent that start launched. The scan test reaches the same join
 * path through the hub, the add-contacts page and the scanner, and feeds a decoded QR result to
 * the scanner view without a camera.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.branetix.qrcode.view.DecodeScanViewWithoutSurfaceView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.contacts.AddContactsActivity;
import com.nordevan.pellaro.activity.scan.ScanActivity;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.Invite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Join a group from an invitation: an invitation whose link no longer holds is reported and joins nothing;
 * an invitation to an open group shows its name, the join button makes the user a member and opens the group chat;
 * a member's invitation link scanned from the hub joins its group.
 */
@RunWith(ChatTestRunner.class)
public class GroupInviteJobTest {

    /**
     * Replaced before every test, so no server state or app state carries from one test into the
     * next.
     */
    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failed test too, so a failing assertion still stops what start
        // set up.
        support.stop();
    }

    /**
     * Group type, category and invitee type are fixed at 1 and user_in_group at 0, so only the
     * group id, its name, the join setting and the inviter's code differ between calls. The first
     * test passes Group.GROUP_ADD_NEED_VERIFY for the closed group and 0 for the open one.
     */
    private static Invite invitation(String groupId, String name, int config, String inviterCode) {
        Invite invite = new Invite();
        invite.setGroup_id(groupId);
        invite.setGroup_name(name);
        invite.setGroup_type(1);
        invite.setGroupCate(1);
        invite.setGroup_config(config);
        invite.setUser_in_group(0);
        invite.setInviteeCode(inviterCode);
        invite.setInviteeType(1);
        return invite;
    }

    /**
     * Under Robolectric, start only records the launched intent. startedActivity fetches that
     * intent, giving it up to 3000 ms, and buildActivity(...).setup().visible() then creates,
     * starts and resumes the dialog and attaches its window, so findViewById and performClick act
     * on real views.
     */
    private static ActivityController<GroupInviteDialogActivity> openDialog(String token, Invite invite) {
        GroupInviteDialogActivity.start(RuntimeEnvironment.getApplication(), 1, token, invite);
        Intent intent = ChatTestSupport.startedActivity(GroupInviteDialogActivity.class, 3000);
        assertNotNull(intent);
        return Robolectric.buildActivity(GroupInviteDialogActivity.class, intent).setup().visible();
    }

    @Test
    public void staleLinkIsReportedAndOpenInvitationJoins() {
        // The returned code identifies the account in server calls and is the key checked in
        // groupMembers.
        String me = support.server.createAccount(2, "13933330001", "secret123", "Mira");
        String owner = support.server.createAccount(2, "13933330002", "secret456", "Olek");
        String closed = support.server.createGroup(owner, "Board room");
        String open = support.server.createGroup(owner, "Book club");
        assertNotNull(ChatTestSupport.loginThroughApp("13933330001", "secret123"));

        // A token the server does not accept, on a group whose joins need verifying: the join must
        // fail.
        ActivityController<GroupInviteDialogActivity> stale =
                openDialog("stale-token", invitation(closed, "Board room", Group.GROUP_ADD_NEED_VERIFY, owner));
        stale.get().findViewById(R.id.tv_join).performClick();
        assertTrue("the stale link is reported", ChatTestSupport.idleUntil(
                () -> "invitation expired".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The dialog stays open after the failure rather than finishing, so the user still sees
        // it.
        assertFalse(stale.get().isFinishing());
        assertFalse(support.server.groupMembers(closed).containsKey(me));
        // The first dialog is torn down before the second one opens, so the views and toasts
        // checked below come from the second dialog alone.
        stale.pause().stop().destroy();

        // An empty token on a group with join setting 0 is the case that is expected to join
        // directly.
        ActivityController<GroupInviteDialogActivity> dialog = openDialog("", invitation(open, "Book club", 0, owner));
        GroupInviteDialogActivity invite = dialog.get();
        assertEquals("Book club", ((TextView) invite.findViewById(R.id.tv_name)).getText().toString());
        TextView join = invite.findViewById(R.id.tv_join);
        assertEquals(invite.getString(R.string.join_group_chat), join.getText().toString());
        join.performClick();
        // Both conditions are checked in one wait because the server call and the dialog finishing
        // happen asynchronously after the click.
        assertTrue("the user joins the group", ChatTestSupport.idleUntil(
                () -> support.server.groupMembers(open).containsKey(me) && invite.isFinishing(), 5000));
        Intent chat = ChatTestSupport.startedActivity(GroupChatActivity.class, 3000);
        assertNotNull("the group chat opens", chat);
        // Searching the extras' string form checks that the chat was opened for this group without
        // depending on the name of the extra.
        assertTrue(chat.getExtras().toString().contains(open));
        dialog.pause().stop().destroy();
    }

    /** A member's invitation link, scanned from the hub's add-contacts page, joins the group after a confirm. */
    @Test
    public void scannedInvitationLinkJoinsTheGroup() {
        String me = support.server.createAccount(2, "13933330003", "secret123", "Mira");
        String owner = support.server.createAccount(2, "13933330004", "secret456", "Olek");
        String group = support.server.createGroup(owner, "Book club");
        // The owner asks for an invite link from a separate session of its own, and the URL is
        // read from payload.url in the response.
        String link = support.serverCall(support.loginElsewhere(2, "13933330004", "secret456"), "api/group/invite_url",
                "group_id", group).getAsJsonObject("payload").get("url").getAsString();

        MainActivity main = support.open(MainActivity.class,
                ChatTestSupport.loginThroughApp("13933330003", "secret123"));
        main.findViewById(R.id.radio_btn_contact).performClick();
        // The contacts tab fills in its content after the click, so the add-contacts row is waited
        // for before it is tapped.
        assertTrue(ChatTestSupport.idleUntil(() -> main.findViewById(R.id.layout_add_contacts) != null, 60000));
        ChatTestSupport.tap(main.findViewById(R.id.layout_add_contacts));
        AddContactsActivity add = support.open(AddContactsActivity.class,
                ChatTestSupport.startedActivity(AddContactsActivity.class, 60000));
        ChatTestSupport.tap(add.findViewById(R.id.tv_scan_qr_code));
        ScanActivity scan = support.open(ScanActivity.class,
                ChatTestSupport.startedActivity(ScanActivity.class, 60000));
        DecodeScanViewWithoutSurfaceView camera = scan.findViewById(R.id.scanview);
        // what the camera's decoder hands on once it reads the link's QR code in a frame
        camera.onDecodeSuccess(new Result(link, null, null, BarcodeFormat.QR_CODE), null, SystemClock.uptimeMillis());
        // Scanning a link first shows a confirmation; nothing joins until its confirm button is
        // tapped.
        ChatTestSupport.tapInDialog(scan.getString(R.string.confirm));
        // Both the scanner finishing and the server listing the new member must hold within the 60
        // s limit.
        assertTrue("the scanner joins the group", ChatTestSupport.idleUntil(
                () -> support.server.groupMembers(group).containsKey(me) && scan.isFinishing(), 60000));
    }
}
