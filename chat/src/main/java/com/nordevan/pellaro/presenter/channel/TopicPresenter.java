package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.Topic;
import com.nordevan.pellaro.channel.entity.TopicListPayload;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics of a team's channel, page by page (api/channel/topic/list).
 * For the topic list ({@link TopicView}) each answer hands over the whole list loaded so far;
 * for the search ({@link TopicListView}) each answer hands over one page, with the keyword and the
 * page's offset (0 = first page).
 */
public class TopicPresenter {

    /** The topic list page: the whole list so far, the last-page flag, the message and the time of the answer. */
    public interface TopicView extends ChannelView {
        void onGetTopicListSuccess(List<Topic> topicList, int isLastPage, String report, long sucTime);

        void onGetTopicListFailed(String errorMsg);
    }

    /** The topic search: one page, the last-page flag, the keyword it answers and the page's offset. */
    public interface TopicListView extends ChannelView {
        void onGetTopicListSuccess(List<Topic> topicList, int lastPageIndex, String orderBy, long offset);

        void onGetTopicListFailed(String errMsg);
    }

    private final String teamId;
    private TopicView topicView;
    private TopicListView topicListView;
    private final List<Topic> topics = new ArrayList<>();
    private long nextSort;
    private int lastPage;

    public TopicPresenter(String teamId, TopicView view) {
        this.teamId = teamId;
        this.topicView = view;
    }

    public TopicPresenter(String teamId, TopicListView view) {
        this.teamId = teamId;
        this.topicListView = view;
    }

    public void loadFirstPage() {
        request("", 0);
    }

    public void reloadFirstPage() {
        request("", 0);
    }

    /** Loads the first page again, keeping the list shown until it arrives. */
    public void refresh() {
        request("", 0);
    }

    public void loadNextPage() {
        if (lastPage == 1) {
            notifySuccess("", nextSort);
            return;
        }
        request("", nextSort);
    }

    public void search(String keyword) {
        request(keyword, 0);
    }

    public void loadMore(String keyword) {
        request(keyword, nextSort);
    }

    private void request(final String keyword, final long sort) {
        ChannelApi.getTopicList(teamId, keyword == null ? "" : keyword, sort,
                new ChannelApiCallback<TopicListPayload>(topicView != null ? topicView : topicListView) {
                    @Override
                    void onOk(TopicListPayload payload, String msg) {
                        List<Topic> page = payload == null || payload.getList() == null
                                ? new ArrayList<Topic>() : payload.getList();
                        if (sort == 0) {
                            topics.clear();
                        }
                        topics.addAll(page);
                        lastPage = payload == null ? 1 : payload.getLast_page();
                        nextSort = payload == null ? 0 : payload.getSort();
                        if (topicView != null) {
                            topicView.onGetTopicListSuccess(new ArrayList<>(topics), lastPage, msg, System.currentTimeMillis());
                        } else if (topicListView != null) {
                            topicListView.onGetTopicListSuccess(page, lastPage, keyword, sort);
                        }
                    }

                    @Override
                    void onError(String msg) {
                        notifyFailed(msg);
                    }

                    @Override
                    void onRefused(String msg) {
                        notifyFailed(msg);
                    }
                });
    }

    private void notifySuccess(String keyword, long sort) {
        if (topicView != null) {
            topicView.onGetTopicListSuccess(new ArrayList<>(topics), lastPage, "", System.currentTimeMillis());
        } else if (topicListView != null) {
            topicListView.onGetTopicListSuccess(new ArrayList<Topic>(), lastPage, keyword, sort);
        }
    }

    private void notifyFailed(String msg) {
        if (topicView != null) {
            topicView.onGetTopicListFailed(msg);
        } else if (topicListView != null) {
            topicListView.onGetTopicListFailed(msg);
        }
    }
}
