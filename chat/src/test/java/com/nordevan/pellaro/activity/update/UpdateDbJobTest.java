package com.nordevan.pellaro.activity.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.database.DatabaseHelper;
import com.nordevan.pellaro.database.DatabaseManager;
import com.weldefen.vp.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A logged-in account whose database an older install left behind (older schema, older version) starts the
 * app from the launcher; the meeting home opens the update screen over it, the user starts the update, the data is
 * kept and the hub follows.
 */
@RunWith(ChatTestRunner.class)
// BaseActivity's static count of open screens belongs to the sandbox, and other job tests leave their screens open:
// this test shares the lock test's sandbox (both close what they open), where the check on opening a screen runs
@Config(instrumentedPackages = {"com.nordevan.pellaro.activity.BaseActivity",
        "com.nordevan.pellaro.activity.UnlockActivity"})
public class UpdateDbJobTest {

    @Test
    public void olderDatabaseIsUpgradedKeepingItsDataThenTheHubOpens() throws Exception {
        ChatTestSupport support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
        ChatTestSupport.storeLoggedInAccount("u-old");
        Context app = RuntimeEnvironment.getApplication();

        // what an older install left: the account's file at version 2 with the columns it knew, and its record
        String name = DatabaseHelper.databaseName("u-old");
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE tb_users (code TEXT PRIMARY KEY, username TEXT)");
        old.execSQL("INSERT INTO tb_users (code, username) VALUES ('u-bob', 'Bob')");
        old.setVersion(2);
        old.close();
        app.getSharedPreferences("db_version", Context.MODE_PRIVATE).edit().putInt(name, 2).commit();

        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        android.content.Intent next = ChatTestSupport.startedActivity(HomeActivity.class, 60000);
        assertNotNull("the launcher opens the meeting home", next);
        assertNull("the launcher opens no update screen for the home to cover",
                ChatTestSupport.nextStarted(UpdateDbActivity.class));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        launcher.pause().stop().destroy();
        android.content.Intent update = ChatTestSupport.startedActivity(UpdateDbActivity.class, 60000);
        assertNotNull("the meeting home opens the update screen", update);

        ActivityController<UpdateDbActivity> screen = Robolectric.buildActivity(UpdateDbActivity.class, update).setup();
        TextView start = screen.get().findViewById(R.id.id_bt_start_update);
        assertEquals(screen.get().getString(R.string.update_notice_title),
                ((TextView) screen.get().findViewById(R.id.id_tv_update_notice_title)).getText().toString());
        assertEquals(android.view.View.GONE, screen.get().findViewById(R.id.id_tv_updating_notice).getVisibility());
        start.performClick();
        String done = screen.get().getString(R.string.update_notice_finish);
        TextView title = screen.get().findViewById(R.id.id_tv_update_notice_title);
        assertTrue("the update finishes", ChatTestSupport.idleUntil(() -> done.contentEquals(title.getText()), 5000));

        start.performClick();
        assertNotNull("the update screen goes on to the hub", ChatTestSupport.nextStarted(MainActivity.class));
        assertTrue(screen.get().isFinishing());

        assertEquals(DatabaseManager.DB_VERSION, DatabaseManager.getStoredVersion(app));
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT username, email FROM tb_users WHERE code = ?", new String[]{"u-bob"})) {
            assertTrue("the stored contact survives", c.moveToFirst());
            assertEquals("Bob", c.getString(0));
        }
        assertEquals(DatabaseManager.DB_VERSION, db.getVersion());

        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        support.stop();
    }
}
