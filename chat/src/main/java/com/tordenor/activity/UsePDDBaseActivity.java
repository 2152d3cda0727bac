/*
 * Base activity for screens that work on the shared scan document. Each instance registers with
 * ActivityStackWatcher on create and unregisters on destroy. When the watcher reports that the
 * stack is empty, a shared static listener sends one "aAddScanner" event describing how pages were
 * added. It then resets the add-page state.
 */
package com.tordenor.activity;

import android.os.Bundle;

import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.manager.DocManager;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.tordenor.helper.ActivityStackWatcher;

/**
 * 使用projectDocDetail数据的基类
 */

public class UsePDDBaseActivity extends BaseActivity {


    /**
     * One static listener is shared by all subclasses; each onCreate passes this same object to
     * setListener again.
     */
    private static ActivityStackWatcher.ActivityStackListener activityStackListener = new ActivityStackWatcher
            .ActivityStackListener() {
        @Override
        public void onStackEmpty() {
            boolean isIsAddPageByTakePhoto = DocManager.ScanDataManager.isAddPageByTakePhoto();
            boolean isIsAddPageByAlbum = DocManager.ScanDataManager.isAddPageByAlbum();
            LogUtils.info("UsePDDBaseActivity", "isActivityStackEmpty isIsAddPageByTakePhoto=" + isIsAddPageByTakePhoto + ",isIsAddPageByAlbum=" + isIsAddPageByAlbum);
            if (isIsAddPageByTakePhoto || isIsAddPageByAlbum) {
                // 1:拍照添加 2:相册添加 3:两种方式都有
                int sourceType = 1;
                if (isIsAddPageByTakePhoto && isIsAddPageByAlbum) {
                    sourceType = 3;
                } else if (!isIsAddPageByTakePhoto && isIsAddPageByAlbum) {
                    sourceType = 2;
                }
                int totalPageCount = DocManager.ScanDataManager.getTotalPageCount();
                int addPageNumber = DocManager.ScanDataManager.getAddPageNumber();
                // The event carries the source type, the total page count and the number of pages
                // added.
                AnalyticsUtils.onEvent("aAddScanner", EventParams.buildAddScannerParams(sourceType, totalPageCount, addPageNumber));
            } else {
                LogUtils.info("UsePDDBaseActivity", "isActivityStackEmpty not add page>warn!");
            }
            // The reset runs in both branches, so the flags and counts do not carry into the next
            // stack session.
            DocManager.ScanDataManager.resetAddPageState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before this activity is added to the watched stack.
        ActivityStackWatcher.getInstance().setListener(activityStackListener);
        ActivityStackWatcher.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackWatcher.getInstance().removeActivity(this);
    }

}
