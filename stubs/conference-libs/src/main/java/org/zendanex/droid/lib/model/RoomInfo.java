// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the joined room.
package org.zendanex.droid.lib.model;

/** The room a RoomClient is in: its id and the signalling base URL. */
public class RoomInfo {
    private final String roomId;
    private final String url;

    public RoomInfo(String roomId, String url) {
        this.roomId = roomId;
        this.url = url;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUrl() {
        return url;
    }
}
