// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the local peer.
package org.zendanex.droid.lib.model;

/** The local peer as the room knows it. */
public class Me {
    private final String id;
    private final String displayName;

    public Me(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Me{id=" + id + ", displayName=" + displayName + "}";
    }
}
