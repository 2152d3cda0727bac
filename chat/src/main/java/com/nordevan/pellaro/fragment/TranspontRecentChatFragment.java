/*
 * Shows the recent chats available as forwarding targets by merging two sources. One source is the
 * group list, taken from GroupListCache or fetched through GroupApi; the other is the recent
 * messages stored through ChatDbManager. loadRecentData starts both loads without waiting. Each
 * load fills its own list on the UI thread (recentMsgs for groups, dbMsgs for stored rows) and
 * then calls mergeAndShow, so a merge runs after each load finishes. The merge snapshots both
 * lists, combines them in the background with group entries winning on a shared remote id, sorts
 * newest first, and publishes the result into mergedMsgs, which the adapter and UserManager both
 * receive.
 */
package com.nordevan.pellaro.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.TranspontActivity;
import com.nordevan.pellaro.cache.model.GroupListCache;
import com.nordevan.pellaro.config.AccountConfig;
import com.nordevan.pellaro.db.ChatDbManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.fragment.adapter.RecentChatAdapter;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.GroupList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 描述 最近聊天界面
 */
public class TranspontRecentChatFragment extends BaseFragment {
    private ListView chatListView;
    private RecentChatAdapter chatAdapter;
    /**
     * Group-list entries, replaced only in the continuation of handleGroupList on the UI thread.
     */
    private List<RecentMsg> recentMsgs = new ArrayList<>();
    /**
     * Stored recent messages, replaced only in the continuation of loadDbMsgs on the UI thread.
     */
    private List<RecentMsg> dbMsgs = new ArrayList<>();
    /**
     * The adapter and UserManager are given this same instance, so it is refilled in place rather
     * than reassigned.
     */
    private List<RecentMsg> mergedMsgs = new ArrayList<>();


    private void initView() {
        addContentView(R.layout.fragment_transpont_recent_chat);
        setTitleWithRegisterBarVisibility(View.GONE);
        chatListView = findView(R.id.listView_chat);
    }

