package com.nordevan.pellaro.activity.chat;

import static com.nordevan.pellaro.ChatTestSupport.fileOnPhone;
import static com.nordevan.pellaro.ChatTestSupport.shownRow;
import static com.nordevan.pellaro.ChatTestSupport.tap;
import static com.nordevan.pellaro.ChatTestSupport.uploadFromPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 55 (attach a cloud file to a chat): in a chat with a friend the user opens the function menu's Cloud drive,
 * picks a file of the drive and sends it: the chat holds it as a file message that the server took.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.presenter.cloud")
public class AttachCloudFileJobTest {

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
        support.server.createAccount(2, "13912120000", "secret123", "Nora");
        String friend = support.server.createAccount(2, "13934340000", "secret456", "Pavel");
        Intent hub = ChatTestSupport.loginThroughApp("13912120000", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub);
        // a file in my drive, uploaded as in H53
        MyCloudDriveActivity drive = support.open(MyCloudDriveActivity.class,
                new Intent(main, MyCloudDriveActivity.class));
        uploadFromPhone(drive, fileOnPhone("agenda.txt", "1. budget 2. hiring"));
        ListView driveList = drive.findViewById(R.id.xlv_cloud_drive_list);
        assertTrue(ChatTestSupport.idleUntil(() -> shownRow(driveList, "agenda.txt") != null, 8000));

        // the chat with the friend, as the friend's page opens it
        SingleChatActivity.launch(main, friend, "Pavel");
        Intent chatIntent = ChatTestSupport.startedActivity(SingleChatActivity.class, 3000);
        SingleChatActivity chat = support.open(SingleChatActivity.class, chatIntent);
        tap(chat.findViewById(R.id.btn_add_file));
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
        assertEquals(select.getString(R.string.send) + "(1)", send.getText().toString());
        tap(send);
        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        assertTrue("the file goes into the chat and the server takes it", ChatTestSupport.idleUntil(() -> {
            for (ChatMsg m : messages.queryAll(false, friend)) {
                if ("agenda.txt".equals(m.getFname()) && m.getSendState() == BurnMsgPresenter.SEND_STATE_SUCCESS) {
                    return true;
                }
            }
            return false;
        }, 8000));
        assertTrue("the picker closes once sent", select.isFinishing());
    }
}
