/*
 * Checks that a group's shared files are seen by all its members. One member logs in through the
 * app, reaches the group's files from the group's settings and uploads a file. After the first
 * member's screens are closed, a second member logs in and must find the same row in the files
 * list. openGroupFiles holds the route both logins take, from the hub through the settings' space
 * row to GroupCloudDriveActivity.
 */
package com.nordevan.pellaro.activity.group;

import static com.nordevan.pellaro.ChatTestSupport.fileOnPhone;
import static com.nordevan.pellaro.ChatTestSupport.shownRow;
import static com.nordevan.pellaro.ChatTestSupport.tap;
import static com.nordevan.pellaro.ChatTestSupport.uploadFromPhone;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.cloud.GroupCloudDriveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Group shared files: a member opens the group's files from the group's settings and uploads a file; another
 * member, on their own login, opens the same group's files and sees it.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.activity.cloud.GroupCloudDriveActivity")
public class GroupFilesJobTest {

    /**
     * Replaced before each test and stopped after it; its server holds both accounts and the
     * group.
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

    /** The group's settings (as the group chat's title button opens them), then its files. */
    private GroupCloudDriveActivity openGroupFiles(Intent hub, String groupId) {
        // The hub is opened with the intent the login returned, so the settings and the files
        // start from the logged-in user's hub.
        MainActivity main = support.open(MainActivity.class, hub);
        Intent settings = new Intent(main, GroupSettingActivity.class).putExtra("remote_code", groupId);
        GroupSettingActivity group = support.open(GroupSettingActivity.class, settings);
        // The space row's tap must start the files screen within 3 s; a null intent fails the
        // assertion before anything is opened.
        tap(group.findViewById(R.id.rl_group_space));
        Intent files = ChatTestSupport.startedActivity(GroupCloudDriveActivity.class, 3000);
        assertNotNull("the group's settings open its files", files);
        return support.open(GroupCloudDriveActivity.class, files);
    }

    @Test
    public void fileUploadedByOneMemberIsSeenByAnother() throws Exception {
        String owner = support.server.createAccount(2, "13961610000", "secret123", "Iris");
        String member = support.server.createAccount(2, "13962620000", "secret456", "Jonas");
        // The owner's group gets the second account as member, so both logins see the same group
        // id.
        String groupId = support.server.createGroup(owner, "Garden club", member);

        Intent hub = ChatTestSupport.loginThroughApp("13961610000", "secret123");
        assertNotNull("the login lands on the hub", hub);
        GroupCloudDriveActivity files = openGroupFiles(hub, groupId);
        // Uploads a file named seed-order.txt with a short text body through the open files
        // screen.
        uploadFromPhone(files, fileOnPhone("seed-order.txt", "tomatoes 3, basil 2"));
        ListView list = files.findViewById(R.id.xlv_cloud_drive_list);
        // shownRow gives the list's row for that name, or null while it is absent; the upload has
        // up to 8 s to be listed.
        assertTrue("the upload is listed",
                ChatTestSupport.idleUntil(() -> shownRow(list, "seed-order.txt") != null, 8000));
        // Closes the first member's screens before the second login, so the second member's
        // screens start from their own hub.
        support.closeOpened();

        Intent otherHub = ChatTestSupport.loginThroughApp("13962620000", "secret456");
        assertNotNull("the other member's login lands on the hub", otherHub);
        GroupCloudDriveActivity seen = openGroupFiles(otherHub, groupId);
        ListView seenList = seen.findViewById(R.id.xlv_cloud_drive_list);
        // Passes only if the row reaches the second member's list, which shows the file lives with
        // the group and not with the uploader.
        assertTrue("the other member sees the file", ChatTestSupport.idleUntil(
                () -> shownRow(seenList, "seed-order.txt") != null, 8000));
    }
}
