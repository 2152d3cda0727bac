/*
 * Continues a page's file request after the storage permission prompt: a grant opens ImageChooser
 * with request code 99, whose result returns through BrowserFragment.onActivityResult, and a
 * denial shows a toast and answers the pending upload callback with null.
 */
package com.telnevio.weldefen.main.vp.browser;

import com.telnevio.core.utils.ImageChooser;
import com.telnevio.core.utils.PermissionUtils;
import com.telnevio.weldefen.main.R;

class FilePermissionCallback implements PermissionUtils.PermissionCallback {

    final BrowserFragment fragment;

    FilePermissionCallback(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        ImageChooser.getInstance().choose(fragment, 99, false);
    }

    @Override
    public void onDenied() {
        fragment.showToastRes(R.string.no_file_read_permission);

        // Only one callback is answered, uploadMessage taking precedence.
        if (fragment.uploadMessage != null) {
            fragment.uploadMessage.onReceiveValue(null);
            fragment.uploadMessage = null;
        } else if (fragment.uploadMessageAboveL != null) {
            fragment.uploadMessageAboveL.onReceiveValue(null);
            fragment.uploadMessageAboveL = null;
        }
    }
}
