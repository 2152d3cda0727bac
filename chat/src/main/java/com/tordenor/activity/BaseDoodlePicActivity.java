/*
 * Image annotation screen built on the doodle base class: it inflates its own layout, places the
 * doodle view, and adds a color bar, an undo button and cancel and finish actions. Once the doodle
 * is ready, it restores rotation and saved pen strokes from the PageConfig a subclass supplies and
 * sets the pen color from the palette. Touches on the doodle can fade the top and edit bars out
 * while drawing and back in afterwards. Each paint change or undo refreshes the undo icon from
 * whether any item remains.
 */
package com.tordenor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleParams;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.tordenor.projectdoc.entity.PageConfig;
import com.tordenor.view.CheckView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDoodlePicActivity extends BaseDoodleViewActivity {

    private TextView undoButton;

    private LinearLayout colorBar;

    private LinearLayout topOperateBar;
    private View ocrEditBar;

    /**
     * Order matters: selectedColorIndex and each color view's index are positions in this array.
     */
    final private int[] colorPalette = {
            -1,        //白色
            -13421773, //黑色
            -3145444,  //红色
            -68096,    //黄色
            -14721026, //蓝色
            -14111688  //绿色
    };
    /**
     * Filled in palette order by initColorBar, so a view's list position equals its index.
     */
    private List<CheckView> colorViews = new ArrayList<>();

    /**
     *  动画效果
     */
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;

    /**
     * Both are posted on ocrEditBar by the doodle touch listener; each new touch removes whichever
     * is still pending, so only the latest one runs.
     */
    private Runnable hideBarTask;
    private Runnable showBarTask;

    /**
     * Palette position used for the starting color, both in initColorBar and in loadBitmap; 2
     * picks the third entry.
     */
    int selectedColorIndex = 2;

    /**
     * The params go under the same key that BaseDoodleViewActivity.onCreate reads back from the
     * intent extras.
     */
    public static void startDoodleActivity(Activity activity, Class activityClass,
                                     DoodleParams doodleParams) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_doodle_params", doodleParams);
        ActivityUtils.startActivity(activity, activityClass, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTitleBarColor = R.color.black;
        // super.onCreate reads the params and loads the bitmap; initViews needs that bitmap and
        // the inflated layout, so it runs after both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_ocr_doodle_pic);
        initViews();
    }

    private void showView(View view) {
        // An already visible view is left alone, so repeated show tasks don't restart the fade.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        view.startAnimation(showAnimation);
        view.setVisibility(View.VISIBLE);
    }

    private void updateUndoIcon(boolean enabled) {
        Drawable undoDrawable = enabled ?
                getResources().getDrawable(R.drawable.doodle_withdraw) :
                getResources().getDrawable(R.drawable.doodle_withdraw_gray);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; without this the icon would have empty bounds.
        undoDrawable.setBounds(0, 0, undoDrawable.getIntrinsicWidth(), undoDrawable.getIntrinsicHeight());
        undoButton.setCompoundDrawables(undoDrawable, null, null, null);
    }

    private void hideView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.clearAnimation();
        view.startAnimation(hideAnimation);
        view.setVisibility(View.GONE);
    }

    /**
     * 初始化绘制信息
     */
    private void loadBitmap() {
        // Applies the subclass's PageConfig: it sets the pen color from the palette and passes the
        // stored rotation and drawing objects to initDrawInfos. A null config is only logged.
        PageConfig docPageConfig = provideDoodlePageConfig();
        if (docPageConfig == null) {
            LogUtils.error(TAG, "initDrawInfo: docPageConfig is null>error!");
            return;
        }
        String filter = docPageConfig.getFilter();
        int rotate = docPageConfig.getRotateToAngle();
        LogUtils.error(TAG, "initDrawInfo: filter=" + filter + " rotate=" + rotate);
        doodleController.setColor(new DoodleColor(colorPalette[selectedColorIndex]));
        initDrawInfos(rotate, docPageConfig.getDrawingObj());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setTitleBarVisible(View.GONE);
        // doodleContainer must be found before initDoodleView, which adds the doodle view to it.
        doodleContainer = findViewById(R.id.id_fl_doodle_container);
        undoButton = findViewById(R.id.btn_undo);
        ocrEditBar = findViewById(R.id.id_ll_ocr_edit_bar);
        initDoodleView();
        // doodleView stays null when no bitmap was loaded, and then the bars, animations and color
        // bar are left unset.
        if (doodleView == null) {
            LogUtils.error(TAG, "initViews: doodleView is null>error!");
            return;
        }
        doodleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A delay of 0 or less turns auto-hiding off. With 500, pressing hides both bars
                // 500 ms later and lifting shows them 500 ms after release, so a tap shorter than
                // that never hides them because lifting removes the pending hide.
                if (doodleParams.mChangePanelVisibilityDelay > 0) {
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            ocrEditBar.removeCallbacks(hideBarTask);
                            ocrEditBar.removeCallbacks(showBarTask);
                            ocrEditBar.postDelayed(hideBarTask, doodleParams.mChangePanelVisibilityDelay);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            ocrEditBar.removeCallbacks(hideBarTask);
                            ocrEditBar.removeCallbacks(showBarTask);
                            ocrEditBar.postDelayed(showBarTask, doodleParams.mChangePanelVisibilityDelay);
                            break;
                    }
                }
                // Returning false leaves the event to the doodle view's own touch handling, so
                // drawing still works.
                return false;
            }
        });

        colorBar = findViewById(R.id.id_ll_ocr_edit_color_bar);
        topOperateBar = findViewById(R.id.id_rl_ocr_top_operate);
        showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(150);

        hideAnimation = new AlphaAnimation(1f, 0f);
        hideAnimation.setDuration(150);
        hideBarTask = new Runnable() {
            @Override
            public void run() {
                hideView(ocrEditBar);
                hideView(topOperateBar);
            }
        };
        showBarTask = new Runnable() {
            @Override
            public void run() {
                showView(ocrEditBar);
                showView(topOperateBar);
            }
        };
        initColorBar();
    }

    private void initColorBar() {
        for (int i = 0; i < colorPalette.length; i ++) {
            final int index = i;
            final CheckView colorView = new CheckView(this, colorPalette[i]);
            // Width 0 with weight 1 gives every color an equal share of the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            colorView.setLayoutParams(params);
            colorView.setIndex(index);
            // Only the view at selectedColorIndex starts selected, and the controller gets its
            // color.
            if (selectedColorIndex == index) {
                colorView.setIsSelect(true);
                doodleController.setColor(new DoodleColor(colorView.getInnerColor()));
            }
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selects this view and applies its color, then clears the selection on every
                    // other view by list position, so one color stays selected.
                    int index = colorView.getIndex();
                    colorView.setIsSelect(true);
                    doodleController.setColor(new DoodleColor(colorView.getInnerColor()));

                    for (int j = 0; j < colorViews.size(); j ++) {
                        if (j == index) {
                            continue;
                        }

                        CheckView cv = colorViews.get(j);
                        if (cv != null && cv.getIsSelect() == true) {
                            cv.setIsSelect(false);
                        }
                    }
                }
            });
            colorBar.addView(colorView);
            colorViews.add(colorView);
        }
    }

    private void checkUndoButtonState() {
        if (doodleView == null) {
            LogUtils.error(TAG, "checkUndoButtonState:mDoodleView is null>error!");
            return;
        }
        // Undo shows as enabled only while the doodle holds at least one item.
        updateUndoIcon(ListUtils.isNotEmpty(doodleView.getAllItem()));
    }

    @Override
    protected boolean canDraw() {
        return true;
    }

    @Override
    protected void onDoodleReady() {
        // Called from the doodle's ready callback, so the saved strokes and color are applied
        // first and the undo icon then reflects them.
        loadBitmap();
        checkUndoButtonState();
    }

    @Override
    protected void onPaintChanged() {
        super.onPaintChanged();
        // onPaintChanged runs after each added item, so the undo icon turns active with the first
        // stroke.
        checkUndoButtonState();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_undo) { //撤销操作
            // The doodle view's undo override does not call onPaintChanged, so the icon is
            // refreshed here.
            doodleController.undo();
            checkUndoButtonState();
        } else if (id == R.id.id_tv_doodle_cancel) { //取消
            finish();
        } else if (id == R.id.id_tv_doodle_finish) { //保存
            // Saving goes through the doodle view; its onSaved callback passes all items and the
            // saved image to the subclass's onDoodleSaved.
            saveDoodle();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as the intent extra, so the params survive recreation.
        outState.putParcelable("key_doodle_params", doodleParams);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        doodleParams = savedInstanceState.getParcelable("key_doodle_params");
    }
}
