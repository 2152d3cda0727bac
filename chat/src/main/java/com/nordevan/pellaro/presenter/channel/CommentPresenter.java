/*
 * Sends create, delete and like requests for comments through ChannelApi, using the team given at
 * construction. Each answer goes to its own view method. Values the page needs back, such as the
 * topic id, row index, comment id and like state, are captured from the call and returned
 * unchanged.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.Comment;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

/**
 * Writes, deletes and likes comments (api/channel/comment/create, delete, like).
 */
public class CommentPresenter {

    public interface CommentView extends ChannelView {
        void onCommentCreateSuccess(String topicId, String msg);

        void onCommentCreateFailed(String msg);

        void onCommentLikeSuccess(int positionIndex, String discussId, int isLike, String msg);

        void onCommentLikeFailed(int positionIndex, String discussId, int isLike, String msg);

        void onCommentDeleteSuccess(int positionIndex, String commentId, String msg);

        void onCommentDeleteFailed(String commentId, String msg);

        void onShowMessage(String msg);
    }

    private final String teamId;
    private final CommentView view;

    public CommentPresenter(String teamId, CommentView view) {
        this.teamId = teamId;
        this.view = view;
    }

    /** toCommentId: the comment answered, or empty for a comment on the discussion itself. */
    public void createComment(final String topicId, String discussId, String toCommentId, String content, int isAnonymous) {
        // A null toCommentId is sent as an empty string, which the method comment above reads as a
        // comment on the discussion itself.
        ChannelApi.createComment(teamId, topicId, discussId, toCommentId == null ? "" : toCommentId, content, isAnonymous,
                new ChannelApiCallback<Comment>(view) {
                    @Override
                    void onOk(Comment payload, String msg) {
                        // The returned Comment is ignored. Only the captured topicId and the
                        // message reach the view, so the page must reload the list to show the new
                        // comment.
                        view.onCommentCreateSuccess(topicId, msg);
                    }

                    @Override
                    void onError(String msg) {
                        view.onCommentCreateFailed(msg);
                    }
                });
    }

    public void deleteComment(String topicId, String discussId, final String commentId, final int index) {
        ChannelApi.deleteComment(teamId, topicId, discussId, commentId, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // The row index comes back only on success. A failure reports just the comment id
                // and the message.
                view.onCommentDeleteSuccess(index, commentId, msg);
            }

            @Override
            void onError(String msg) {
                view.onCommentDeleteFailed(commentId, msg);
            }
        });
    }

    /** The answer names the comment by its id, by which the page finds its row again. */
    public void likeComment(String topicId, String discussId, final String commentId, final int isLike, final int position) {
        ChannelApi.likeComment(teamId, topicId, discussId, commentId, isLike, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // isLike is echoed as requested, not read from the answer. The page can therefore
                // set the row from it on success, or undo its optimistic change on failure.
                view.onCommentLikeSuccess(position, commentId, isLike, msg);
            }

            @Override
            void onError(String msg) {
                view.onCommentLikeFailed(position, commentId, isLike, msg);
            }
        });
    }
}
