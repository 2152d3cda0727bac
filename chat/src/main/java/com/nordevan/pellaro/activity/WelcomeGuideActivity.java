/*
 * Shows a full-screen carousel of four guide pages, with a start button that routes the user into
 * registration or login. setupPager inflates the pages, attaches the adapter, indicator, page
 * transformer and an AutoScrollHelper, and starts the pager at a high index that is a multiple of
 * the page count. Separately, a Runnable and Handler pair advances one page every scrollInterval
 * milliseconds while the pager is idle. That loop is started in onResume, cancelled in onPause and
 * stopped by the running flag cleared in onDestroy, and it reads the scrollState kept by
 * onPageScrollStateChanged.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.GuidePagerAdapter;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.register.BaseRegisterActivity;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.model.UserAccount;
import com.nordevan.pellaro.presenter.GuidePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.Viewpager.AutoScrollHelper;
import com.nordevan.pellaro.view.Viewpager.CircleIndicator;
import com.polites.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private ViewPager viewPager;
    private Button startButton;
    private GuidePresenter presenter;
    private List<View> guideViews;
    private GuidePagerAdapter guideAdapter;
    private CircleIndicator circleIndicator;
    /**
     * Page order. Its length drives the inflation loop and every modulo that maps a pager position
     * back to a page.
     */
    private static final int[] guideLayouts = new int[] {
            R.layout.guide_page_1,
            R.layout.guide_page_2,
            R.layout.guide_page_3,
            R.layout.guide_page_4
    };

    private void initView() {
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        startButton = (Button) findViewById(R.id.but_start);
        startButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    public static void startGuide(Context context, int startFlag) {
        ActivityUtils.startActivity(context, WelcomeGuideActivity.class);
    }

    private void initData() {
        setupPager();
        // The button starts hidden; onPageSelected shows it again whenever the last page of a
        // cycle is selected.
        hideStartButton();
    }

    private void setupPager() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        guideViews = new ArrayList<>();
        for (int i = 0; i < guideLayouts.length; i++) {
            View view = layoutInflater.inflate(guideLayouts[i], null);
            guideViews.add(view);
        }
        guideAdapter = new GuidePagerAdapter(guideViews);
        viewPager.setAdapter(guideAdapter);
        circleIndicator.setViewPager(viewPager);
        // Starts at 16383 / 4 * 4 = 16380 without animation. That is a multiple of the page count,
        // so 16380 % 4 is 0 and the first guide page shows.
        viewPager.setCurrentItem(16383 / guideLayouts.length * guideLayouts.length, false);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        startAutoScroll();
    }

    private void hideStartButton() {
        startButton.setVisibility(View.GONE);
    }

    private void setFullScreen() {
        hideStatusBar();
        setTitleBarVisiable(View.GONE);
    }

    /**
     * With VIP disabled, registration opens with argument 0. Otherwise a cached account whose VIP
     * flag is 1 goes to login with its account name passed along. Anything else, including no
     * cached account, opens registration with argument 2.
     */
    private void enterApp() {
        AnalyticsUtils.onEvent("cGStart");
        if (!EditionConfig.isVipEnabled()) {
            // 进入注册页
            BaseRegisterActivity.start(this, 0);
        } else {
            UserAccount userAccount = CacheCleaner.getCachedAccount();
            if (userAccount != null && userAccount.getIsVip() == 1) {// 是VIP用户，进入登录页
                String account = userAccount.getUserAccount();
                LogUtils.debug("WelcomeGuideActivity", "clickStart account = " + account);
                LoginActivity.startWithAccount(this, account);
            } else {// 不是VIP用户，进入注册页
                BaseRegisterActivity.start(this, 2);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Shows the start button only on the last page of each cycle. With four layouts, position
        // 16383 gives 16383 % 4 = 3 and shows it, while 16380 gives 0 and hides it.
        startButton.setVisibility(position % guideLayouts.length == guideLayouts.length - 1
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only dragging and idle are recorded. While the pager settles, scrollState keeps
        // whichever of the two it held last.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            scrollState = ViewPager.SCROLL_STATE_DRAGGING;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollState = ViewPager.SCROLL_STATE_IDLE;
        }
    }

    private int MSG_SCROLL_NEXT = 1;
    private int MSG_SCROLL_IDLE = 2;
    /**
     * Defaults to 0, which equals ViewPager.SCROLL_STATE_IDLE, so ticks before any user scroll
     * treat the pager as idle.
     */
    int scrollState;
    int scrollInterval = 5000;
    /**
     * Counts scrollTask runs. The handler skips advancing on the tick that makes this 1, and
     * onResume uses 0 to run that first tick at once.
     */
    int tickCount = 0;
    boolean running = true;
    /**
     * MSG_SCROLL_NEXT advances one page with animation, except while tickCount is 1. Both
     * MSG_SCROLL_NEXT and MSG_SCROLL_IDLE then repost scrollTask after scrollInterval, which keeps
     * the loop alive; any other code returns without reposting.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCROLL_NEXT) {
                if (tickCount != 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            } else if (msg.what != MSG_SCROLL_IDLE) {
                return;
            }
            postDelayed(scrollTask, scrollInterval);
        }
    };
    /**
     * One tick of the loop. While running is true, it asks the handler to advance if the pager is
     * idle, or only to wait if the user is dragging. When running is false, nothing is sent, so
     * nothing reposts the task and the loop ends.
     */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                tickCount++;
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    scrollHandler.sendEmptyMessage(MSG_SCROLL_NEXT);
                } else if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollHandler.sendEmptyMessage(MSG_SCROLL_IDLE);
                }
            }
        }
    };

    private void startAutoScroll() {
        final AutoScrollHelper autoScrollHelper = new AutoScrollHelper(this);
        autoScrollHelper.setDuration(2000);
        autoScrollHelper.attachTo(viewPager);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the guide.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_start) {
            enterApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing running makes any still-queued scrollTask end without sending a message, which
        // stops the loop.
        running = false;
        if (presenter != null){
            presenter.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending scrollTask so the pager does not keep advancing while paused.
        scrollHandler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        // On the first resume, tickCount is 0 and the tick runs immediately; later resumes wait a
        // full interval. running is set to true so the reposted task proceeds.
        scrollHandler.postDelayed(scrollTask, tickCount == 0 ? 0 : scrollInterval);
    }


}
