/*
 * A subclass of the notify package's ChatNotifier that other classes cannot construct.
 */
package com.nordevan.pellaro.manager.chat;

public class ChatNotifier extends com.nordevan.pellaro.manager.notify.ChatNotifier {

    private ChatNotifier() {
    }
}
