/*
 * Opens a web address with an ACTION_VIEW intent limited to browsable handlers, ignoring a null
 * context or empty address.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a link in the phone's browser.
 */
public class BrowserUtils {

    public static void openInBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Failures, such as no app able to open the link, go to ExceptionUtils.
            context.startActivity(intent);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }
}
