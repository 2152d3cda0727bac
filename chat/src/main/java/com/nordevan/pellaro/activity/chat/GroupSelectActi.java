/*
 * Shows the groups the user has chatted in, newest first, above a paged grid of users for the
 * group_type passed in the extras. onCreate reads the type and its member limit, builds the views,
 * then starts the group and user loads without either waiting for the other. Groups come from
 * GroupListCache or, when it is empty, from GroupApi. In both cases loadGroupList stamps each
 * entry with the current user id, saves the list to the chat database and sorts it on a background
 * thread, then refills recentGroups on the UI thread. The adapter holds recentGroups, so the list
 * is cleared and refilled rather than replaced.
 */
package com.nordevan.pellaro.activity.chat;

import android.os.Bundle;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.GroupSelectAdapter;
import com.nordevan.pellaro.cache.model.GroupListCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.db.ChatDbManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.event.RefreshAddGroupMemEvent;
import com.nordevan.pellaro.groupmember.GroupMemberManager;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.GroupList;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ViewPagerGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupSelectActi extends BaseActivity {

    private ListView listView;
    private GroupSelectAdapter adapter;
    private ViewPagerGridView userGridView;
    private List<RecentMsg> recentGroups = new ArrayList<>(); /*最近聊过的群列表*/
    protected String groupType; /*群组类型*/
    /**
     * Stays Integer.MAX_VALUE until readGroupType looks up the limit for the type.
     */
    private int memberLimit = Integer.MAX_VALUE;

    private void readGroupType() {
        // Requires an extras bundle; a missing one throws here before any view is built.
        groupType = getIntent().getExtras().getString("group_type");
        memberLimit = GroupMemberManager.getInstance().getMemberLimit(groupType);
    }

    private void loadGroupList(final GroupList groupList, final boolean withCache) {
        try {
            Task.call(new Callable<List<RecentMsg>>() {
                @Override
                public List<RecentMsg> call() {
                    List<RecentMsg> list = null;
                    if (null != groupList) {
                        list = groupList.getGroupList();
                        if (null != list && list.size() > 0) {
                            String self = SessionConfig.getUserId(VanishApplication.getAppContext());
                            for (RecentMsg msg : list) {
                                msg.setSelfId(self);
                                // The key is a plain concatenation of user id and remote id: "u1"
                                // and "g9" give "u1g9".
                                msg.setSelfIdRemoteId(self + msg.getRemoteId());
                            }

                            // The same list object is saved, then sorted, then returned to the UI
                            // step.
                            saveRecentGroups(list);
                            sortByTimestamp(list);
                        }
                    }
                    return list;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<RecentMsg>, Void>() {
                @Override
                public Void then(Task<List<RecentMsg>> task) {
                    // Clearing and refilling keeps the list object the adapter was built with. A
                    // null result, from a failed request or a payload without a list, leaves the
                    // list empty.
                    recentGroups.clear();
                    List<RecentMsg> msgs = task.getResult();
                    if (null != msgs) {
                        recentGroups.addAll(msgs);
                    }
                    refreshAdapter();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
            // Exceptions thrown inside the callables are captured by the bolts Task and do not
            // reach this catch.
            e.printStackTrace();
            toast(e.toString());
        }
    }

    private void saveRecentGroups(List<RecentMsg> list) {
        String self = SessionConfig.getUserId(this);
        ChatDbManager.getInstance().saveRecentMsgs(list, self);
    }

    private void initViews() {
        setMidText(R.string.group_select);
        setContentView(R.layout.page_group_select);
        listView = findViewById(R.id.lv_group);
        userGridView = findViewById(R.id.viewpager_gridview);
    }

    private void sortByTimestamp(List<RecentMsg> list) {
        // Sorts newest first. With o1 at 1500 and a unit other than "ms", and o2 at 1400000 in
        // "ms", o1 becomes 1500000, which is larger, so compare returns -1 and o1 comes first.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                RecentMsg userO1 = (RecentMsg) o1;
                RecentMsg userO2 = (RecentMsg) o2;
                long msgTimestampO1 = userO1.getRecentMsgTimestamp();
                //如果不是ms则将时间戳扩大1000倍以便于比较大小
                if (!"ms".equals(userO1.getTimestampUnit())) {
                    msgTimestampO1 = msgTimestampO1 * 1000;
                }
                long msgTimestampO2 = userO2.getRecentMsgTimestamp();
                //如果不是ms则将时间戳扩大1000倍以便于比较大小
                if (!"ms".equals(userO2.getTimestampUnit())) {
                    msgTimestampO2 = msgTimestampO2 * 1000;
                }
                // The comparison is reversed so the larger time sorts first. Equal times return 0
                // and keep their input order, since Collections.sort is stable.
                if (msgTimestampO1 < msgTimestampO2) {
                    return 1;
                } else if (msgTimestampO1 > msgTimestampO2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }


    private void loadGroups() {
        // The two loads run independently; the user grid does not wait for the group list.
        fetchGroupList();
        loadUserList(true);
    }

    private void fetchGroupList() {
        try {
            GroupList groupList = GroupListCache.getGroupList();
            // A cached list skips both the progress dialog and the request.
            if (null != groupList) {
                loadGroupList(groupList, true);
            } else {
                showProgressDialog(R.string.xlistview_header_hint_loading);
                GroupApi.requestGroupList(new ApiCallback<BaseEntity<GroupList>>(this, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<GroupList> result) {
                        super.onSuccess(result);
                        GroupSelectActi.this.loadGroupList(result.getPayload(), false);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        GroupSelectActi.this.dismissProgressDialog();
                        // On failure, loadGroupList still runs with null, so recentGroups is
                        // cleared and the adapter is created over an empty list.
                        GroupSelectActi.this.loadGroupList(null, false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {
        if (null == adapter) {
            // The adapter is built over recentGroups with the group type and a null fourth
            // argument; later calls only notify it, because recentGroups is changed in place.
            adapter = new GroupSelectAdapter(this, recentGroups, groupType, null);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * synchronized covers only scheduling: users are fetched on the background executor and the
     * grid is filled on the UI thread, with checkable passed through.
     */
    public synchronized void loadUserList(final boolean checkable) {
        Task.call(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                return GroupMemberManager.getInstance().getUserList(groupType, null);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Object>, Void>() {
            @Override
            public Void then(Task<List<Object>> task) {
                List<Object> list = task.getResult();
                userGridView.setUserList(list, checkable);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readGroupType();
        initViews();
        loadGroups();
    }

    public void onEventMainThread(RefreshAddGroupMemEvent event) {
        LogUtils.log(TAG, "onEventMainThread-->EBRefreshAddGroupMem");
        List<RecentMsg> list = event.getList();
        // The event's list is saved to the database but not added to recentGroups, so notifying
        // the adapter shows changes only to entries it already holds.
        saveRecentGroups(list);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
