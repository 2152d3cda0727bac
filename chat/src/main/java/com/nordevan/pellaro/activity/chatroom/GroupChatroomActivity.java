package com.nordevan.pellaro.activity.chatroom;

/**
 * 群聊天室
 *
 */

public class GroupChatroomActivity extends ChatroomActivity {

}
