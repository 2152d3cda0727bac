/*
 * Runs a search screen in which text typed into the title-bar field is trimmed and sent to the
 * shared SearchManager. Its result callbacks return to this activity and are dropped unless they
 * match the field's current text. Matching results go to SearchPresenter, and the final list
 * reaches SearchGroupAdapter through showSearchResult and setData. Row clicks open chat, call,
 * profile or further search pages, and group destinations are first looked up by code on a
 * background thread. Subclasses shape the page through the overridable boolean hooks and
 * onViewReady, which are read during onCreate.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.activity.search.adapter.SearchGroupAdapter;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityGroupName;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityMsg;
import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.GroupDao;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.event.search.CloseSearchPageEvent;
import com.nordevan.pellaro.manager.SearchManager;
import com.nordevan.pellaro.manager.listener.SearchResultListener;
import com.nordevan.pellaro.presenter.search.SearchPresenter;
import com.nordevan.pellaro.service.CallService;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.pellaro.view.RecyclerDivider;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as listener for adapter row clicks, SearchManager results and presenter output at once, so
 * every result path ends in this activity's methods.
 */
public class BaseSearchActivity extends KeyBoardControlActi implements SearchGroupAdapter.SearchContactActionListener, SearchGroupAdapter.SearchMsgClickListener, SearchResultListener, SearchPresenter.SearchResultCallback {
    private ClearEditText searchEditText;
    private RecyclerView recyclerView;
    private SearchGroupAdapter searchAdapter;
    /**
     * True only for the span inside initSearchContent where the field is set in code, so the text
     * watcher skips searching for that change.
     */
    private boolean isInitSearchKey = false;
    private List<SearchGroup> searchGroups = new ArrayList<>();
    private SearchPresenter presenter;
    /**
     * Shown or hidden by updateEmptyView, and only touched when hasEmptyView returns true.
     */
    private TextView noResultView;

    /**
     * Wraps the single clicked item in a one-group, one-item list so the history page receives the
     * same list-of-groups shape used elsewhere, titled with the item's own title.
     */
    private void openSingleChatHistory(SearchEntityMsg clickItem) {
        List<SearchGroup> searchGroupList = new ArrayList<>();
        List<SearchEntityMsg> singleChatRoomData = new ArrayList<>();
        singleChatRoomData.add(clickItem);

        SearchGroup<SearchEntityMsg> searchGroup = new SearchGroup<>();
        searchGroup.setBaseSearchEntityList(singleChatRoomData);
        searchGroup.setType(2);
        searchGroup.setSearchGroupName(clickItem.getTitle());
        searchGroupList.add(searchGroup);

        SearchSingleChatHistoryActivity.start(this, searchGroupList, getSearchContent());
    }

