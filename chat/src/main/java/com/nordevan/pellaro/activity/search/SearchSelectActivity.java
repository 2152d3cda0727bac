/*
 * Searches locally stored recent chats, groups and contacts for a picker screen, and lets the user
 * open or select the matches. Each search call numbers the request and filters three cached lists
 * on a Bolts background thread. A name matches on its text, its full pinyin or its pinyin
 * initials. The result is posted to the UI thread only if no newer search has begun. showResults
 * then rebuilds the adapter as section headers followed by items: recent chats and groups appear
 * only when showRecent is set, and users are grouped under sorted department names. Selection
 * state lives in GroupSelectState, reached through static calls. toggleMultiSelect resets it,
 * commitUserList hands it to CommitPresenter, and a CommitFinishedEvent closes the screen.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.common.list.adapter.ListItem;
import com.nordevan.common.list.adapter.MemberListAdapter;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.activity.search.item.GroupResultItem;
import com.nordevan.pellaro.activity.search.item.GroupSelectItem;
import com.nordevan.pellaro.activity.search.item.MoreResultItem;
import com.nordevan.pellaro.activity.search.item.RecentChatResultItem;
import com.nordevan.pellaro.activity.search.item.RecentSelectItem;
import com.nordevan.pellaro.activity.search.item.SectionHeaderItem;
import com.nordevan.pellaro.activity.search.item.UserResultItem;
import com.nordevan.pellaro.activity.search.item.UserSelectItem;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.manager.GroupSelectState;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.impl.GroupDao;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.nordevan.pellaro.presenter.CommitPresenter;
import com.nordevan.pellaro.presenter.RecentMsgPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

import bolts.Continuation;
import bolts.Task;

/**
 * 选群选人的搜索Activiy
 */
public class SearchSelectActivity extends KeyBoardControlActi {

    private ClearEditText searchEditText;
    private ListView listView;
    private MemberListAdapter adapter = null;

    private CommitPresenter commitPresenter;
    /**
     * 是否显示最近聊天
     */
    private boolean showRecent = false;
    /**
     * 是否是群选列表
     */
    private boolean isGroupSelect = false;
    /**
     * 是否是多选模式
     */
    private boolean isMultiSelect = false;
    private int maxCount = Integer.MAX_VALUE;

    /**
     * These caches are loaded from the database on the first non-empty search, on the background
     * thread, and reused afterwards. Null means not loaded yet.
     */
    private List<RecentMsgPojo> recentList = null;
    private List<Group> groupList = null;
    private List<UserInDeptPojo> userList = null;
    /**
     * Incremented on the UI thread for every search. A background result is shown only if its
     * number still equals this counter.
     */
    private int searchSeq = 0;

