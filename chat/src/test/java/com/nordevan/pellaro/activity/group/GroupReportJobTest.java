/*
 * Checks the complaint path for a group in which the user is a plain member. The user opens
 * ComplainActivity from the group's settings and submits with only a reason, which is refused. The
 * user then adds a picture through the photo picker's result and submits again. The test parses
 * the first complaint the server recorded and checks its sender, type, target group, text and file
 * count. Unlike the other group tests, it builds both activities with ActivityController and tears
 * them down itself at the end.
 */
package com.nordevan.pellaro.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ComplainActivity;
import com.photoselector.model.LocalMedia;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Report a group: from the group's settings the user opens the complaint screen, is refused a report
 * without a picture, picks one, types the reason and submits; the complaint reaches the server stand-in.
 */
@RunWith(ChatTestRunner.class)
public class GroupReportJobTest {

    /**
     * Replaced before each test and stopped after it; its server records the complaints that
     * arrive.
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
    public void reportFromGroupSettingsReachesServer() throws Exception {
        String me = support.server.createAccount(2, "13911110001", "secret123", "Mira");
        String other = support.server.createAccount(2, "13911110002", "secret456", "Olek");
        String groupId = support.server.createGroup(other, "Spam corner", me);
        assertNotNull(ChatTestSupport.loginThroughApp("13911110001", "secret123"));

        Bundle extras = new Bundle();
        extras.putString("remote_code", groupId);
        // Built, set up and made visible through its controller rather than support.open, so the
        // test can destroy it at the end.
        ActivityController<GroupSettingActivity> settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent().putExtras(extras)).setup().visible();
        settings.get().findViewById(R.id.rl_complain).performClick();
        // The complain row must start ComplainActivity within 5 s; the started intent is then used
        // to build that screen.
        Intent complainIntent = ChatTestSupport.startedActivity(ComplainActivity.class, 5000);
        assertNotNull("the complain row opens the complaint screen", complainIntent);
        ActivityController<ComplainActivity> complainController =
                Robolectric.buildActivity(ComplainActivity.class, complainIntent).setup().visible();
        ComplainActivity complain = complainController.get();

        ((EditText) complain.findViewById(R.id.et_complaints)).setText("posts adverts all day");
        complain.findViewById(R.id.btn_submit).performClick();
        // 300 ms of idling lets the refusal toast appear before it is read.
        ChatTestSupport.idleUntil(() -> false, 300);
        assertEquals(complain.getString(R.string.the_picture_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // With the refusal shown, the server must still have no complaint at all.
        assertTrue("without a picture nothing is sent", support.server.complaints().isEmpty());

        RecyclerView evidence = complain.findViewById(R.id.rv_evidence);
        ((android.view.ViewGroup) evidence.getChildAt(0)).getChildAt(0).performClick();
        Intent picker = ChatTestSupport.startedActivity(PhotoSelectorActivity.class, 3000);
        assertNotNull("the add cell opens the photo picker", picker);
        // A temporary .png file that begins with the PNG signature bytes, followed by a few more
        // bytes.
        File picture = File.createTempFile("evidence", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        ArrayList<LocalMedia> photos = new ArrayList<>();
        photos.add(new LocalMedia(picture.getAbsolutePath()));
        // The picker's answer comes back as RESULT_OK with the chosen photos under the photos
        // extra.
        Intent result = new Intent().putExtra("photos", photos);
        shadowOf(complain).receiveResult(picker, Activity.RESULT_OK, result);
        complain.findViewById(R.id.btn_submit).performClick();

        assertTrue("the complaint reaches the server",
                ChatTestSupport.idleUntil(() -> !support.server.complaints().isEmpty(), 8000));
        // Only the first recorded complaint is read; code must be the reporter's id, type the
        // string 1 and target_id the group's id.
        JsonObject sent = JsonParser.parseString(support.server.complaints().get(0)).getAsJsonObject();
        assertEquals(me, sent.get("code").getAsString());
        assertEquals("1", sent.get("type").getAsString());
        assertEquals(groupId, sent.get("target_id").getAsString());
        assertEquals("posts adverts all day", sent.get("content").getAsString());
        // Exactly one file is sent, the one picture that was picked.
        assertEquals(1, sent.getAsJsonArray("files").size());
        assertTrue("the screen closes once sent", ChatTestSupport.idleUntil(complain::isFinishing, 3000));

        // Each controller is run through pause, stop and destroy, the complaint screen before the
        // settings it was opened from.
        complainController.pause().stop().destroy();
        settings.pause().stop().destroy();
    }
}
