/*
 * Opens the system chooser to share plain text, with an optional subject; shareText delegates with
 * an empty subject, which the emptiness check then leaves out.
 */
package com.telnevio.core.utils;

import android.content.Context;
import android.content.Intent;

public final class ShareUtils {

    public static void shareText(Context context, String shareTitle, String text) {
        String subject = "";
        shareTextWithSubject(context, shareTitle, text, subject);
    }

    public static void shareTextWithSubject(Context context, String shareTitle, String text,
        String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject extra is added only when the subject is non-empty.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets a non-Activity context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, shareTitle));
    }
}
