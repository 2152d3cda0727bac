/*
 * Lets the user adjust the corner points of the current scanned page and crop it, reading and
 * writing page state held statically by ScanDataManager. onCreate reads the from_type extra, binds
 * views and loads the page's original image, restoring its saved border when that yields exactly
 * four points and falling back to a full-image crop when the points are unusable. On confirm the
 * cropped bitmap is stored in ScanDataManager; with from_type 0 the page edit is saved and the
 * result screen opened, otherwise the border is saved and a CropDoneEvent posted. Cancel and back
 * clear the scan data only for from_type 0.
 */
package com.nordevan.pellaro.activity.ocr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevan.pellaro.LocalCropImageView;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.event.ocr.CropDoneEvent;
import com.nordevan.pellaro.manager.scan.ScanDataManager;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ArrayUtils;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.tordenor.activity.UsePDDBaseActivity;
import com.tordenor.colorfilter.ColorFilterHelper;
import com.tordenor.edit.PageEditHelper;
import com.tordenor.edit.callback.PageEditCallback;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.PageConfig;
import com.tordenor.projectdoc.entity.ProjectDocDetail;
import com.tordenor.util.BorderUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Title:OcrCropperActivity </p>
 * <p>Description: 扫描裁剪界面</p>
 */
public class OcrCropperActivity extends UsePDDBaseActivity {

    LocalCropImageView cropImageView;    //裁剪view
    Bitmap originBitmap;     //原图
    LinearLayout cropCancelLayout;    //取消
    LinearLayout cropConfirmLayout;    //确认

    //业务相关
    private ProjectDocDetail projectDocDetail;   //文档

    /**
     * Defaults to 0 when the Intent has no from_type extra; start always passes 1, which takes the
     * save-border-and-post-event branch on confirm.
     */
    int fromType = 0;    //页面来源
    int pendingFlag = 0;
    int pendingCount = 0;

