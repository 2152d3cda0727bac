package com.nordevan.pellaro.activity.chat.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.view.Viewpager.HackyViewPager;

/**
 * 全屏图片/视频浏览页的基类：黑色背景上的分页视图和页码，返回时以淡出动画退出.
 */
public abstract class BaseGalleryActivity extends BaseActivity {

    protected HackyViewPager viewPager;
    protected TextView pageIndicator;
    /**
     * Opened with the common activity animation, so it closes without its own exit animation.
     */
    protected boolean isCommonAnimation = false;
    /**
     * 是否直接关闭（不做退出动画）.
     */
    protected boolean finishDirectly = false;
    private boolean exiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isCommonAnimation = extras.getBoolean("is_common_animation", false);
            finishDirectly = extras.getBoolean("finish_directly", false);
        }
        initView();
        initData();
    }

    /**
     * 建立浏览视图.
     */
    protected void initView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new HackyViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageIndicator = new TextView(this);
        pageIndicator.setId(R.id.id_tv_page_instruct);
        pageIndicator.setTextColor(Color.WHITE);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        root.addView(pageIndicator, lp);
        setContentView(root);
    }

    /**
     * 读取参数；默认读取启动参数.
     */
    protected void initData() {
        initExtras();
    }

    protected void initExtras() {
    }

    /**
     * 退出浏览.
     */
    protected void exitGallery() {
        closeGallery();
    }

    protected void closeGallery() {
        finish();
    }

    protected void exitWithAnimation() {
        startExitAnimation();
    }

    /**
     * 淡出后关闭.
     */
    protected void startExitAnimation() {
        if (exiting) {
            return;
        }
        exiting = true;
        View content = findViewById(android.R.id.content);
        if (content == null) {
            finish();
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(200);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        content.startAnimation(fadeOut);
    }

    @Override
    public void onBackPressed() {
        exitGallery();
    }
}
