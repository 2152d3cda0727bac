/*
 * Collects up to three result groups into a fresh list in a fixed order, drops groups that are
 * null or have no entities, fills in a section name from string resources where one is missing,
 * and passes the list to the callback. Each handle method builds its own list and calls show once.
 * After release, results are silently dropped.
 */
package com.nordevan.pellaro.presenter.search;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityGroupName;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityMsg;
import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the local search results into the sections the search pages show (contacts, groups, chat history; empty
 * sections left out).
 */
public class SearchPresenter {

    /**
     * Set to null by release; show checks for null, so a search that finishes after release
     * reaches no screen.
     */
    private SearchResultCallback callback;

    public SearchPresenter(SearchResultCallback callback) {
        this.callback = callback;
    }

    public void handleSearchAllResult(String searchContent, SearchGroup<SearchEntityContact> contactGroup,
                                      SearchGroup<SearchEntityGroupName> groupNameGroup, SearchGroup<SearchEntityMsg> msgGroup) {
        List<SearchGroup> groups = new ArrayList<SearchGroup>();
        // The order of these three calls sets the section order on screen: contacts, then groups,
        // then chat history.
        add(groups, contactGroup, R.string.contact);
        add(groups, groupNameGroup, R.string.group);
        add(groups, msgGroup, R.string.chat_history);
        show(groups);
    }

    public void handleSingleChatroomMsgResult(SearchGroup<SearchEntityMsg> msgGroup) {
        List<SearchGroup> groups = new ArrayList<SearchGroup>();
        // Name resource 0 tells add to leave the group's name as it is, so a single-chatroom
        // result can show without a section title.
        add(groups, msgGroup, 0);
        show(groups);
    }

    public void handleChatroomListResult(SearchGroup<SearchEntityMsg> msgGroup) {
        List<SearchGroup> groups = new ArrayList<SearchGroup>();
        add(groups, msgGroup, R.string.chat_history);
        show(groups);
    }

    /**
     * Changes the passed group in place. A name the group already has is never overwritten. A
     * group whose entity list is null or empty is left out, so the list handed on may be empty.
     */
    private static void add(List<SearchGroup> groups, SearchGroup<?> group, int nameRes) {
        if (group == null || group.getBaseSearchEntityList() == null || group.getBaseSearchEntityList().isEmpty()) {
            return;
        }
        if (nameRes != 0 && group.getSearchGroupName() == null) {
            // Reads the string through the application context, so the presenter needs no Activity
            // of its own.
            group.setSearchGroupName(VanishApplication.getAppContext().getString(nameRes));
        }
        groups.add(group);
    }

    private void show(List<SearchGroup> groups) {
        if (callback != null) {
            callback.showSearchResult(groups);
        }
    }

    public void release() {
        callback = null;
    }

    public interface SearchResultCallback {
        void showSearchResult(List<SearchGroup> searchGroups);
    }
}