    private void readFromType() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from_type", 0);
    }

    public static void start(Context context) {
        startWithType(context, 1);
    }

    private static void startWithType(Context context, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", fromType);
        ActivityUtils.startActivity(context, OcrCropperActivity.class, bundle);

    }

    /**
     * saveBorderInfo runs before the page checks so the edited points land in the page's
     * PageConfig, creating one if the page had none, which is the config read below.
     */
    private void savePageBitmap(final Bitmap croppedBitmap) {
        if (projectDocDetail == null) {
            LogUtils.e(TAG, "savePageBitmapToLocal:projectDocDetail is null>error!");
            return;
        }
        saveBorderInfo();
        Page page = ScanDataManager.getCurrentPage();
        if (page == null) {
            LogUtils.e(TAG, "savePageBitmapToLocal:page is null>error!");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            LogUtils.e(TAG, "savePageBitmapToLocal:pageConfig is null>error!");
            return;
        }
        pageConfig.setCropType("manual");
        showProgressDialog("");
        // Saves the cropped bitmap together with a color-filtered copy made from it, using the
        // config now marked as a manual crop; the callback dismisses the progress dialog on either
        // outcome.
        PageEditHelper.savePageEdit(this, projectDocDetail.getIdentifier(), page.getPageId()
                , croppedBitmap, ColorFilterHelper.createFilteredBitmap(croppedBitmap, true)
                , pageConfig, new PageEditCallback() {
                    @Override
                    public void onSuccess(ProjectDocDetail projectDocDetail) {
                        LogUtils.i(TAG, "savePageBitmapToLocal:savePageEditSuccess!!");
                        dismissProgressDialog();
                        // For from_type 0 both success and failure open the result screen with
                        // type 0 and close this one; other types only log.
                        if (fromType == 0) {
                            //处理success逻辑
                            OcrCropperResultActivity.start(OcrCropperActivity.this, 0);
                            finish();
                        } else {
                            LogUtils.i(TAG, "savePageBitmapToLocal:mFromType is error! mFromType=" + fromType);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtils.e(TAG, "svePageEditFailed:svePageEditFailed: " + errorMsg);
                        dismissProgressDialog();
                        if (fromType == 0) {
                            //处理Failure逻辑
                            OcrCropperResultActivity.start(OcrCropperActivity.this, 0);
                            finish();
                        } else {
                            LogUtils.i(TAG, "svePageEditFailed:mFromType is error! mFromType=" + fromType);
                        }
                    }
                });
    }

    private void initViews() {
        setTitleBarVisible(View.GONE);
        cropImageView = findViewById(R.id.iv_crop);
        cropCancelLayout = findViewById(R.id.id_ll_crop_cancel);
        cropConfirmLayout = findViewById(R.id.id_ll_crop_confirm);
    }

    private void bindListeners() {
        cropCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only from_type 0 discards the shared scan data on cancel; other callers keep it.
                if (fromType == 0) {
                    ScanDataManager.clearData(OcrCropperActivity.this);
                } else {
                    LogUtils.i(TAG, "mLlCropCancel click:don't need clean data! mFromType=" + fromType);
                }
                finish();
            }
        });
        cropConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that ClickUtils reports as too quick a repeat, so one confirm does
                // not start two crops and saves.
                if (ClickUtils.isFastDoubleClick()) {
                    LogUtils.e(TAG, "onClick:mLlCropConfirm click too fast!");
                    return;
                }
                //检查是否可以正常裁剪，若不行，自动设置全屏裁剪
                if (!cropImageView.canRightCrop()) {
                    LogUtils.e(TAG, "onClick:can not right crop and setFullImgCrop!");
                    cropImageView.setFullImgCrop();
                }
                Bitmap croppedBitmap = cropImageView.crop();
                // Stored before branching so both paths share the same cropped image through
                // ScanDataManager.
                ScanDataManager.setCroppedBitmap(croppedBitmap);
                if (fromType == 0) {
                    savePageBitmap(croppedBitmap);
                } else {
                    // 保存裁剪点信息并通知裁剪完成
                    saveBorderInfo();
                    EventBus.getDefault().post(new CropDoneEvent());
                    finish();
                }
            }
        });
    }

    private void loadInitialData() {
        //读取配置信息
        projectDocDetail = ScanDataManager.getProjectDocDetail();
        if (projectDocDetail == null) {
            LogUtils.e(TAG, "initData:projectDocDetail is null>error!");
            return;
        }
        //读取扫描数据
        Page page = ScanDataManager.getCurrentPage();
        if (page == null) {
            LogUtils.e(TAG, "initData:page is null>error!");
            return;
        }
        String filePath = page.getOriginFilePath();
        if (!FileUtils.isFileExists(filePath)) {
            LogUtils.e(TAG, "initData:filePath not exits! filePath=" + filePath);
            return;
        }
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        // Decoded against the screen's width and height rather than at the file's full size.
        originBitmap = BitmapUtils.decodeSampledBitmap(filePath, width, height);
        PageConfig pageConfig = page.getPageConfig();
        Point[] rectPoints = null;
        if (pageConfig != null) {
            List<Point> pointList = parseBorderPoints(pageConfig.getBorder());
            // Restored only when parsing yields exactly four points, e.g.
            // "0,0,100,0,100,200,0,200" gives (0,0),(100,0),(100,200),(0,200); fewer points, or
            // pieces that fail to parse, leave rectPoints null.
            if (ListUtils.isNotEmpty(pointList) && pointList.size() == 4) {
                //先关闭自动扫描再setImageToCrop
                cropImageView.setAutoScanEnable(false);
                rectPoints = new Point[pointList.size()];
                rectPoints = pointList.toArray(rectPoints);
            }
        }

        cropImageView.setImageToCrop(originBitmap);
        // Saved points are applied after setImageToCrop, so they are set on the loaded image.
        if (rectPoints != null) {
            cropImageView.setCropPoints(rectPoints);
        }
        //检查是否可以正常裁剪，若不行，自动设置全屏裁剪
        if (cropImageView.canRightCrop()) {
            LogUtils.i(TAG, "initData:canRightCrop!");
        } else {
            LogUtils.e(TAG, "initData:can not RightCrop!");
            // When the points cannot form a valid crop, the whole image becomes the crop area.
            cropImageView.setFullImgCrop();
        }
    }

    /**
     * 保存裁剪点信息
     */
    private void saveBorderInfo() {
        // Writes the crop view's current corners into the current page, creating and attaching a
        // PageConfig if the page had none.
        Page page = ScanDataManager.getCurrentPage();
        if (page == null) {
            LogUtils.e(TAG, "saveBorderInfo:page is null>error!");
            return;
        }
        Point[] cropPoints = cropImageView.getCropPoints();
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
            page.setPageConfig(pageConfig);
        }
        if (cropPoints != null && cropPoints.length > 0) {
            try {
                // Points are stored twice, as a list and as a border string; an exception while
                // converting is printed and ignored, which can leave the new list set beside the
                // old border.
                pageConfig.setPointList(Arrays.asList(cropPoints));

                String border = BorderUtils.toBorderString(cropPoints);
                pageConfig.setBorder(border);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads consecutive values as x,y pairs with count = size / 2, so "1,2,3" gives count 1 and
     * only (1,2), the trailing value dropped.
     */
    public List<Point> parseBorderPoints(String border) {
        if (TextUtils.isEmpty(border)) {
            LogUtils.i(TAG, "getPointListFromString:borderString is null>warn");
            return null;
        }
        List<String> borderList = ArrayUtils.splitToList(border, ",");
        if (borderList == null) {
            LogUtils.i(TAG, "getPointListFromString borderList is null>warn");
            return null;
        }
        List<Point> rectPoints = null;
        int count = borderList.size() / 2;
        rectPoints = new ArrayList<Point>();
        Point rectPoint = null;
        for (int i = 0; i < count; i++) {
            try {
                rectPoint = new Point();
                rectPoint.x = Integer.parseInt(borderList.get(i * 2));
                rectPoint.y = Integer.parseInt(borderList.get(i * 2 + 1));
                rectPoints.add(rectPoint);
            } catch (Exception ex) {
                // A pair that fails to parse is logged and skipped, so the list can hold fewer
                // points than count.
                LogUtils.i(TAG, ExceptionUtils.getStackTraceString(ex));
            }
        }
        return rectPoints;
    }

    @Override
    protected void clickBack() {
        // Back behaves like the cancel button: scan data is cleared only for from_type 0.
        if (fromType == 0) {
            ScanDataManager.clearData(this);
        } else {
            LogUtils.i(TAG, "clickBack click:don't need clean data! mFromType=" + fromType);
        }
        super.clickBack();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including after a save or a posted CropDoneEvent.
        overridePendingTransition(0, R.anim.out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFromType();
        // The layout must be set before initViews looks up views, and views must be bound before
        // bindListeners and loadInitialData use them.
        setContentView(R.layout.page_ocr_cropper);
        initViews();
        bindListeners();
        loadInitialData();
    }
}
