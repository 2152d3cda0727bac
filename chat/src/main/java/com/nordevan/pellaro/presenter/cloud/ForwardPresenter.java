/*
 * Forwards the chosen drive files into one chat on a plain worker thread. For each file, localPath
 * finds a usable copy on the phone or downloads one, and a BurnMsgPresenter then sends it as a
 * file message to the person or group. A file without a usable path is skipped and remembered as
 * the error, so the remaining files are still sent. A single result is posted to the main thread
 * through the Handler and reaches the listener only if it is still set.
 */
package com.nordevan.pellaro.presenter.cloud;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.cloud.CloudFileDownload;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.retorfit.api.CloudApi;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;
import com.nordevan.pellaro.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends cloud drive files into a chat (a person or a group) as file messages; a file not yet on the phone is
 * fetched from the cloud server first.
 */
public class ForwardPresenter {

    public interface ForwardListener {
        void onSuccess();

        void onFailure(String message);
    }

    private ForwardListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ForwardPresenter(ForwardListener listener) {
        this.listener = listener;
    }

    public void forward(final Map<String, CloudDrivePojo> files, final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                BurnMsgPresenter sender = new BurnMsgPresenter(null);
                // isGroup equal to 1 marks a group; only then is the chat's code also passed as
                // the group argument, otherwise that argument is null.
                boolean group = user.isGroup == 1;
                for (CloudDrivePojo pojo : files.values()) {
                    String path = localPath(pojo);
                    if (path == null) {
                        // Each failure overwrites the previous one, so onFailure names only the
                        // last failing file even when several failed.
                        error = VanishApplication.getAppContext().getString(R.string.download_file_state_error) + ": "
                                + pojo.getFile_name();
                        continue;
                    }
                    sender.sendFileMsg(user.getCode(), user.getUsername(), group ? user.getCode() : null, 0, 0, path, true);
                }
                final String err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (err == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(err);
                        }
                    }
                });
            }
        }, "cloud-forward").start();
    }

    /**
     * Returns the path of a readable copy named like the drive file, or null when none exists and
     * the download does not succeed. It first tries the pojo's decrypted copy. Failing that, it
     * downloads from the pojo's URL, or from the URL CloudApi builds from the group and file id,
     * and records the finished download in the download table.
     */
    private static String localPath(CloudDrivePojo pojo) {
        String path = pojo.getReplacedLocal_decrypt_uri();
        // the message is named after its file: a copy under another name (the drive file renamed since) is fetched anew
        if (!TextUtils.isEmpty(path) && new File(path).isFile() && new File(path).getName().equals(pojo.getFile_name())) {
            return path;
        }
        String url = pojo.getFile_url();
        if (TextUtils.isEmpty(url)) {
            url = CloudApi.getFileUrl(pojo.getGroup_id() == null ? "" : pojo.getGroup_id(), pojo.getFile_id());
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = FileUtils.getDownloadDir(VanishApplication.getAppContext());
        File dest = new File(dir, new File(pojo.getFile_name() == null ? pojo.getFile_id() : pojo.getFile_name()).getName());
        try (Response resp = HttpClientFactory.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!resp.isSuccessful() || resp.body() == null) {
                return null;
            }
            try (InputStream in = resp.body().byteStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            // Any network or file error gives null, which the caller reports as a download failure
            // for that file.
            return null;
        }
        // The row is written only after the whole body was copied, and both of its local paths
        // point at the same downloaded file.
        CloudFileDownload d = new CloudFileDownload();
        d.setFileid(pojo.getFile_id());
        d.setDownload_state(4);
        d.setLocal_decrypt_uri(dest.getAbsolutePath());
        d.setLocal_encrypt_uri(dest.getAbsolutePath());
        d.setFile_url(url);
        DatabaseManager.insertOrReplace(d);
        return dest.getAbsolutePath();
    }
}
