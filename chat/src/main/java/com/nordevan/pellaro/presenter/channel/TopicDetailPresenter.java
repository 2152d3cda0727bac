/*
 * Fetches one topic's details through ChannelApi, using the team given at construction. A payload
 * with data goes to onGetTopicDetailSuccess. An empty payload and an error both go to
 * onGetTopicDetailFailed.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.Topic;
import com.nordevan.pellaro.channel.entity.TopicPayload;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

/**
 * One topic's details (api/channel/topic/detail).
 */
public class TopicDetailPresenter {

    public interface TopicDetailView extends ChannelView {
        void onGetTopicDetailSuccess(Topic detailTopic);

        void onGetTopicDetailFailed(String msg);
    }

    private final String teamId;
    private final TopicDetailView view;

    public TopicDetailPresenter(String teamId, TopicDetailView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void getTopicDetail(String topicId) {
        ChannelApi.getTopicDetail(teamId, topicId, new ChannelApiCallback<TopicPayload>(view) {
            @Override
            void onOk(TopicPayload payload, String msg) {
                // Unlike topic creation, a successful answer with no topic counts as a failure
                // here. The view is given the server's message.
                if (payload == null || payload.getData() == null) {
                    view.onGetTopicDetailFailed(msg);
                } else {
                    view.onGetTopicDetailSuccess(payload.getData());
                }
            }

            @Override
            void onError(String msg) {
                view.onGetTopicDetailFailed(msg);
            }
        });
    }
}
