/*
 * Passes null to the chat ChatBizPresenter; view is ignored.
 */
package com.nordevan.pellaro.presenter.link;

public class ChatBizPresenter extends com.nordevan.pellaro.presenter.chat.ChatBizPresenter {

    public ChatBizPresenter(Object view) {
        super(null);
    }
}
