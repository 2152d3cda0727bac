/*
 * Builds an ACTION_SEND intent for text or for an image URI and hands it to the system chooser
 * through one shared helper. The helper adds NEW_TASK for contexts that are not activities, and it
 * passes launch failures to ExceptionUtils instead of throwing.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Sharing text or an image to other apps through the system chooser.
 */
public class ShareUtil {

    private static void start(Context context, Intent send, String title) {
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs NEW_TASK, and
            // without it startActivity throws.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }
    }

    public static void shareText(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        start(context, send, title);
    }

    /**
     * Same as shareText, with the same argument order.
     */
    public static void share(Context context, String title, String text) {
        shareText(context, title, text);
    }

    public static void shareImage(Context context, Uri uri, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app that receives the intent read the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, send, title);
    }
}
