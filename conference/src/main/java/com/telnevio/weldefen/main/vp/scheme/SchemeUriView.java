/*
 * Receives the scheme presenter's parse result: either an error text, or a conference id with a
 * name that may be null.
 */
package com.telnevio.weldefen.main.vp.scheme;

import com.telnevio.core.base.BaseView;

public interface SchemeUriView extends BaseView {
    void onParseFailed(String errorMsg);

    void onParseSucceeded(String conferenceId, String userName);
}
