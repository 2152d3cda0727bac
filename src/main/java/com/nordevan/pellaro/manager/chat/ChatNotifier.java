package com.nordevan.pellaro.manager.chat;

public class ChatNotifier {
}