    private void gotoGroupChatRoom(final TfsMsg clickMsg) {
        // A null or empty remote code is logged and the click does nothing, since the lookup below
        // needs a code.
        if (StringUtils.isEmpty(clickMsg.getRemoteCode())) {
            LogUtils.error(TAG, "gotoGroupChatRoom clickMsg RemoteCode ->error");
            return;
        }
        // The group lookup runs on the background executor and the continuation on the UI thread,
        // where the chat activity is started. When no group matches the code, the click ends
        // silently.
        Task.call(new Callable<Group>() {
            @Override
            public Group call() {
                return DatabaseManager.getDao(GroupDao.class).findByCode(clickMsg.getRemoteCode());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Group, Object>() {
            @Override
            public Object then(Task<Group> task) {
                Group group = task.getResult();
                if (group != null) {//如果存在 则跳转 否则不跳转页面
                    GroupChatActivity.startFromSearch(BaseSearchActivity.this, clickMsg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void gotoChatRoomWithMsg(SearchEntityMsg clickItem, int clickMsgIndex) {
        // The index must lie within the message list: an out-of-range index throws here, and the
        // null check below only covers a null entry at a valid index.
        TfsMsg clickMsg = clickItem.getTfsMsgList().get(clickMsgIndex);
        if (clickMsg == null) {
            LogUtils.error(TAG, "gotoChatRoomWithMsg clickMsg->error");
            return;
        }

        // Only a value of 1 takes the group path with its database lookup. Any other value opens a
        // single chat directly, without checking that the chat exists.
        if (clickMsg.getIsGroup() == 1) {
            gotoGroupChatRoom(clickMsg);
        } else {
            SingleChatActivity.launchWithMsg(this, clickMsg);
        }
    }

    /**
     * Does nothing unless a subclass enables the empty view. A null or empty list makes the view
     * visible; for example, setData(null) from a cleared field shows it.
     */
    private void updateEmptyView(List<SearchGroup> searchGroupList) {
        if (!hasEmptyView()) {
            LogUtils.debug(TAG, "not Empty View");
            return;
        }
        boolean isEmptyResult = true;
        if (ListUtils.isNotEmpty(searchGroupList)) {
            isEmptyResult = false;
        }
        noResultView.setVisibility(isEmptyResult ? View.VISIBLE : View.GONE);
    }

    /*************************************************公开方法***********************************************************/


    public static void start(Context context) {
        ActivityUtils.startActivity(context, BaseSearchActivity.class);
    }

    /**
     * Fills the field in code and moves the cursor to the end without starting a search. setText
     * fires onTextChanged at once, so the flag has to be raised before it and lowered after it;
     * swapping the order would start a search. Call this only after onCreate, because
     * searchEditText is assigned in initTitleBar. A null or empty key is logged and the field is
     * left as it was.
     */
    public void initSearchContent(String searchKey) {
        if (StringUtils.isEmpty(searchKey)) {
            LogUtils.error(TAG, "initSearchContent searchKey->error");
            return;
        }
        setInitSearchKey(true);
        searchEditText.setText(searchKey);
        searchEditText.setSelection(searchKey.length());
        setInitSearchKey(false);
    }

    /*************************************************接口回调***********************************************************/
    @Override
    public void onContactItemClick(SearchEntityContact searchEntityContact) {
        if (searchEntityContact == null) {
            LogUtils.error(TAG, "onContactItemLayoutClick searchEntityContact->null");
            return;
        }
        // Both the code and the display name must be non-empty before a single chat opens;
        // otherwise the click is only logged.
        String rlcode = searchEntityContact.getCode();
        String showName = searchEntityContact.getShowName();
        if (!TextUtils.isEmpty(rlcode) && !TextUtils.isEmpty(showName)) {
            SingleChatActivity.launch(this, rlcode, showName);
        } else {
            LogUtils.error(TAG, "onContactItemLayoutClick searchEntityContact data -> error");
        }
    }

    @Override
    public void onGroupItemClick(final SearchEntityGroupName searchEntityGroupName) {
        if (searchEntityGroupName == null) {
            LogUtils.error(TAG, "onGroupItemLayoutClick searchEntityGroupName->null");
            return;
        }
        // Same background lookup and UI-thread continuation as gotoGroupChatRoom, but keyed by the
        // entity's code with no empty check first. The chat opens with the entity's group type,
        // code and title.
        Task.call(new Callable<Group>() {
            @Override
            public Group call() {
                return DatabaseManager.getDao(GroupDao.class).findByCode(searchEntityGroupName.getCode());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Group, Object>() {
            @Override
            public Object then(Task<Group> task) {
                Group group = task.getResult();
                if (group != null) {//如果存在 则跳转 否则不跳转页面
                    GroupChatActivity.start(BaseSearchActivity.this, searchEntityGroupName.getGroupType(), searchEntityGroupName.getCode(), searchEntityGroupName.getTitle(), null);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void onSingleChatHistoryItemClick(SearchEntityMsg clickItem, int clickMsgIndex) {
        LogUtils.debug(TAG, "onSingleChatHistoryItemClick");
        // Opens the chat positioned at the message the user tapped within this item.
        gotoChatRoomWithMsg(clickItem, clickMsgIndex);
    }

    @Override
    public void onSingleChatHistoryItemOpen(SearchEntityMsg clickItem, boolean isJumpSingleChatHistory, int clickMsgIndex) {
        LogUtils.debug(TAG, "onSingleChatHistoryItemClick isJumpSingleChatHistory = " + isJumpSingleChatHistory);
        // When true, the item's history page opens. Otherwise the chat opens at the item's first
        // message, index 0, which needs a non-empty message list.
        if (isJumpSingleChatHistory) {
            openSingleChatHistory(clickItem);
        } else {
            gotoChatRoomWithMsg(clickItem, 0);
        }

    }

    @Override
    public void onSearchMatchedMsgInSingleChatroomResult(String searchContent, SearchGroup<SearchEntityMsg> searchMsgGroup) {
        LogUtils.debug(TAG, "onSearchMatchedMsgInSingleChatroomResult");
        // Results carry the text they were computed for. Because each keystroke starts a new
        // search, a result for "a" arriving after the field reads "ab" no longer matches and is
        // discarded. Both sides are trimmed, since search receives getSearchContent's trimmed
        // value.
        if (getSearchContent().equals(searchContent)) {
            presenter.handleSingleChatroomMsgResult(searchMsgGroup);
        } else {
            LogUtils.error(TAG, "onSearchMatchedMsgInSingleChatroomResult searchContent not equals");
        }
    }

    @Override
    public void onSearchContactResult(String searchContent, SearchGroup<SearchEntityContact> searchContactGroup) {
    }

    @Override
    public void onSearchMatchedChatroomList(String searchContent, SearchGroup<SearchEntityMsg> searchMsgGroup) {
        LogUtils.debug(TAG, "onSearchMatchedChatroomList");
        // Same stale-result check as the other callbacks, so only the newest query's chatroom list
        // reaches the presenter.
        if (getSearchContent().equals(searchContent)) {
            presenter.handleChatroomListResult(searchMsgGroup);
        } else {
            LogUtils.error(TAG, "onSearchMatchedChatroomList searchContent not equals");
        }
    }

    @Override
    public void onSearchAllResult(String searchContent, SearchGroup<SearchEntityContact> searchContactGroup, SearchGroup<SearchEntityGroupName> searchGroupNameGroup, SearchGroup<SearchEntityMsg> searchMsgGroup) {
        LogUtils.debug(TAG, "onSearchAllResult");
        // The check makes the value passed to the presenter identical to searchContent.
        if (getSearchContent().equals(searchContent)) {
            presenter.handleSearchAllResult(getSearchContent(), searchContactGroup, searchGroupNameGroup, searchMsgGroup);
        } else {
            LogUtils.error(TAG, "onSearchAllResult searchContent not equals");
        }
    }

    @Override
    public void showSearchResult(List<SearchGroup> searchGroups) {
        LogUtils.debug(TAG, "showSearchResult");
        setData(searchGroups);
    }

    @Override
    public void onHeadSeeAllClick() {
        LogUtils.debug(TAG, "onHeadSeeAllClick");
        // Hands over the chat-history data the adapter holds at click time, together with the
        // current trimmed query.
        SearchSeeAllChatHistoryActivity.start(BaseSearchActivity.this, searchAdapter.getChatHistoryData(), getSearchContent());
    }

    @Override
    public void onHeadSearchMore() {
        LogUtils.debug(TAG, "onHeadSearchMore");
        SearchMoreActivity.start(this, getSearchContent());
    }

    /**
     * The empty view is updated before the adapter, so a null list still toggles the view even
     * when the adapter is missing and only an error is logged.
     */
    public void setData(List<SearchGroup> searchGroups) {
        LogUtils.debug(TAG, "setData");
        updateEmptyView(searchGroups);
        if (searchAdapter != null) {
            searchAdapter.setData(searchGroups);
        } else {
            LogUtils.error(TAG, "setData mSearchGroupAdapter->null");
        }
    }

    public void setInitSearchKey(boolean isInit) {
        this.isInitSearchKey = isInit;
    }

    @Override
    public void onCallClick(SearchEntityContact searchEntityContact) {
        if (searchEntityContact == null) {
            LogUtils.error(TAG, "onCallClick searchEntityContact->null");
            return;
        }
        // The network check comes before the data checks, so with no network the toast shows even
        // for an entry with missing code or name.
        int networkType = NetworkUtils.getNetworkType(this);
        // 5: no network
        if (networkType == 5) {
            ToastUtils.show(R.string.tip_network_no);
            return;
        }
        // Code and display name must both be non-empty before a call starts; each failure is
        // logged separately.
        if (StringUtils.isEmpty(searchEntityContact.getCode())) {
            LogUtils.error(TAG, "onCallClick searchEntityContact.getCode()->error");
            return;
        }
        if (StringUtils.isEmpty(searchEntityContact.getShowName())) {
            LogUtils.error(TAG, "onCallClick searchEntityContact.getShowName()->error");
            return;
        }
        CallService.start(this, true, searchEntityContact.getCode(), searchEntityContact.getShowName(), 0);
    }

    @Override
    public void onPersonInfoClick(SearchEntityContact searchEntityContact) {
        if (searchEntityContact == null) {
            LogUtils.error(TAG, "onPersonInfoClick searchEntityContact->null");
            return;
        }
        // Same code and name requirements as onCallClick, but with no network check, since only a
        // profile page opens.
        if (StringUtils.isEmpty(searchEntityContact.getCode())) {
            LogUtils.error(TAG, "onPersonInfoClick searchEntityContact.getCode()->error");
            return;
        }
        if (StringUtils.isEmpty(searchEntityContact.getShowName())) {
            LogUtils.error(TAG, "onPersonInfoClick searchEntityContact.getShowName()->error");
            return;
        }
        PersonageInfoActi.start(this, searchEntityContact.getCode(), searchEntityContact.getShowName(), "");
    }

    /**
     * Trims the field, so text made only of spaces counts as empty: onTextChanged then clears the
     * results instead of searching.
     */
    private String getSearchContent() {
        return searchEditText.getText().toString().trim();
    }

    /**
     * Public so subclasses can change how a query is run. The shared SearchManager reports back
     * through this activity's SearchResultListener methods.
     */
    public void search(String searchContent) {
        SearchManager.getInstance().search(searchContent, this);
    }

    /**
     * @apiNote 可以复写该方法, 已初始化好常见View
     */
    public void onViewReady() {

    }

    public boolean isShowBack() {
        return false;
    }

    public boolean isSearchBarFocusable() {
        return true;
    }

    /**
     * Off in the base page, so noResultView is never toggled unless a subclass overrides this.
     */
    public boolean hasEmptyView() {
        return false;
    }


    /**
     * The base page shows contact results only; groups and messages are switched on by overriding
     * the next two hooks. The values are read once, when the adapter is built.
     */
    public boolean isShowContacts() {
        return true;
    }

    public boolean isShowGroups() {
        return false;
    }

    public boolean isShowMessages() {
        return false;
    }


    /**
     * Read in onCreate before the parent's onCreate runs.
     */
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /*************************************************生命周期***********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate so the swipe-back flag is already set when the parent's
        // setup runs.
        mIsCanSwipeBack = isSwipeBackEnabled();
        super.onCreate(savedInstanceState);
        initContentView();
        // Runs after all views, the adapter and the presenter exist, so overrides can use them.
        onViewReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared SearchManager and then the adapter when this page goes away.
        SearchManager.getInstance().release();
        if (searchAdapter != null) {
            searchAdapter.release();
        }
    }


    /*************************************************初始化界面 控件************************************************************/
    private void initContentView() {
        // The layout must be set first, because initRecyclerView looks its views up by id. The
        // presenter is created last.
        setContentView(R.layout.page_base_search);
        initTitleBar();
        initRecyclerView();
        initPresenter();
    }

    private void initTitleBar() {
        // The title bar is inflated without a parent and installed through replaceTitleBar in
        // place of the default one.
        View titleBar = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        ClearEditText searchEditText = titleBar.findViewById(R.id.edit_filter);
        searchEditText.setHint(getString(R.string.hint_please_input_search_key));
        replaceTitleBar(titleBar);
        titleBar.findViewById(R.id.rightLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing posts an event rather than calling finish. onEventMainThread below
                // finishes on that event, so each search page that receives it closes.
                EventBus.getDefault().post(new CloseSearchPageEvent());
            }
        });
        titleBar.findViewById(R.id.leftLayout).setOnClickListener(this);
        // The back area is only made visible here; when the hook returns false, its visibility
        // stays as the layout defines it.
        if (isShowBack()) {
            titleBar.findViewById(R.id.leftLayout).setVisibility(View.VISIBLE);
        }

        titleBar.findViewById(R.id.view_line).setVisibility(View.GONE);

        // With the hook returning false, the surrounding search-bar layout becomes focusable in
        // touch mode as well, so it can hold focus instead of the field.
        if (!isSearchBarFocusable()) {
            titleBar.findViewById(R.id.rl_search_bar).setFocusable(true);
            titleBar.findViewById(R.id.rl_search_bar).setFocusableInTouchMode(true);
        }
        this.searchEditText = titleBar.findViewById(R.id.edit_filter);
        // Turns the keyboard's action key into a search key, which onEditorAction below answers by
        // hiding the keyboard.
        this.searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtils.debug(TAG, "beforeTextChanged s = " + s.toString() + " start = " + start + " count = " + count + " after = " + after);
                //s = A start = 0 count = 0 after = 1
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                LogUtils.debug(TAG, "onTextChanged");
                //onTextChanged s = A start = 0 before = 0 count = 1
                if (isInitSearchKey) {
                    LogUtils.debug(TAG, "onTextChanged isInitSearchKey ->return");
                    return;
                }
                final String searchContent = getSearchContent();
                // An empty query clears the list through setData(null) instead of calling
                // SearchManager.
                if (TextUtils.isEmpty(searchContent)) {
                    LogUtils.debug(TAG, "onTextChanged searchContent is null>error!");
                    setData(null);
                } else {
                    // Every change starts a new search with no delay. Out-of-date answers are
                    // filtered by the text comparison in the result callbacks.
                    search(searchContent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Caps the field at 40 characters, measured by the filter below.
        this.searchEditText.setFilters(new InputFilter[]{new MaxLengthInputFilter(40)});//限制最大限制

        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyBoard();
                }
                // Returning false leaves the editor's default handling in place. Searching already
                // happened on each text change, so the search key only closes the keyboard.
                return false;
            }
        });
    }

    private void initRecyclerView() {
        this.noResultView = findViewById(R.id.tv_no_result);
        this.recyclerView = findViewById(R.id.recyclerView);
        // The listeners and the three show flags are set on the adapter before it is attached to
        // the list.
        searchAdapter = new SearchGroupAdapter(this);
        this.searchAdapter.setSearchMsgClickListener(this);
        this.searchAdapter.setSearchContactActionListener(this);
        this.searchAdapter.setShowContacts(isShowContacts());
        this.searchAdapter.setShowGroups(isShowGroups());
        this.searchAdapter.setShowMessages(isShowMessages());

        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Item animations are off, so lists replaced on each keystroke redraw without animating.
        recyclerView.setItemAnimator(null);
        RecyclerDivider divider = new RecyclerDivider(this,
                1, R.drawable.divider_recycler);
        // No divider is drawn after the last row.
        divider.setShowLastDivider(false);
        recyclerView.addItemDecoration(divider);
        this.recyclerView.setAdapter(searchAdapter);

    }

    private void initPresenter() {
        // Creates the presenter only once, even if this method runs again.
        if (presenter == null) {
            presenter = new SearchPresenter(this);
        }
    }

    /*************************************************接口回调***********************************************************/
    public void onEventMainThread(CloseSearchPageEvent closeSearchPageEvent) {
        LogUtils.debug(TAG, "onEventMainThread EBCloseSearchPage");
        // Any posted CloseSearchPageEvent that reaches this method finishes this page.
        finish();
    }

    /**
     * 描述：搜索输入最大长度限制
     */
    public static class MaxLengthInputFilter implements InputFilter {

        /**
         * Upper bound on the field's total length after an edit, in characters.
         */
        private int mMaxLength;

        public MaxLengthInputFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        /**
         * The characters being replaced, dend minus dstart, are subtracted before comparing. With
         * 40 characters present, selecting 3 and typing 1 gives 40 - 3 + 1 = 38, which is
         * accepted. Returning null keeps the input as typed, while returning an empty sequence
         * drops it.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            LogUtils.debug("SearchLengthInputFilter", "source = " + source + " start = " + start + " end = " + end + " dest = " + dest + " dstart = " + dstart + " dend = " + dend);
            // The whole insertion is accepted or rejected by comparing the resulting length, never
            // truncated: with 38 characters already present, a 3-character paste gives 41 > 40, so
            // nothing is inserted, while a 2-character paste gives exactly 40 and is kept.
            return dest.length() - (dend - dstart) + (end - start) > mMaxLength ? "" : null;
        }
    }
}
