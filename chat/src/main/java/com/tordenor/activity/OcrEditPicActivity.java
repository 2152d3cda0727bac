/*
 * Edits the current scanned page: it applies a colour filter, rotates the page in 90-degree steps,
 * and opens the separate drawing and crop screens. The filter is applied to the original bitmap,
 * which is decoded from the page file on first use. The filtered copy becomes the shared edit
 * bitmap that provideBitmap hands to the doodle view. Filter and rotation choices are written
 * straight into the page's PageConfig. DoodleInfoRefreshEvent and CropDoneEvent reload the
 * drawings or re-filter the bitmap. Saving goes through PageEditHelper behind a progress dialog,
 * and finish clears the shared edit state.
 */
package com.tordenor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.core.IDoodleItem;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.ocr.OcrCropperActivity;
import com.nordevan.pellaro.event.ocr.CropDoneEvent;
import com.nordevan.pellaro.event.ocr.DoodleInfoRefreshEvent;
import com.nordevan.pellaro.manager.DocManager;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.BitmapUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.tordenor.activity.adapter.ColorFilterAdapter;
import com.tordenor.activity.adapter.ColorFilterAdapter.ColorFilterItem;
import com.tordenor.colorfilter.ColorFilterConfig;
import com.tordenor.colorfilter.ColorFilterProcessor;
import com.tordenor.colorfilter.ColorFilterTypeEnum;
import com.tordenor.helper.PageEditHelper;
import com.tordenor.helper.callback.PageEditCallback;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.PageConfig;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 文件描述: ocr编辑页面
 */

public class OcrEditPicActivity extends BaseDoodleViewActivity {


    /**
     * 操作
     */
    private static final int MODE_NONE = 0;
    /**
     * mode holds the option panel last chosen through toggleMode; MODE_NONE is the starting value.
     */
    private static final int MODE_COLOR = 1;
    private static final int MODE_ROTATE = 2;

    private TextView backButton, finishButton;
    private RecyclerView colorOptionList;
    private LinearLayout rotateOptionLayout;

    private ImageView turnRightButton, turnLeftButton;
    private TextView colorTextView, rotateTextView;

    private ColorFilterAdapter colorAdapter;
    /**
     * filterIndex indexes both ColorFilterConfig.FILTER_TYPES and the adapter list; rotateAngle is
     * kept within 0..359 by rotate.
     */
    private int mode = MODE_NONE;
    private int filterIndex = ColorFilterConfig.DEFAULT_INDEX;
    private int rotateAngle = 0;

    /**
     * Created lazily in applyColorFilter and reused for every later filter run.
     */
    GPUImage gpuImage = null;

    /**
     * 调试数据
     */
    int bitmapWidth = 0;
    /**
     * Only written by logBitmapSize, for log output.
     */
    int bitmapHeight = 0;

    public static void start(Context context) {
        startForEdit(context);
    }

    private static void startForEdit(Context context) {
        DoodleParams params = new DoodleParams();
        params.mIsFullScreen = true;
        params.mPaintUnitSize = 6;
        params.mPaintColor = Color.RED;
        params.mSupportScaleItem = true;
        params.mMaxPaintCount = 30;
        // Request code 100; the params travel in the bundle under key_doodle_params.
        startWithParams(context, OcrEditPicActivity.class, params, 100);
    }

    private static void startWithParams(Context context, Class clazz, DoodleParams params, int
            requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_doodle_params", params);
        ActivityUtils.startActivityForResult(context, clazz, bundle, requestCode);
    }


    /**
     * The saved filter is applied before super.onCreate, so the edit bitmap is already in place by
     * the time the doodle view is set up in loadBitmap. A failure there, such as a missing page
     * file or an undecodable bitmap, is caught, and the screen closes once its layout is set.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        //提供黑色底的titlebar
        mTitleBarColor = R.color.black;

        /**
         * 读取已保存的滤镜
         */
        ColorFilterTypeEnum colorFilterTypeEnum = resolveFilterFromConfig(ColorFilterConfig.DEFAULT_TYPE);
        // Maps the saved filter to its list position so the adapter highlights it.
        filterIndex = ColorFilterConfig.indexOf(colorFilterTypeEnum);

