package com.nordevan.pellaro.activity.cloud;

import static com.nordevan.pellaro.ChatTestSupport.fileOnPhone;
import static com.nordevan.pellaro.ChatTestSupport.shownRow;
import static com.nordevan.pellaro.ChatTestSupport.tap;
import static com.nordevan.pellaro.ChatTestSupport.tapInDialog;
import static com.nordevan.pellaro.ChatTestSupport.uploadFromPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.utils.FileSizeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * My cloud drive: from the hub's Me tab the user opens the cloud drive, uploads two files picked on the
 * phone, sees them listed with less space left, forwards the newer one to a friend as soon as it is in, opens it
 * (downloaded from the cloud server and shown) and the other, a video, renames the first (an empty name refused),
 * forwards it to the friend under its new name and deletes the video; the server's drive follows each step; with
 * more than a page of files put in from another device, the drive opened again lists them all; one of them
 * forwarded, whose fetch fails after the picker closed, the failed download is told; one over 20 MB, opened on
 * mobile data, asks before it downloads.
 */
@RunWith(ChatTestRunner.class)
// a sandbox of its own: the app's singletons (event bus, uploaders, database) live on between tests of one sandbox
@Config(instrumentedPackages = "com.nordevan.pellaro.cloud.upload")
public class MyCloudDriveJobTest {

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
    public void uploadListOpenRenameAndDeleteChangeTheSpaceUsed() throws Exception {
        String me = support.server.createAccount(2, "13911112222", "secret123", "Vera");
        String pavel = support.server.createAccount(2, "13922223333", "secret456", "Pavel");
        support.server.befriend(me, pavel);
        String elsewhere = support.loginElsewhere(2, "13911112222", "secret123"); // the user's other device
        Intent hub = ChatTestSupport.loginThroughApp("13911112222", "secret123");
        assertNotNull("the login lands on the hub", hub);
        MainActivity main = support.open(MainActivity.class, hub); // the Contacts tab stays unopened: the picker gets the friends
        main.findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> main.findViewById(R.id.rl_my_cloud_drive) != null, 3000);
        tap(main.findViewById(R.id.rl_my_cloud_drive));
        Intent driveIntent = ChatTestSupport.startedActivity(MyCloudDriveActivity.class, 3000);
        assertNotNull("Me tab opens my cloud drive", driveIntent);
        MyCloudDriveActivity drive = support.open(MyCloudDriveActivity.class, driveIntent);

        ListView list = drive.findViewById(R.id.xlv_cloud_drive_list);
        TextView capacity = drive.findViewById(R.id.id_tv_clod_drive_capacity);
        assertTrue("the space left shows", ChatTestSupport.idleUntil(() -> capacity.getText().length() > 0, 5000));
        String emptySpace = capacity.getText().toString();
        String left = drive.getString(R.string.cloud_drive_available_storage);
        long drive1g = 1L << 30; // the stand-in's drive size

        File notes = fileOnPhone("notes.txt", "Meeting at nine, bring the plans.");
        File harbour = fileOnPhone("harbour.mp4", "ftypmp42 frame ".repeat(50000)); // a video, two upload blocks
        uploadFromPhone(drive, harbour);
        uploadFromPhone(drive, notes);
        assertTrue("both files are listed once uploaded", ChatTestSupport.idleUntil(
                () -> shownRow(list, "notes.txt") != null && shownRow(list, "harbour.mp4") != null, 60000));
        String twoFilesLeft = left + FileSizeFormatter.formatFileSize(drive1g - notes.length() - harbour.length());
        ChatTestSupport.idleUntil(() -> capacity.getText().toString().equals(twoFilesLeft), 5000);
        assertEquals("less space is left", twoFilesLeft, capacity.getText().toString());
        assertTrue("both uploads done, the second is listed with no upload under way", ChatTestSupport.idleUntil(
                () -> !ChatTestSupport.texts(shownRow(list, "notes.txt")).toString().contains("\u2191"), 60000));
        forwardToPavel(drive, list, "notes.txt");
        assertTrue("the file uploaded last, forwarded at once, reaches the friend", ChatTestSupport.idleUntil(
                () -> sent(pavel, "notes.txt"), 60000));

