// Stand-in for the updater com.hithink.scannerhd.update.VersionUpdater (not served by any registry):
// shows the app's update dialog for a version and, when the user confirms, downloads the package
// from the version's download url into the app's external (else internal) cache and opens it.
package com.hithink.scannerhd.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.hithink.scannerhd.update.dialog.UpdateVersionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUpdater {

    private static final String TAG = "VersionUpdater";
    private static volatile boolean downloadRunning = false;

    public interface DialogListenerProvider {
        CustomVersionDialogListener getDialogListener();
    }

    public static boolean isDownloadRunning() {
        return downloadRunning;
    }

    public void showUpdateDialog(final Context context, final UpdateVersionInfo info, DialogListenerProvider provider) {
        if (context == null || info == null || provider == null || provider.getDialogListener() == null) {
            return;
        }
        UIData uiData = UIData.create()
                .setTitle(info.getTitle())
                .setContent(info.getContent())
                .setDownloadUrl(info.getDownloadUrl())
                .setVersion(info.getVersion())
                .setIs_force_update(info.getIsForceUpdate());
        Dialog dialog = provider.getDialogListener().getCustomVersionDialog(context, uiData);
        if (dialog == null) {
            return;
        }
        if (dialog instanceof UpdateVersionDialog) {
            ((UpdateVersionDialog) dialog).setConfirmAction(new Runnable() {
                @Override
                public void run() {
                    download(context.getApplicationContext(), info.getDownloadUrl());
                }
            });
        }
        dialog.show();
    }

    private void download(final Context context, final String url) {
        if (url == null || url.length() == 0 || downloadRunning) {
            return;
        }
        downloadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                File target = new File(dir, "update.apk");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "download " + url + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    downloadRunning = false;
                }
            }
        }).start();
    }
}
