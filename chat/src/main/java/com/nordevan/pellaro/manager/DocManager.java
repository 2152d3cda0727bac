package com.nordevan.pellaro.manager;

import android.graphics.Bitmap;

import com.tordenor.projectdoc.entity.Page;

/** The document scan session, as the editing screens reach it (DocManager.ScanDataManager). */
public class DocManager {

    private DocManager() {
    }

    /**
     * The same session as {@link com.nordevan.pellaro.manager.scan.ScanDataManager}, plus the pictures of the
     * page editor (the picture before filters and the filtered one) and the counts of pages added.
     */
    public static class ScanDataManager extends com.nordevan.pellaro.manager.scan.ScanDataManager {

        private static Bitmap originBitmap;
        private static Bitmap editBitmap;

        public static synchronized Page getPage() {
            return getCurrentPage();
        }

        public static synchronized Bitmap getOriginBitmap() {
            return originBitmap;
        }

        public static synchronized void setOriginBitmap(Bitmap b) {
            originBitmap = b;
        }

        public static synchronized Bitmap getEditBitmap() {
            return editBitmap;
        }

        public static synchronized void setEditBitmap(Bitmap b) {
            editBitmap = b;
        }

        public static synchronized void clearEditState() {
            originBitmap = null;
            editBitmap = null;
        }

        public static synchronized boolean isAddPageByTakePhoto() {
            return addPageByTakePhoto;
        }

        public static synchronized boolean isAddPageByAlbum() {
            return addPageByAlbum;
        }

        public static synchronized int getAddPageNumber() {
            return addPageNumber;
        }

        public static synchronized int getTotalPageCount() {
            return projectDocDetail == null || projectDocDetail.getPageList() == null ? 0 : projectDocDetail.getPageList().size();
        }

        public static synchronized void resetAddPageState() {
            addPageByTakePhoto = false;
            addPageByAlbum = false;
            addPageNumber = 0;
        }
    }
}
