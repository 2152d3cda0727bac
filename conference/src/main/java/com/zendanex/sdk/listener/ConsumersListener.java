package com.zendanex.sdk.listener;

/**
 * Consumer listener, plus the variants that carry an extra value (the peer's e-mail).
 */
public interface ConsumersListener extends ConsumersChangedListener {
    default void onConsumerAddedWithExtra(String peerId, String consumerId, String kind, String extra) {
    }

    default void onConsumerRemovedWithExtra(String peerId, String consumerId, String kind, String extra) {
    }
}
