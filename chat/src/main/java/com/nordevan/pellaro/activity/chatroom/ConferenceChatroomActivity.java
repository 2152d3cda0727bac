package com.nordevan.pellaro.activity.chatroom;

/**
 * 会议聊天室(继承自群聊)
 *
 */

public class ConferenceChatroomActivity extends GroupChatroomActivity {

}
