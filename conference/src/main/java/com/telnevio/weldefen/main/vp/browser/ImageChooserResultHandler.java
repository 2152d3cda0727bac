/*
 * Turns the path picked through ImageChooser into a Uri via UriUtil and delivers it to whichever
 * upload callback BrowserFragment has pending, then clears that callback. An empty path answers
 * both callbacks with null.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.net.Uri;

import com.blankj.utilcode.util.StringUtils;
import com.telnevio.core.utils.ImageChooser;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.UriUtil;

import java.io.File;

class ImageChooserResultHandler implements ImageChooser.ImageChooserCallback {

    final BrowserFragment fragment;

    ImageChooserResultHandler(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ImageChooser.ImageChooseResult result) {
        String filePath = result.getPath();
        // When l.a rejects the path, the pending callback is answered with null and cleared.
        if (StringUtils.isEmpty(filePath)) {
            Logger.d(fragment.tag, "filePath ->error");
            if (fragment.uploadMessage != null) {
                fragment.uploadMessage.onReceiveValue(null);
                fragment.uploadMessage = null;
            }
            if (fragment.uploadMessageAboveL != null) {
                fragment.uploadMessageAboveL.onReceiveValue(null);
                fragment.uploadMessageAboveL = null;
            }
            return;
        }

        // uploadMessage is served before uploadMessageAboveL; each gets a Uri built from the same
        // file path, the array form wrapped as a one-element array.
        if (fragment.uploadMessage != null) {
            Uri chooseUri = UriUtil.getUri(fragment.getActivity(), new File(filePath));
            fragment.uploadMessage.onReceiveValue(chooseUri);

            fragment.uploadMessage = null;
        } else if (fragment.uploadMessageAboveL != null) {
            Uri chooseUri = UriUtil.getUri(fragment.getActivity(), new File(filePath));

            if (chooseUri != null) {
                Uri[] resultUris = new Uri[]{chooseUri};
                fragment.uploadMessageAboveL.onReceiveValue(resultUris);
            }

            // Cleared after the attempt so the next file request starts with no pending callback.
            fragment.uploadMessageAboveL = null;
        }
    }
}