        // applyColorFilter returns without throwing when there is no current page, so that case
        // does not set this flag.
        boolean isBitmapNull = false;
        try {
            applyColorFilter(colorFilterTypeEnum);
        } catch (Exception e) {
            e.printStackTrace();
            isBitmapNull = true;
        }

        //初始化
        super.onCreate(bundle);
        setContentView(R.layout.page_ocr_edit);

        // Returning here skips the view lookups and listener setup.
        if (isBitmapNull) {
            LogUtils.error(TAG, "onCreate:isBitmapNull is true!");
            finish();
            return;
        }
        // Order matters: bindListeners uses buttons found in loadBitmap, and initContent fills the
        // adapter that loadBitmap creates.
        loadBitmap();
        bindListeners();
        initContent();
    }

    private void loadBitmap() {
        setTitleBarVisible(View.GONE);
        backButton = findViewById(R.id.id_tv_ocr_edit_back);
        finishButton = findViewById(R.id.id_tv_ocr_edit_finish);
        rotateOptionLayout = findViewById(R.id.id_ll_ocr_edit_rotate_option);
        turnRightButton = findViewById(R.id.id_iv_ocr_edit_turn_right);
        turnLeftButton = findViewById(R.id.id_iv_ocr_edit_turn_left);
        colorOptionList = findViewById(R.id.id_rl_ocr_edit_change_color_option);
        colorAdapter = new ColorFilterAdapter(this);
        colorOptionList.setAdapter(colorAdapter);
        colorTextView = findViewById(R.id.id_tv_ocr_edit_color);
        rotateTextView = findViewById(R.id.id_tv_ocr_edit_rotate);

        /**
         * 设置编辑选项
         */
        toggleMode(MODE_COLOR);


        // By this point toggleMode has opened the colour panel, because mode starts at MODE_NONE;
        // the container is looked up before initDoodleView is called.
        doodleContainer = findViewById(R.id.id_fl_doodle_container);
        /**
         * 初始化doodle view
         */
        initDoodleView();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes, and finish discards the shared edit state without saving.
                finish();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDoodle();
            }
        });
    }

    private void initContent() {
        setupColorList();
    }

    private void setupColorList() {
        List<ColorFilterItem> items = new ArrayList<>();
        // FILTER_RES rows line up with FILTER_TYPES by index; column 1 is the string resource used
        // for the label.
        for (int index = 0; index < ColorFilterConfig.FILTER_TYPES.length; index++) {
            ColorFilterItem item = new ColorFilterItem(getString(ColorFilterConfig.FILTER_RES[index][1]),
                    ColorFilterConfig.FILTER_RES[index][0],
                    ColorFilterConfig.FILTER_TYPES[index]);
            items.add(item);
        }
        // filterIndex, restored in onCreate, is passed as the initially selected item.
        colorAdapter.setData(items, filterIndex);
        colorAdapter.setOnItemClickListener(new ColorFilterAdapter.ColorFilterClickListener() {

            @Override
            public void onItemClick(View v, final ColorFilterItem item, int position) {
                // Tapping the already selected filter does nothing, so the image is not
                // reprocessed.
                if (position == colorAdapter.getSelectedPosition()) {
                    LogUtils.error(TAG, "mColorSelectAdapter:click->click same item!");
                    return;
                }
                filterIndex = position;
                colorAdapter.setSelectedPosition(position);
                colorAdapter.refresh();
                final ColorFilterTypeEnum selectedType = ColorFilterConfig.FILTER_TYPES[position];
                // Posting defers the filter work to a later main-thread message, so the updated
                // selection can be drawn before the bitmap is reprocessed.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        applyColorFilter(selectedType);
                        refreshBitmap();
                    }
                });
                // Reports the chosen filter's colour type.
                AnalyticsUtils.onEvent("cProEditFilter",
                        EventParams.buildFilterParams(ColorFilterConfig.FILTER_TYPES[position].getColorType()));
            }
        });

    }

    /**
     * Choosing a different mode shows its panel. Choosing the current mode again only sets mode to
     * MODE_NONE and leaves the panels as they are. For example, with mode COLOR, tapping rotate
     * shows the rotate panel; tapping rotate again sets MODE_NONE; a third tap shows the rotate
     * panel once more.
     */
    private void toggleMode(int curMode) {
        if (mode == MODE_NONE) {
            setMode(curMode);
        } else {
            if (mode == curMode) {
                mode = MODE_NONE;
            } else {
                setMode(curMode);
            }
        }
    }

    /**
     * 功能描述:设置操作面板
     */
    private void setMode(int type) {
        // Only COLOR and ROTATE change panel visibility; any other value is just stored.
        if (type == MODE_COLOR) {
            setColorPanelVisible(true);
            setRotatePanelVisible(false);
        } else if (type == MODE_ROTATE) {
            setColorPanelVisible(false);
            setRotatePanelVisible(true);
        }
        mode = type;
    }

    /**
     * setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
     * intrinsic size first; shown uses the hover icon with search_cancel_color, hidden uses the
     * plain icon with white.
     */
    private void setRotatePanelVisible(boolean visible) {
        if (visible) {
            rotateOptionLayout.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ocr_rotate_hover);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            rotateTextView.setCompoundDrawables(null, drawable, null, null);
            rotateTextView.setTextColor(getResources().getColor(R.color.search_cancel_color));
        } else {
            rotateOptionLayout.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.ocr_rotate);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            rotateTextView.setCompoundDrawables(null, drawable, null, null);
            rotateTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setColorPanelVisible(boolean visible) {
        if (visible) {
            colorOptionList.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.filter_hover);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            colorTextView.setCompoundDrawables(null, drawable, null, null);
            colorTextView.setTextColor(getResources().getColor(R.color.search_cancel_color));
        } else {
            colorOptionList.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.filter_not_hover);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            colorTextView.setCompoundDrawables(null, drawable, null, null);
            colorTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Dispatches option taps by view id. Drawing opens OcrDoodlePicActivity, whose save posts
     * DoodleInfoRefreshEvent back here. The turn buttons pass an offset of plus or minus 90
     * degrees to rotate.
     */
    public void onEditClick(View view) {
        if (view.getId() == R.id.id_ll_ocr_edit_color) {
            toggleMode(MODE_COLOR);
        } else if (view.getId() == R.id.id_ll_ocr_edit_draw) {
            OcrDoodlePicActivity.start(this);
            AnalyticsUtils.onEvent("cProEditPen");
        } else if (view.getId() == R.id.id_ll_ocr_edit_rotate) {
            toggleMode(MODE_ROTATE);
            AnalyticsUtils.onEvent("cProEditRotate");
        } else if (view.getId() == R.id.id_iv_ocr_edit_turn_right) {
            int rotate = 90;
            rotate(rotate);
        } else if (view.getId() == R.id.id_iv_ocr_edit_turn_left) {
            int rotate = -90;
            rotate(rotate);
        } else if (view.getId() == R.id.id_ll_ocr_edit_crop) {
            OcrCropperActivity.start(this);
            reportCropEvent();
        }
    }

    /**
     * Runs as the cropper opens, so it reports the crop type stored before this crop; an empty
     * type is sent as "none".
     */
    private void reportCropEvent() {
        LogUtils.info(TAG, "saveCropEventAction");
        Page page = DocManager.ScanDataManager.getCurrentPage();
        if (page == null) {
            LogUtils.info(TAG, "saveCropEventAction page is null>error!");
            return;
        }
        PageConfig pageConfig = page.getPageConfig();
        if (pageConfig == null) {
            LogUtils.info(TAG, "saveCropEventAction pageConfig is null>error!");
            return;
        }
        String cropType = pageConfig.getCropType();
        if (TextUtils.isEmpty(cropType)) {
            LogUtils.info(TAG, "saveCropEventAction cropType is null>error!");
            cropType = "none";
        }
        AnalyticsUtils.onEvent("cProEditCut", EventParams.buildCropParams(cropType));
    }

    /**
     * 功能描述:初始化彩色滤镜
     */
    private void applyColorFilter(ColorFilterTypeEnum type) {
        if (gpuImage == null) {
            gpuImage = new GPUImage(this);
        }
        // The original is cached in ScanDataManager. It is decoded from the page file once,
        // bounded by screen width and height, and then reused for each later filter change.
        Bitmap bitmapSelected = DocManager.ScanDataManager.getOriginBitmap();
        if (bitmapSelected == null) {
            //没有改动过,则需要初始化
            Page pageInfo = DocManager.ScanDataManager.getCurrentPage();
            if (pageInfo == null) {
                LogUtils.error(TAG, "executeColorFilter:page is null>error!");
                // No current page: this returns silently, leaving the edit bitmap unchanged.
                return;
            }
            String originFilePath = pageInfo.getContentFilePathFaultTolerance();
            if (!FileUtils.isFileExist(originFilePath)) {
                LogUtils.error(TAG, "executeColorFilter:originFilePath not exist! contentFile=" + originFilePath);
                // Thrown exceptions are caught in onCreate, which then closes the screen; on the
                // filter-click and CropDoneEvent paths nothing here catches them.
                throw new RuntimeException("executeColorFilter:Bitmap is null!!!");
            }
            bitmapSelected = BitmapUtils.decodeBitmap(originFilePath, ScreenUtils.getScreenWidth(this),
                    ScreenUtils.getScreenHeight(this));
            DocManager.ScanDataManager.setOriginBitmap(bitmapSelected);
        }
        if (bitmapSelected == null) {
            LogUtils.error(TAG, "executeColorFilter:bitmapSelected is null>error!");
            throw new RuntimeException("executeColorFilter:Bitmap is null!!!");
        }
        // Filtering always starts from the original, so filters never stack; a null result keeps
        // the previous edit bitmap.
        Bitmap colorFilterBitmap = ColorFilterProcessor.applyFilter(gpuImage, bitmapSelected, type, this);
        if (colorFilterBitmap != null) {
            DocManager.ScanDataManager.setEditBitmap(colorFilterBitmap);
        }
        // The filter type is recorded in the page config even when processing returned null.
        applyFilter(type.getColorType());
    }

    /**
     * A missing current page makes getOrCreatePageConfig throw; that is printed and swallowed
     * here.
     */
    private void applyFilter(String filterType) {
        try {
            PageConfig pageConfig = getOrCreatePageConfig();
            pageConfig.setFilter(filterType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.info(TAG, "printBitMapSize:bitmap is null>error!");
            return;
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        LogUtils.info(TAG, "printBitMapSize:w=" + bitmapWidth + " h=" + bitmapHeight);
    }

    /**
     * Attaches a new PageConfig when the page has none, so setters on the returned object reach
     * the page; with no current page it throws NullPointerException, which callers catch.
     */
    private PageConfig getOrCreatePageConfig() {
        Page pageInfo = DocManager.ScanDataManager.getCurrentPage();
        if (pageInfo == null) {
            LogUtils.error(TAG, "getDocPageConfig:pageInfo is null>error!");
            throw new NullPointerException("page is null!");
        }
        PageConfig pageConfig = pageInfo.getPageConfig();
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        pageInfo.setPageConfig(pageConfig);
        return pageConfig;
    }


    /**
     * 功能描述:变换图片
     */
    private void rotate(int rotateOffset) {
        // Ignores taps within 300 ms of the last one, and any tap while a previous rotation is
        // still running.
        if (ClickUtils.isFastClick(300)) {
            LogUtils.info(TAG, "rotate:click too fast!");
            return;
        }
        if (isRotating()) {
            LogUtils.info(TAG, "rotate:rotate running!");
            return;
        }
        // The angle is normalised into 0..359. For example, 0 plus -90 gives -90, -90 % 360 is
        // -90, and adding 360 gives 270; then 270 plus 90 gives 360, and 360 % 360 is 0.
        rotateAngle += rotateOffset;
        rotateAngle %= 360;
        if (rotateAngle < 0) {
            rotateAngle += 360;
        }
        LogUtils.info(TAG, "rotate:mCurrentRotate=" + rotateAngle);
        try {
            PageConfig pageConfig = getOrCreatePageConfig();
            // The page config stores the absolute angle, while the doodle view receives only the
            // offset.
            pageConfig.setAngleToRotate(rotateAngle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rotateDoodleView(rotateOffset);
    }

    /**
     * Restores rotateAngle from the config so later turns continue from the saved angle, then
     * re-applies the saved drawings at that angle.
     */
    private void refreshDrawInfo() {
        PageConfig docPageConfig = provideDoodlePageConfig();
        if (docPageConfig == null) {
            LogUtils.error(TAG, "refreshDrawInfo: docPageConfig is null>error!");
            return;
        }
        String filter = docPageConfig.getFilter();
        rotateAngle = docPageConfig.getRotateToAngle();
        LogUtils.error(TAG, "refreshDrawInfo: filter=" + filter + " rotate=" + rotateAngle);
        initDrawInfos(rotateAngle, docPageConfig.getDrawingObj());
    }


    /**
     * The view is replaced only when an edit bitmap exists; the size is logged either way.
     */
    private void refreshBitmap() {
        Bitmap bitmapForEdit = DocManager.ScanDataManager.getEditBitmap();
        if (bitmapForEdit != null) {
            updateBitmap(bitmapForEdit);
        }
        logBitmapSize(bitmapForEdit);
    }

    /**
     * Saved rotation and drawings are applied once the doodle view reports it is ready.
     */
    @Override
    protected void onDoodleReady() {
        //初始化绘制信息
        refreshDrawInfo();
    }

    @Override
    protected void onDoodleSaved(final List<IDoodleItem> items, Bitmap bitmap) {
        // A missing document or page returns without showing a dialog and without closing.
        ProjectDocDetail projectDocDetail = DocManager.ScanDataManager.getProjectDocDetail();
        if (projectDocDetail == null) {
            LogUtils.error(TAG, "saveDrawingInfo:projectDocDetail is null>error!");
            return;
        }
        Page pageInfo = DocManager.ScanDataManager.getCurrentPage();
        if (pageInfo == null) {
            LogUtils.error(TAG, "saveDrawingInfo:page is null>error!");
            return;
        }
        //把涂鸦信息保存到page的config中
        PageConfig pageConfig = saveDrawingInfoToPageConfig(items);
        showProgressDialog("");
        // Both callbacks dismiss the dialog and close the screen, so it exits whether saving
        // succeeded or failed.
        PageEditHelper.savePageEdit(this, projectDocDetail.getIdentifier(), pageInfo.getPageId(),
                DocManager.ScanDataManager.getOriginBitmap(), bitmap, pageConfig, new PageEditCallback() {
                    @Override
                    public void onSuccess(ProjectDocDetail projectDocDetail) {
                        LogUtils.info(TAG, "saveDrawingInfo:savePageEditSuccess!!");
                        dismissProgressDialog();
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtils.error(TAG, "saveDrawingInfo:svePageEditFailed: " + errorMsg);
                        dismissProgressDialog();
                        finish();
                    }
                });

    }

    @Override
    protected boolean canDraw() {
        // Drawing is disabled here; pen edits happen in OcrDoodlePicActivity instead.
        return false;
    }

    @Override
    protected PageConfig provideDoodlePageConfig() {
        Page page = DocManager.ScanDataManager.getCurrentPage();
        if (page == null) {
            LogUtils.error(TAG, "getDocPageConfig:pageInfo is null>error!");
            return null;
        }
        return page.getPageConfig();
    }

    @Override
    protected Bitmap provideBitmap() {
        // Unlike OcrDoodlePicActivity, there is no fallback to the original, so this is null if no
        // filter result was stored.
        return DocManager.ScanDataManager.getEditBitmap();
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path: back, save success or failure, and a failed start.
        DocManager.ScanDataManager.clearEditState();
    }

    private ColorFilterTypeEnum resolveFilterFromConfig(ColorFilterTypeEnum defaultType) {
        PageConfig pageConfig = provideDoodlePageConfig();
        if (pageConfig == null) {
            LogUtils.error(TAG, "refreshDrawInfo: docPageConfig is null>error!");
            return defaultType;
        }
        // An unknown or missing filter name falls back to defaultType.
        return ColorFilterTypeEnum.getEnum(pageConfig.getFilter(), defaultType);
    }

    /**
     * 接收涂鸦更新事件
     * @param event 事件对象
     */
    public void onEventMainThread(DoodleInfoRefreshEvent event) {
        LogUtils.info(TAG, "EBRefreshDoodleInfo:entry!");
        refreshDrawInfo();
    }

    public void onEventMainThread(CropDoneEvent event) {
        LogUtils.info(TAG, "EBRefreshOcrBitmap:entry!");
        // Re-runs the selected filter from the original bitmap and shows the result.
        applyColorFilter(ColorFilterConfig.FILTER_TYPES[filterIndex]);
        refreshBitmap();
    }
}
