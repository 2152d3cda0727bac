package com.zendanex.sdk.f.cmd.sender;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 信令发送接口
 */
public abstract class MessageSender {

    /**
     * Subclasses do the transport and report the outcome to the callback.
     */
    public abstract void sendFields(Map<String, String> fields, SendCallback callback);

    /**
     * 发送消息体
     */
    public void send(String message) {
        // The whole message goes under the single key setContent. The result is only logged.
        Map<String, String> fields = new HashMap<>();
        fields.put("setContent", message);
        sendFields(fields, new LoggingSendCallback(this));
    }

    /**
     * Receives the result of a send.
     */
    public interface SendCallback {

        /**
         * @param outgoingMessage The message you were attempting to send.
         */
        void onSendFailed(String outgoingMessage);

        /**
         * @param outgoingMessage The message which was sent.
         */
        void onSendSuccess(String outgoingMessage);

    }
}
