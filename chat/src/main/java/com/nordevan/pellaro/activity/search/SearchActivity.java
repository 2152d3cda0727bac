/*
 * Searches locally stored recent chats, groups and department users for a typed keyword and lists
 * the matches in sections. searchWithKeyword runs the three search methods on a background
 * executor. Each loads and pinyin-sorts its own list from the database on first use, then filters
 * it by substring. showSearchResults then builds the list on the UI thread, but only if the
 * keyword is still current. onCreate must call initTitleBar before initView, because initView uses
 * the edit text built there, and subclasses change behavior through isSearchInputMode,
 * shouldShowBackButton and shouldShowMoreEntry.
 */
package com.nordevan.pellaro.activity.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.common.list.adapter.ListItem;
import com.nordevan.common.list.adapter.MemberListAdapter;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.activity.search.item.GroupResultItem;
import com.nordevan.pellaro.activity.search.item.MoreResultItem;
import com.nordevan.pellaro.activity.search.item.RecentChatResultItem;
import com.nordevan.pellaro.activity.search.item.SectionHeaderItem;
import com.nordevan.pellaro.activity.search.item.UserResultItem;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.biz.impl.UserInDeptDao;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.database.dao.impl.GroupDao;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinUtils;
import com.nordevan.pellaro.view.ClearEditText;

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

/**
 * 搜索通用类
 */
public class SearchActivity extends KeyBoardControlActi {
    //适配器
    private MemberListAdapter adapter = null;
    //搜索列表
    private ListView resultListView;
    private ClearEditText searchEditText;
    /**
     * When false, showSearchResults leaves out the recent chat and group sections and lists only
     * users; onCreate reads it from the SHOW_RECENT extra.
     */
    private boolean showRecent = false;
    private TextView noResultView;
    /**
     * This holds the last text seen by the text watcher, or the last keyword searched when input
     * mode is off. A finished search is shown only if its
     * keyword still equals this value, so results for an older keystroke are dropped.
     */
    private String searchKey = "";

    //Loaded from DB on the first search and kept for the lifetime of this activity
    private List<RecentMsgPojo> recentMsgList = null;
    private List<Group> groupList = null;
    private List<UserInDeptPojo> userInDeptList = null;

