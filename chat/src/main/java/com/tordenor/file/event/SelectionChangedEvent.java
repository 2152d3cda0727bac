package com.tordenor.file.event;

/** The selection of the document list changed. */
public class SelectionChangedEvent {
    private boolean allSelected;

    public SelectionChangedEvent(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isAllSelected() { return allSelected; }
}
