/*
 * Keeps a process-wide cache of group bulletins, keyed by group code and then bulletin id, and
 * hands them to a single callback as ChatMsg lists sorted newest first. requestBulletinList fills
 * the cache. It does a full fetch (lastTime 0) when the group has no entry yet, and otherwise
 * merges an incremental answer of upserts and deletions, then saves the next sync time. Create and
 * edit results are merged only into a group that already has an entry, and a successful delete
 * removes that id. Every cache access locks sCache, because network callbacks and UI calls can
 * touch it at the same time.
 */
package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.ConfigPrefs;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.NewBulletinEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.GroupBulletin;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群公告：列表（内存缓存 + 服务器增量同步）、新建、编辑、删除。公告以 ChatMsg（type bulletin）交给界面.
 */
public class BulletinPresenter {

    /** group id -> (bulletin id -> 公告). */
    private static final Map<String, LinkedHashMap<String, ChatMsg>> sCache = new HashMap<>();

    /**
     * May be null; every use checks it, because release() clears it while requests can still be
     * answering.
     */
    private BulletinListCallback callback;

    /**
     * 各界面只实现自己用到的回调.
     */
    public interface BulletinListCallback {
        /**
         * Fired right before newBulletinSuccessed after a successful create, so a screen can
         * implement either one of the pair; the same pairing holds for the other create and edit
         * success and failure callbacks.
         */
        default void onCreateBulletinSuccess() {
        }

        default void onCreateBulletinFailed() {
        }

        default void onEditBulletinSuccess() {
        }

        default void onEditBulletinFailed() {
        }

        /**
         * Receives the same list object as showBulletinList, and only from loadBulletinList.
         */
        default void onBulletinsLoaded(List<ChatMsg> chatMsgs) {
        }

        default void onEditedBulletinsLoaded(List<ChatMsg> chatMsgs) {
        }

        default void onBulletinDeleted() {
        }

        default void onBulletinsDeleted(List<String> msgIds) {
        }

        /**
         * Fired before the delete request is sent, so a screen can hide the row at once. On
         * success onBulletinsDeleted follows; on failure onCancelDeleteBulletin follows so the row
         * can be restored.
         */
        default void onDeleteBulletin(String msgId) {
        }

        default void onCancelDeleteBulletin(String msgId) {
        }

        default void newBulletinSuccessed() {
        }

        default void newBulletinFailed() {
        }

        default void editBulletinSuccessed() {
        }

        default void editBulletinFailed() {
        }

        default void deleteBulletinResult(String msg) {
        }

        default void deleteBulletinSuccessed(List<String> msgIdList) {
        }

        /** 本地缓存的列表（可能为空），之后应再向服务器请求. */
        default void showBulletinList(List<ChatMsg> groupBulletinList) {
        }

        default void getBulletinListSuccessed(List<ChatMsg> chatMsgList) {
        }

        default void getBulletinListFailed(String error) {
        }

        /**
         * Called when an incremental fetch left the cache exactly as it was; a full fetch never
         * ends here.
         */
        default void bulletinListNoModified() {
        }
    }

    public BulletinPresenter(BulletinListCallback callback) {
        this.callback = callback;
    }

    /**
     * 本地缓存的公告（新的在前）.
     */
    public void loadBulletinList(String groupCode) {
        // Gets a sorted copy, which is empty when the group was never synced, so the screen can
        // draw before the network answers.
        List<ChatMsg> list = cachedList(groupCode);
        if (callback != null) {
            callback.showBulletinList(list);
            callback.onBulletinsLoaded(list);
        }
    }

