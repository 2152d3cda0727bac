/*
 * Loads a discussion's comments page by page through ChannelApi. getCommentList always asks for
 * sort 0. getMoreCommentList asks from the cursor that the last successful answer left in
 * nextSort. Each success gives onCommentListLoaded and then onLoadFinished("0"). Each error or
 * refusal gives only onLoadFinished("1"), and the cursor stays as it was.
 */
package com.nordevan.pellaro.presenter.channel;

import android.os.Bundle;

import com.nordevan.pellaro.channel.entity.Comment;
import com.nordevan.pellaro.channel.entity.CommentPayload;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a discussion, page by page (api/channel/comment/list). Each answer hands over
 * one page with its offset (0 = first page) and the caller's bundle.
 */
public class CommentListPresenter {

    public interface CommentListView extends ChannelView {
        void onCommentListLoaded(long offset, List<Comment> commentList, int isLastPage, Bundle data);

        void onLoadFinished(String code, Bundle data);
    }

    private final String teamId;
    private final CommentListView view;
    /**
     * This is the paging cursor, set only by a successful answer. It is 0 before any answer and
     * after a null payload, so getMoreCommentList then fetches the first page again.
     */
    private long nextSort;

    public CommentListPresenter(String teamId, CommentListView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void getCommentList(String topicId, String discussId, Bundle data) {
        request(topicId, discussId, 0, data);
    }

    public void getMoreCommentList(String topicId, String discussId, Bundle data) {
        request(topicId, discussId, nextSort, data);
    }

    private void request(String topicId, String discussId, final long sort, final Bundle data) {
        ChannelApi.getCommentList(teamId, topicId, discussId, sort, new ChannelApiCallback<CommentPayload>(view) {
            @Override
            void onOk(CommentPayload payload, String msg) {
                // The cursor is stored before the view is told, so a "more" request started from
                // inside the callback already uses the new value.
                nextSort = payload == null ? 0 : payload.getSort();
                List<Comment> list = payload == null || payload.getList() == null
                        ? new ArrayList<Comment>() : payload.getList();
                // The offset passed is the sort this request was sent with, so 0 marks a first
                // page. A null payload reports an empty list with last-page flag 1.
                view.onCommentListLoaded(sort, list, payload == null ? 1 : payload.getLast_page(), data);
                // This fires after onCommentListLoaded, with the same bundle the caller gave, so
                // the caller can match the answer to its request.
                view.onLoadFinished("0", data);
            }

            @Override
            void onError(String msg) {
                view.onLoadFinished("1", data);
            }

            @Override
            void onRefused(String msg) {
                view.onLoadFinished("1", data);
            }
        });
    }
}
