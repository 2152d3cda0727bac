/*
 * Opens a page that hosts BrowserFragment for a given title and URL. start packs title, URL and an
 * optional title-bar color into the intent extras. onCreate reads them back, applies the color and
 * hands title and URL to the fragment, finishing at once when the URL is empty. A listener passed
 * to start is kept in a static field and called once when the activity finishes.
 */
package com.telnevio.weldefen.main.vp.browser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnevio.core.base.BaseActivity;
import com.telnevio.core.utils.ActivityNavigator;
import com.telnevio.core.utils.ActivityUtils;
import com.telnevio.core.utils.FragmentUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;

public class BrowserActivity extends BaseActivity {

    private static CloseListener closeListener;

    public interface CloseListener {
        void onClose();
    }

    public static void start(Context context, String title, String url) {
        start(context, title, url, 0, null);
    }

    public static void start(Context context, String title, String url, int titleColorId,
                             CloseListener closeListener) {
        // An empty URL opens nothing and leaves any earlier listener in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Static, so a second start before the first page closes replaces the first caller's
        // listener.
        BrowserActivity.closeListener = closeListener;
        Bundle bundle = new Bundle();
        bundle.putString(BrowserFragment.BROWSER_TITLE_KEY, title);
        bundle.putString(BrowserFragment.BROWSER_URL_KEY, url);
        bundle.putInt(BrowserFragment.BROWSER_TITLE_COLOR_ID, titleColorId);

        ActivityNavigator.start(context, BrowserActivity.class, bundle);
    }


    String title;
    String url;
    int titleColorId;

    private void readIntentParams() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            title = bundle.getString(BrowserFragment.BROWSER_TITLE_KEY, null);
            url = bundle.getString(BrowserFragment.BROWSER_URL_KEY, null);
            titleColorId = bundle.getInt(BrowserFragment.BROWSER_TITLE_COLOR_ID, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.out_to_right);
        if (closeListener != null) {
            closeListener.onClose();
        }
        // Cleared after the call so the listener runs at most once and is not held past this page.
        closeListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the color is already in titleBarColor when the base
        // onCreate runs; 0, which the three-argument start passes, leaves titleBarColor unchanged.
        readIntentParams();

        if (titleColorId > 0) {
            titleBarColor = titleColorId;
        }
        super.onCreate(savedInstanceState);

        BrowserFragment fragment = BrowserFragment.newInstance();

        if (!TextUtils.isEmpty(url)) {
            if (titleColorId > 0) {
                titleBarColor = titleColorId;
                fragment.setTitleStyle(true, titleBarColor);
            }

            fragment.setPageInfo(title, url);
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
            ActivityUtils.assistActivity(this);
        } else {
            Logger.e(TAG, "onCreate:params is null>error!");
            finish();
        }
    }


}