    /**
     * 从服务器取 lastTime 之后变化的公告并合并到缓存；本地没有缓存时取全部.
     */
    public void requestBulletinList(Context context, final String groupCode, long lastTime) {
        // Decided once, before the request. If another request creates the group's entry in the
        // meantime, this answer still replaces it wholesale.
        final boolean full;
        synchronized (sCache) {
            full = !sCache.containsKey(groupCode);
        }
        // A lastTime of 0 asks the server for every bulletin, so a caller's stale lastTime is
        // ignored whenever the cache is empty.
        GroupApi.getBulletinList(groupCode, full ? 0 : lastTime,
                new ApiCallback<BaseEntity<GroupBulletin>>(context, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<GroupBulletin> entity) {
                        super.onSuccess(entity);
                        if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                            if (callback != null) {
                                // A null entity reports an empty message rather than a network
                                // error text.
                                callback.getBulletinListFailed(entity == null ? "" : entity.getMsg());
                            }
                            return;
                        }
                        GroupBulletin payload = entity.getPayload();
                        // Starts true for a full fetch, so an empty server list is reported as a
                        // loaded empty list and not as "no modification".
                        boolean changed = full;
                        synchronized (sCache) {
                            LinkedHashMap<String, ChatMsg> map = sCache.get(groupCode);
                            // A full fetch starts from a fresh map, which drops any entry the
                            // server no longer returns.
                            if (map == null || full) {
                                map = new LinkedHashMap<>();
                                sCache.put(groupCode, map);
                            }
                            if (payload.getBulletinItemList() != null) {
                                for (GroupBulletin.BulletinItem item : payload.getBulletinItemList()) {
                                    // An isDelete of 1 removes the id, and any other value inserts
                                    // or replaces it. Every item counts as a change, even the
                                    // removal of an id that was never cached.
                                    if (item.getIsDelete() == 1) {
                                        map.remove(item.getId());
                                    } else {
                                        map.put(item.getId(), toChatMsg(groupCode, item));
                                    }
                                    changed = true;
                                }
                            }
                            if (payload.getDelete() != null) {
                                for (String id : payload.getDelete()) {
                                    // Unlike the items above, ids in the delete list count as a
                                    // change only when they were actually cached.
                                    if (map.remove(id) != null) {
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // The server's create_time becomes the next lastTime. When it is 0 or
                        // negative, the device clock is used instead.
                        ConfigPrefs.setBulletinLastTime(groupCode, payload.getCreate_time() > 0
                                ? payload.getCreate_time() : System.currentTimeMillis());
                        if (callback == null) {
                            return;
                        }
                        if (changed) {
                            // Sends a fresh sorted copy, so the screen never holds the cache's own
                            // values collection.
                            callback.getBulletinListSuccessed(cachedList(groupCode));
                        } else {
                            callback.bulletinListNoModified();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.getBulletinListFailed("network");
                        }
                    }
                });
    }

    public void createBulletin(final String groupCode, String content) {
        GroupApi.createBulletin(groupCode, content,
                new ApiCallback<BaseEntity<GroupBulletin.BulletinItem>>(VanishApplication.getAppContext(), true, false) {
                    @Override
                    public void onSuccess(BaseEntity<GroupBulletin.BulletinItem> entity) {
                        super.onSuccess(entity);
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
                            GroupBulletin.BulletinItem item = entity.getPayload();
                            // Has no effect when the group has no cache entry; the bulletin then
                            // arrives with the next full fetch.
                            remember(groupCode, toChatMsg(groupCode, item));
                            // the group's open bulletin list and chat take the new bulletin
                            EventBus.getDefault().post(new NewBulletinEvent(groupCode, item.getCreatedCode(),
                                    item.getCreatedAt()));
                            if (callback != null) {
                                callback.onCreateBulletinSuccess();
                                callback.newBulletinSuccessed();
                            }
                        } else if (callback != null) {
                            callback.onCreateBulletinFailed();
                            callback.newBulletinFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onCreateBulletinFailed();
                            callback.newBulletinFailed();
                        }
                    }
                });
    }

    public void editBulletin(Context context, final String groupCode, String bulletinId, String content) {
        // An empty id fails without any request, through both edit-failure callbacks.
        if (TextUtils.isEmpty(bulletinId)) {
            if (callback != null) {
                callback.onEditBulletinFailed();
                callback.editBulletinFailed();
            }
            return;
        }
        GroupApi.editBulletin(groupCode, bulletinId, content,
                new ApiCallback<BaseEntity<GroupBulletin.BulletinItem>>(context, true, false) {
                    @Override
                    public void onSuccess(BaseEntity<GroupBulletin.BulletinItem> entity) {
                        super.onSuccess(entity);
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS && entity.getPayload() != null) {
                            ChatMsg msg = toChatMsg(groupCode, entity.getPayload());
                            remember(groupCode, msg);
                            if (callback != null) {
                                callback.onEditBulletinSuccess();
                                callback.editBulletinSuccessed();
                                // Carries only the edited bulletin as a one-element list, so a
                                // screen can replace that single row.
                                List<ChatMsg> edited = new ArrayList<>();
                                edited.add(msg);
                                callback.onEditedBulletinsLoaded(edited);
                            }
                        } else if (callback != null) {
                            callback.onEditBulletinFailed();
                            callback.editBulletinFailed();
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.onEditBulletinFailed();
                            callback.editBulletinFailed();
                        }
                    }
                });
    }

