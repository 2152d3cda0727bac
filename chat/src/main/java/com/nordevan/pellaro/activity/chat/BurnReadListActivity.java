/*
 * Shows the burn-read list passed in by start, with read entries first and names replaced by local
 * users' display names. onCreate builds the views and then reads the extras, which starts the
 * work. A background task sorts readList in place and renames its entries, and a continuation on
 * the UI thread then hands the same list to a BurnReadAdapter on the ListView. readList is the
 * only state the two steps share, and the order matters: entries are sorted and renamed before the
 * adapter ever sees them.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.BurnReadAdapter;
import com.nordevan.pellaro.database.DaoManager;
import com.nordevan.pellaro.database.dao.impl.LocalDataDao;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class BurnReadListActivity extends BaseActivity {

    /**
     * Set once from the intent extras, then sorted and renamed in place on the background thread
     * before it reaches the adapter.
     */
    private List<ChatMsg.Body.BurnRead> readList;
    private BurnReadAdapter adapter;
    private ListView readListView;

    private void initViews() {
        setMidText(R.string.burn_has_read_list);
        setContentView(R.layout.page_burn_read_list);
        readListView = (ListView) findViewById(R.id.listview_burn_read_list);
    }

    public static void start(Context context, List<ChatMsg.Body.BurnRead> readList) {
        Bundle bundle = new Bundle();
        // The caller's list must implement Serializable, such as ArrayList, or this cast throws.
        bundle.putSerializable("burn_read_list", (Serializable) readList);
        ActivityUtils.startActivity(context, BurnReadListActivity.class, bundle);
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable burnReadList =
                    bundle.getSerializable("burn_read_list");
            if (burnReadList != null) {
                try {
                    // The cast checks only that the extra is a List, not its element type. If it
                    // throws, the catch logs it, readList stays null and nothing is bound.
                    readList = (List<ChatMsg.Body.BurnRead>) burnReadList;
                    sortAndBindReadList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sortAndBindReadList() {
        // From readIntentExtras, readList is already assigned here, so this guard only matters for
        // other callers.
        if (readList == null) {
            return;
        }
        // Sorting and the user lookup run off the UI thread, and the adapter is bound on
        // UI_THREAD_EXECUTOR.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                //根据阅读状态排序
                Collections.sort(readList, new ReadStatusComparator());
                // Every local user is loaded at once, and each read entry is compared against the
                // whole list.
                LocalDataDao localDataDao = DaoManager.getDao(LocalDataDao.class);
                List<User> userList = localDataDao.getAllUsers();
                // With no local users, the names are left unchanged, but the list is still sorted
                // and bound.
                if (!ListUtils.isNotEmpty(userList)) {
                    LogUtils.warn(TAG, "burnReadListSort: local userList is null>error!");
                    return null;
                }
                //显示本地用户名称
                for (ChatMsg.Body.BurnRead read : readList) {
                    for (User user : userList) {
                        // Entries are matched by code. If several users share a code, the last
                        // match in userList sets the name, and an entry with no match keeps the
                        // name it arrived with.
                        if (user.getCode().equals(read.getCode())) {
                            read.setName(user.getShowName());
                        }
                    }
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (readList == null) {
                    return null;
                }
                // A new adapter is made on each call and wraps the same list object that was
                // sorted.
                adapter = new BurnReadAdapter(BurnReadListActivity.this, readList);
                readListView.setAdapter(adapter);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are created first because the binding step after the sort uses readListView.
        initViews();
        readIntentExtras();
    }

    /**
     * 用户阅后即焚阅读列表状态排序
     */
    class ReadStatusComparator implements Comparator<ChatMsg.Body.BurnRead> {

        @Override
        public int compare(ChatMsg.Body.BurnRead lhs, ChatMsg.Body.BurnRead rhs) {
            // Read entries come first, and Collections.sort is stable, e.g. [unread A, read B,
            // unread C] becomes [B, A, C].
            if (lhs.isRead() == rhs.isRead()) {
                return 0;
            }
            return lhs.isRead() ? -1 : 1;
        }
    }
}
