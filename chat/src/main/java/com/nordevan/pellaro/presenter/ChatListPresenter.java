package com.nordevan.pellaro.presenter;

/**
 * Listener types of the chat list.
 */
public class ChatListPresenter {

    /** Told when the chat list (recent chats) changed. */
    public interface ChatListCallback {
        void onChatListChanged();
    }

    /** Empty {@link ChatListCallback}: override what is needed. */
    public static class ChatListCallbackAdapter implements ChatListCallback {
        @Override
        public void onChatListChanged() {
        }
    }
}
