package com.nordevan.pellaro.channel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

/**
 * Pastes the clipboard's text into a length-limited channel field: the text goes in at the
 * cursor, cut to the room left; the answer says whether the paste had to be cut (the caller then
 * tells the user about the limit).
 */
public class ChannelInputChecker {

    public static boolean isPasteContentLengthOverLimit(Context context, EditText editText, int maxLength) {
        if (context == null || editText == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return false;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return false;
        }
        CharSequence paste = clip.getItemAt(0).coerceToText(context);
        if (paste == null || paste.length() == 0) {
            return false;
        }
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        int keptLength = text.length() - (end - start);
        int room = Math.max(0, maxLength - keptLength);
        boolean over = paste.length() > room;
        CharSequence inserted = over ? paste.subSequence(0, room) : paste;
        text.replace(start, end, inserted);
        editText.setSelection(Math.min(start + inserted.length(), editText.getText().length()));
        return over;
    }

    public static boolean isOverLimit(Context context, EditText editText, int maxLength) {
        return isPasteContentLengthOverLimit(context, editText, maxLength);
    }
}