    /**
     * 从缓存获取头像
     */
    private static String getAvatarPath(int chatType, String code) {
        // Starts empty so a chat type other than 0, 1 or 2, or a cache lookup that throws before
        // assigning, yields an empty path; types 1 and 2 both use the group avatar.
        String avatarPath = "";
        try {
            //头像地址
            if (chatType == 1 || chatType == 2) {
                avatarPath = AvatarCache.getGroupAvatar(code);
            } else if (chatType == 0) {
                avatarPath = AvatarCache.getUserAvatar(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarPath;
    }

    /**
     * 按部门名称排序
     */
    private Map sortMapByKey(Map map) {
        // Returns null instead of an empty map; showSearchResults checks for null before
        // iterating.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The TreeMap orders department names by plain String.compareTo through KeyComparator, so
        // sections follow that order; for example "Design" comes before "Sales".
        Map<String, List<UserInDeptPojo>> sortMap = new TreeMap<String, List<UserInDeptPojo>>(new KeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Casts both keys to String, so the map it orders must hold only String keys.
     */
    class KeyComparator implements Comparator {
        @Override
        public int compare(Object key1, Object key2) {
            return compareKeys((String) key1, (String) key2);
        }

        public int compareKeys(String key1, String key2) {
            return key1.compareTo(key2);
        }
    }

    /**
     * 针对列表中的记录派生汉语拼音首字母
     * return:true->success|false->fail
     */
    private boolean sortUserInDeptList(List<UserInDeptPojo> userInDeptPojoList) {
        // A null or empty list is only logged, and the caller goes on with it unsorted.
        if (!ListUtils.isNotEmpty(userInDeptPojoList)) {
            LogUtils.e(TAG, "sorUserInDeptPojoList:userInDeptPojoList is null>error!");
            return false;
        }
        //针对每个成员添加拼音
        int size = userInDeptPojoList.size();
        // Sort data is derived from the username for every record first, then the whole list is
        // sorted with the PinyinUtils comparator; the search methods later match against each
        // record's pinyin and firstSpell fields.
        for (int i = 0; i < size; i++) {
            PinyinUtils.setSortData(userInDeptPojoList.get(i), userInDeptPojoList.get(i).getUsername());
        }
        //拼音排序
        Collections.sort(userInDeptPojoList, PinyinUtils.getComparator());
        return true;
    }

    /**
     * Orders users by raw username with String.compareTo; showSearchResults applies it within each
     * department section, so the displayed order differs from the pinyin order of the cached list.
     */
    class UserNameComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareUsernames((UserInDeptPojo) object1, (UserInDeptPojo) object2);
        }

        public int compareUsernames(UserInDeptPojo user1, UserInDeptPojo user2) {
            return user1.getUsername().compareTo(user2.getUsername());
        }
    }

    /**
     * 针对列表中的记录派生汉语拼音首字母
     * return:true->success|false->fail
     */
    private boolean sortRecentMsgList(List<RecentMsgPojo> recentMsgList) {
        if (!ListUtils.isNotEmpty(recentMsgList)) {
            LogUtils.e(TAG, "sorRecentMsgPojoList:recentMsgPojoList is null>error!");
            return false;
        }
        //针对每个成员添加拼音
        int size = recentMsgList.size();
        // Sort data for recent chats comes from the chat room name, the same field the search also
        // matches as plain text.
        for (int i = 0; i < size; i++) {
            PinyinUtils.setSortData(recentMsgList.get(i), recentMsgList.get(i).getChatroomName());
        }
        //拼音排序
        Collections.sort(recentMsgList, PinyinUtils.getComparator());
        return true;
    }

    /**
     * synchronized because tasks for successive keystrokes can run at once on the background
     * executor; the lock keeps the lazy load from running twice and the cached list from being
     * sorted while another task reads it. All three search methods lock the same activity
     * instance, so they also run one at a time across tasks.
     */
    private synchronized List<RecentMsgPojo> searchRecentMsgs(String searchKey) {
        if (recentMsgList == null) {
            recentMsgList = DatabaseManager.get(GroupNameBiz.class).queryRecentMsgList(true);
            for (RecentMsgPojo recentMsg : recentMsgList) {
                // Avatars are resolved once at load time, with the chat room type choosing a group
                // or user avatar in getAvatarPath.
                recentMsg.setAvatar(getAvatarPath(recentMsg.getChatroomType(), recentMsg.getChatroomId()));
            }
            sortRecentMsgList(recentMsgList);
        }
        // The key is uppercased before the substring test; for example a typed "li" is matched as
        // "LI" against name, pinyin and firstSpell.
        searchKey = searchKey.toUpperCase();
        List<RecentMsgPojo> searchRecentMsgPojoList = new ArrayList<>();
        if (recentMsgList != null) {
            for (int i = 0; i < recentMsgList.size(); i++) {
                RecentMsgPojo recentMsg = recentMsgList.get(i);
                String chatroomName = recentMsg.getChatroomName();
                String pinyin = recentMsg.pinyin;
                String firstSpell = recentMsg.firstSpell;
                // A record matches if any non-empty one of the three fields contains the key;
                // matches keep the cached pinyin order until showSearchResults re-sorts them.
                if ((!TextUtils.isEmpty(chatroomName) && chatroomName.contains(searchKey)) ||
                        (!TextUtils.isEmpty(pinyin) && pinyin.contains(searchKey)) ||
                        (!TextUtils.isEmpty(firstSpell) && firstSpell.contains(searchKey))) {
                    searchRecentMsgPojoList.add(recentMsg);
                }
            }
        }
        return searchRecentMsgPojoList;
    }

    /**
     * Orders recent chats by raw chat room name for the recent chat section.
     */
    class ChatroomNameComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareChatroomNames((RecentMsgPojo) object1, (RecentMsgPojo) object2);
        }

        public int compareChatroomNames(RecentMsgPojo user1, RecentMsgPojo user2) {
            return user1.getChatroomName().compareTo(user2.getChatroomName());
        }
    }

    /**
     * 针对列表中的群组记录派生汉语拼音首字母
     * return:true->success|false->fail
     */
    private boolean sortGroupList(List<Group> groupList) {
        if (!ListUtils.isNotEmpty(groupList)) {
            LogUtils.e(TAG, "sorLocalGroupList:groupList is null>error!");
            return false;
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            // Sort data for groups is derived from the group name.
            PinyinUtils.setSortData(groupList.get(i), groupList.get(i).getGroupName());
        }
        //拼音排序
        Collections.sort(groupList, PinyinUtils.getComparator());
        return true;
    }

    /**
     * Orders groups by raw group name for the group section.
     */
    class GroupNameComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareGroupNames((Group) object1, (Group) object2);
        }

