package com.nordevan.pellaro.presenter.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.ypy.eventbus.EventBus;

/**
 * Chat actions shared by several screens: opening links found in messages (web pages in the
 * app's browser, e-mail addresses and phone numbers handed to the system), sharing text to other
 * apps, refreshing the chat list.
 */
public class ChatBizPresenter {

    /** Optional result callback (may be null). */
    public interface ChatBizCallback {
        void onDone(boolean success);
    }

    private ChatBizCallback callback;

    public ChatBizPresenter(ChatBizCallback callback) {
        this.callback = callback;
    }

    private static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (!u.matches("(?i)^[a-z][a-z0-9+.-]*:.*")) {
            u = "http://" + u;
        }
        return u;
    }

    /** Opens a link in the app's browser page. */
    public void openUrl(Context context, String url) {
        openUrl(context, url, true, false);
    }

    /**
     * Opens a link; inApp false hands http(s) links to the system browser; newTask starts the
     * page on a new task.
     */
    public void openUrl(Context context, String url, boolean inApp, boolean newTask) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String u = normalize(url);
        Intent intent;
        boolean web = u.toLowerCase().startsWith("http://") || u.toLowerCase().startsWith("https://");
        if (web && inApp) {
            intent = BrowserWithVideoActivity.getIntent(context, "", u);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
        }
        if (newTask || !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            done(true);
        } catch (ActivityNotFoundException e) {
            ExceptionUtils.handle(e);
            done(false);
        }
    }

    /** Offers the text to other apps. */
    public void shareText(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            done(true);
        } catch (ActivityNotFoundException e) {
            ExceptionUtils.handle(e);
            done(false);
        }
    }

    /**
     * @param subType 链接类型：mailto/tel（或email/phone）交给系统，其它按网页打开
     * @param url     链接
     */
    public void handleUrlClick(Context context, String subType, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String lower = url.toLowerCase();
        Intent intent;
        if ("email".equals(subType) || "mailto".equals(subType) || lower.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(lower.startsWith("mailto:") ? url : "mailto:" + url));
        } else if ("phone".equals(subType) || "tel".equals(subType) || lower.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(lower.startsWith("tel:") ? url : "tel:" + url));
        } else {
            String webUrl = lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
            intent = BrowserWithVideoActivity.getIntent(context, null, webUrl);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ExceptionUtils.handle(e);
        }
    }

    /** Asks the chat lists to reload (chatId empty: all chats). */
    public void refresh(Context context, String chatId) {
        EventBus.getDefault().post(new RefreshChatEvent());
        done(true);
    }

    private void done(boolean ok) {
        if (callback != null) {
            callback.onDone(ok);
        }
    }

    public void destroy() {
        callback = null;
    }

    public void release() {
        destroy();
    }
}
