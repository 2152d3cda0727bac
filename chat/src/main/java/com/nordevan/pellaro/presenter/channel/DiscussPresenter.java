/*
 * Fetches one discussion through ChannelApi and sends the result to the view. A payload with data
 * goes to onDiscussLoaded. An empty payload goes to onContentNotExist. An error goes to the
 * ChannelView method operateFailed. The network-error path is overridden with no action, so a
 * network error reaches no view method.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.DiscussPayload;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

/**
 * One discussion's details (api/channel/discuss/detail).
 */
public class DiscussPresenter {

    public interface DiscussView extends ChannelView {
        void onDiscussLoaded(Discuss discuss);

        void onContentNotExist(String msg);
    }

    private final String teamId;
    private final DiscussView view;

    public DiscussPresenter(String teamId, DiscussView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void getDiscussDetail(String topicId, String discussId) {
        ChannelApi.getDiscussDetail(teamId, topicId, discussId, new ChannelApiCallback<DiscussPayload>(view) {
            @Override
            void onOk(DiscussPayload payload, String msg) {
                // A successful answer without data counts as missing content, not as a failure,
                // and it carries the server's message.
                if (payload == null || payload.getData() == null) {
                    view.onContentNotExist(msg);
                } else {
                    view.onDiscussLoaded(payload.getData());
                }
            }

            @Override
            void onError(String msg) {
                // There is no failure method of its own in DiscussView, so errors use the
                // ChannelView answer shared by the channel pages.
                view.operateFailed(msg);
            }

            @Override
            void onNetworkError(String msg) {
                // Offline: the page keeps what it shows.
            }
        });
    }
}
