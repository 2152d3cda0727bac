package com.nordevan.pellaro.core;

public class CalendarChatMsgFactory {
}
