/*
 * Writes and reads plain text on the system clipboard; the copy methods and getClipboardText are
 * aliases of setText and getText.
 */
package com.nordevan.pellaro.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text clipboard.
 */
public class ClipboardUtils {

    private static ClipboardManager cm(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copy(Context context, String text) {
        setText(context, text);
    }

    public static void copyText(Context context, String text) {
        setText(context, text);
    }

    public static void setText(Context context, String text) {
        ClipboardManager cm = cm(context);
        if (cm != null) {
            // A null text is stored as an empty string under the label "text".
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /** The clipboard's text, never null. */
    public static CharSequence getText(Context context) {
        ClipboardManager cm = cm(context);
        // Each missing step, from no service to a clip with no items, yields an empty string.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip() == null
                || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText also turns non-text items such as URIs into
        // text.
        CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text;
    }

    public static CharSequence getClipboardText(Context context) {
        return getText(context);
    }
}
