package com.nordevan.pellaro.presenter.channel.view;

/**
 * The channel pages' common answers to the server's refusals: no permission to see the channel,
 * no permission for one operation, and a topic, discussion or comment that no longer exists.
 */
public interface ChannelView {

    void noPermissionViewContent(String msg);

    void noPermissionOperate(String msg);

    void operateFailed(String msg);

    void onDiscussDeleted(String msg);

    void onTopicDeleted(String msg);

    void onCommentDeleted(String msg);
}
