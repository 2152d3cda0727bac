/*
 * Sends a request through ChannelApi to create a topic in the team given at construction, then
 * reports the answer to the view. Success goes to onCreateSuccess, and both an error and a refusal
 * go to onCreateFailed. The view is also handed to the ChannelApiCallback.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.Topic;
import com.nordevan.pellaro.channel.entity.TopicPayload;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

/**
 * Creates a topic in the team's channel (api/channel/topic/create).
 */
public class ChannelCreatePresenter {

    public interface ChannelCreateView extends ChannelView {
        void onCreateSuccess(String topicId, String topicName, String message);

        void onCreateFailed(String message);
    }

    private final String teamId;
    private final ChannelCreateView view;

    public ChannelCreatePresenter(String teamId, ChannelCreateView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void createTopic(final String topicName) {
        ChannelApi.createTopic(teamId, topicName, new ChannelApiCallback<TopicPayload>(view) {
            @Override
            void onOk(TopicPayload payload, String msg) {
                Topic topic = payload == null ? null : payload.getData();
                // A missing payload or topic still counts as success. The id is then null, and the
                // name falls back to the one the caller typed: createTopic("News") with empty data
                // reports (null, "News", msg).
                view.onCreateSuccess(topic == null ? null : topic.getId(),
                        topic == null ? topicName : topic.getTopicName(), msg);
            }

            @Override
            void onError(String msg) {
                view.onCreateFailed(msg);
            }

            @Override
            void onRefused(String msg) {
                view.onCreateFailed(msg);
            }
        });
    }
}
