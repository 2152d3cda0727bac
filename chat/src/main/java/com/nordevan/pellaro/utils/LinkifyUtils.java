package com.nordevan.pellaro.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the web links of a text view clickable and hands the clicked URL to a listener (the app
 * opens it itself instead of the system).
 */
public class LinkifyUtils {

    /** A link was tapped. */
    public interface OnUrlClickListener {
        void onUrlClick(View view, String url);
    }

    private static OnUrlClickListener current;

    public static void setOnUrlClickListener(final TextView view, final OnUrlClickListener listener) {
        if (view == null) {
            return;
        }
        current = listener;
        SpannableString text = new SpannableString(view.getText());
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    OnUrlClickListener l = current != null ? listener : null;
                    if (l != null) {
                        l.onUrlClick(widget, span.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text, TextView.BufferType.SPANNABLE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Forgets the listener (the page closed). */
    public static void release() {
        current = null;
    }
}
