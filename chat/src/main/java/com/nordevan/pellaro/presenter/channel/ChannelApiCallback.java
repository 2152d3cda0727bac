package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * The channel presenters' answer handling: status 0 goes to {@link #onOk}; the channel refusals
 * (status_code 403 no permission to view, 4031 no permission to operate, 4041 topic deleted,
 * 4042 discussion deleted, 4043 comment deleted) go to the page's {@link ChannelView}; any other
 * failure, and (unless {@link #onNetworkError} says otherwise) a network error, to {@link #onError}.
 */
abstract class ChannelApiCallback<T> extends ApiCallback<BaseEntity<T>> {

    static final int CODE_NO_PERMISSION_VIEW = 403;
    static final int CODE_NO_PERMISSION_OPERATE = 4031;
    static final int CODE_TOPIC_DELETED = 4041;
    static final int CODE_DISCUSS_DELETED = 4042;
    static final int CODE_COMMENT_DELETED = 4043;

    private final ChannelView view;

    ChannelApiCallback(ChannelView view) {
        super(VanishApplication.getAppContext(), false, true);
        this.view = view;
    }

    @Override
    public void onSuccess(BaseEntity<T> entity) {
        if (entity.getStatus() == STATUS_SUCCESS) {
            onOk(entity.getPayload(), entity.getMsg());
            return;
        }
        String msg = entity.getMsg();
        if (view != null) {
            switch (entity.getStatus_code()) {
                case CODE_NO_PERMISSION_VIEW:
                    view.noPermissionViewContent(msg);
                    onRefused(msg);
                    return;
                case CODE_NO_PERMISSION_OPERATE:
                    view.noPermissionOperate(msg);
                    onRefused(msg);
                    return;
                case CODE_TOPIC_DELETED:
                    view.onTopicDeleted(msg);
                    onRefused(msg);
                    return;
                case CODE_DISCUSS_DELETED:
                    view.onDiscussDeleted(msg);
                    onRefused(msg);
                    return;
                case CODE_COMMENT_DELETED:
                    view.onCommentDeleted(msg);
                    onRefused(msg);
                    return;
                default:
                    break;
            }
        }
        onError(msg);
    }

    @Override
    public void onFail() {
        onNetworkError(VanishApplication.getAppContext() == null ? null
                : VanishApplication.getAppContext().getString(R.string.network_failed));
    }

    /** No answer from the server; by default handled like a refusal of the call. */
    void onNetworkError(String msg) {
        onError(msg);
    }

    abstract void onOk(T payload, String msg);

    abstract void onError(String msg);

    /** A refusal that the ChannelView already showed; by default nothing more. */
    void onRefused(String msg) {
    }
}
