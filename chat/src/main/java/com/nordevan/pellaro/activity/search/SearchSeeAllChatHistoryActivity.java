/*
 * Shows chat-history search results handed over by the caller and searches again across all chat
 * history when the key changes. start stores the result list and key in the Intent extras.
 * onViewReady reads them back, puts the key in the search bar and shows the list. The remaining
 * overrides answer BaseSearchActivity's questions: messages and groups are shown, contacts are
 * hidden, the search bar is not focusable, and an empty view and swipe-back are enabled.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;
import com.nordevan.pellaro.search.SearchManager;
import com.nordevan.pellaro.utils.ActivityUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索所有聊天历史
 */
public class SearchSeeAllChatHistoryActivity extends BaseSearchActivity {

    public static void start(Context context, List<SearchGroup> data, String search_key) {
        Bundle bundle = new Bundle();
        // The cast requires the passed list to be Serializable at runtime; otherwise a
        // ClassCastException is thrown here.
        bundle.putSerializable("chat_history_search_list", (Serializable) data);
        bundle.putString("search_key", search_key);
        ActivityUtils.startActivity(context, SearchSeeAllChatHistoryActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewReady() {
        readIntentExtras();
        initSearchContent(searchKey);
        setData(searchGroups);
    }

    private String searchKey;
    private List<SearchGroup> searchGroups;

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, searchGroups and searchKey stay null and are passed on as null to
        // initSearchContent and setData.
        if (bundle != null) {
            searchGroups = (List<SearchGroup>) bundle.getSerializable("chat_history_search_list");
            searchKey = bundle.getString("search_key");
        }
    }

    @Override
    public void search(String key) {
        // The activity passes itself to SearchManager so that the new results are delivered back
        // to it.
        SearchManager.getInstance().searchAllChatHistory(key, SearchSeeAllChatHistoryActivity.this);
    }

    @Override
    public boolean isShowMessages() {
        return true;
    }

    @Override
    public boolean isShowGroups() {
        return true;
    }

    @Override
    public boolean isShowContacts() {
        return false;
    }

    @Override
    public boolean isSearchBarFocusable() {
        return false;
    }

    @Override
    public boolean hasEmptyView() {
        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
