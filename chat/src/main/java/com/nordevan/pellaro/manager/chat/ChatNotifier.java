package com.nordevan.pellaro.manager.chat;

import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.presenter.ChatListPresenter;
import com.ypy.eventbus.EventBus;

/**
 * Tells the hub that the chat list changed (messages stored, chats removed): the registered
 * listener is called on each RefreshChatEvent.
 */
public class ChatNotifier {

    private static final ChatNotifier INSTANCE = new ChatNotifier();

    private ChatListPresenter.ChatListCallback chatListListener;

    public static ChatNotifier getInstance() {
        return INSTANCE;
    }

    private ChatNotifier() {
    }

    public synchronized void setChatListListener(ChatListPresenter.ChatListCallback listener) {
        chatListListener = listener;
        EventBus bus = EventBus.getDefault();
        if (listener != null && !bus.isRegistered(this)) {
            bus.register(this);
        } else if (listener == null && bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    public void notifyChatListChanged() {
        ChatListPresenter.ChatListCallback l = chatListListener;
        if (l != null) {
            l.onChatListChanged();
        }
    }

    public void onEventMainThread(RefreshChatEvent event) {
        notifyChatListChanged();
    }
}