        // open: downloaded from the cloud server and shown as text
        shownRow(list, "notes.txt").performClick();
        Intent show = ChatTestSupport.startedActivity(ShowCloudFileActivity.class, 3000);
        assertNotNull("a tap opens the file", show);
        ShowCloudFileActivity shown = support.open(ShowCloudFileActivity.class, show);
        assertTrue("the file's text shows", ChatTestSupport.idleUntil(() -> {
            TextView text = shown.findViewById(R.id.view_stub_cloud_txt);
            return text != null && text.getText().toString().contains("Meeting at nine");
        }, 8000));
        shownRow(list, "harbour.mp4").performClick(); // the video plays on the drive's video page, no empty square or spinner over it
        ShowCloudFileActivity clip = support.open(ShowCloudFileActivity.class, ChatTestSupport.startedActivity(ShowCloudFileActivity.class, 3000));
        assertTrue("the video shows alone", ChatTestSupport.idleUntil(() -> clip.findViewById(R.id.pv_load) != null, 8000)
                && !clip.findViewById(R.id.pv_load).isShown() && !clip.findViewById(R.id.id_pb_progress).isShown());
        support.closeLast();

        // rename: a long press offers Rename; the extension stays
        shownRow(list, "notes.txt").performLongClick();
        tapInDialog(drive.getString(R.string.cloud_drive_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = findEditText(rename.getWindow().getDecorView());
        assertEquals("notes", input.getText().toString());
        input.setText("");
        tapInDialog(drive.getString(R.string.confirm));
        assertEquals("an empty name is refused", drive.getString(R.string.cloud_drive_file_name_not_empty),
                ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        input.setText("minutes");
        tapInDialog(drive.getString(R.string.confirm));
        assertTrue("the renamed file is listed", ChatTestSupport.idleUntil(() -> shownRow(list, "minutes.txt") != null
                && shownRow(list, "notes.txt") == null, 5000));

        // forward (the renamed file): a long press offers Forward; the friend picked gets the file in the chat
        forwardToPavel(drive, list, "minutes.txt");
        assertTrue("the file goes into the chat with the friend under its drive name and the server takes it",
                ChatTestSupport.idleUntil(() -> sent(pavel, "minutes.txt"), 60000));
        assertEquals("the friend gets each file once", 2, DatabaseManager.getBiz(ChatMsgBiz.class).queryAll(false, pavel).size());

        // delete the other file: gone from the list and the server, more space left
        shownRow(list, "harbour.mp4").performLongClick();
        tapInDialog(drive.getString(R.string.cloud_drive_delete));
        String oneFileLeft = left + FileSizeFormatter.formatFileSize(drive1g - notes.length());
        assertTrue("the deleted file leaves the list", ChatTestSupport.idleUntil(
                () -> shownRow(list, "harbour.mp4") == null
                && capacity.getText().toString().equals(oneFileLeft), 5000));
        assertNotEquals("the renamed file still takes space", emptySpace, oneFileLeft);

        // more files than the server's page (50) put into the drive from the other device: opened again, the drive
        // lists every page, the upload with them; their host takes a fetch but does not answer it
        java.net.ServerSocket fileHost = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        for (int i = 1; i <= 51; i++) {
            support.serverCall(elsewhere, "api/cloud/file/add", "group_id", "", "parent_id", "0", "filename",
                    "report-" + i + ".txt", "md5", "", "origin_file_size", "0", "filetype", "3", "file_from", "1",
                    "url", "http://127.0.0.1:" + fileHost.getLocalPort() + "/report-" + i + ".txt");
        }
        support.serverCall(elsewhere, "api/cloud/file/add", "group_id", "", "parent_id", "0", "filename", "survey.txt",
                "md5", "", "origin_file_size", String.valueOf(30L << 20), "filetype", "3", "file_from", "1",
                "url", "http://127.0.0.1:" + fileHost.getLocalPort() + "/survey.txt");
        support.closeLast(); // the file
        support.closeLast(); // the drive
        tap(main.findViewById(R.id.rl_my_cloud_drive));
        MyCloudDriveActivity reopened = support.open(MyCloudDriveActivity.class,
                ChatTestSupport.startedActivity(MyCloudDriveActivity.class, 3000));
        ListView relisted = reopened.findViewById(R.id.xlv_cloud_drive_list);
        assertTrue("the drive lists all its files", ChatTestSupport.idleUntil(() -> ChatTestSupport.rowOf(relisted, "minutes.txt") >= 0
                && ChatTestSupport.rowOf(relisted, "report-51.txt") >= 0, 60000));
        // a file over 20 MB opened on mobile data (the phone's network here) asks first; Cancel closes it unfetched
        ChatTestSupport.row(relisted, ChatTestSupport.rowOf(relisted, "survey.txt")).performClick();
        ShowCloudFileActivity large = support.open(ShowCloudFileActivity.class,
                ChatTestSupport.startedActivity(ShowCloudFileActivity.class, 3000));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue("the data warning shows", warning.isShowing() && ChatTestSupport.texts(warning.getWindow().getDecorView())
                .contains(large.getString(R.string.cloud_drive_network_warning_title)));
        tapInDialog(large.getString(R.string.cancel));
        assertTrue("Cancel on the data warning closes the file", large.isFinishing());
        support.closeLast();
        String failed = reopened.getString(R.string.download_file_state_error) + ": report-51.txt";
        forwardToPavel(reopened, relisted, "report-51.txt");
        fileHost.close(); // the fetch under way when the picker closed fails now
        assertTrue("the failed download is told after the picker closed", ChatTestSupport.idleUntil(
                () -> failed.equals(ShadowToast.getTextOfLatestToast()), 60000));
    }

    /** A long press on the file offers Forward; on the picker that opens, a tap on Pavel sends and closes it. */
    private void forwardToPavel(MyCloudDriveActivity drive, ListView list, String name) {
        shownRow(list, name).performLongClick();
        tapInDialog(drive.getString(R.string.cloud_drive_forward));
        Intent pickerIntent = ChatTestSupport.startedActivity(SelectUserActivity.class, 3000);
        assertNotNull("forward opens the picker", pickerIntent);
        SelectUserActivity picker = support.open(SelectUserActivity.class, pickerIntent);
        assertTrue("the picker adds its contacts page a moment after it opens", ChatTestSupport.idleUntil(
                () -> picker.getSupportFragmentManager().getFragments().size() == 2, 60000));
        ChatTestSupport.tapContactsTab(picker);
        ListView contacts = picker.findViewById(R.id.lv_contact);
        assertTrue("the picker lists the friend", ChatTestSupport.idleUntil(() -> contacts.getAdapter() != null
                && ChatTestSupport.rowOf(contacts, "Pavel") >= 0, 60000));
        tap(((ListRow) ChatTestSupport.row(contacts, ChatTestSupport.rowOf(contacts, "Pavel")).getTag()).line);
        assertTrue("the tap that picks sends and closes the picker", picker.isFinishing());
        tap(picker.findViewById(R.id.rightLayout)); // once more, as the user confirms: nothing more goes out
        support.closeLast();
    }

    /** Whether the chat with the friend holds the file under that name, taken by the server. */
    private static boolean sent(String friend, String name) {
        for (ChatMsg m : DatabaseManager.getBiz(ChatMsgBiz.class).queryAll(false, friend)) {
            if (name.equals(m.getFname()) && m.getSendState() == BurnMsgPresenter.SEND_STATE_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
