// Stand-in for com.xiaomi.mipush.sdk.MiPushMessage (vendor SDK, not in any registry): one push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike the SDK class, this stub has no setters for messageId, alias, notified or
     * passThrough, so they stay null, false or 0 unless the object was deserialized with them set.
     */
    private String messageId;
    private String content;
    private String alias;
    private String title;
    private String description;
    private boolean notified;
    private int passThrough;

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Whether the message was shown as a notification (else it is a pass-through message). */
    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", alias=" + alias + ", title=" + title
                + ", notified=" + notified + ", passThrough=" + passThrough + ", content=" + content + "}";
    }
}
