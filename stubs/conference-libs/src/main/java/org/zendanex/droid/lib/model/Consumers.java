// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the consumers store.
package org.zendanex.droid.lib.model;

import org.zendanex.droid.Consumer;
import org.zendanex.droid.lib.RoomEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Consumers of the other peers' producers by consumer id; each change goes to the listener. */
public class Consumers {

    /** A consumer plus the app's frame-drop statistic flag. */
    public static class ConsumerWrapper {
        private final Consumer consumer;
        private volatile boolean needStatisticFrameDroped;

        public ConsumerWrapper(Consumer consumer) {
            this.consumer = consumer;
        }

        public Consumer getConsumer() {
            return consumer;
        }

        public boolean isNeedStatisticFrameDroped() {
            return needStatisticFrameDroped;
        }

        public void setNeedStatisticFrameDroped(boolean needStatisticFrameDroped) {
            this.needStatisticFrameDroped = needStatisticFrameDroped;
        }
    }

    private final Map<String, ConsumerWrapper> consumers = new ConcurrentHashMap<>();
    private RoomEvents.OnConsumers listener;

    public void setConsumersChangedListener(RoomEvents.OnConsumers listener) {
        this.listener = listener;
    }

    public void addConsumer(Consumer consumer) {
        consumers.put(consumer.getId(), new ConsumerWrapper(consumer));
        if (listener != null) {
            listener.onConsumerAdded(consumer.getPeerId(), consumer.getId(), consumer.getKind());
        }
    }

    public void removeConsumer(String consumerId) {
        ConsumerWrapper wrapper = consumers.remove(consumerId);
        if (wrapper == null) {
            return;
        }
        Consumer consumer = wrapper.getConsumer();
        consumer.close();
        if (listener != null) {
            listener.onConsumerRemoved(consumer.getPeerId(), consumerId, consumer.getKind());
        }
    }

    /** originator: "local" (paused by this app) or "remote" (its producer was paused). */
    public void setConsumerPaused(String consumerId, boolean paused, String originator) {
        ConsumerWrapper wrapper = consumers.get(consumerId);
        if (wrapper == null) {
            return;
        }
        Consumer consumer = wrapper.getConsumer();
        if ("local".equals(originator)) {
            consumer.setLocallyPaused(paused);
        } else {
            consumer.setRemotelyPaused(paused);
        }
        if (listener != null) {
            if (paused) {
                listener.onConsumerPaused(consumer.getPeerId(), consumerId, consumer.getKind(), originator);
            } else {
                listener.onConsumerResumed(consumer.getPeerId(), consumerId, consumer.getKind(), originator);
            }
        }
    }

    /** The consumer of this peer's producer of this kind, or null. */
    public ConsumerWrapper getConsumer(String peerId, String kind) {
        if (peerId == null) {
            return null;
        }
        for (ConsumerWrapper wrapper : consumers.values()) {
            Consumer consumer = wrapper.getConsumer();
            if (peerId.equals(consumer.getPeerId()) && kind.equals(consumer.getKind())) {
                return wrapper;
            }
        }
        return null;
    }

    /** The consumer made for this producer id, or null. */
    public ConsumerWrapper getConsumerByProducerId(String producerId) {
        for (ConsumerWrapper wrapper : consumers.values()) {
            if (wrapper.getConsumer().getProducerId().equals(producerId)) {
                return wrapper;
            }
        }
        return null;
    }

    public List<ConsumerWrapper> getAllConsumers() {
        return new ArrayList<>(consumers.values());
    }

    public void clear() {
        consumers.clear();
    }
}
