package com.nordevan.pellaro.activity.chatroom;

import com.nordevan.pellaro.activity.BaseActivity;

public abstract class ChatMsgReceiverActivity extends BaseActivity {
}