    public static void start(Context context, String searchKey, boolean showRecent) {
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_KEY", searchKey);
        bundle.putBoolean("SHOW_RECENT", showRecent);
        ActivityUtils.startActivity(context, SearchSelectActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initListView creates the adapter and runs search(""), which touches only
        // the adapter. initSearchBar then attaches the text watcher, so the setSearchText below
        // triggers a live search through it.
        initListView();
        initSearchBar();
        String searchKey = getIntent().getStringExtra("SEARCH_KEY");
        showRecent = getIntent().getBooleanExtra("SHOW_RECENT", showRecent);

        // isGroupSelect and showRecent are set before any non-empty search runs, because
        // showResults reads both.
        isGroupSelect = GroupSelectState.isGroupSelect();
        if (searchKey != null && !"".equals(searchKey)) {
            setSearchText(searchKey);
        }
        // Multi-select is the inverse of GroupSelectState's single-select mode. toggleMultiSelect
        // then searches once more with the current text. Any search from setSearchText is dropped:
        // its continuation cannot run on the UI thread until onCreate returns, and by then
        // searchSeq has moved on.
        isMultiSelect = !GroupSelectState.isSingleSelectMode();
        toggleMultiSelect(isMultiSelect);
    }

    private void initListView() {
        setMidText(R.string.select_contact);
        setContentView(R.layout.page_search_select);
        setRightLayoutVisible(View.VISIBLE);
        setRightLayoutEnable(true);
        listView = (ListView) this.findViewById(R.id.lv_user);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position maps straight to the adapter's item. An item of none of the
                // four types below falls through with no action.
                ListItem listItem = adapter.getListItem(position);
                if (listItem instanceof RecentChatResultItem) {
                    RecentMsgPojo recent = ((RecentChatResultItem) listItem).getPojo();
                    String code = recent.getChatroomId();
                    // A C2C chatroom opens a single chat. Every other chatroom type opens a group
                    // chat, with null as the last argument.
                    if (recent.getChatroomType() == RecentMsg.CHATROOM_TYPE_C2C) {
                        SingleChatActivity.launch(view.getContext(), code, recent.getChatroomName());
                    } else {
                        GroupChatActivity.start(view.getContext(), recent.getChatroomType(), recent.getChatroomId(),
                                recent.getChatroomName(), null);
                    }
                } else if (listItem instanceof GroupResultItem) {
                    Group group = ((GroupResultItem) listItem).getGroup();
                    GroupChatActivity.start(view.getContext(), group.getGroupType(), group.getGroupId(),
                            group.getGroupName(), group.getConference());
                } else if (listItem instanceof UserResultItem) {
                    UserInDeptPojo userInDept = ((UserResultItem) listItem).getUserInDept();
                    // A result item without a user is logged and ignored instead of opening a
                    // profile.
                    if (userInDept == null) {
                        LogUtils.error(TAG, "mSearchListView->onItemClick:userInfo is null>error!");
                        return;
                    }

                    PersonageInfoActi.start(view.getContext(), userInDept.getCode(), userInDept.getUsername(),
                            userInDept.getAvatar(), true);
                } else if (listItem instanceof MoreResultItem) {
                    Bundle bundle = new Bundle();
                    // SearchMoreActivity receives the raw, untrimmed search text.
                    bundle.putString("SEARCH_KEY", searchEditText.getText().toString());
                    ActivityUtils.startActivity(view.getContext(), SearchMoreActivity.class, bundle);
                }
            }
        });

        adapter = new MemberListAdapter();
        listView.setAdapter(adapter);
        // An empty key shows an empty list without touching the database.
        search("");
    }

    protected void initSearchBar() {
        findViewById(R.id.search_rightLayout).setOnClickListener(this);
        searchEditText = (ClearEditText) this.findViewById(R.id.edit_filter);
        showSoftKeyBoard(searchEditText);
        searchEditText.setHint(this.getString(R.string.hint_please_input_search_key));
        // This class always returns true, so the watcher branch runs. A subclass returning false
        // gets a search button instead, and its searches start only from setSearchText or a click.
        if (isLiveSearch()) {
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LogUtils.debug(TAG, "onTextChanged" + s.toString());
                    // Every keystroke starts a new background search. Older ones keep running, but
                    // their results are discarded by the sequence check.
                    search(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            TextView searchBtn = (TextView) findViewById(R.id.rightTextView);
            searchBtn.setText(this.getString(R.string.search));
            searchBtn.setTextColor(this.getResources().getColor(R.color.text_black));
        }
    }

    /**
     * 设置搜索文本
     */
    protected void setSearchText(String key) {
        searchEditText.setText(key);
        // In live mode, setText has already fired the watcher, so calling search here as well
        // would run the query twice.
        if (!isLiveSearch()) {
            search(key);
        }
    }

    /**
     * 显示搜索结果
     */
    public void showResults(List<RecentMsgPojo> recentResultList, List<Group> groupResultList, List<
            UserInDeptPojo> userResultList) {
        if (recentResultList != null) {
            // Both lists are sorted in place. They are fresh lists from the filters, which drop
            // entries with a null name, so the comparators do not meet a null name from them.
            Collections.sort(recentResultList, new ChatroomNameComparator());
        }
        if (groupResultList != null) {
            Collections.sort(groupResultList, new GroupNameComparator());
        }
        // The list is rebuilt from scratch on every call. Items capture isMultiSelect when they
        // are created.
        adapter.clear();

        if (showRecent) {
            if (recentResultList != null && recentResultList.size() > 0) {
                boolean isTitleAdded = false;
                for (int i = 0; i < recentResultList.size(); ++i) {
                    // In group-select mode, every recent chat except the message center is listed.
                    // Otherwise only C2C chats are listed. The header is added lazily before the
                    // first kept entry, so no header appears if every entry is skipped.
                    if (isGroupSelect) {
                        if (recentResultList.get(i).getChatroomType() == RecentMsg.CHATROOM_TYPE_MSG_CENTER) {
                            continue;
                        }
                        if (!isTitleAdded) {
                            adapter.addItem(new SectionHeaderItem(getString(R.string.title_recent_chat)));
                            isTitleAdded = true;
                        }
                        adapter.addItem(new RecentSelectItem(isMultiSelect, recentResultList.get(i)));
                    } else {
                        if (recentResultList.get(i).getChatroomType() != RecentMsg.CHATROOM_TYPE_C2C) {
                            continue;
                        }
                        if (!isTitleAdded) {
                            adapter.addItem(new SectionHeaderItem(getString(R.string.title_recent_chat)));
                            isTitleAdded = true;
                        }
                        adapter.addItem(new RecentSelectItem(isMultiSelect, recentResultList.get(i)));
                    }
                }
            }

            // Groups are listed only when both showRecent and isGroupSelect are true, because this
            // block is nested inside the showRecent branch.
            if (isGroupSelect && groupResultList != null && groupResultList.size() > 0) {
                adapter.addItem(new SectionHeaderItem(getString(R.string.group)));
                for (int i = 0; i < groupResultList.size(); ++i) {
                    adapter.addItem(new GroupSelectItem(isMultiSelect, groupResultList.get(i)));
                }
            }
        }

        // Users are shown whatever showRecent is. They are grouped by department name, and an
        // empty name falls under the custom_contact string. Example: A in Sales, B with no
        // department and C in Sales give Sales:[A,C] and custom:[B].
        Map<String, List<UserInDeptPojo>> userInDeptMap = new HashMap<String, List<UserInDeptPojo>>();

        if (userResultList != null && userResultList.size() > 0) {
            for (int i = 0; i < userResultList.size(); i++) {
                UserInDeptPojo userInDept = userResultList.get(i);
                String title = userInDept.getDeptName();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.custom_contact);
                }
                if (userInDeptMap.containsKey(title)) {
                    List<UserInDeptPojo> userList = userInDeptMap.get(title);
                    userList.add(userInDept);
                } else {
                    List<UserInDeptPojo> userList = new ArrayList<UserInDeptPojo>();
                    userList.add(userInDept);
                    userInDeptMap.put(title, userList);
                }
            }
        }
        // sortByKey returns null for an empty map, which the next check guards. The TreeMap orders
        // departments by String.compareTo, that is by UTF-16 code units, so uppercase names sort
        // before lowercase ones.
        Map userInDeptMapSort = sortByKey(userInDeptMap);
        if (userInDeptMapSort != null && !userInDeptMapSort.isEmpty()) {
            Iterator<Map.Entry<String, List<UserInDeptPojo>>> iterator = userInDeptMapSort.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<UserInDeptPojo>> entry = iterator.next();
                adapter.addItem(new SectionHeaderItem(entry.getKey()));
                List<UserInDeptPojo> userList = entry.getValue();
                // Each department's users are sorted by username before their items are added.
                Collections.sort(userList, new UserNameComparator());
                for (int i = 0; i < userList.size(); i++) {
                    adapter.addItem(new UserSelectItem(isMultiSelect, userList.get(i)));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 切换多选模式
     */
    public void toggleMultiSelect(boolean multiSelect) {
        // Only when selection is allowed: every toggle first clears previous selections. Entering
        // multi-select also switches the right button to the confirm text.
        if (GroupSelectState.isSelectable()) {
            GroupSelectState.clear();
            isMultiSelect = multiSelect;
            if (isMultiSelect) {
                GroupSelectState.enterMultiSelect();
                setRightTvText(R.string.ok);
                updateRightText();
            } else {
                setRightTvText(R.string.multiselect);
            }
        }
        // Runs in every case, so that list items are rebuilt with the new isMultiSelect value.
        search(searchEditText.getText().toString());
    }

    private Map sortByKey(Map map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The raw TreeMap casts keys to String inside StringComparator, so the map's keys must be
        // Strings.
        TreeMap sortMap = new TreeMap(new StringComparator());

        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * 按用户名排序
     *
     */
    class UserNameComparator implements Comparator {

        public int compare(Object first, Object second) {
            // Casts to UserInDeptPojo, so this comparator must only sort lists of that type.
            return compareUsers((UserInDeptPojo) first, (UserInDeptPojo) second);
        }

        public int compareUsers(UserInDeptPojo first, UserInDeptPojo second) {
            return first.getUsername().compareTo(second.getUsername());
        }
    }

    /**
     * 按字符串排序
     *
     */
    class StringComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            // Casts to String and uses natural string order.
            return compareStrings((String) first, (String) second);
        }

        public int compareStrings(String first, String second) {
            return first.compareTo(second);
        }
    }

    /**
     * 按群名排序
     *
     */
    class GroupNameComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            // Compares groups by name with case-sensitive String.compareTo.
            return compareGroups((Group) obj1, (Group) obj2);
        }

        public int compareGroups(Group obj1, Group obj2) {
            return obj1.getGroupName().compareTo(obj2.getGroupName());
        }
    }

    /**
     * 最近聊天群组排序
     *
     */
    class ChatroomNameComparator implements Comparator {

        @Override
        public int compare(Object recentMsgPojo1, Object recentMsgPojo2) {
            // Compares recent chats by chatroom name with case-sensitive String.compareTo.
            return compareChatrooms((RecentMsgPojo) recentMsgPojo1, (RecentMsgPojo) recentMsgPojo2);
        }

        public int compareChatrooms(RecentMsgPojo recentMsgPojo1, RecentMsgPojo recentMsgPojo2) {
            return recentMsgPojo1.getChatroomName().compareTo(recentMsgPojo2.getChatroomName());
        }
    }

    /**
     * 提交选择用户
     */
    private void commitUserList() {
        // Repeated taps inside ClickUtils' fast-click window are ignored, so a commit cannot be
        // started twice by one double tap.
        if (ClickUtils.isFastClick()) {
            LogUtils.debug(TAG, "commitUserList:click too false!");
            return;
        }
        // A commit needs at least one selection in GroupSelectState. Otherwise the user sees a
        // toast and nothing is sent.
        if (GroupSelectState.getSelectedCount() < 1) {
            toast(R.string.commit_atleast_one_user);
            return;
        }

        // The presenter is created on the first commit and reused. Every callback path closes the
        // progress dialog, and the error path also shows the message.
        if (commitPresenter == null) {
            commitPresenter = new CommitPresenter(new CommitPresenter.CommitCallback() {
                @Override
                public void onCommitStart() {
                    showProgressDialog(R.string.committing);
                }

                @Override
                public void onCommitResult(int result) {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitFinished() {
                    dismissProgressDialog();
                }

                @Override
                public void onCommitError(String error) {
                    dismissProgressDialog();
                    toast(error);
                }
            });
        }
        showProgressDialog(R.string.committing);
        commitPresenter.commit(this);
    }

    /**
     * Carries the three filtered lists from the background task to the UI continuation as one
     * value.
     */
    private class SearchResult {
        List<RecentMsgPojo> recentResult;
        List<Group> groupResult;
        List<UserInDeptPojo> userResult;
    }

    /**
     * 根据搜索关键词过滤,并更新结果列表
     */
    protected void search(final String key) {
        // The counter also advances for an empty key, which cancels pending searches. Example:
        // type "ab" (seq 1), then clear the text (seq 2). When the "ab" result arrives, 1 != 2, so
        // it is dropped and the list stays empty.
        final int seq = ++searchSeq;
        if (key == null || "".equals(key)) {
            showResults(null, null, null);
            return;
        }
        Task.call(new Callable<SearchResult>() {
            @Override
            public SearchResult call() throws Exception {
                // The key is lowercased once here. Each filter compares it with lowercased names
                // and pinyin strings.
                String key2 = key.toLowerCase();
                SearchResult result = new SearchResult();
                // These calls run on a background thread and may fill the cached lists there the
                // first time.
                result.recentResult = filterRecent(key2);
                result.groupResult = filterGroups(key2);
                result.userResult = filterUsers(key2);
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR).onSuccess(new Continuation<SearchResult, Object>() {
            @Override
            public Object then(Task<SearchResult> task) throws Exception {
                // A newer search has started since this one, so its result is stale and is
                // discarded.
                if (seq != searchSeq) {
                    return null;
                }
                SearchResult result = task.getResult();
                showResults(result.recentResult, result.groupResult, result.userResult);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 是否实时搜索
     */
    protected boolean isLiveSearch() {
        return true;
    }

    /**
     * 更新右边文本
     */
    private void updateRightText() {
        // The confirm text is shown in title_text_color while nothing is selected and in
        // confirm_text_color once one item or more is selected.
        setRightTvColor(GroupSelectState.getSelectedCount() <= 0 ?
            getResources().getColor(R.color.title_text_color) :
            getResources().getColor(R.color.confirm_text_color));
        setRightTvText(GroupSelectState.getConfirmText());
    }

    /**
     * 事件监听
     * @param event 事件
     */
    public void onEventMainThread(EBRefreshSelectList event) {
        // The list is refreshed first. Then in single-select mode any refresh commits immediately,
        // so picking one item finishes the selection. In multi-select mode only the confirm text
        // is updated.
        adapter.notifyDataSetChanged();
        if (!isMultiSelect) {
            commitUserList();
        } else {
            updateRightText();
        }
    }

    /**
     * 完成选择事件
     */
    public void onEventMainThread(CommitFinishedEvent event) {
        // The dialog is dismissed before finish so that it is not left attached to a closing
        // window.
        dismissProgressDialog();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
                // The right title button doubles as the "multi-select" switch and, once in
                // multi-select mode, as the confirm button.
                if (isMultiSelect) {
                    commitUserList();
                } else {
                    toggleMultiSelect(true);
                }
                break;
            case R.id.search_rightLayout:
                // In live-search mode the search bar's right button closes the screen. Otherwise
                // it runs the search.
                if (isLiveSearch()) {
                    finish();
                } else {
                    search(searchEditText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据搜索关键词过滤联系人
     */
    private List<UserInDeptPojo> filterUsers(String key) {
        if (userList == null) {
            // The user list is loaded once. A null result stays null, so the query is tried again
            // on the next search.
            userList = DatabaseManager.getDao(UserInDeptDao.class).queryAll();
        }

        List<UserInDeptPojo> resultList = new ArrayList<>();

        PinyinTool tool = new PinyinTool();

        if (userList != null) {
            for (int i = 0; i < userList.size(); ++i) {
                UserInDeptPojo user = userList.get(i);
                // A user matches on username or memo name. Matching users have their display name
                // set from the memo, which changes the cached objects themselves.
                if (matchPinyin(tool, key, user.getUsername()) || matchPinyin(tool, key, user.getMemoName())) {
                    user.setContactShowNameFromMemo();
                    resultList.add(user);
                }
            }
        }
        return resultList;
    }

    /**
     * 根据搜索关键词过滤最近聊天
     */
    private List<RecentMsgPojo> filterRecent(String key) {
        // Avatars are resolved once when the cache is built. If conversion returns null, the
        // method returns null and the cache stays unset for a retry.
        if (recentList == null) {
            recentList = RecentMsgPresenter.convertToPojos(
                    DatabaseManager.getDao(GroupNameBiz.class).query(true)
            );
            if (recentList == null) {
                return null;
            }
            for (RecentMsgPojo recentMsgPojo : recentList) {
                recentMsgPojo.setAvatar(getAvatar(recentMsgPojo.getChatroomType(), recentMsgPojo.getChatroomId()));
            }
        }

        List<RecentMsgPojo> resultList = new ArrayList<>();

        PinyinTool tool = new PinyinTool();

        if (recentList != null) {
            for (int i = 0; i < recentList.size(); ++i) {
                RecentMsgPojo recent = recentList.get(i);
                if (recent.getChatroomName() != null) {
                    String pinyin = "";
                    // A pinyin failure is swallowed and leaves an empty string. Since the key is
                    // never empty here, an empty string cannot match.
                    try {
                        pinyin = tool.toPinyin(recent.getChatroomName()).toLowerCase();
                    } catch (Exception e) {
                    }
                    String pinyinInitials = "";
                    try {
                        pinyinInitials = tool.getPinyinInitials(recent.getChatroomName()).toLowerCase();
                    } catch (Exception e) {
                    }
                    // The key matches if it appears in the lowercased chatroom name, its full
                    // pinyin or its pinyin initials, as produced by PinyinTool.
                    if (recent.getChatroomName().toLowerCase().contains(key) || pinyin.contains(key) ||
                            pinyinInitials.contains(key))
                    {
                        resultList.add(recent);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 根据搜索关键词过滤群组
     */
    private List<Group> filterGroups(String key) {
        if (groupList == null) {
            // Groups are loaded once and reused. Groups with a null name are skipped below.
            groupList = DatabaseManager.getDao(GroupDao.class).queryAll();
        }

        List<Group> resultList = new ArrayList<>();

        PinyinTool tool = new PinyinTool();

        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                Group group = groupList.get(i);
                if (group.getGroupName() != null) {
                    String pinyin = "";
                    try {
                        pinyin = tool.toPinyin(group.getGroupName()).toLowerCase();
                    } catch (Exception e) {
                    }
                    String pinyinInitials = "";
                    try {
                        pinyinInitials = tool.getPinyinInitials(group.getGroupName()).toLowerCase();
                    } catch (Exception e) {
                    }
                    // The same three-way name, pinyin and initials match is used as for recent
                    // chats.
                    if (group.getGroupName().toLowerCase().contains(key) || pinyin.contains(key) ||
                            pinyinInitials.contains(key)) {
                        resultList.add(group);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 检查匹配结果
     */
    private boolean matchPinyin(PinyinTool tool, String key, String name) {
        // StringUtils.isEmpty treats null and "" alike, so such a name never matches.
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        String pinyin = "";
        String pinyinInitials = "";
        // One try covers both conversions: if toPinyin throws, the initials stay empty too, unlike
        // the separate tries in the other filters.
        try {
            pinyin = tool.toPinyin(name).toLowerCase();
            pinyinInitials = tool.getPinyinInitials(name).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name.toLowerCase().contains(key) || pinyin.contains(key) || pinyinInitials.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * 获取头像
     *
     * @param type groupType
     * @param code userCode
     * @return 头像地址
     */
    private static String getAvatar(int type, String code) {
        // Type 1 or 2 reads a group avatar and type 0 (marked single chat) a user avatar. Any
        // other type, or an exception from AvatarCache, yields an empty string.
        String result = "";
        try {
            if (type == 1 || type == 2) {
                result = AvatarCache.getGroupAvatar(code);
            } else {
                if (type == 0) {//单聊
                    result = AvatarCache.getUserAvatar(code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
