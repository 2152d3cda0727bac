/*
 * Handles content shared from other apps: it reads the share intent's action, MIME type, text and
 * stream URIs, turns the URIs into file paths and stores everything in ChatSettingsManager as
 * share data. File URIs that resolve inside this app's own data directory are skipped. The data is
 * saved before any navigation. If VanishService is running and MainActivity is on the activity
 * stack, SelectUserActivity opens in share mode; otherwise the intent is forwarded to the
 * edition's launch activity. Either way this activity finishes at once.
 */
package com.nordevan.pellaro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CheckShareJumpActi extends Activity {

    /**
     * 将分享过来的数据保存起来
     * @param intent 分享的intent
     */
    private void saveIntentInfo(Intent intent){
        if(intent == null){
            LogUtils.log("ContentValues", "saveIntentInfoToMemory intent = null!");
            return;
        }
        String action = intent.getAction();
        String type = intent.getType();
        String content = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        ArrayList<Uri> uris = null;
        // The single stream URI wins; the list is read only when no single Uri extra is present.
        if(fileUri == null){
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        // Stays empty rather than null when nothing resolves, and paths that UriUtils returns
        // empty are left out.
        ArrayList<String> filePaths = new ArrayList<>();
        if(fileUri != null && !isAppPrivateFileUri(fileUri)){
            String filePath = UriUtils.getFilePath(this, fileUri);
            if(!TextUtils.isEmpty(filePath)){
                filePaths.add(filePath);
            }
        }
        if(uris != null && uris.size() > 0) {
            for (Uri uriTemp : uris) {
                if(uriTemp == null || isAppPrivateFileUri(uriTemp)){
                    continue;
                }
                String filePath = UriUtils.getFilePath(this, uriTemp);
                if(!TextUtils.isEmpty(filePath)){
                    filePaths.add(filePath);
                }
            }
        }
        // Replaces any earlier share data.
        ChatSettingsManager.getInstance().setShareData(new ChatSettingsManager.ShareData(action, type, content, filePaths));
    }

    private boolean isAppPrivateFileUri(Uri uri){
        // Only file-scheme URIs are checked; content and other URIs return false and are kept.
        if(!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null){
            return false;
        }
        try {
            // Canonical paths resolve ".." segments and symlinks, so a path that leads into the
            // data directory by those routes still matches.
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The appended separator stops a sibling such as dataDir plus "2" from counting as
            // inside.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            LogUtils.log("ContentValues", "isAppPrivateFileUri failed to resolve path");
            // A path that cannot be resolved is treated as private and skipped.
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        saveIntentInfo(intent);
        if(VanishService.isRunning()&&
                ActivityStack.getInstance().contains(MainActivity.class)){
            // 8: share selection mode
            SelectUserActivity.launch(this, null,
                    CommitPresenter.FROM_SHARE);
        }else {
            // Reuses the incoming intent so its action, type and extras reach the launch activity.
            intent.setClass(this, EditionConfig.getLaunchActivityClass());
            startActivity(intent);
        }
        finish();
    }
}
