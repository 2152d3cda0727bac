// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: a remote peer.
package org.zendanex.droid.lib.model;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Another peer in the room, with the ids of the consumers made for its producers. */
public class Peer {
    private final String id;
    private final String displayName;
    private final Set<String> consumerIds = new CopyOnWriteArraySet<>();

    public Peer(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<String> getConsumerIds() {
        return consumerIds;
    }

    @Override
    public String toString() {
        return "Peer{id=" + id + ", displayName=" + displayName + ", consumers=" + consumerIds + "}";
    }
}
