/*
 * Sends like, pin and delete requests for a discussion through ChannelApi, using the team given at
 * construction. Each callback echoes the caller's position, id and operate values back to the
 * view, so the page can find and update its row. setTop is the same as setTopDiscuss. Pin results
 * go only to onSetTopSuccess and onSetTopFailed, while like and delete results go to both of their
 * names.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

/**
 * Likes, pins and deletes a discussion (api/channel/discuss/like, set_top, delete).
 * The list page and the detail page name their answers differently; each answer is handed to
 * both names, and a page overrides the ones it shows.
 */
public class DiscussLikePresenter {

    /**
     * onSetTopSuccess and onSetTopFailed must be implemented. The paired like and delete methods
     * default to no-ops, so a page that overrides both names of a pair receives each answer twice.
     */
    public interface DiscussOperateView extends ChannelView {
        void onSetTopSuccess(int operate, String msg);

        void onSetTopFailed(String msg);

        default void onLikeSuccess(int position, String id, int operate, String reason) {
        }

        default void onLikeFailed(int position, String id, int operate, String reason) {
        }

        default void onDeleteSuccess(int position, String msg) {
        }

        default void onDeleteFailed(int position, String msg) {
        }

        default void onDiscussLikeSuccess(int positionIndex, String discussId, int isLike, String msg) {
        }

        default void onDiscussLikeFailed(int positionIndex, String discussId, int isLike, String msg) {
        }

        default void onDiscussDeleteSuccess(int positionIndex, String msg) {
        }

        default void onDiscussDeleteFailed(int positionIndex, String msg) {
        }
    }

    private final String teamId;
    private final DiscussOperateView view;

    public DiscussLikePresenter(String teamId, DiscussOperateView view) {
        this.teamId = teamId;
        this.view = view;
    }

    /** operate 1 = like, 0 = take the like back (the page shows the change at once and turns it back on failure). */
    public void likeDiscuss(final Discuss discuss, String topicId, final String discussId, final int operate, final int position) {
        ChannelApi.likeDiscuss(teamId, topicId, discussId, operate, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // Both callbacks receive the same arguments, one after the other. The list-page
                // name is called first.
                view.onLikeSuccess(position, discussId, operate, msg);
                view.onDiscussLikeSuccess(position, discussId, operate, msg);
            }

            @Override
            void onError(String msg) {
                view.onLikeFailed(position, discussId, operate, msg);
                view.onDiscussLikeFailed(position, discussId, operate, msg);
            }
        });
    }

    public void setTopDiscuss(String topicId, String discussId, final int isSetTop, int position) {
        ChannelApi.setTopDiscuss(teamId, topicId, discussId, isSetTop, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // The pin state reported is the requested isSetTop, so the view learns whether a
                // pin or an unpin succeeded without reading the payload. No position is passed
                // back.
                view.onSetTopSuccess(isSetTop, msg);
            }

            @Override
            void onError(String msg) {
                view.onSetTopFailed(msg);
            }
        });
    }

    public void setTop(String topicId, String discussId, int isSetTop, int position) {
        setTopDiscuss(topicId, discussId, isSetTop, position);
    }

    public void deleteDiscuss(String topicId, String discussId, final int position) {
        ChannelApi.deleteDiscuss(teamId, topicId, discussId, new ChannelApiCallback<Object>(view) {
            @Override
            void onOk(Object payload, String msg) {
                // The position is the caller's index, not one the presenter looked up. The page
                // must remove the row itself.
                view.onDeleteSuccess(position, msg);
                view.onDiscussDeleteSuccess(position, msg);
            }

            @Override
            void onError(String msg) {
                view.onDeleteFailed(position, msg);
                view.onDiscussDeleteFailed(position, msg);
            }
        });
    }
}
