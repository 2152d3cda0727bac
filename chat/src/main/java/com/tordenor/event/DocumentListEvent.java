package com.tordenor.event;

import com.tordenor.database.biz.model.PageModel;

/** The list of scanned documents changed. */
public class DocumentListEvent {
    private PageModel pageModel;

    public DocumentListEvent(PageModel pageModel) {
        this.pageModel = pageModel;
    }

    public PageModel getPageModel() { return pageModel; }
}
