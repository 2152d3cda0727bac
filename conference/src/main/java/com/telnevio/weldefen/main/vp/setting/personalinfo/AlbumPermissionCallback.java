/*
 * Acts on the storage permission result for an album pick. When granted, it records the album
 * source on the presenter and opens the album picker from the view's fragment; when denied, it
 * shows the permission dialog naming storage.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ImageChooser;
import com.telnevio.core.utils.PermissionUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.splash.PermissionDialog;

class AlbumPermissionCallback implements PermissionUtils.PermissionCallback {
    final AlbumItemClickListener itemListener;

    AlbumPermissionCallback(AlbumItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onGranted() {
        // Set before the picker opens so that handleActivityResult later hands ImageChooser the
        // same value 1 that is passed as the request argument below.
        itemListener.presenter.pickType = 1;
        int code = 1;
        ImageChooser.getInstance().chooseFromAlbum(itemListener.presenter.view.getFragment(), code, true);
    }

    @Override
    public void onDenied() {
        PermissionDialog.show(itemListener.presenter.view.getHostActivity(), BasePresenter.getString(R.string.storage), true);
    }
}
