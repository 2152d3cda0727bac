package com.telnevio.weldefen.main.event;

/**
 * 退出登录时发送
 */
public class LogoutEvent {
}
