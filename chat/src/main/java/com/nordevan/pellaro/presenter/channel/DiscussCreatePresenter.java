/*
 * Prepares a discussion's text for forwarding into a chat, without any network call. forward and
 * shareDiscuss both run share. share checks its inputs, stores a plain-text ACTION_SEND ShareData
 * in the ChatSettingsManager singleton, and then opens SelectUserActivity with
 * CommitPresenter.FROM_SHARE. The loading callbacks open and close around the synchronous store.
 */
package com.nordevan.pellaro.presenter.channel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.presenter.CommitPresenter;

import java.util.ArrayList;

/**
 * Shares (forwards) a discussion into a chat: its text goes to the share data that the user
 * picker (SelectUserActivity, mode 8) sends to the chosen chat.
 */
public class DiscussCreatePresenter {

    /** The page's feedback; the list page and the detail page name it differently. */
    public interface DiscussShareView {
        /**
         * Every method is a no-op default, so each page overrides only the feedback it actually
         * shows.
         */
        default void onError(String msg) {
        }

        default void onLoading(boolean isLoading) {
        }

        default void onShowToast(String message) {
        }

        default void onShowLoading(boolean isShow) {
        }
    }

    private final String teamId;
    private final DiscussShareView view;

    public DiscussCreatePresenter(String teamId, DiscussShareView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void forward(Context context, String topicId, String discussId, String content) {
        share(context, topicId, discussId, content);
    }

    public void shareDiscuss(Context context, String topicId, String discussId, String content) {
        share(context, topicId, discussId, content);
    }

    private void share(Context context, String topicId, String discussId, String content) {
        // With no context, nothing happens and the view hears nothing.
        if (context == null) {
            return;
        }
        // topicId and discussId are only checked here and are not put into the share data. If any
        // of the three values is empty, the network_failed text is sent to both error callbacks.
        if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(discussId) || TextUtils.isEmpty(content)) {
            String msg = context.getString(R.string.network_failed);
            view.onError(msg);
            view.onShowToast(msg);
            return;
        }
        view.onLoading(true);
        view.onShowLoading(true);
        // The share data carries only the content, with an empty attachment list.
        ChatSettingsManager.ShareData shareData = new ChatSettingsManager.ShareData(
                Intent.ACTION_SEND, "text/plain", content, new ArrayList<String>());
        // The data is stored before the picker starts, because the picker sends whatever share
        // data is held.
        ChatSettingsManager.getInstance().setShareData(shareData);
        view.onLoading(false);
        view.onShowLoading(false);
        SelectUserActivity.launch(context, null, CommitPresenter.FROM_SHARE);
    }
}