    /**
     * Stamps, saves and sorts the group entries in the background, then merges on the UI thread; a
     * null result still reaches the merge, so stored messages are shown alone.
     */
    private void handleGroupList(final GroupList result, final boolean cache) {
        try {
            Task.call(new Callable<List<RecentMsg>>() {
                public List<RecentMsg> call() {
                    List<RecentMsg> array = null;
                    if (result != null) {
                        array = result.getGroupList();
                        if (array != null && array.size() > 0) {
                            String currentUserId = AccountConfig.getCurrentUserId(VanishApplication.getAppContext());
                            for (RecentMsg recentMsg : array) {
                                // The combined key is plain concatenation: user id "u1" with
                                // remote id 42 gives "u142".
                                recentMsg.setSelfId(currentUserId);
                                recentMsg.setSelfIdRemoteId(currentUserId + recentMsg.getRemoteId());
                            }
                            // Entries are saved before sorting, and the database write stays on
                            // the background thread.
                            saveRecentMsgs(array);
                            sortByTimestamp(array);
                        }
                    }
                    return array;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<RecentMsg>, Void>() {
                public Void then(Task<List<RecentMsg>> task) {
                    // The list is cleared even when the result is null, so a failed fetch drops
                    // the previous group entries from the next merge.
                    recentMsgs.clear();
                    // In Bolts, a faulted task yields a null result here, so an exception inside
                    // call shows up as an empty group list rather than reaching the catch below.
                    List<RecentMsg> cloudMsgs = task.getResult();
                    if (cloudMsgs != null) {
                        recentMsgs.addAll(cloudMsgs);
                    }
                    mergeAndShow();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(e.toString());
        }
    }

    /**
     * 保存最近讨论组
     */
    private void saveRecentMsgs(List<RecentMsg> recentMsgs) {
        String currentUserId = AccountConfig.getCurrentUserId(getActivity());
        ChatDbManager.getInstance().saveRecentMsgs(recentMsgs, currentUserId);
    }


    /**
     * Both loads run at the same time, and either may finish first; each one triggers its own
     * merge.
     */
    private void loadRecentData() {
        fetchGroupList();
        loadDbMsgs();
    }

    /**
     * Sorts newest first. Any unit other than "ms", including null, is treated as seconds and
     * scaled by 1000, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms and sorts ahead of
     * 1,699,999,999,500 ms.
     */
    private void sortByTimestamp(List<RecentMsg> msgs) {
        Collections.sort(msgs, new Comparator<RecentMsg>() {
            public int compare(RecentMsg old, RecentMsg msg) {
                long ts1 = old.getRecentMsgTimestamp();
                if (!"ms".equals(old.getTimestampUnit())) {
                    ts1 *= 1000;
                }
                long ts2 = msg.getRecentMsgTimestamp();
                if (!"ms".equals(msg.getTimestampUnit())) {
                    ts2 *= 1000;
                }
                // Comparing with < and > instead of subtracting keeps the sign right for any pair
                // of long values.
                if (ts1 < ts2) {
                    return 1;
                } else if (ts1 > ts2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * The database is queried off the main thread; a null or empty result leaves dbMsgs empty
     * before the merge.
     */
    private void loadDbMsgs() {
        Task.call(new Callable<List<RecentMsg>>() {
            public List<RecentMsg> call() {
                return queryDbRecentMsgs();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<RecentMsg>, Void>() {
            public Void then(Task<List<RecentMsg>> task) {
                List<RecentMsg> msgs = task.getResult();
                dbMsgs.clear();
                if (msgs != null && msgs.size() > 0) {
                    dbMsgs.addAll(msgs);
                }
                mergeAndShow();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 查询数据库中的消息
     */
    private List<RecentMsg> queryDbRecentMsgs() {
        List<RecentMsg> recentMsgs = null;
        String currentUserId = AccountConfig.getCurrentUserId(getActivity());
        recentMsgs = ChatDbManager.getInstance().getRecentMsgs(currentUserId);
        return recentMsgs;
    }

    /**
     * 合并和显示最近消息
     */
    private void mergeAndShow() {
        // Both lists are copied on the UI thread before the background step starts, so a later
        // clear or refill of either list cannot change a merge already in progress.
        final List<RecentMsg> cloudSnapshot = new ArrayList<>(recentMsgs);
        final List<RecentMsg> dbSnapshot = new ArrayList<>(dbMsgs);
        Task.call(new Callable<List<RecentMsg>>() {
            public List<RecentMsg> call() {
                List<RecentMsg> msgs = new ArrayList<>();
                // Remote ids are compared by their string form; when a group entry and a stored
                // row share id 7, only the group entry is kept.
                Set<String> cloudIds = new HashSet<>();
                for (RecentMsg msg : cloudSnapshot) {
                    cloudIds.add(String.valueOf(msg.getRemoteId()));
                }
                msgs.addAll(cloudSnapshot);
                for (RecentMsg msg : dbSnapshot) {
                    if (!cloudIds.contains(String.valueOf(msg.getRemoteId()))) {
                        msgs.add(msg);
                    }
                }
                sortByTimestamp(msgs);
                return msgs;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<RecentMsg>, Void>() {
            public Void then(Task<List<RecentMsg>> task) {
                List<RecentMsg> msgs = task.getResult();
                // A null result, as from a failed background step, leaves mergedMsgs and the
                // adapter showing the previous merge.
                if (msgs != null) {
                    mergedMsgs.clear();
                    mergedMsgs.addAll(msgs);
                    //更新最近聊天界面
                    updateAdapter();
                    // UserManager receives the merged list only after the adapter has been updated
                    // from it.
                    UserManager.getInstance().updateRecentMsgs(mergedMsgs);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 拉取群组列表
     */
    private void fetchGroupList() {
        try {
            // A cached group list skips both the network call and the progress dialog; otherwise
            // the dialog is shown and both callbacks dismiss it.
            GroupList groupList = GroupListCache.getGroupList();
            if (groupList != null) {
                handleGroupList(groupList, true);
            } else {
                showProgressDialogRes(R.string.xlistview_header_hint_loading);
                GroupApi.fetchGroupList(new ApiCallback<BaseEntity<GroupList>>(getActivity(), false, false) {
                    @Override
                    public void onSuccess(BaseEntity<GroupList> entity) {
                        super.onSuccess(entity);
                        dismissProgressDialog();
                        // The payload may be null, and handleGroupList treats that the same as a
                        // failure.
                        handleGroupList(entity.getPayload(), false);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                        // On failure, null is passed so the merge still runs and shows the stored
                        // messages alone.
                        handleGroupList(null, false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is created on the first merge and reused after that; the cast requires a
     * TranspontActivity host to supply groupType.
     */
    private void updateAdapter() {
        if (chatAdapter == null) {
            chatAdapter = new RecentChatAdapter(getActivity(), mergedMsgs,
                    ((TranspontActivity) getActivity()).groupType, null);
            chatListView.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        initView();
        loadRecentData();
    }

    /**
     * 显示单选按钮
     */
    public void setSelectable(boolean visibility) {
        if (chatAdapter != null) {
            chatAdapter.setSelectVisible(visibility);
            chatAdapter.notifyDataSetChanged();
        }
    }

}
