/*
 * End-to-end jobs for the profile page against a local server. Each test signs in a distinct phone
 * number through the app's login pages, then opens home, the settings hub and the profile page in
 * that order. It then acts and checks the result in up to three places: the server's account, the
 * AccountMemory singleton and the visible screens. Avatar tests answer the app's
 * startActivityForResult requests by hand through the Robolectric shadow with PNG files written to
 * the cache directory, then poll until the avatar key changes. setUp also makes permission prompts
 * answer yes, so the album and camera flows get past their checks.
 */
package com.telnevio.weldefen.main.vp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.logged.LoggedHomeFragment;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;
import com.telnevio.weldefen.main.vp.setting.personalinfo.PersonalInfoActivity;
import com.telnevio.weldefen.main.vp.setting.personalinfo.head.ShowHeadImageActivity;
import com.telnevio.weldefen.main.vp.setting.personalinfo.nickname.NickNameModifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Jobs: change the nickname and the avatar (album, camera) from the hub, view the avatar full screen. */
@RunWith(ConferenceTestRunner.class)
public class ProfileJobTest {
    /**
     * Server handle created per test by setUp, which also resets the account so the test starts
     * signed out. tearDown stops it.
     */
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = SettingsTestSupport.startServer();
        ShellTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    /**
     * Once signed in, the hub's login row opens the profile page. launch waits for that start and
     * builds the activity from the started intent.
     */
    private static PersonalInfoActivity openProfile(GeneralSettingActivity hub) throws Exception {
        SettingsTestSupport.click(hub.findViewById(R.id.layout_login));
        return SettingsTestSupport.launch(PersonalInfoActivity.class);
    }