    public void deleteBulletin(Context context, final String groupCode, ChatMsg chatMsg) {
        // Rejected locally with an empty message and without a request; onDeleteBulletin is not
        // fired, so there is nothing to cancel.
        if (chatMsg == null || TextUtils.isEmpty(chatMsg.getId())) {
            if (callback != null) {
                callback.deleteBulletinResult("");
            }
            return;
        }
        final String msgId = chatMsg.getId();
        if (callback != null) {
            callback.onDeleteBulletin(msgId);
        }
        GroupApi.deleteBulletin(groupCode, msgId, new ApiCallback<BaseEntity<Object>>(context, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    synchronized (sCache) {
                        LinkedHashMap<String, ChatMsg> map = sCache.get(groupCode);
                        // The group may have no cache entry if it was never fully fetched; the
                        // removal is then skipped.
                        if (map != null) {
                            map.remove(msgId);
                        }
                    }
                    if (callback != null) {
                        List<String> ids = new ArrayList<>();
                        ids.add(msgId);
                        // Success fires three callbacks in this order, each given the same
                        // one-element id list where it takes one.
                        callback.deleteBulletinSuccessed(ids);
                        callback.onBulletinsDeleted(ids);
                        callback.onBulletinDeleted();
                    }
                } else if (callback != null) {
                    callback.onCancelDeleteBulletin(msgId);
                    callback.deleteBulletinResult(entity == null ? "" : entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                if (callback != null) {
                    callback.onCancelDeleteBulletin(msgId);
                    callback.deleteBulletinResult("");
                }
            }
        });
    }

    /**
     * Only detaches this screen; the static cache stays for the next presenter.
     */
    public void release() {
        callback = null;
    }

    private static void remember(String groupCode, ChatMsg msg) {
        synchronized (sCache) {
            LinkedHashMap<String, ChatMsg> map = sCache.get(groupCode);
            if (map == null) {
                // 没有完整列表时不建缓存，下次请求取全部
                return;
            }
            // Replaces any bulletin with the same id. Insertion order does not matter, because
            // cachedList sorts by time.
            map.put(msg.getId(), msg);
        }
    }

    /**
     * Copies the values under the lock and sorts outside it, so a slow sort never blocks network
     * callbacks.
     */
    private static List<ChatMsg> cachedList(String groupCode) {
        List<ChatMsg> list = new ArrayList<>();
        synchronized (sCache) {
            LinkedHashMap<String, ChatMsg> map = sCache.get(groupCode);
            if (map != null) {
                list.addAll(map.values());
            }
        }
        Collections.sort(list, new Comparator<ChatMsg>() {
            @Override
            public int compare(ChatMsg o1, ChatMsg o2) {
                // Arguments are reversed for descending order: a time of 200 sorts before 100.
                return Long.compare(o2.getTime(), o1.getTime());
            }
        });
        return list;
    }

    private static ChatMsg toChatMsg(String groupCode, GroupBulletin.BulletinItem item) {
        ChatMsg msg = new ChatMsg();
        msg.setId(item.getId());
        // Falls back to the requested group when the item has no group code.
        msg.setGcode(TextUtils.isEmpty(item.getGcode()) ? groupCode : item.getGcode());
        msg.setType(ChatMsg.TYPE_BULLETIN);
        msg.setScode(item.getCreatedCode());
        // The edit time wins when set. For example, created 1000 and updated 0 gives 1000, while
        // updated 1500 gives 1500, so an edited bulletin moves to the top.
        long time = item.getUpdatedAt() > 0 ? item.getUpdatedAt() : item.getCreatedAt();
        msg.setTime(time);
        msg.setTimeval(String.valueOf(time));
        ChatMsg.Body body = new ChatMsg.Body();
        body.setContent(item.getContent());
        msg.setBody(body);
        // The text is set on both the body and the message, since either may be read for display.
        msg.setContent(item.getContent());
        return msg;
    }
}
