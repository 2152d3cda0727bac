/*
 * Base for outgoing command messages. A subclass names the method, buildBaseJson makes the
 * top-level object holding that method, and buildParamsJson makes the params object with room and
 * rid taken from the Params given at construction. Subclasses nest the second object inside the
 * first.
 */
package com.zendanex.sdk.f.cmd.sender;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CmdMessage {

    private Params params;

    public CmdMessage(Params params) {
        this.params = params;
    }

    /**
     * Plain holder for the room and rid values copied into every params object.
     */
    public static class Params {
        private String roomId;

        private String rid;


        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }
    }

    public abstract String getMethod();

    protected JSONObject buildBaseJson() throws JSONException {
        JSONObject baseObject = new JSONObject();
        baseObject.put("method", getMethod());
        return baseObject;
    }

    protected JSONObject buildParamsJson() throws JSONException {
        JSONObject paramsObject = new JSONObject();
        // params must be non-null here. JSONObject.put with a null value leaves the key out, so an
        // unset roomId or rid is simply missing from the output.
        paramsObject.put("room", params.getRoomId());
        paramsObject.put("rid", params.getRid());
        return paramsObject;
    }
}