    @Test
    public void changeNickname() throws Exception {
        SettingsTestSupport.signIn(srv, "13800138011");
        HomeActivity home = SettingsTestSupport.home();
        GeneralSettingActivity hub = SettingsTestSupport.openHub(home);
        PersonalInfoActivity profile = openProfile(hub);
        // Captured before editing so the test can check that the edit page received the current
        // name in its "nickName" extra.
        String oldName = AccountMemory.getInstance().getUsername();

        SettingsTestSupport.click(profile.findViewById(R.id.nickname_layout));
        Intent edit = EntryTestSupport.waitForStart(NickNameModifyActivity.class, 5000);
        assertEquals(oldName, edit.getStringExtra("nickName"));
        // Robolectric only records the start, so the page is built here from that same intent.
        NickNameModifyActivity page = org.robolectric.Robolectric.buildActivity(NickNameModifyActivity.class, edit).setup().get();
        TextView input = page.findViewById(R.id.cet_nickname);
        View save = page.findViewById(R.id.rightLayout);
        assertEquals(oldName, input.getText().toString());

        // empty and blank names keep Save off, as does the unchanged name
        assertFalse(save.isClickable());
        input.setText("");
        assertFalse(save.isClickable());
        input.setText("   ");
        assertFalse(save.isClickable());

        // Padded with spaces: the checks after saving expect the trimmed name at the server, in
        // memory and on each screen.
        input.setText("  Ada Lovelace ");
        assertTrue(save.isClickable());
        SettingsTestSupport.click(save);

        // Saving runs asynchronously. The page finishing within ten seconds marks the update as
        // done before the server and screens are read.
        assertTrue(EntryTestSupport.idleUntil(() -> page.isFinishing(), 10000));
        JsonObject account = SettingsTestSupport.serverAccount(srv);
        assertEquals("Ada Lovelace", account.get("username").getAsString());
        assertEquals("Ada Lovelace", AccountMemory.getInstance().getUsername());
        assertEquals("Ada Lovelace", ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("Ada Lovelace", ((TextView) hub.findViewById(R.id.tv_name)).getText().toString());
        // The rename must also reach home's signed-in fragment, which was created before the edit.
        LoggedHomeFragment logged = SettingsTestSupport.fragment(home, LoggedHomeFragment.class);
        assertEquals("Ada Lovelace", ((TextView) logged.getView().findViewById(R.id.tv_nickname)).getText().toString());
    }

    /**
     * Writes a 64 by 64 single-colour PNG. The file is named by System.nanoTime, so the album and
     * camera pictures land in separate files.
     */
    private static File picture(File dir, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the avatar sheet and taps the item with this text. */
    private static void pickFromSheet(PersonalInfoActivity profile, int itemText) throws Exception {
        SettingsTestSupport.click(profile.findViewById(R.id.avatar_layout));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View item = findText(sheet.getWindow().getDecorView(), profile.getString(itemText));
        assertNotNull(item);
        // The match may be only a label. Climbing parents to the first one with a click listener
        // finds the view that reacts, stopping at the root if none does.
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        SettingsTestSupport.click(item);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string. It returns
     * the first match in child order, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to fifteen seconds until the avatar in memory is non-empty and differs from before,
     * then requires the server to hold the same key. Passing "" as before lets any non-empty
     * avatar count.
     */
    private void assertAvatarUploaded(String before) throws Exception {
        assertTrue(EntryTestSupport.idleUntil(() -> {
            String now = AccountMemory.getInstance().getAvatar();
            return now != null && !now.isEmpty() && !now.equals(before);
        }, 15000));
        assertEquals(SettingsTestSupport.serverAccount(srv).get("avatar").getAsString(),
                AccountMemory.getInstance().getAvatar());
    }

    @Test
    public void albumAsksForStorageOnly() throws Exception {
        SettingsTestSupport.signIn(srv, "13800138013");
        PersonalInfoActivity profile = openProfile(SettingsTestSupport.openHub(SettingsTestSupport.home()));
        // a user who turned the camera down still picks from the album
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        pickFromSheet(profile, R.string.get_pic_from_album);
        SettingsTestSupport.waitForResultRequest(profile, Intent.ACTION_PICK, 10000);
    }

    @Test
    public void changeAvatarFromAlbumAndCameraAndViewIt() throws Exception {
        SettingsTestSupport.signIn(srv, "13800138012");
        HomeActivity home = SettingsTestSupport.home();
        GeneralSettingActivity hub = SettingsTestSupport.openHub(home);
        PersonalInfoActivity profile = openProfile(hub);
        ShadowActivity shadow = shadowOf(profile);

        // album: the picker answers with a picture file
        pickFromSheet(profile, R.string.get_pic_from_album);
        Intent pick = SettingsTestSupport.waitForResultRequest(profile, Intent.ACTION_PICK, 10000);
        // Red for the album and blue for the camera, so the two uploads carry different pictures.
        File album = picture(RuntimeEnvironment.getApplication().getCacheDir(), Color.RED);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        assertAvatarUploaded("");
        String first = AccountMemory.getInstance().getAvatar();

        // camera: the camera writes its picture where the app asked
        pickFromSheet(profile, R.string.take_photo);
        Intent capture = SettingsTestSupport.waitForResultRequest(profile, MediaStore.ACTION_IMAGE_CAPTURE, 10000);
        // The app names where the camera should write. The test must put the picture there itself
        // before reporting success.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = picture(RuntimeEnvironment.getApplication().getCacheDir(), Color.BLUE);
        // the FileProvider uri names a file under the app's storage (external_files/ or files/)
        String relative = output.getPath().substring(output.getPath().indexOf('/', 1) + 1);
        File target = new File(com.telnevio.core.utils.FileUtils.getAppStorageDir(RuntimeEnvironment.getApplication()), relative);
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        // The camera result carries no data intent, so the app must read the file it named in
        // EXTRA_OUTPUT.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        // Passing the album upload's key requires a second, different avatar.
        assertAvatarUploaded(first);

        // full screen: tapping the avatar opens the viewer with the uploaded picture; a tap closes it
        SettingsTestSupport.drainStarted();
        SettingsTestSupport.click(profile.findViewById(R.id.iv_avatar));
        Intent show = EntryTestSupport.waitForStart(ShowHeadImageActivity.class, 5000);
        // The viewer must receive the current avatar key in its "head_key" extra.
        assertEquals(AccountMemory.getInstance().getAvatar(), show.getStringExtra("head_key"));
        ShowHeadImageActivity viewer = org.robolectric.Robolectric.buildActivity(ShowHeadImageActivity.class, show).setup().get();
        View photo = viewer.findViewById(R.id.touch_imageview);
        assertNotNull(photo);
        photo.performClick();
        // The wait's own result is ignored; the assertion after it reports the failure.
        EntryTestSupport.idleUntil(viewer::isFinishing, 3000);
        assertTrue(viewer.isFinishing());
    }
}
