/*
 * Writes the chosen avatar bitmap as a PNG into the avatar directory and returns the file's
 * absolute path. It runs as a Callable on the background executor so disk work stays off the UI
 * thread, and UploadContinuation receives the returned path.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.graphics.Bitmap;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.BitmapUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.util.AvatarDirUtil;

import java.io.File;
import java.util.concurrent.Callable;

class BitmapSaveTask implements Callable<String> {

    final PersonalInfoPresenterImpl presenter;
    final Bitmap bitmap;

    BitmapSaveTask(PersonalInfoPresenterImpl presenter, Bitmap bitmap) {
        this.presenter = presenter;
        this.bitmap = bitmap;
    }

    @Override
    public String call() {
        File headDir = AvatarDirUtil.getAvatarDir(BaseApplication.getInstance());
        // The name is the current time in milliseconds, so repeated saves create new files instead
        // of overwriting an earlier one.
        File filePath = new File(headDir.getAbsoluteFile(), System.currentTimeMillis() + ".png");
        String path = filePath.getAbsolutePath();
        Logger.d(presenter.tag, "dealHeadBitmap path=" + path);
        BitmapUtils.saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG, 90);
        return path;
    }
}
