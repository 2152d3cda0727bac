/*
 * Re-exports the manager package's SearchManager here; construction stays protected.
 */
package com.nordevan.pellaro.search;

public class SearchManager extends com.nordevan.pellaro.manager.SearchManager {

    protected SearchManager() {
    }
}
