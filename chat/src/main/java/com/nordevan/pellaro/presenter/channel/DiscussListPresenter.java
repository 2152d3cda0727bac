/*
 * Loads a topic's discussions page by page and keeps every loaded discussion in a list that the
 * presenter owns. Every success hands the view a fresh copy of that list. loadFirstPage,
 * loadDiscussList and loadNewer all request sort 0. loadMore requests from the stored cursor, or
 * just hands back the held list once the last page is reached. getOneDiscuss fetches one
 * discussion and replaces or removes its held copy before telling the view.
 */
package com.nordevan.pellaro.presenter.channel;

import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.channel.entity.DiscussListPayload;
import com.nordevan.pellaro.channel.entity.DiscussPayload;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.retorfit.api.ChannelApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussions of a topic, page by page (api/channel/discuss/list); each answer hands the page
 * the whole list loaded so far. One discussion alone comes from api/channel/discuss/detail.
 */
public class DiscussListPresenter {

    public interface DiscussListView extends ChannelView {
        void onGetDiscussListSuccess(List<Discuss> discusses, int lastPage);

        void onGetDiscussListFailed(String msg);

        void onGetOneDiscuss(String discussId, int index, Discuss discuss);
    }

    private final String teamId;
    private final DiscussListView view;
    /**
     * Only successful answers change this list. A sort-0 answer replaces it, and a later page
     * appends to it.
     */
    private final List<Discuss> discusses = new ArrayList<>();
    /**
     * This is the paging cursor from the last successful answer, or 0 when that answer had no
     * payload.
     */
    private long nextSort;
    /**
     * 1 means the server reported its last page. It starts at 0, so the first loadMore does
     * request, and with nextSort still 0 that request reloads the first page.
     */
    private int lastPage;

    public DiscussListPresenter(String teamId, DiscussListView view) {
        this.teamId = teamId;
        this.view = view;
    }

    public void loadFirstPage(String topicId) {
        request(topicId, 0);
    }

    /** Reloads the whole list from its first page. */
    public void loadDiscussList(String topicId) {
        request(topicId, 0);
    }

    /** Newer discussions come first in the list, so the first page is loaded again. */
    public void loadNewer(String topicId) {
        request(topicId, 0);
    }

    public void loadMore(String topicId) {
        // At the last page, no request is made and the view is handed the list it already has. For
        // example, after pages with last_page 0 and then 1, loadMore only returns a copy.
        if (lastPage == 1) {
            view.onGetDiscussListSuccess(new ArrayList<>(discusses), lastPage);
            return;
        }
        request(topicId, nextSort);
    }

    private void request(String topicId, final long sort) {
        ChannelApi.getDiscussList(teamId, topicId, sort, new ChannelApiCallback<DiscussListPayload>(view) {
            @Override
            void onOk(DiscussListPayload payload, String msg) {
                // The list is cleared when the answer arrives, not when the request is sent, so
                // the old rows stay shown until then. If the request fails, the old list stays.
                if (sort == 0) {
                    discusses.clear();
                }
                if (payload != null && payload.getList() != null) {
                    discusses.addAll(payload.getList());
                }
                // A null payload counts as the last page and resets the cursor.
                lastPage = payload == null ? 1 : payload.getLast_page();
                nextSort = payload == null ? 0 : payload.getSort();
                // The view gets a copy, so changes on the page cannot alter the presenter's list.
                view.onGetDiscussListSuccess(new ArrayList<>(discusses), lastPage);
            }

            @Override
            void onError(String msg) {
                view.onGetDiscussListFailed(msg);
            }

            @Override
            void onRefused(String msg) {
                view.onGetDiscussListFailed(msg);
            }
        });
    }

    public void getOneDiscuss(String topicId, final String discussId, final int index) {
        // This callback is built with null where the other requests pass the view.
        ChannelApi.getDiscussDetail(teamId, topicId, discussId, new ChannelApiCallback<DiscussPayload>(null) {
            @Override
            void onOk(DiscussPayload payload, String msg) {
                Discuss discuss = payload == null ? null : payload.getData();
                replaceHeld(discussId, discuss);
                view.onGetOneDiscuss(discussId, index, discuss);
            }

            @Override
            void onError(String msg) {
                // A deleted discussion comes back as null, so the page drops its row.
                replaceHeld(discussId, null);
                view.onGetOneDiscuss(discussId, index, null);
            }
        });
    }

    /**
     * Only the first discussion whose id matches is changed. A null discussion removes it, and an
     * unknown id changes nothing. The index passed to the view is still the caller's.
     */
    private void replaceHeld(String discussId, Discuss discuss) {
        for (int i = 0; i < discusses.size(); i++) {
            Discuss held = discusses.get(i);
            if (held != null && discussId != null && discussId.equals(held.getId())) {
                if (discuss == null) {
                    discusses.remove(i);
                } else {
                    discusses.set(i, discuss);
                }
                return;
            }
        }
    }
}
