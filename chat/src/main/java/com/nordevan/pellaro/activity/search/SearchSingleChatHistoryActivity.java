/*
 * Shows chat-history matches within one conversation and searches again only inside that
 * conversation. start puts the result list and key into the Intent extras. onViewReady reads them,
 * fills the search bar and list, and then takes the group flag and remote code from the first
 * message of the first entity of the first group. search later passes these two values to
 * SearchManager to limit the query to that chat.
 */
package com.nordevan.pellaro.activity.search;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityMsg;
import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;
import com.nordevan.pellaro.database.fts.entity.TfsMsg;
import com.nordevan.pellaro.search.SearchManager;
import com.nordevan.pellaro.utils.ActivityUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索单个群或者单聊的历史聊天记录
 */
public class SearchSingleChatHistoryActivity extends BaseSearchActivity {

    public static void start(Context context, List<SearchGroup> data, String search_key) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_history_search_list", (Serializable) data);
        bundle.putString("search_key", search_key);
        ActivityUtils.startActivity(context, SearchSingleChatHistoryActivity.class, bundle);
    }

    @Override
    public void onViewReady() {
        readIntentExtras();
        initSearchContent(searchKey);
        setData(searchGroups);
        // Requires a non-empty list whose first entity is a SearchEntityMsg holding at least one
        // TfsMsg. Otherwise this line throws, for example an IndexOutOfBoundsException or a
        // ClassCastException.
        TfsMsg tfsMsg = ((SearchEntityMsg) searchGroups.get(0).getBaseSearchEntityList().get(0)).getTfsMsgList().get
                (0);
        chatIsGroup = tfsMsg.getIsGroup();
        remoteCode = tfsMsg.getRemoteCode();
    }

    private List<SearchGroup> searchGroups;
    private String searchKey;
    private String remoteCode;
    private int chatIsGroup;

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchKey = bundle.getString("search_key");
            searchGroups = (List<SearchGroup>) bundle.getSerializable("chat_history_search_list");
        }
    }

    @Override
    public void search(String key) {
        // Relies on chatIsGroup and remoteCode set in onViewReady. Before that call they are 0 and
        // null.
        SearchManager.getInstance().searchSingleChatHistory(chatIsGroup, remoteCode,key, SearchSingleChatHistoryActivity
                .this);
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
    public boolean isSearchBarFocusable() {
        return false;
    }

    @Override
    public boolean hasEmptyView() {
        return true;
    }

    @Override
    public boolean isShowBack() {
        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

}
