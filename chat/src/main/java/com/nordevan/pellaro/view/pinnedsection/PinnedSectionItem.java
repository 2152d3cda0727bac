package com.nordevan.pellaro.view.pinnedsection;

/**
 * A section title among the rows of a mixed result list (recent chats, contacts, one per company branch).
 */
public class PinnedSectionItem {

    private final int type;
    private final String title;

    public PinnedSectionItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
