/*
 * Checks what the group settings allow a plain member and the owner. openSettings opens
 * GroupSettingActivity for a group id and waits until its name and leave row match the expected
 * role, quit for a member and dismiss for the owner. The test quits the member's group and checks
 * the server's member list. It then renames the owner's group through GroupNameActivity, handing
 * that screen's result back to the settings with receiveResult, and checks the server, the shown
 * name and the other members' queues. Last it saves the group's QR card and decodes the one saved
 * picture.
 */
package com.nordevan.pellaro.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.qrcode.ShowGroupQrCodeActivity;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.zxing.decode.QrDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Manage a group: in a group where the user is a plain member the settings refuse renaming and offer
 * only to quit, which leaves the group on the server; in the user's own group the settings offer to dismiss, and a
 * rename typed on GroupNameActivity reaches the server, which tells the other members; the group's QR card, saved to
 * the album, reads back as the group's invitation.
 */
@RunWith(ChatTestRunner.class)
// the saved card is the screen as drawn
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupManageJobTest {

    /**
     * Replaced before each test and stopped after it; its server creates the accounts and groups
     * and answers the member and name checks.
     */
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

    /** Opens the group's settings once they show the group as the server has it (the stored copy loads beside it). */
    private GroupSettingActivity openSettings(String groupId, String name, int leaveText) {
        Bundle extras = new Bundle();
        extras.putString("remote_code", groupId);
        // The group's id travels in the remote_code extra, which the settings screen reads.
        GroupSettingActivity settings = support.open(GroupSettingActivity.class, new Intent().putExtras(extras));
        TextView shown = settings.findViewById(R.id.tv_group_name);
        TextView leave = settings.findViewById(R.id.tv_leave_group);
        // The name and leave text are awaited together for up to 5 s; leaveText is a string
        // resource id, quit_group or dismiss_group here.
        assertTrue("the settings show the group", ChatTestSupport.idleUntil(() -> name.contentEquals(shown.getText())
                && settings.getString(leaveText).contentEquals(leave.getText()), 5000));
        // Idles another 500 ms with a condition that never holds, so loads still running finish
        // before the caller taps anything.
        ChatTestSupport.idleUntil(() -> false, 500);
        return settings;
    }

    @Test
    public void memberIsRefusedRenameAndQuitsOwnerRenames() {
        String me = support.server.createAccount(2, "13966660001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13966660002", "secret456", "Olek");
        String pia = support.server.createAccount(2, "13966660003", "secret789", "Pia");
        // Two groups with the same three members and opposite roles for the logged-in user: a
        // member of the first, the owner of the second.
        String chess = support.server.createGroup(olek, "Chess club", me, pia);
        String trail = support.server.createGroup(me, "Trail team", olek, pia);
        assertNotNull(ChatTestSupport.loginThroughApp("13966660001", "secret123"));

        GroupSettingActivity member = openSettings(chess, "Chess club", R.string.quit_group);
        assertFalse("a plain member may not rename", member.findViewById(R.id.rl_group_name).isEnabled());
        TextView leave = member.findViewById(R.id.tv_leave_group);
        assertEquals(member.getString(R.string.quit_group), leave.getText().toString());
        // The leave row opens a dialog whose confirming button carries the same quit text.
        leave.performClick();
        ChatTestSupport.tapInDialog(member.getString(R.string.quit_group));
        // Both the server dropping the user and the settings screen closing must happen within 5
        // s.
        assertTrue("the user leaves the group", ChatTestSupport.idleUntil(
                () -> !support.server.groupMembers(chess).containsKey(me) && member.isFinishing(), 5000));
        // The third member is still listed, so quitting removed only the user and left the group
        // standing.
        assertTrue(support.server.groupMembers(chess).containsKey(pia));

        GroupSettingActivity owner = openSettings(trail, "Trail team", R.string.dismiss_group);
        assertEquals(owner.getString(R.string.dismiss_group),
                ((TextView) owner.findViewById(R.id.tv_leave_group)).getText().toString());
        // Non-zero heights for the clear-history and leave rows show the page laid out down to its
        // last rows.
        assertTrue("the page scrolls to its last rows", owner.findViewById(R.id.rl_clear_history).getHeight() > 0
                && owner.findViewById(R.id.tv_leave_group).getHeight() > 0);
        RecyclerView heads = owner.findViewById(R.id.rl_group_member_head_view);
        // Three members plus the add cell make four items; the count is awaited for up to 5 s.
        assertTrue("the member row shows the three members and the add cell", ChatTestSupport.idleUntil(
                () -> heads.getAdapter() != null && heads.getAdapter().getItemCount() == 4, 5000));
        View nameRow = owner.findViewById(R.id.rl_group_name);
        assertTrue("the owner may rename", nameRow.isEnabled());
        nameRow.performClick();
        Intent nameIntent = ChatTestSupport.startedActivity(GroupNameActivity.class, 3000);
        GroupNameActivity naming = support.open(GroupNameActivity.class, nameIntent);
        ((EditText) naming.findViewById(R.id.edit_group_name)).setText("Trail team 2027");
        naming.findViewById(R.id.rightLayout).performClick();
        // The result that GroupNameActivity set is handed to the settings with receiveResult, so
        // the settings act on the new name.
        shadowOf(owner).receiveResult(nameIntent, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        // groupNamed gives the id of the group bearing that name, so equality with this group's id
        // shows this group was renamed.
        assertTrue("the server renames the group", ChatTestSupport.idleUntil(
                () -> trail.equals(support.server.groupNamed("Trail team 2027")), 5000));
        TextView shownName = owner.findViewById(R.id.tv_group_name);
        assertTrue("the settings show the new name",
                ChatTestSupport.idleUntil(() -> "Trail team 2027".contentEquals(shownName.getText()), 5000));
        // Each other member's queue must already hold a message with a gref key and the new name;
        // this is checked once, not awaited.
        for (String other : new String[]{olek, pia}) {
            assertTrue("the other members are told", support.server.queuedMessages(other).stream()
                    .anyMatch(m -> m.contains("\"gref\"") && m.contains("Trail team 2027")));
        }
        ChatTestSupport.tap(owner.findViewById(R.id.rl_group_qr_code));
        ShowGroupQrCodeActivity card = support.open(ShowGroupQrCodeActivity.class,
                ChatTestSupport.startedActivity(ShowGroupQrCodeActivity.class, 3000));
        ImageView code = card.findViewById(R.id.team_qr_code);
        // The code image is awaited for up to 5 s before saving, so the saved card includes it.
        assertTrue(ChatTestSupport.idleUntil(() -> code.getDrawable() != null, 5000));
        ChatTestSupport.tap(card.findViewById(R.id.save_qr_code));
        // Exactly one file must be in the picture directory, and its decoded text must contain
        // group_id= and this group's id; String.valueOf turns a null decode into the text null,
        // which fails the check rather than throwing.
        assertTrue("the group's card saved to the album reads back as its invitation", ChatTestSupport.idleUntil(() -> {
            File[] saved = FileUtils.getPictureDir().listFiles();
            return saved != null && saved.length == 1
                    && String.valueOf(QrDecoder.decodeLocalImage(saved[0].getPath())).contains("group_id=" + trail);
        }, 5000));
    }
}
