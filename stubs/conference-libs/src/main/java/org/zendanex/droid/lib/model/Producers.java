// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: own producers store.
package org.zendanex.droid.lib.model;

import org.zendanex.droid.Producer;
import org.zendanex.droid.lib.RoomEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** This device's producers by id; each change goes to the listener. */
public class Producers {
    private final Map<String, Producer> producers = new ConcurrentHashMap<>();
    private RoomEvents.OnProducers listener;

    public void setProducersChangedListener(RoomEvents.OnProducers listener) {
        this.listener = listener;
    }

    public void addProducer(Producer producer) {
        producers.put(producer.getId(), producer);
        if (listener != null) {
            listener.onProducerAdded(producer.getId(), producer.getKind());
        }
    }

    public void setProducerPaused(String producerId, boolean paused) {
        Producer producer = producers.get(producerId);
        if (producer == null) {
            return;
        }
        producer.setPaused(paused);
        if (listener != null) {
            if (paused) {
                listener.onProducerPaused(producerId, producer.getKind());
            } else {
                listener.onProducerResumed(producerId, producer.getKind());
            }
        }
    }

    public Producer getProducer(String producerId) {
        return producerId == null ? null : producers.get(producerId);
    }

    /** The first producer of this kind ("audio" or "video"), or null. */
    public Producer getProducerByKind(String kind) {
        for (Producer producer : producers.values()) {
            if (kind.equals(producer.getKind())) {
                return producer;
            }
        }
        return null;
    }

    public List<Producer> getAllProducers() {
        return new ArrayList<>(producers.values());
    }

    public void clear() {
        producers.clear();
    }
}
