/*
 * Sends pin, unpin and delete requests for a topic through ChannelApi, using the team given at
 * construction. Each answer goes to the view's success or failure method for that operation.
 * delete is the same as deleteTopic.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

/**
 * Pins, unpins and deletes a topic (api/channel/topic/set_top, api/channel/topic/delete).
 */
public class TopicOperatePresenter {

    public interface TopicOperateView extends ChannelView {
        void onSetTopSuccess(int isSetTop, String report);

        void onSetTopFailed(String report);

        void onDeleteSuccess(String report);

        void onDeleteFailed(String report);
    }

    private final String teamId;
    private final TopicOperateView view;

    public TopicOperatePresenter(String teamId, TopicOperateView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void setTop(String topicId, final int isSetTop) {
        ChannelApi.setTopTopic(teamId, topicId, isSetTop, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // The value passed on is the requested isSetTop, not something read from the
                // answer. For example, setTop(id, 0) that succeeds reports 0, which tells the page
                // that the topic was unpinned.
                view.onSetTopSuccess(isSetTop, msg);
            }

            @Override
            void onError(String msg) {
                view.onSetTopFailed(msg);
            }
        });
    }

    public void deleteTopic(final String topicId) {
        ChannelApi.deleteTopic(teamId, topicId, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // Only the message is passed on, so the page must remember which topic it asked to
                // delete.
                view.onDeleteSuccess(msg);
            }

            @Override
            void onError(String msg) {
                view.onDeleteFailed(msg);
            }
        });
    }

    public void delete(String topicId) {
        deleteTopic(topicId);
    }
}
