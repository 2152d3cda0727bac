/*
 * Base for doodle screens: it reads DoodleParams from the intent, asks the subclass for the image,
 * and builds a doodle view over it inside doodleContainer. That view gets a gesture detector,
 * scale limits and the drawable-outside setting, and initDoodleView needs onCreate to have loaded
 * the bitmap first. When the view reports ready, pen size, brush, hand-written shape, zoomer scale
 * and paint limit are set before subclasses get onDoodleReady. initDrawInfos turns saved
 * PenDrawingObj entries into doodle paths, and saveDrawingInfoToPageConfig turns doodle paths back
 * into PenDrawingObj entries in the page's config. An inner view subclass reports each added item
 * through onPaintChanged and shows a toast past the paint limit.
 */
package com.tordenor.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleShape;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.IDoodleListener;

import com.nordevan.pellaro.manager.DocManager;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.PageConfig;
import com.tordenor.projectdoc.entity.drawobj.BaseDrawingObj;
import com.tordenor.projectdoc.entity.drawobj.PenDrawingObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDoodleViewActivity extends UsePDDBaseActivity {

    /**
     * Set in onCreate through provideBitmap and replaced by updateBitmap; initDoodleView does
     * nothing while it is null.
     */
    protected Bitmap bitmap = null;
    protected DoodleView doodleView;
    protected DoodleParams doodleParams;

    /**
     * Same object as doodleView once initDoodleView runs, seen through the controller interface.
     */
    protected cn.hzw.doodle.core.IDoodle doodleController;

    protected FrameLayout doodleContainer;

    /**
     * Created in initDoodleView right after the doodle view; the onReady callback and the view's
     * setSize and undo overrides use it.
     */
    private DoodleOnTouchGestureListener gestureDetector;

    private Map<IDoodlePen, Float> penSizes = new HashMap<>();

    private ValueAnimator rotateAnimator;

    /**
     * A null image finishes the activity, and the field stays null so initDoodleView later returns
     * early.
     */
    private void loadBitmap() {
        bitmap = provideBitmap();
        if (bitmap == null) {
            cn.forward.androids.utils.LogUtil.e(TAG, "bitmap is null!");
            finish();
        }
    }

    protected PageConfig saveDrawingInfoToPageConfig(List<cn.hzw.doodle.core.IDoodleItem> doodleItemList) {
        // The page comes from the shared scan data, not from the activity; without one nothing is
        // written and null is returned.
        Page pageInfo = DocManager.ScanDataManager.getPage();
        if (pageInfo == null) {
            LogUtils.error(TAG, "saveDrawingInfoToPageConfig:pageInfo is null>error!");
            return null;
        }

        PageConfig docPageConfig = pageInfo.getPageConfig();
        if (docPageConfig == null) {
            docPageConfig = new PageConfig();
        }
        // A newly made config is attached to the page before anything else, so even the empty case
        // leaves the page with a config.
        pageInfo.setPageConfig(docPageConfig);
        if (!ListUtils.isNotEmpty(doodleItemList)) {
            LogUtils.error(TAG, "saveDrawingInfoToPageConfig:doodleItemList is null>error!");
            //将绘制信息清空
            docPageConfig.setDrawingObj(null);
            return docPageConfig;
        }

        List<BaseDrawingObj> drawingObjList = new ArrayList<>();
        for (cn.hzw.doodle.core.IDoodleItem doodleItem : doodleItemList) {
            // Only items of type cn.hzw.doodle.DoodlePath are stored; any other item is dropped. The color
            // is kept only when it is a DoodleColor.
            if (doodleItem instanceof cn.hzw.doodle.DoodlePath) {
                cn.hzw.doodle.DoodlePath penItem = (cn.hzw.doodle.DoodlePath) doodleItem;
                PenDrawingObj drawingObj = new PenDrawingObj();
                drawingObj.setWidth(penItem.getSize());
                if (penItem.getColor() instanceof DoodleColor) {
                    drawingObj.convertColorIntToColorStr(((DoodleColor) penItem.getColor()).getColor());
                }
                drawingObj.convertPointListToStr(penItem.getPointList());
                drawingObjList.add(drawingObj);
            }
        }

        // The previous drawing list is replaced, not merged, so the config holds exactly the
        // current paths.
        docPageConfig.setDrawingObj(drawingObjList);
        return docPageConfig;
    }

    protected abstract void onDoodleReady();

    protected abstract boolean canDraw();

    /**
     *  旋转涂鸦
     * @param toDegrees
     */
    protected void rotateDoodleView(int toDegrees) {
        // The animator is built once and reused; on each frame, the animated value becomes the
        // doodle rotation.
        if (rotateAnimator == null) {
            rotateAnimator = new ValueAnimator();
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int degree = (Integer) valueAnimator.getAnimatedValue();
                    doodleController.setDoodleRotation(degree);
                }
            });

            rotateAnimator.setDuration(190L);
        }
        // A request made while a rotation is still running is dropped, not queued.
        if (rotateAnimator.isRunning()) {
            LogUtils.debug(TAG, "rotateDoodleView:mRotateAnimator is running!");
            return;
        }
        // Animates from the current rotation by the given delta: at 90 with toDegrees 90 it runs
        // from 90 to 180 over 190 ms.
        rotateAnimator.setIntValues(doodleController.getDoodleRotation(), doodleController.getDoodleRotation() + toDegrees);
        rotateAnimator.start();
    }

    /**
     * 初始化绘画信息
     */
    protected void initDrawInfos(int drawRotate, List<BaseDrawingObj> drawingObjList) {
        // Rotation is set first, so it applies even when there are no drawings to restore.
        doodleController.setDoodleRotation(drawRotate);
        if (!ListUtils.isNotEmpty(drawingObjList)) {
            LogUtils.error(TAG, "initDrawInfos: drawingObjList is null>error!");
            // With nothing to restore, the view is just redrawn with the new rotation.
            doodleView.refresh();
            return;
        }

        List<cn.hzw.doodle.core.IDoodleItem> doodleList = new ArrayList<>();
        for (BaseDrawingObj obj : drawingObjList) {
            // Only pen objects are rebuilt; other objects are skipped, and a path that cannot be
            // built from the stored points is logged and left out.
            if (obj instanceof PenDrawingObj) {
                PenDrawingObj drawingObj = (PenDrawingObj) obj;
                cn.hzw.doodle.DoodlePath doodleItem = cn.hzw.doodle.DoodlePath.fromPointList(doodleView,
                        drawingObj.convertPointsStringToList(), drawingObj.convertColorStringToInt(), drawingObj.getWidth());
                if (doodleItem != null) {
                    doodleList.add(doodleItem);
                } else {
                    LogUtils.error(TAG, "initDrawInfo: doodleItem return null>error!");
                }
            }
        }
        doodleView.addItems(doodleList);
    }

    /**
     * 根据callback结果更新bitmap
     * @param bitmapCallback
     */
    protected void updateBitmap(Bitmap bitmapCallback) {
        // A null bitmap keeps the current image.
        if (bitmapCallback == null) {
            LogUtils.error(TAG, "updateBitmap->bitmap is null>error!");
            return;
        }
        //更新bitmap
        bitmap = bitmapCallback;
        doodleView.setBitmap(bitmap);
    }

    protected abstract void onDoodleSaved(List<cn.hzw.doodle.core.IDoodleItem> doodleItemList, final Bitmap bitmap);

    /**
     *  保存涂鸦
     */
    protected void saveDoodle() {
        // The doodle's onSaved callback receives the result and passes all items and the saved
        // image to onDoodleSaved.
        doodleView.save();
    }

    protected abstract Bitmap provideBitmap();

    protected abstract PageConfig provideDoodlePageConfig();

    protected void initDoodleView() {
        // Needs the bitmap from onCreate and, since the view is added to it, a non-null
        // doodleContainer.
        if (bitmap == null) {
            LogUtils.error(TAG, "initDoodleView:mBitmap is null>error!");
            return;
        }
        //初始化mDoodleView。
        doodleController = doodleView = new DoodleCanvasView(this, bitmap, new IDoodleListener() {
            @Override
            public void onReady(cn.hzw.doodle.core.IDoodle doodle) {
                // 初始化
                float size = 0;
                // Size comes from the unit size when doodleParams.mPaintUnitSize is positive:
                // mPaintUnitSize=2 with unit size 3 gives 6. Otherwise doodleParams.mPaintPixelSize is
                // used if positive, else the current size.
                if (doodleParams.mPaintUnitSize > 0) { //获取单位尺寸的大小
                    size = doodleParams.mPaintUnitSize * doodleController.getUnitSize();
                }
                // 1. 设置画笔大小
                if (size <= 0) {
                    if (doodleParams.mPaintPixelSize > 0) {
                        size = doodleParams.mPaintPixelSize;
                    } else {
                        size = doodleController.getSize();
                    }
                }
                doodleController.setSize(size);
                // 2. 设置画笔类型
                doodleController.setPen(DoodlePen.BRUSH);
                // 3. 设置画笔形状为手绘
                doodleController.setShape(DoodleShape.HAND_WRITE);
                // 4. 设置缩放比例
                float scale = doodleParams.mZoomerScale;
                doodleController.setZoomerScale(doodleParams.mZoomerScale);
                // 5. 设置最大绘图数限制
                doodleView.setmMaxPaintCount(doodleParams.mMaxPaintCount);
                // 6. 第三方的触摸事件监听
                gestureDetector.setSupportScaleItem(doodleParams.mSupportScaleItem);
                // 7. 记录不同画笔对应的默认大小
                penSizes.put(DoodlePen.BRUSH, doodleController.getSize());
                penSizes.put(DoodlePen.MOSAIC, doodleController.getUnitSize() * 20);
                penSizes.put(DoodlePen.COPY, doodleController.getUnitSize() * 20);
                penSizes.put(DoodlePen.ERASER, doodleController.getSize());
                penSizes.put(DoodlePen.TEXT, doodleController.getUnitSize() * 18);
                penSizes.put(DoodlePen.BITMAP, doodleController.getUnitSize() * 80);
                // Subclasses are told only after pen size, pen, shape, zoom and paint limit are
                // set, so their setup runs on a configured doodle.
                onDoodleReady();
            }

            @Override
            public void onSaved(cn.hzw.doodle.core.IDoodle doodle, Bitmap bitmap, Runnable callback) {
                // The full item list is read from the view when the save completes and handed to
                // the subclass with the saved image.
                List<cn.hzw.doodle.core.IDoodleItem> doodleItemList = doodleView.getAllItem();
                onDoodleSaved(doodleItemList, bitmap);
            }
        }, null);
        //Doodle触摸处理者，主要目的相当于让canvas有触摸监听接口；当然不用之，也可以使用Canvas自带监听实现绘制；
        gestureDetector = new DoodleOnTouchGestureListener(doodleView, null);

        //采用上面的gestureDectector 作为手势识别类
        DoodleTouchDetector touchDetector = new DoodleTouchDetector(getApplicationContext(), gestureDetector);
        //Doodle控件，使用上面的手势识别类
        doodleView.setDefaultTouchDetector(touchDetector);
        //设置配置文件
        doodleController.setIsDrawableOutside(doodleParams.mIsDrawableOutside);//“可以绘制到图片外边”设置
        doodleContainer.addView(doodleView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        doodleController.setDoodleMinScale(doodleParams.mMinScale);
        doodleController.setDoodleMaxScale(doodleParams.mMaxScale);

        // Whether touches draw or drag is fixed here from the subclass's canDraw.
        doodleView.setmIsCanDrawOrDrag(canDraw());
    }

    protected void onPaintChanged() {
    }

    protected boolean isRotating() {
        // False until a rotation has been requested, since the animator is created lazily.
        return rotateAnimator != null && rotateAnimator.isRunning();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Params already set are kept; otherwise they come from the launching intent's extras
        // under the key startDoodleActivity uses.
        if (doodleParams == null) {
            doodleParams = getIntent().getExtras().getParcelable("key_doodle_params");
        }
        if (doodleParams == null) {
            // Without params the activity finishes and the bitmap is never loaded, so later view
            // setup stops early.
            cn.forward.androids.utils.LogUtil.e(TAG, "mDoodleParams is null!");
            finish();
            return;
        }
        loadBitmap();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the params under the same key used when saving state and when launching.
        doodleParams = savedInstanceState.getParcelable("key_doodle_params");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_doodle_params", doodleParams);
    }

    private class DoodleCanvasView extends DoodleView {

        /**
         * The touch detector argument is passed through; initDoodleView passes null and sets one
         * afterwards with setDefaultTouchDetector.
         */
        public DoodleCanvasView(Context context, Bitmap bitmap, IDoodleListener listener,
                                cn.hzw.doodle.core.IDoodleTouchDetector touchGestureListener) {
            super(context, bitmap, listener, touchGestureListener);
        }

        @Override
        public void addItem(cn.hzw.doodle.core.IDoodleItem item) {
            // Each added item is reported after the view has stored it, so listeners can recount
            // the items.
            super.addItem(item);
            onPaintChanged();
        }

        // 忽略编辑模式
        @Override
        public void setEditMode(boolean editMode) {
        }

        // 设置画笔大小
        @Override
        public void setSize(float size) {
            // After the pen size changes, a selected item is resized to match, so the two stay in
            // step.
            super.setSize(size);
            // 刷新当前选中项的大小
            if (gestureDetector.getSelectedItem() != null) {
                gestureDetector.getSelectedItem().setSize(getSize());
            }
        }

        // 设置画笔颜色
        @Override
        public void setColor(cn.hzw.doodle.core.IDoodleColor color) {
            super.setColor(color);
        }

        // 设置画笔
        @Override
        public void setPen(IDoodlePen pen) {
            getPen();
            super.setPen(pen);
        }

        // 设置画笔形状
        @Override
        public void setShape(IDoodleShape shape) {
            super.setShape(shape);
        }

        @Override
        public boolean undo() {
            // The selection is cleared before undo, so the gesture listener no longer holds an
            // item that undo may remove.
            gestureDetector.setSelectedItem(null);
            return super.undo();
        }

        @Override
        public void paintCountOverMaxCallBack(int maxPaintCount) {
            LogUtils.error(BaseDoodleViewActivity.this.TAG, "paintCountOverMaxCallBack:maxCount=" + maxPaintCount);
            // Called back by the doodle view with the limit set in onReady; besides logging, the
            // user gets a toast.
            ToastUtils.showToast(BaseDoodleViewActivity.this.getResources()
                    .getString(com.nordevan.pellaro.R.string.ocr_doodle_count_over_max));
        }
    }
}
