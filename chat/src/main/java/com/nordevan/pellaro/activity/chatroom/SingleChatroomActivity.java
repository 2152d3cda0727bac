package com.nordevan.pellaro.activity.chatroom;

/**
 * 单聊天室
 *
 */

public class SingleChatroomActivity extends ChatroomActivity {

}
