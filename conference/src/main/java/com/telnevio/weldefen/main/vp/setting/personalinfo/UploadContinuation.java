/*
 * Runs on the UI thread after BitmapSaveTask and decides whether to upload. A missing path, or a
 * path whose file does not exist, shows the upload failed toast and dismisses the loading dialog;
 * otherwise the path goes to uploadHeadToServer.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.util.ToastUtil;

import java.io.File;

class UploadContinuation implements Continuation<String, Object> {
    final PersonalInfoPresenterImpl presenter;

    UploadContinuation(PersonalInfoPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object then(Task<String> task) {
        // A save that threw leaves the task result null, and the empty check below catches that as
        // well.
        String filePath = task.getResult();
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.showToastRes(R.string.upload_failed);
            if (presenter.isViewAttached()) {
                presenter.view.hideLoading();
            }
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtil.showToastRes(R.string.upload_failed);
            if (presenter.isViewAttached()) {
                presenter.view.hideLoading();
            }
            return null;
        }

        presenter.uploadHeadToServer(filePath);
        return null;
    }
}
