package com.nordevan.pellaro.search;

/**
 * The chat-history search pages' name for the local search ({@link com.nordevan.pellaro.manager.SearchManager}).
 */
public class SearchManager extends com.nordevan.pellaro.manager.SearchManager {

    protected SearchManager() {
    }
}
