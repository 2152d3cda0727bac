/*
 * Runs one user's path against the test server in a Robolectric sandbox. Two accounts are created
 * and one logs in through the app. That user uploads a phone file to the cloud drive, sends it in
 * a chat through the function menu's cloud picker, then attaches it to a new mail through the same
 * picker. ChatTestSupport holds the server, opens activities and polls the main looper; setUp
 * starts it and answers permission prompts, and tearDown stops it. Each step waits on the one
 * before it, because the later pages pick the file that the upload placed in the drive.
 */
package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.fileOnPhone;
import static com.nordevan.pellaro.ChatTestSupport.shownRow;
import static com.nordevan.pellaro.ChatTestSupport.tap;
import static com.nordevan.pellaro.ChatTestSupport.uploadFromPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.cloud.MyCloudDriveActivity;
import com.nordevan.pellaro.activity.cloud.SelectMyCoudDriveActivity;
import com.nordevan.pellaro.activity.email.EmailWriteActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Attach a cloud file to a chat or a mail: in a chat with a friend the user opens the function menu's Cloud
 * drive, picks a file of the drive and sends it: the chat holds it as a file message that the server took; a mail
 * being written takes the same file from the drive as its attachment.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.presenter.cloud")
public class AttachCloudFileJobTest {

    /**
     * Harness for one test: its server field creates accounts and its open method builds
     * activities; it is made fresh in setUp and stopped in tearDown.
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

    @Test
    public void fileOfMyDriveIsSentIntoAChat() throws Exception {
        // Both accounts exist on the server before login; only the friend's code is kept, because
        // the chat is launched with that code and the message store is queried by it.
        support.server.createAccount(2, "13912120000", "secret123", "Nora");
        String friend = support.server.createAccount(2, "13934340000", "secret456", "Pavel");
        Intent hub = ChatTestSupport.loginThroughApp("13912120000", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        // a file in my drive, uploaded as MyCloudDriveJobTest uploads one
        MyCloudDriveActivity drive = support.open(MyCloudDriveActivity.class,
                new Intent(main, MyCloudDriveActivity.class));
        // Uploads a file created on the phone with known content, the same way the drive's own
        // flow does, so that the drive holds a file named agenda.txt.
        uploadFromPhone(drive, fileOnPhone("agenda.txt", "1. budget 2. hiring"));
        ListView driveList = drive.findViewById(R.id.xlv_cloud_drive_list);
        // The upload finishes asynchronously, so the drive list is polled for up to 8 s until a
        // row for agenda.txt shows; the picker opened later lists this same drive.
        assertTrue(ChatTestSupport.idleUntil(() -> shownRow(driveList, "agenda.txt") != null, 8000));

        // the chat with the friend, as the friend's page opens it
        SingleChatActivity.launch(main, friend, "Pavel");
        // launch only starts an intent; startedActivity waits up to 3 s for that intent, and the
        // test builds the room from it.
        Intent chatIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        SingleChatActivity chat = support.open(SingleChatActivity.class, chatIntent);
        tap(chat.findViewById(R.id.btn_add_file));
        // The condition is never true, so this only runs the main looper for 300 ms and drops its
        // false result, giving the function menu time to appear after the tap.
        ChatTestSupport.idleUntil(() -> false, 300);
        View cloud = ChatTestSupport.menuCell(chat.findViewById(R.id.chat_function_menu_view), chat.getString(R.string.function_cloud_drive));
        assertNotNull("the function menu offers the cloud drive", cloud);
        tap(cloud);
        Intent selectIntent = ChatTestSupport.startedActivity(SelectMyCoudDriveActivity.class, 3000);
        assertNotNull("the cloud drive opens to pick from", selectIntent);
        SelectMyCoudDriveActivity select = support.open(SelectMyCoudDriveActivity.class, selectIntent);
        ListView list = select.findViewById(R.id.xlv_cloud_drive_list);
        assertTrue("my file is offered", ChatTestSupport.idleUntil(() -> shownRow(list, "agenda.txt") != null, 5000));
        tap(shownRow(list, "agenda.txt"));
        TextView send = select.findViewById(R.id.id_tv_forward);
        // The send button's label carries the count of picked files, so one tapped row reads as
        // the send string followed by (1).
        assertEquals(select.getString(R.string.send) + "(1)", send.getText().toString());
        tap(send);
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        // Polls the local store of the chat with the friend until an agenda.txt file message
        // reaches the success send state, the state the app gives a message the server accepted.
        assertTrue("the file goes into the chat and the server takes it", ChatTestSupport.idleUntil(() -> {
            for (ChatMsg m : messages.queryAll(false, friend)) {
                if ("agenda.txt".equals(m.getFname()) && m.getSendState() == BurnMsgPresenter.SEND_STATE_SUCCESS) {
                    return true;
                }
            }
            return false;
        }, 8000));
        assertTrue("the picker closes once sent", select.isFinishing());

        // a mail being written takes the drive's file as its attachment (a mailbox kept, as its setup leaves it)
        MailAccount mailbox = new MailAccount();
        // A mailbox account marked as validated is saved, so the write page opens with an account
        // to send from.
        mailbox.setUserName("nora@127.0.0.1");
        mailbox.setPassword("mailpass1");
        mailbox.setValidatePassed(true);
        EmailManager.saveMailAccount(mailbox, true);
        EmailWriteActivity.start(main, null, "INBOX", 1, null); // what the mailbox's write button starts
        EmailWriteActivity write = support.open(EmailWriteActivity.class,
                ChatTestSupport.startedActivity(EmailWriteActivity.class, 3000));
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            ChatTestSupport.viewWithText(notice.getWindow().getDecorView(), "I know").performClick();
        }
        tap(write.findViewById(R.id.layout_add_attachment));
        ChatTestSupport.tapInDialog(write.getString(R.string.cloud_drive));
        // Idles 200 ms so that the tap on the dialog's cloud drive entry can start the picker.
        ChatTestSupport.idleUntil(() -> false, 200);
        // The picker is started for a result that Robolectric does not deliver by itself, so its
        // intent is kept to hand the result back after the picker's button is tapped.
        Intent fromDrive = shadowOf(write).getNextStartedActivityForResult().intent;
        SelectMyCoudDriveActivity attach = support.open(SelectMyCoudDriveActivity.class, fromDrive);
        ListView offered = attach.findViewById(R.id.xlv_cloud_drive_list);
        assertTrue(ChatTestSupport.idleUntil(() -> shownRow(offered, "agenda.txt") != null, 60000));
        tap(shownRow(offered, "agenda.txt"));
        // Opened from the write page, the same picker's button reads Add(1) rather than the send
        // label.
        assertEquals("Add(1)", ((TextView) attach.findViewById(R.id.id_tv_forward)).getText().toString());
        tap(attach.findViewById(R.id.id_tv_forward));
        // Feeds the picker's result intent to the write page as a RESULT_OK answer to the request
        // it started.
        shadowOf(write).receiveResult(fromDrive, Activity.RESULT_OK, shadowOf(attach).getResultIntent());
        android.support.v7.widget.RecyclerView attachments = write.findViewById(R.id.attachments_recycler_view);
        assertTrue("the write page takes the file as its attachment", ChatTestSupport.idleUntil(
                () -> attachments.getAdapter() != null && attachments.getAdapter().getItemCount() == 1, 60000));
        // its row as the list's adapter shows it
        android.support.v7.widget.RecyclerView.ViewHolder row = attachments.getAdapter().createViewHolder(attachments, 0);
        attachments.getAdapter().bindViewHolder(row, 0);
        // The failure message lists the row's texts; the first text only has to begin with the
        // file name, so a size or other suffix after it still passes.
        assertTrue(ChatTestSupport.texts(row.itemView).toString(), ChatTestSupport.texts(row.itemView).get(0).startsWith("agenda.txt"));
    }
}