        public int compareGroupNames(Group group1, Group group2) {
            return group1.getGroupName().compareTo(group2.getGroupName());
        }
    }

    /**
     * Same lazy-load-then-filter pattern as searchRecentMsgs, without the avatar lookup, and
     * locked on the same instance.
     */
    private synchronized List<Group> searchGroups(String searchKey) {
        if (groupList == null) {
            groupList = DatabaseManager.get(GroupDao.class).queryAllGroups();
            sortGroupList(groupList);
        }
        searchKey = searchKey.toUpperCase();
        List<Group> searchGroups = new ArrayList<>();
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                Group group = groupList.get(i);
                String groupName = group.getGroupName();
                String pinyin = group.pinyin;
                String firstSpell = group.firstSpell;
                if ((!TextUtils.isEmpty(groupName) && groupName.contains(searchKey)) ||
                        (!TextUtils.isEmpty(pinyin) && pinyin.contains(searchKey)) ||
                        (!TextUtils.isEmpty(firstSpell) && firstSpell.contains(searchKey))) {
                    searchGroups.add(group);
                }
            }
        }
        return searchGroups;
    }

    /**
     * Same pattern again, but a user also matches on memo name, so a contact can be found by
     * either its username or its memo.
     */
    private synchronized List<UserInDeptPojo> searchUsers(String searchKey) {
        if (userInDeptList == null) {
            userInDeptList = DatabaseManager.get(UserInDeptDao.class).queryAllUsers();
            sortUserInDeptList(userInDeptList);
        }
        List<UserInDeptPojo> userInDeptPojos = new ArrayList<>();
        searchKey = searchKey.toUpperCase();
        if (userInDeptList != null) {
            for (int i = 0; i < userInDeptList.size(); i++) {
                UserInDeptPojo userInDeptPojo = userInDeptList.get(i);
                String username = userInDeptPojo.getUsername();
                String memoName = userInDeptPojo.getMemoName();
                String pinyin = userInDeptPojo.pinyin;
                String firstSpell = userInDeptPojo.firstSpell;
                if ((!TextUtils.isEmpty(username) && username.contains(searchKey)) ||
                        (!TextUtils.isEmpty(pinyin) && pinyin.contains(searchKey)) ||
                        (!TextUtils.isEmpty(firstSpell) && firstSpell.contains(searchKey)) ||
                        (!TextUtils.isEmpty(memoName) && memoName.contains(searchKey)) ||
                        (!TextUtils.isEmpty(pinyin) && pinyin.contains(searchKey)) ||
                        (!TextUtils.isEmpty(firstSpell) && firstSpell.contains(searchKey))) {
                    // Matched users get their display name set from the memo before being
                    // returned; this acts on the cached record itself, so the change stays for
                    // later searches.
                    userInDeptPojo.setContactShowNameFromMemo();
                    userInDeptPojos.add(userInDeptPojo);
                }
            }
        }
        return userInDeptPojos;
    }

    private void initView() {
        setContentView(R.layout.page_search);
        //界面控件初始化.
        noResultView = (TextView) findViewById(R.id.tv_no_result);
        resultListView = (ListView) findViewById(R.id.lv_user);
        // Clicks dispatch by item type; section headers and any other item type fall through and
        // do nothing.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem listItem = adapter.getListItem(position);
                if (listItem instanceof RecentChatResultItem) {
                    RecentMsgPojo recentMsgPojo = ((RecentChatResultItem) listItem).getRecentMsg();
                    String chatName = recentMsgPojo.getChatroomId();
                    // Any chat room type other than C2C opens the group chat screen; C2C opens a
                    // one-to-one chat keyed by the chat room id.
                    if (recentMsgPojo.getChatroomType() != RecentMsg.CHATROOM_TYPE_C2C) {
                        GroupChatActivity.start(view.getContext(), recentMsgPojo.getChatroomType(),
                                recentMsgPojo.getChatroomId(), recentMsgPojo.getChatroomName(), null);
                    } else {
                        SingleChatActivity.launch(view.getContext(), chatName, recentMsgPojo.getChatroomName());
                    }
                } else if (listItem instanceof GroupResultItem) {
                    Group group = ((GroupResultItem) listItem).getGroup();
                    GroupChatActivity.start(view.getContext(), group.getGroupType(), group.getGroupId(),
                            group.getGroupName(), group.getConference());
                } else if (listItem instanceof UserResultItem) {
                    UserInDeptPojo userInDeptPojo = ((UserResultItem) listItem).getUserInfo();
                    // A user item without user data is logged and ignored rather than opening an
                    // empty profile.
                    if (userInDeptPojo == null) {
                        LogUtils.e(TAG, "mSearchListView->onItemClick:userInfo is null>error!");
                        return;
                    }
                    PersonageInfoActi.start(view.getContext(), userInDeptPojo.getCode(),
                            userInDeptPojo.getUsername(), userInDeptPojo.getAvatar(), true);
                } else if (listItem instanceof MoreResultItem) {

                    // The more entry passes the current edit text under SEARCH_KEY, which
                    // SearchActivity.onCreate reads back in the SearchMoreActivity it opens.
                    Bundle params = new Bundle();
                    params.putString("SEARCH_KEY", searchEditText.getText().toString());
                    ActivityUtils.startActivity(view.getContext(), SearchMoreActivity.class, params);
                }
            }
        });
        // The adapter must exist before the first searchWithKeyword call below, because
        // showSearchResults clears and fills it.
        adapter = new MemberListAdapter();
        resultListView.setAdapter(adapter);
        // searchEditText is set by initTitleBar, which onCreate calls first.
        showSoftKeyBoard(searchEditText);
        // An empty keyword fills the list synchronously with no lists at all, so the screen starts
        // without sections; whether the no-result text shows then depends on shouldShowMoreEntry.
        searchWithKeyword("");
    }

    /**
     * Reads the live edit text rather than the searchKey field.
     */
    protected String getSearchKey() {
        return searchEditText.getText().toString();
    }

    protected void setSearchText(String text) {
        // An empty text leaves the field untouched; otherwise the cursor goes to the end, for
        // example to index 3 for "abc".
        if (!StringUtils.isEmpty(text)) {
            searchEditText.setText(text);
            searchEditText.setSelection(text.length());
        }
        // In input mode a non-empty setText above fires the text watcher, which runs the search,
        // so only non-input mode calls searchWithKeyword here; there even an empty text runs an
        // empty search.
        if (!isSearchInputMode()) {
            searchWithKeyword(text);
        }
    }

    /**
     * Rebuilds the whole list: optional recent chat and group sections, then one section per
     * department, then the optional more entry. Null lists are treated as empty, and the lists
     * passed in are sorted in place.
     */
    public void showSearchResults(List<RecentMsgPojo> recentChats, List<Group> groups, List<UserInDeptPojo> users) {
        LogUtils.d(TAG, "updateFilterList onSearchFilterList ");
        // These two lists are re-sorted by raw name, so their order here differs from the pinyin
        // order of the cached lists.
        if (recentChats != null) {
            Collections.sort(recentChats, new ChatroomNameComparator());
        }
        if (groups != null) {
            Collections.sort(groups, new GroupNameComparator());
        }
        adapter.clear();
        // Recent chats and groups appear only when showRecent is true, each under its own header
        // and only if non-empty.
        if (showRecent) {
            if (recentChats != null && recentChats.size() > 0) {
                adapter.addItem(new SectionHeaderItem(getString(R.string.title_recent_chat)));
                for (int i = 0; i < recentChats.size(); i++) {
                    adapter.addItem(new RecentChatResultItem(recentChats.get(i)));
                }
            }
            if (groups != null && groups.size() > 0) {
                adapter.addItem(new SectionHeaderItem(getString(R.string.group)));
                for (int i = 0; i < groups.size(); i++) {
                    adapter.addItem(new GroupResultItem(groups.get(i)));
                }
            }
        }
        // Users are grouped by department name, and a user without one goes under the custom
        // contact label; for example users in "Sales", in "Design" and one with no department give
        // three sections.
        Map<String, List<UserInDeptPojo>> usersMap = new HashMap<String, List<UserInDeptPojo>>();
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                UserInDeptPojo user = users.get(i);
                String deptName = user.getDeptName();
                if (TextUtils.isEmpty(deptName)) {
                    deptName = getString(R.string.custom_contact);
                }
                if (usersMap.containsKey(deptName)) {
                    usersMap.get(deptName).add(user);
                } else {
                    List<UserInDeptPojo> depUsers = new ArrayList<>();
                    depUsers.add(user);
                    usersMap.put(deptName, depUsers);
                }
            }
        }
        // Sections come out in the TreeMap's key order, each header followed by its users sorted
        // by username.
        Map sortMap = sortMapByKey(usersMap);
        if (sortMap != null && !sortMap.isEmpty()) {
            Iterator<Map.Entry<String, List<UserInDeptPojo>>> iterator = sortMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<UserInDeptPojo>> entry = iterator.next();
                adapter.addItem(new SectionHeaderItem(entry.getKey()));
                List<UserInDeptPojo> recentMsgPojoList = entry.getValue();
                Collections.sort(recentMsgPojoList, new UserNameComparator());
                for (int i = 0; i < recentMsgPojoList.size(); i++) {
                    adapter.addItem(new UserResultItem(recentMsgPojoList.get(i)));
                }
            }
        }
        // Added after all sections whenever the hook allows it, even with no matches; the list is
        // then not empty and the no-result view stays hidden.
        if(shouldShowMoreEntry()){
            adapter.addItem(new MoreResultItem());
        }
        adapter.notifyDataSetChanged();
        // The no-result view shows only when no item at all was added.
        if (adapter.getItems().size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the custom search title bar and wires its left and right layouts to onClick; it also
     * creates searchEditText, so it must run before initView.
     */
    protected void initTitleBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View rootView = inflater.inflate(R.layout.view_search_title_bar, null);
        ClearEditText editFilter = (ClearEditText) rootView.findViewById(R.id.edit_filter);
        editFilter.setHint(getString(R.string.hint_please_input_search_key));
        replaceTitleBar(rootView);
        rootView.findViewById(R.id.rightLayout).setOnClickListener(this);
        rootView.findViewById(R.id.leftLayout).setOnClickListener(this);
        // The left layout is only made visible here; when the hook returns false its visibility
        // stays as the layout defines it.
        if (shouldShowBackButton()) {
            rootView.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        }

        searchEditText = (ClearEditText) rootView.findViewById(R.id.edit_filter);
        // Input mode searches on every text change; otherwise the right button is labelled as a
        // search button and searching waits for a click.
        if (isSearchInputMode()) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LogUtils.d(TAG, "onTextChanged" + s.toString());
                    // searchKey is updated before the search starts so that the UI continuation
                    // can compare its keyword against the newest text.
                    searchKey = s.toString();
                    searchWithKeyword(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            TextView rightTextView = (TextView) rootView.findViewById(R.id.rightTextView);
            rightTextView.setText(getString(R.string.search));
            rightTextView.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    protected void searchWithKeyword(String keyword) {
        LogUtils.d(TAG, "updateFilterList filter " + keyword);
        // Outside input mode no text watcher updates searchKey, so it is set here to the keyword
        // being searched.
        if (!isSearchInputMode()) {
            searchKey = keyword;
        }
        // An empty or null keyword clears the list at once without a background task.
        if (keyword == null || "".equals(keyword)) {
            showSearchResults(null, null, null);
        } else {
            LogUtils.d(TAG, "updateFilterList begin Task ");

            // The three local searches run on the bolts background executor, and their lists are
            // bundled in a SearchResult.
            Task.call(new Callable<SearchResult>() {
                       public SearchResult loadSearchResult() {
                           String searchKey = keyword.toUpperCase();
                           SearchResult searchResult = new SearchResult();
                           searchResult.recentChats = searchRecentMsgs(searchKey);
                           searchResult.groups = searchGroups(searchKey);
                           searchResult.users = searchUsers(searchKey);
                           return searchResult;
                       }

                       @Override
                       public SearchResult call() {
                           return loadSearchResult();
                       }
                   }, Task.BACKGROUND_EXECUTOR
            ).onSuccess(new Continuation<SearchResult, Object>() {
                    @Override
                    public Object then(Task<SearchResult> task) {
                        SearchResult result = task.getResult();
                        LogUtils.d(TAG, "updateFilterList UI_THREAD_EXECUTOR filter = " + keyword + " searchKey = " + searchKey);
                        // If the field was cleared while this task ran, the empty-keyword path has
                        // already cleared the list, so the late result is dropped.
                        if (StringUtils.isEmpty(searchKey)) {
                            LogUtils.d(TAG, "updateFilterList UI_THREAD_EXECUTOR searchKey->error");
                            return null;
                        }
                        // A result for an older keyword is dropped; for example typing "w" then
                        // "wa" starts two tasks, and if the "w" task ends after searchKey became
                        // "wa" it returns here without touching the list. onSuccess skips this
                        // continuation entirely if the background task failed.
                        if (!searchKey.equals(keyword)) {
                            LogUtils.d(TAG, "updateFilterList UI_THREAD_EXECUTOR searchKey and filter ->Inconsistent");
                            return null;
                        }
                        showSearchResults(result.recentChats, result.groups, result.users);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR
            );
        }
    }

    /**
     * Carries the three lists from the background task to the UI continuation.
     */
    private class SearchResult {
        List<RecentMsgPojo> recentChats;
        List<Group> groups;
        List<UserInDeptPojo> users;
    }

    /**
     * Hook: SearchMoreActivity returns true to show the left layout.
     */
    protected boolean shouldShowBackButton() {
        return false;
    }

    /**
     * Hook: true means search as the user types and make the right button close the screen;
     * SearchMoreActivity returns false.
     */
    protected boolean isSearchInputMode() {
        return true;
    }

    /**
     * Hook: whether showSearchResults appends the more results entry.
     */
    protected boolean shouldShowMoreEntry() {return true;}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftLayout:
                break;
            // In input mode the right button closes the screen; otherwise it searches the current
            // edit text.
            case R.id.rightLayout:
                if (isSearchInputMode()) {
                    finish();
                } else {
                    searchWithKeyword(searchEditText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitleBar creates searchEditText, which initView uses, so this order must stay.
        initTitleBar();
        initView();
        String searchText = getIntent().getStringExtra("SEARCH_KEY");
        // showRecent is read after the initial empty search in initView, which shows no sections
        // either way, but before setSearchText runs a real search.
        showRecent = getIntent().getBooleanExtra("SHOW_RECENT", showRecent);
        // A missing or empty SEARCH_KEY extra leaves the screen in its initial empty state.
        if (searchText != null && !"".equals(searchText)) {
            setSearchText(searchText);
        }
    }
}
