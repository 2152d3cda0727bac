/*
 * Abstract base for chat screens; it adds nothing to the swipe-back activity it extends.
 */
package com.nordevan.pellaro.activity.chatroom;

import com.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class ChatMsgReceiverActivity extends SwipeBackActivity {
}
