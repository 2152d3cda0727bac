// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: a room notice.
package org.zendanex.droid.lib.model;

/** A notice from the engine to the app ("info" or "error" with a text). */
public class Notify {
    private final String type;
    private final String text;

    public Notify(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "Notify{type=" + type + ", text=" + text + "}";
    }
}
