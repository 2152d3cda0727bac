package com.nordevan.pellaro.utils;

import android.text.TextUtils;

import com.nordevan.pellaro.email.model.EmailContent;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML bodies of mails: the text, the signature and quoted content, and inline images ("cid:"
 * references of the inline attachments, by content id, mapped to their local files).
 */
public class EmailHtmlUtils {

    private static String wrap(String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    public static String buildHtml(String content, Map<String, EmailContent.Attachment> inline) {
        return wrap(replaceInlineAttachments(content == null ? "" : content, inline));
    }

    public static String buildHtml(String signature, String content, Map<String, EmailContent.Attachment> inline) {
        return buildHtml(signature, content, inline, true);
    }

    /** signatureFirst: the signature above the quoted content, else after it. */
    public static String buildHtml(String signature, String content, Map<String, EmailContent.Attachment> inline,
                                   boolean signatureFirst) {
        String sig = TextUtils.isEmpty(signature) ? "" : "<div class=\"signature\">" + signature + "</div>";
        String body = content == null ? "" : content;
        String html = signatureFirst ? sig + (body.isEmpty() ? "" : "<br/><blockquote>" + body + "</blockquote>") : body + sig;
        return wrap(replaceInlineAttachments(html, inline));
    }

    /** The editor's HTML without its outer document tags. */
    public static String formatHtmlSource(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?is)</?(html|head|body)\\b[^>]*>", "").replaceAll("(?is)<meta[^>]*>", "").trim();
    }

    /** "cid:&lt;id&gt;" references replaced by the local files of the inline attachments (and back). */
    public static String replaceInlineAttachments(String html, Map<String, EmailContent.Attachment> inline) {
        if (html == null || inline == null || inline.isEmpty()) {
            return html == null ? "" : html;
        }
        String out = html;
        for (Map.Entry<String, EmailContent.Attachment> e : inline.entrySet()) {
            EmailContent.Attachment a = e.getValue();
            String path = a == null ? null : a.getPath();
            if (TextUtils.isEmpty(e.getKey()) || TextUtils.isEmpty(path)) {
                continue;
            }
            out = out.replaceAll(Pattern.quote("cid:" + e.getKey()) + "(?![^\"'\\s<>)])",
                    Matcher.quoteReplacement("file://" + path));
        }
        return out;
    }
}
