/*
 * Opens a full-screen drawing screen over the current scanned page's image, taken from the shared
 * DocManager.ScanDataManager state. On save it writes the drawn items into that page's config,
 * posts DoodleInfoRefreshEvent so a listening editor reloads them, and closes.
 */
package com.tordenor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.core.IDoodleItem;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.event.ocr.DoodleInfoRefreshEvent;
import com.nordevan.pellaro.manager.DocManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.PageConfig;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 文件描述: 涂鸦页
 */

public class OcrDoodlePicActivity extends BaseDoodlePicActivity {


    /**
     * 功能描述: 启动
     * @param activity activity.
     */
    public static void start(Activity activity) {
        // Full-screen, red paint of unit size 6, scalable items and a paint count cap of 30;
        // OcrEditPicActivity builds the same values.
        DoodleParams params = new DoodleParams();
        params.mIsFullScreen = true;
        params.mPaintUnitSize = 6;
        params.mPaintColor = Color.RED;
        params.mSupportScaleItem = true;
        params.mMaxPaintCount = 30;
        startDoodleActivity(activity, OcrDoodlePicActivity.class, params);
    }

    @Override
    protected PageConfig provideDoodlePageConfig() {
        // A missing current page is logged and yields null instead of a config.
        Page page = DocManager.ScanDataManager.getCurrentPage();
        if (page == null) {
            LogUtils.error(TAG, "getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        return page.getPageConfig();
    }

    @Override
    protected Bitmap provideBitmap() {
        // Falls back to the unfiltered original when no edited bitmap has been stored yet.
        if(DocManager.ScanDataManager.getEditBitmap() == null){
            return DocManager.ScanDataManager.getOriginBitmap();
        }else{
            return DocManager.ScanDataManager.getEditBitmap();
        }
    }

    @Override
    protected void onDoodleSaved(List<IDoodleItem> items, Bitmap bitmap) {
        // The config is written before the event is posted, so the receiver's refreshDrawInfo
        // reads the new drawing items.
        saveDrawingInfoToPageConfig(items);
        EventBus.getDefault().post(new DoodleInfoRefreshEvent());
        finish();

    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation is given; this screen slides out downward on every close.
        overridePendingTransition(0, R.anim.out_to_bottom);
    }
}
