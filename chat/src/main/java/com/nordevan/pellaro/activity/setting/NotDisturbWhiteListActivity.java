/*
 * Screen listing the user codes exempt from do-not-disturb, stored as ChatNotifier's white list.
 * whiteUsers is the in-memory copy: loadWhiteUsers fills it and the adapter, deletions come back
 * from the adapter through onDeleteWhiteUser, and additions arrive as a SelectedUsersEvent after
 * the selection screen opened by the right-hand header button. Each change saves the whole list to
 * ChatNotifier and then refreshEmptyState switches between the empty placeholder and the list with
 * its count header. onCreate must call addCountHeader before loadWhiteUsers, because
 * refreshEmptyState dereferences countLayout and countText.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.SelectUserActivity;
import com.nordevan.pellaro.activity.adapter.WhiteListAdapter;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.SelectedUsersEvent;
import com.nordevan.pellaro.manager.notify.ChatNotifier;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 勿扰白名单
 */
public class NotDisturbWhiteListActivity extends BaseActivity implements WhiteListAdapter.OnWhiteUserDeleteListener {

    /**
     * Reassigned on load, then edited in place by removal and merging.
     */
    List<String> whiteUsers = new ArrayList<>();
    LinearLayout emptyLayout;
    LinearLayout countLayout;
    WhiteListAdapter whiteListAdapter;
    ListView whiteListView;
    TextView countText;

    /**
     * Null users are skipped, and a null or empty input gives an empty list rather than null.
     */
    private List<String> extractCodes(List<User> users) {
        List<String> codeList = new ArrayList<>();
        if (!ListUtils.isNotEmpty(users)) {
            return codeList;
        }
        for (User user : users) {
            if (user == null) {
                continue;
            }
            codeList.add(user.getCode());
        }
        return codeList;
    }


    private void initView() {
        setRightTvText(R.string.add);
        setContentView(R.layout.page_not_disturb_whitelist);
        emptyLayout = (LinearLayout) findViewById(R.id.no_white_layout);
        initListView();
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, NotDisturbWhiteListActivity.class);
    }

    /**
     * Removes every entry equal to the code, not only the first, then saves; an empty code or an
     * empty list returns before saving.
     */
    private void removeWhiteUser(String userCode) {
        if (TextUtils.isEmpty(userCode)) {
            LogUtils.log(TAG, "deleteWhiteUser bean is Null");
            return;
        }
        if (!ListUtils.isNotEmpty(whiteUsers)) {
            LogUtils.log(TAG, "deleteWhiteUser mUserList is Null");
            return;
        }

        // Iterator.remove lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<String> iterator = whiteUsers.iterator();
        while (iterator.hasNext()) {
            String code = iterator.next();
            if (TextUtils.equals(userCode, code)) {
                iterator.remove();
            }
        }
        ChatNotifier.saveWhiteList(whiteUsers);
        refreshEmptyState();

    }


    private void initListView() {
        whiteListView = findViewById(R.id.lvrecent_msg_list);
        whiteListAdapter = new WhiteListAdapter(this);
        whiteListAdapter.setOnWhiteUserDeleteListener(this);
        whiteListView.setAdapter(whiteListAdapter);
    }


    /* 新加入的联系人放在列表前面, 已存在的不重复添加 */
    private void mergeWhiteUsers(List<String> addList) {
        // New codes are compared only against the current whiteUsers, not against codes added
        // earlier in the same call.
        if (!ListUtils.isNotEmpty(whiteUsers)) {
            whiteUsers = new ArrayList<>();
        }
        if (!ListUtils.isNotEmpty(addList)) {
            return;
        }

        List<String> finalList = new ArrayList<>();
        finalList.addAll(whiteUsers);

        for (int i = 0, len = addList.size(); i < len; i++) {
            String item = addList.get(i);
            if (item == null) {
                continue;
            }
            boolean isAdd = true;
            for (int j = 0; j < whiteUsers.size(); j++) {
                String existItem = whiteUsers.get(j);
                if (existItem == null) {
                    continue;
                }
                if (TextUtils.equals(item, existItem)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                // Each new code goes to index 0, so additions appear in reverse order: merging [a,
                // b] into [x] gives [b, a, x].
                finalList.add(0, item);
            }
        }
        // Copied back into the same list object instead of reassigning whiteUsers.
        whiteUsers.clear();
        whiteUsers.addAll(finalList);
    }

    private void addCountHeader() {
        // Inflated with no parent and placed through the base class's addMidContentView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_whitelist_mid, null);
        countLayout = headerView.findViewById(R.id.count_layout);
        countText = headerView.findViewById(R.id.count_tv);
        addMidContentView(headerView);
    }

    private void refreshEmptyState() {
        if (!ListUtils.isNotEmpty(whiteUsers)) {
            countLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            whiteListView.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.VISIBLE);
            // The count shown is the number of entries in whiteUsers.
            countText.setText(String.valueOf(whiteUsers.size()));
            emptyLayout.setVisibility(View.GONE);
            whiteListView.setVisibility(View.VISIBLE);
        }
    }

    private void loadWhiteUsers() {
        // The list returned by ChatNotifier becomes whiteUsers and is handed to the adapter.
        whiteUsers = ChatNotifier.getWhiteList();
        refreshEmptyState();
        whiteListAdapter.setData(whiteUsers);
        whiteListAdapter.notifyDataSetChanged();
    }

    /**
     * 白名单中删除该联系人
     *
     * @param userCode 联系人Code
     * @param position 当前位置
     */
    @Override
    public void onDeleteWhiteUser(String userCode, int position) {
        // Position is only checked to be non-negative; removal itself goes by code.
        boolean validParam = !TextUtils.isEmpty(userCode) && position >= 0;
        if (!validParam) {
            return;
        }
        removeWhiteUser(userCode);
        // The stored list is updated before the adapter drops its row.
        whiteListAdapter.removeUser(userCode);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                // Passes the adapter's current codes and the white-list source flag to the
                // selection screen.
                SelectUserActivity.launchWithIds(this, null, CommitPresenter.FROM_NOT_DISTURB_WHITE_LIST,
                        whiteListAdapter.getUserCodes());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        addCountHeader();
        loadWhiteUsers();
    }

    /***
     * 接收选择的消息发送联系人列表
     */
    public void onEventMainThread(SelectedUsersEvent event) {
        // Called with the users chosen on the selection screen; an empty selection changes
        // nothing.
        LogUtils.log(TAG, "onEventMainThread EBSelectNotDisturbWhiteListSendUserList");
        List<User> userList = event.getUsers();
        if (!ListUtils.isNotEmpty(userList)) {
            return;
        }
        if (whiteUsers == null) {
            whiteUsers = new ArrayList<>();
        }
        final List<String> userCodes = extractCodes(userList);
        mergeWhiteUsers(userCodes);
        // The adapter is cleared and refilled from the merged list before it is saved.
        whiteListAdapter.clear();
        whiteListAdapter.setData(whiteUsers);
        whiteListAdapter.notifyDataSetChanged();
        ChatNotifier.saveWhiteList(whiteUsers);
        refreshEmptyState();
    }
}
