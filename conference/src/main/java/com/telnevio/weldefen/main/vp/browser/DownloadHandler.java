/*
 * Passes each WebView download to FileDownloader with the fragment's activity and the URL; user
 * agent, content disposition, MIME type and length are not used.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.webkit.DownloadListener;

import com.telnevio.core.utils.FileDownloader;

class DownloadHandler implements DownloadListener {

    final BrowserFragment fragment;

    DownloadHandler(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent,
                                final String cdisposition, final String mimetype, final long length) {
        FileDownloader.download(fragment.getActivity(), url);
    }
}
