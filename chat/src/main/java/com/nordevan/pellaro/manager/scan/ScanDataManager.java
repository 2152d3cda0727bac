package com.nordevan.pellaro.manager.scan;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordevan.pellaro.utils.ListUtils;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

/**
 * The scan session shared by the scanner and its result screens: the document being made or edited, the page
 * in view, the pictures between steps (taken / cropped), whether a photo may be taken now, and how pages were
 * added in this session.
 */
public class ScanDataManager {

    protected static ProjectDocDetail projectDocDetail;
    protected static int currentPosition;
    protected static Bitmap bitmap;
    protected static Bitmap croppedBitmap;
    protected static boolean canTakePhoto = true;
    protected static boolean multiMode;
    protected static boolean addPageByTakePhoto;
    protected static boolean addPageByAlbum;
    protected static int addPageNumber;

    public static synchronized ProjectDocDetail getProjectDocDetail() {
        return projectDocDetail;
    }

    public static synchronized void setProjectDocDetail(ProjectDocDetail detail) {
        projectDocDetail = detail;
        if (detail == null || !ListUtils.isNotEmpty(detail.getPageList())) {
            currentPosition = 0;
        } else if (currentPosition >= detail.getPageList().size()) {
            currentPosition = detail.getPageList().size() - 1;
        }
    }

    public static synchronized void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public static synchronized int getCurrentPosition() {
        return currentPosition;
    }

    /** The page in view, or null. */
    public static synchronized Page getCurrentPage() {
        if (projectDocDetail == null || !ListUtils.isNotEmpty(projectDocDetail.getPageList())) {
            return null;
        }
        int pos = Math.max(0, Math.min(currentPosition, projectDocDetail.getPageList().size() - 1));
        return projectDocDetail.getPageList().get(pos);
    }

    public static synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public static synchronized void setBitmap(Bitmap b) {
        bitmap = b;
    }

    public static synchronized void setCroppedBitmap(Bitmap b) {
        croppedBitmap = b;
    }

    public static synchronized boolean canTakePhoto() {
        return canTakePhoto;
    }

    public static synchronized void setCanTakePhoto(boolean can) {
        canTakePhoto = can;
    }

    public static synchronized void enterMultiMode() {
        multiMode = true;
    }

    /** Pages were added (by camera or album) to the document in this session. */
    public static synchronized void onPagesAdded(int count, boolean byAlbum) {
        if (byAlbum) {
            addPageByAlbum = true;
        } else {
            addPageByTakePhoto = true;
        }
        addPageNumber += count;
    }

    /** Ends the session's pictures (the document stays for the screens still open). */
    public static synchronized void clearData(Context context) {
        bitmap = null;
        croppedBitmap = null;
        canTakePhoto = true;
    }

    /** Ends the whole session. */
    public static synchronized void clear() {
        projectDocDetail = null;
        currentPosition = 0;
        bitmap = null;
        croppedBitmap = null;
        canTakePhoto = true;
        multiMode = false;
    }
}
