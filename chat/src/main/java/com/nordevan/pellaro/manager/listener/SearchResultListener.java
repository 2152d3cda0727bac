package com.nordevan.pellaro.manager.listener;

import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityGroupName;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityMsg;
import com.nordevan.pellaro.database.biz.pojo.search.SearchGroup;

/**
 * Results of a local search (SearchManager), each with the text it was made for, on the main thread.
 */
public interface SearchResultListener {

    /** The matching messages of one chat room. */
    void onSearchMatchedMsgInSingleChatroomResult(String searchContent, SearchGroup<SearchEntityMsg> searchMsgGroup);

    /** The matching contacts. */
    void onSearchContactResult(String searchContent, SearchGroup<SearchEntityContact> searchContactGroup);

    /** The chat rooms with matching messages. */
    void onSearchMatchedChatroomList(String searchContent, SearchGroup<SearchEntityMsg> searchMsgGroup);

    /** Contacts, groups and chat rooms with matching messages. */
    void onSearchAllResult(String searchContent, SearchGroup<SearchEntityContact> searchContactGroup,
                           SearchGroup<SearchEntityGroupName> searchGroupNameGroup, SearchGroup<SearchEntityMsg> searchMsgGroup);
}
