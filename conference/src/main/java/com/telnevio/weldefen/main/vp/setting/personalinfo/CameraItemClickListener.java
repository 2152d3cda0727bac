/*
 * Handles the camera item of the avatar action sheet: it requests the camera permission group on
 * the presenter's host activity and passes the outcome to a new CameraPermissionCallback that
 * refers back to this listener.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.PermissionUtils;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;

class CameraItemClickListener implements ActionSheetDialog.OnItemClickListener {
    final PersonalInfoPresenterImpl presenter;

    CameraItemClickListener(PersonalInfoPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(int position) {
        Logger.d(presenter.tag, "onClick takePhoto");
        PermissionUtils.request(presenter.view.getHostActivity(), com.yanzhenjie.permission.runtime.Permission.Group.CAMERA, new CameraPermissionCallback(this));
    }
}
