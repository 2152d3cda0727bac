/*
 * Acts on the camera permission result for a photo pick. When granted, it records the camera
 * source on the presenter and launches the camera from the view's fragment; when denied, it shows
 * the permission dialog naming the camera.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ImageChooser;
import com.telnevio.core.utils.PermissionUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.splash.PermissionDialog;

class CameraPermissionCallback implements PermissionUtils.PermissionCallback {
    final CameraItemClickListener itemListener;

    CameraPermissionCallback(CameraItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onGranted() {
        // Set before the camera opens so that handleActivityResult later hands ImageChooser the
        // same value 2 that is passed as the request argument below.
        itemListener.presenter.pickType = 2;
        int type = 2;
        ImageChooser.getInstance().takePhoto(itemListener.presenter.view.getFragment(), type, true);
    }

    @Override
    public void onDenied() {
        PermissionDialog.show(itemListener.presenter.view.getHostActivity(), BasePresenter.getString(R.string.camera), true);
    }
}
