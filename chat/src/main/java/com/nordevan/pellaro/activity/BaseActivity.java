/*
 * Gives every page a shared frame: onCreate sets the base page layout, init() binds its title bar,
 * content frame and loading pager, and the overridden setContentView methods then add the subclass
 * layout into that content frame, so subclasses must call super.onCreate before setting their
 * content. A static counter of started pages rises in onStart and falls in onStop, and it marks
 * when the app comes to the foreground or leaves it. On the first counted start, when
 * SessionConfig asks for sync, the page may run data sync, the update check, the user info request
 * and the lock or database-upgrade screens. On the last stop it posts a switch event and sends
 * read marks at once. Back presses go first to the selected fragment and then to clickBack, which
 * acts by the chosen back type. Each instance joins EventBus and the ActivityStack in onCreate and
 * leaves both in onDestroy, together with its keyboard and navigation bar listeners.
 */
package com.nordevan.pellaro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellaro.commonlib.utils.KeyboardUtils;
import com.pellaro.commonlib.utils.KeyboardUtils.NavigationBarListener;
import com.pellaro.commonlib.utils.KeyboardUtils.OnSoftKeyboardListener;
import com.pellaro.commonlib.utils.StatusBarUtils;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.calendar.CalendarEventDetailActivity;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.activity.update.UpdateDbActivity;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.config.LockConfig;
import com.nordevan.pellaro.core.MarkReadManager;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.event.EventSwitchActivityTask;
import com.nordevan.pellaro.event.NullEvent;
import com.nordevan.pellaro.event.calendar.CalendarTipEvent;
import com.nordevan.pellaro.event.email.EmailSendResultEvent;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.listener.BackHandledInterface;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.AppUpdateManager;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.manager.CallNotifier;
import com.nordevan.pellaro.manager.ChatConfigManager;
import com.nordevan.pellaro.manager.DataCleanManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.presenter.ChainDealHelper;
import com.nordevan.pellaro.presenter.DbUpdatePresenter;
import com.nordevan.pellaro.receiver.HeadsetReceiver;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DrawableUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.EmailSendStateView;
import com.nordevan.pellaro.view.LoadingPager;
import com.nordevan.pellaro.view.dialog.CalendarDialog;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;
import com.weldefen.event.HomeRefreshEvent;
import com.weldefen.vp.home.HomeActivity;
import com.ypy.eventbus.EventBus;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity的基类，用来统一代码的逻辑及风格
 */
@SuppressLint("NewApi")
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, BackHandledInterface, AppUpdateManager.UpdateListener {
    /**
     * 返回时结束Activity
     */
    protected final static int BACK_TYPE_FINISH = 0;
    /**
     * 返回时执行exit()
     */
    protected final static int BACK_TYPE_EXIT_APP = 1;
    /**
     * 不关闭Activity，直接将任务置于后台运行(APP不死)
     */
    protected static final int BASE_TYPE_MOVE_TASK_TO_BACK = 2;

    private final static String IS_COLLECTED = "is_collected";

    /**
     * 计算任意页面是否在前台运行
     */
    private static int actiCount = 0;

    /**
     * Four hours in milliseconds, 4 × 60 × 60 × 1000 = 14,400,000; needCheckUpdate asks for a new
     * update check only once more than this has passed since the last one.
     */
    private static final long DIFF = 4 * 60 * 60 * 1000;
    /**
     * Log tag; it stays "TAG" unless ChatConfigManager.isDebug is set, in which case onCreate
     * replaces it with the subclass's simple name.
     */
    public String TAG = "TAG";

    /**
     * Handler bound to the thread that builds the activity, which is the main thread, and used for
     * delayed lock checks and keyboard runnables; onDestroy removes all of its pending callbacks
     * so none of them run on a destroyed page.
     */
    protected Handler mHandler = new Handler();
    /**
     * 是不是全屏效果
     */
    protected boolean mIsFullScreen = false;

    /**
     * 是否fix bug 5497
     */
    protected boolean mIsFixbug5497 = true;

    /**
     * 是否显示网络状态的bar
     */
    protected boolean mPingBarShow = true;

    /**
     * 返回类型
     */
    private int mBackType;

    /**
     * Receives every setContentView overload; it is null until init() runs inside onCreate, so no
     * content may be set before super.onCreate returns.
     */
    protected FrameLayout mContentLayout;

    /**
     * Shared activity stack; this page adds itself in onCreate and removes itself in onDestroy.
     */
    public ActivityStack mActiMgr;

    /**
     * Fragment given by setSelectedFragment that gets the first chance to handle a back press.
     */
    private BaseFragment mHolderFragment;

    /**
     * 是否启动了升级任务
     */
    public boolean mIsOpenDbUpdate = false;

    /**
     * User data
     */
    private static CallPresenter sUserInfoPresenter;

    /**
     * 标题栏背景色、
     */
    protected int mTitleBarColor = R.color.colorPrimary;

    /**
     * Set only by registerHeadsetPlugReceiver; unregisterHeadsetPlugReceiver skips the call while
     * it is still null.
     */
    protected HeadsetReceiver headsetPlugReceiver;

    //触摸空白处，是否自动隐藏键盘
    protected boolean isShouldHideKeyboardWhenClickOutsizeEditText = false;
    /**
     * 是否可以滑动返回
     */
    protected boolean mIsCanSwipeBack = false;
    /**
     * Created in onCreate only on Lollipop or later and only if mIsCanSwipeBack is already true,
     * so a subclass must set that flag in a field initializer or before calling super.onCreate;
     * dispatchTouchEvent passes it every touch while it is non-null.
     */
    protected cn.simonlee.widget.swipeback.SwipeBackHelper mSwipeBackHelper;

    /**
     * Read only by checkRegisterNavigationBarListener during onCreate, and only when mIsFixbug5497
     * is also true.
     */
    protected boolean isRegisterNavigationBarListener; //是否注册导航栏监听

    /**
     * Read only by checkRegisterOnSoftKeyboardListener during onCreate, and only when
     * mIsFixbug5497 is also true.
     */
    protected boolean isRegisterSoftKeyboardListener;

    public int mActivityFlag = 0;

    /**
     * 主界面是否已经创建
     */
    private boolean mIsMainCreate = false;

    /**
     * onStart生命任务->是否已链式处理
     */
    protected boolean hasChainDealAfterSwitchToForeground;

    /**
     * 获取基类布局资源id
     * @return 基类布局资源id
     */
    protected int getBasePageLayoutId() {
        // Subclasses may return another layout, but init() looks up the same view ids in it and
        // calls methods on most of them directly, so every one of those ids must exist there.
        return R.layout.page_base;
    }

    /**
     * Outer title container; its visibility decides isTitleBarVisible and whether
     * showEmailSendState animates anything.
     */
    protected LinearLayout mTitleWithRegisterBarLayout;

    protected RelativeLayout mTitleLayout, mBaseLayout;

    private RelativeLayout mLeftLayout;

    protected RelativeLayout mRightLayout;

    private RelativeLayout mRightLeftLayout;

    private ImageView mLeftRightClose;

    private TextView mLeftTextView, mRightTextView, mRightLeftTextView;

    private ImageView mRightImageView, mLeftImageView;

    protected ImageView mRightLeftImageView;

    /**
     * Overlay for the loading, progress and error states; while it shows the loading state,
     * isProgressIng is true and clickBack ignores back.
     */
    protected LoadingPager mLoadingPager;

    protected TextView mMidTv, mBadgeTextView;

    private TextView mUnderMidTv, mMidSmallTv;

    /**
     * Shares the centre of the title bar with mMidTv: setMidText shows mMidTv and hides this
     * frame, and addMidContentView does the reverse.
     */
    protected FrameLayout mMidContentFrameLayout;

    /**
     * subStringGroupName measures each candidate title with this view's Paint.
     */
    public TextView getMidTextView() {
        return mMidTv;
    }

    private Button mRightButton, mReloadButton;

    private EmailSendStateView mEmailSendStateView;

    /**
     * A single slot: registering another listener replaces the previous one, and
     * dispatchTouchEvent hands it every event before any other handling.
     */
    private TouchListener myTouchListener;

    /**
     * 软键盘显示监听
     */
    private OnSoftKeyboardListener mOnSoftKeyboardListener;

    /**
     * 导航栏监听
     */
    private NavigationBarListener mNavigationBarListener;

    /**
     * Window features must be requested before any content is added, so the no-title request comes
     * ahead of super.onCreate and the base layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps the same page from being registered twice, which EventBus
        // does not allow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only the exact MainActivity class counts, not its subclasses; the lock and upgrade check
        // is posted 10 ms later so it runs after onCreate returns, with needCheck true, which
        // locks whenever a lock is set and skips the one-minute idle test.
        if (getClass() == MainActivity.class) {
            // Lets the next checkLock(false), such as the one from onStart, skip the lock test
            // once and clear this flag, because the delayed call with needCheck true takes care of
            // locking.
            mIsMainCreate = true;//主界面已创建
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPopActivity(true);
                }
            }, 10);

        }
        // The base frame goes in through super.setContentView, because this class's own
        // setContentView overloads add into mContentLayout, which does not exist yet at this
        // point.
        super.setContentView(getBasePageLayoutId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mIsCanSwipeBack) {
                mSwipeBackHelper = new cn.simonlee.widget.swipeback.SwipeBackHelper(this);
            }
        }
        // The status bar is tinted with mTitleBarColor unless a subclass has set mIsFullScreen
        // before this point.
        if (!mIsFullScreen) {
            setStatusBarColor(this, getResources().getColor(mTitleBarColor));
        }
        // Both listener registrations below check the same flag, so clearing mIsFixbug5497 also
        // turns off the soft keyboard and navigation bar callbacks.
        if (mIsFixbug5497) {
            KeyboardUtils.assistActivity(this);
        }
        checkRegisterOnSoftKeyboardListener();
        checkRegisterNavigationBarListener();
        // The page registers itself on the shared stack; CalendarTipEvent handling and the
        // HomeActivity test in onStart read this stack.
        mActiMgr = ActivityStack.getInstance();
        mActiMgr.addActivity(this);
        if (ChatConfigManager.isDebug) {
            TAG = getClass().getSimpleName();
        }
        LogUtils.i(TAG, "onCreate");
        // init() must run after the base layout is set, since it looks up views inside it.
        init();
    }

    /**
     * 标题栏是否可见
     * @return 标题栏是否可见
     */
    public boolean isTitleBarVisible() {
        // Null only when the title container has not been bound by init().
        if (mTitleWithRegisterBarLayout == null) {
            return false;
        }
        return mTitleWithRegisterBarLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 注册导航栏监听
     */
    private void checkRegisterNavigationBarListener() {
        if (mIsFixbug5497) {
            if (isRegisterNavigationBarListener) {
                // The listener is built once and kept in a field so onDestroy can pass the same
                // instance to removeNavigationBarListener; its callback forwards to
                // onNavigationBarChanged for subclasses to override.
                if (mNavigationBarListener == null) {
                    mNavigationBarListener = new NavigationBarListener() {
                        @Override
                        public void onChanged(boolean visible) {
                            onNavigationBarChanged(visible);
                        }
                    };
                }
                KeyboardUtils.addNavigationBarListener(mNavigationBarListener);
            }
        }
    }

    /**
     * 检测注册软键盘监听
     */
    private void checkRegisterOnSoftKeyboardListener() {
        if (mIsFixbug5497) {
            //判断注册软键盘监听
            //注册软键盘事件的监听
            if (isRegisterSoftKeyboardListener) {
                // Built once and held so the instance removed in onDestroy matches the one added
                // here; its callback forwards to onSoftKeyboardStateChange.
                if (mOnSoftKeyboardListener == null) {
                    mOnSoftKeyboardListener = new OnSoftKeyboardListener() {
                        @Override
                        public void onChanged(boolean visible) {
                            onSoftKeyboardStateChange(visible);
                        }
                    };
                }
                KeyboardUtils.addOnSoftKeyboardListener(mOnSoftKeyboardListener);
            }
        }
    }

    /**
     * 判断软键盘显示状态
     * @return 软键盘显示状态
     */
    public boolean isKeyboardShowing() {
        // Treats the keyboard as shown when the screen height minus the visible frame height is
        // more than a third of the screen. Example: a 1920 screen with a visible frame from 0 to
        // 1100 hides 820, which is above 640, so true; a frame 1800 high hides 120, so false.
        Rect r = new Rect();
        int nDecorViewInvisibleHeight = ScreenUtils.getScreenHeight(this);
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return (nDecorViewInvisibleHeight - (r.bottom - r.top)) > nDecorViewInvisibleHeight / 3;
    }

    /**
     * 隐藏状态栏
     */
    public void hideStatusBar() {
        // FLAG_FULLSCREEN is passed as both flags and mask, so only that bit of the window flags
        // changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Binds the base layout's views and starts with the right buttons, the close icon and the
     * loading pager hidden; every id looked up here must exist in the layout from
     * getBasePageLayoutId, since most results are used without a null check.
     */
    private void init() {
        mBaseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        mContentLayout = (FrameLayout) findViewById(R.id.contentLayout);
        mLeftLayout = (RelativeLayout) findViewById(R.id.leftLayout);
        mRightLayout = (RelativeLayout) findViewById(R.id.rightLayout);
        mRightLeftLayout = (RelativeLayout) findViewById(R.id.rightLeftButton);
        mLeftRightClose = (ImageView) findViewById(R.id.leftRightClose);
        mLeftTextView = (TextView) findViewById(R.id.leftTextView);
        mLeftImageView = (ImageView) findViewById(R.id.leftIv);
        mRightTextView = (TextView) findViewById(R.id.rightTextView);
        mRightButton = (Button) findViewById(R.id.right_btn);
        mRightLeftTextView = (TextView) findViewById(R.id.rightLeftTextView);
        mMidTv = (TextView) findViewById(R.id.midTxt);
        mMidContentFrameLayout = (FrameLayout) findViewById(R.id.layout_mid_content);
        mUnderMidTv = (TextView) findViewById(R.id.under_mid_txt);
        mMidSmallTv = (TextView) findViewById(R.id.midSmallTxt);
        mRightImageView = (ImageView) findViewById(R.id.rightIv);
        mRightLeftImageView = (ImageView) findViewById(R.id.rightLeftIv);
        mEmailSendStateView = (EmailSendStateView) findViewById(R.id.email_send_state_view);
        mBadgeTextView = (TextView) findViewById(R.id.tv_badge);
        // The left layout, right layout, right-left layout, close icon and reload button all
        // report to onClick, which itself acts only on the leftLayout and btn_reload ids.
        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        mRightLayout.setVisibility(View.GONE);
        mRightLeftLayout.setOnClickListener(this);
        mRightLeftLayout.setVisibility(View.GONE);
        mLeftRightClose.setVisibility(View.GONE);
        mLeftRightClose.setOnClickListener(this);
        mTitleWithRegisterBarLayout = (LinearLayout) findViewById(R.id.layout_title_with_register_bar);
        mTitleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        mLoadingPager = (LoadingPager) findViewById(R.id.loading_pager);
        mLoadingPager.setVisibility(View.GONE);
        mReloadButton = (Button) findViewById(R.id.btn_reload);
        mReloadButton.setOnClickListener(this);
    }

    /**
     * <判断显示锁功能>
     * @param needCheck 外部传入是否必须需要检测
     */
    private boolean checkLock(boolean needCheck) {
        // Returns true only after it has started UnlockActivity. The launcher, call,
        // database-upgrade and unlock pages never lock; other pages pass the lock-enabled and
        // fresh-login tests, then either the MainActivity-creation test or the idle-time test, and
        // a forced lock can turn that last result true.
        LogUtils.i(TAG, "checkLock:entry!");
        boolean ret = false;
        //跳过启动页
        if (getClass() == EditionConfig.getLauncherClass()) {
            LogUtils.d(TAG, "checkLock:LauncherActivity!");
            return false;
        }
        //跳过拔打电话页面
        if (getClass() == NewCallActivity.class) {
            LogUtils.d(TAG, "checkLock:NewCallActivity!");
            return false;
        }
        //跳过数据库升级
        if (getClass() == UpdateDbActivity.class) {
            LogUtils.d(TAG, "checkLock:UpdateDbActivity!");
            return false;
        }
        //跳过本身
        if (getClass() == UnlockActivity.class) {
            LogUtils.d(TAG, "checkLock:UnlockActivity!");
            return false;
        }
        // Consumes mIsMainCreate: the first non-forced check after MainActivity is created returns
        // without locking, because onCreate has already posted a forced check.
        if (mIsMainCreate && !needCheck) {
            LogUtils.i(TAG, "checkLock:main 创建后，onStart不用执行锁检测");
            mIsMainCreate = false;
            return false;
        }
        //判断有无锁定
        if (!LockConfig.isLockOpen(this)) {
            LogUtils.d(TAG, "checkLock:no lock!");
            return false;
        }
        //判断是否为刚从登录页面返回回来的
        if (LockConfig.isFromLogin(this)) {
            LogUtils.d(TAG, "checkLock:from login!");
            LockConfig.setFromLogin(this, false);
            LockConfig.setLastActiveTime(this, System.currentTimeMillis());
            return false;
        }
        // With needCheck, only MainActivity locks; otherwise the page locks when more than 60 ×
        // 1000 = 60,000 ms have passed since the stored last active time, so last activity 90 s
        // ago gives true and 30 s ago gives false.
        if (needCheck) {
            //目标界面是否为主界面
            if (getClass() == MainActivity.class) {
                ret = true;
            }
            LogUtils.d(TAG, "checkLock:from MainActivity create! isOpenLock:" + ret);
        } else {
            //判断是否在一分钟之内
            if (System.currentTimeMillis() - LockConfig.getLastActiveTime(this) > 60 * 1000) {
                ret = true;
            }
            LogUtils.d(TAG, "checkLock:time check->isOpenLock:" + ret);
        }

        // A forced lock from LockConfig makes the result true even when the test above said no,
        // though the early returns above still win over it.
        ret |= LockConfig.isForceLock(this);
        if (ret) {
            LogUtils.d(TAG, "checkLock:->isOpenLock:" + ret);
            LockConfig.setLocking(this, true);
            //开启锁定
            ActivityUtils.startActivity(this, UnlockActivity.class);
        }
        return ret;
    }

    /**
     * <判断显示锁功能及升级>
     * @param needCheck 外部传入是否必须需要检测
     */
    private boolean checkPopActivity(boolean needCheck) {
        // The lock comes before the database upgrade: when the lock screen opens, checkUpdate is
        // not run and false is returned, so a true result means an upgrade was started.
        LogUtils.d(TAG, "checkPopActivity:entry!");
        if (checkLock(needCheck)) {
            LogUtils.d(TAG, "checkPopActivity:open lock!");
            return false;
        }
        return checkUpdate();
    }

    /**
     * 检测是否需要启动数据库升级
     * @return true 启动升级
     */
    private boolean checkUpdate() {
        LogUtils.d(TAG, "checkUpdate:entry!");
        if (getClass() == EditionConfig.getLauncherClass()) {
            LogUtils.d(TAG, "checkUpdate:LauncherActivity!");
        }
        // The upgrade page never starts an upgrade on itself.
        if (getClass() == UpdateDbActivity.class) {
            LogUtils.d(TAG, "checkUpdate:UpdateDbActivity!");
            return false;
        }
        // The result is also kept in mIsOpenDbUpdate so other code can see whether the upgrade was
        // launched.
        mIsOpenDbUpdate = DbUpdatePresenter.startUpdateIfNeed(this);
        return mIsOpenDbUpdate;
    }

    /**
     * 获取网络信息，首次时先申请权限
     */
    private void getNetMsg() {
        // The permission prompt is shown only while SessionConfig marks this as the first request;
        // network info is reported whether the permissions are granted or refused, and on later
        // calls it is reported straight away.
        if (SessionConfig.isFirstRequestPermission(this)) {
            PermissionUtils.requestPermissions(this,
                    new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void gotPermissions() {
                            LogUtils.d(TAG, "getNetMsg- gotPermissions--getNetAnalyMsg");
                            AnalyticsUtils.reportNetInfo(VanishApplication.getAppContext());
                        }

                        @Override
                        public void rejectPermissions(List<String> list) {
                            LogUtils.d(TAG, "getNetMsg- rejectPermissions--getNetAnalyMsg");
                            AnalyticsUtils.reportNetInfo(VanishApplication.getAppContext());
                        }

                        @Override
                        public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale callback) {
                            return false;
                        }
                    });
            // The flag is cleared as soon as the request is issued, before the user answers, so a
            // second call during the prompt goes straight to reporting.
            SessionConfig.setFirstRequestPermission(this, false);
        } else {
            AnalyticsUtils.reportNetInfo(VanishApplication.getAppContext());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root's own layout parameters are dropped and the
        // view is added into mContentLayout with FrameLayout's default parameters, under the base
        // title bar rather than in place of the window content.
        View container = LayoutInflater.from(this).inflate(layoutResID, null);
        mContentLayout.addView(container);
    }

    /**
     * 提供给子类设置标题栏背景色
     * @param color
     */
    protected void setTitleBarBackgroundColor(int color) {
        // Takes a resolved color value, not a color resource id.
        mTitleLayout.setBackgroundColor(color);
    }

    /**
     * 替换标题栏
     * @param title
     */
    protected void replaceTitleBar(View title) {
        // Clears all current children of the title layout before adding the given view, so nothing
        // that was inside it before stays visible.
        mTitleLayout.removeAllViews();
        mTitleLayout.addView(title);
    }

    /**
     * 设置是否显示标题栏
     * @param visibility
     */
    protected void setTitleBarVisiable(int visibility) {
        // Both this method and setTitleBarVisible act on the outer title container, which also
        // decides isTitleBarVisible and whether showEmailSendState shows anything.
        setViewVisible(mTitleWithRegisterBarLayout, visibility);
    }

    /**
     * 设置标题栏的显示状态
     * @param visibility -> View.GONE
     */
    public void setTitleBarVisible(int visibility) {
        setViewVisible(mTitleWithRegisterBarLayout, visibility);
    }

    /**
     * A null view is ignored, so calling these before the container is bound does nothing.
     */
    private void setViewVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 设置中部TextView显示内容
     * @param text
     */
    public void setMidSmallText(String text) {
        mMidSmallTv.setText(text);
    }

    /**
     * 设置中部TextView显示内容
     * @param resId
     */
    public void setMidSmallText(int resId) {
        mMidSmallTv.setText(resId);
    }

    /**
     * 设置中部TextView显示内容
     * @param text
     */
    public void setMidText(String text) {
        // The custom middle content is hidden and mMidTv is made visible, as in the resource
        // overload below.
        mMidContentFrameLayout.setVisibility(View.GONE);
        mMidTv.setVisibility(View.VISIBLE);
        mMidTv.setText(text);
    }

    /**
     * 设置群组名称及成员个数
     * @param mainText
     * @param count 成员个数
     */
    public void setMidText(String mainText, int count) {
        // Delegates to updateGroupNameMember, which builds "name(count)" and shortens the name
        // until it fits the title width.
        updateGroupNameMember(mainText, count);
    }

    /**
     * 设置中部TextView显示内容
     * @param resId
     */
    public void setMidText(int resId) {
        mMidContentFrameLayout.setVisibility(View.GONE);
        mMidTv.setVisibility(View.VISIBLE);
        mMidTv.setText(resId);
    }

    /**
     * 添加中布局自定义view
     * @param view
     */
    public void addMidContentView(View view) {
        // The custom frame is shown even when view is null, and then any earlier custom child
        // stays; a non-null view replaces the frame's single child unless it already is that
        // child.
        mMidTv.setVisibility(View.GONE);
        mMidContentFrameLayout.setVisibility(View.VISIBLE);
        if (view != null) {
            // Only index 0 is compared, because removeAllViews below keeps the frame to one child.
            View childView = mMidContentFrameLayout.getChildAt(0);
            //已添加则不重复添加
            if (childView != null) {
                if (childView == view) {
                    LogUtils.d(TAG, "addMidContentView view is add in layout>warn!");
                    return;
                }
            }
            mMidContentFrameLayout.removeAllViews();
            mMidContentFrameLayout.addView(view);
        }
    }

    /**
     * 设置回退按钮显示
     * @param visibility
     */
    public void setLeftLayoutVisible(int visibility) {
        mLeftLayout.setVisibility(visibility);
    }

    /**
     * 设置左上角关闭图标显示
     * @param visibility
     */
    public void setLeftRightCloseVisible(int visibility) {
        mLeftRightClose.setVisibility(visibility);
    }

    /**
     * 设置中部文本的字体颜色
     * @param color
     */
    protected void setMidTextColor(int color) {
        mMidTv.setTextColor(color);
    }

    /**
     * 设置底部中部文本的字体颜色
     */
    protected void setUnderMidTextColor(int color) {
        mUnderMidTv.setTextColor(color);
    }

    /**
     * 设置底部中部文本是否可见
     * @param visible 是否可见
     */
    public void setUnderMidTvVisibility(int visible) {
        mUnderMidTv.setVisibility(visible);
    }

    /**
     * 设置底部中部文本并显示
     */
    public void setUnderMidText(String text) {
        // The subtitle is made visible on every call, even for empty text.
        mUnderMidTv.setVisibility(View.VISIBLE);
        mUnderMidTv.setText(text);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        // Returns quietly when the input method is not active or nothing has focus, and any
        // exception is swallowed, so callers need no checks of their own.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (!imm.isActive()) {
                return;
            }
            View view = getCurrentFocus();
            if (view == null) {
                return;
            }
            view = getCurrentFocus();
            if (view == null) {
                return;
            }
            if (view.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Turning touch focusability off and back on around clearFocus drops the focus while
            // leaving the view focusable by a later tap.
            view.setFocusableInTouchMode(false);
            view.clearFocus();
            view.setFocusableInTouchMode(true);
        } catch (Exception e) {
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyBoard(final EditText editText) {
        try {
            // Waits 500 ms on mHandler before focusing the field and showing the keyboard, and
            // also enables the field first, which the overload with a delay does not do.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    editText.setEnabled(true);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                }
            }, 500);
        } catch (Exception e) {

        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyBoard(final EditText editText, long delayTime) {
        try {
            // The delay is capped at 1000 ms: 3000 becomes 1000, while 200 stays 200.
            if (delayTime > 1000) {
                delayTime = 1000;
            }
            // Copied into a final local because the parameter is reassigned above and the
            // anonymous Runnable can only capture final values.
            final long delay = delayTime;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, delay);
        } catch (Exception e) {

        }
    }

    /**
     * 隐藏当前焦点的软键盘
     */
    public void hideSoftInputFromWindow() {
        // Uses whatever view has focus; with no focused view the overload below does nothing.
        hideSoftInputFromWindow(getCurrentFocus());
    }

    /**
     * 隐藏软键盘
     * @param view
     */
    protected void hideSoftInputFromWindow(View view) {
        if (view != null) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏软键盘
     * @param view
     */
    protected void hideSoftInputFromWindow(View view, Context context) {
        // Uses the given context's input method service; when either argument is null it only logs
        // whether the view was the missing one.
        if (view != null && context != null) {
            InputMethodManager manager = ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            LogUtils.i(TAG, "hideSoftInputFromWindow:hide this error!!" + (view == null));
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftInputFromWindow() {
        // Targets the view that holds focus at this moment, so a field should be focused before
        // calling this.
        View view = getCurrentFocus();
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 设置左上角文本按钮文本为resId
     * @param resId
     */
    public void setLeftTvText(int resId) {
        mLeftTextView.setText(resId);
        // Clearing the background means text and background image do not both show;
        // setLeftTvBackground in turn blanks the text.
        mLeftTextView.setBackgroundResource(0);
    }

    /**
     * 设置左上角文本按钮文本为text
     */
    public void setLeftTextView(String text) {
        // Unlike setLeftTvText, this overload also makes the left layout visible.
        mLeftLayout.setVisibility(View.VISIBLE);
        mLeftTextView.setText(text);
    }

    /**
     * 设置左上角文本按钮背景
     */
    public void setLeftTvBackground(int resId) {
        mLeftTextView.setText("");
        mLeftTextView.setBackgroundResource(resId);
    }

    /**
     * 设置左上角文本按钮文本颜色
     */
    public void setLeftTvColor(int color) {
        mLeftTextView.setTextColor(color);
    }

    /**
     * 设置右上角文本按钮的显示文本为resId
     */
    public void setRightTvText(int resId) {
        // Each right-side setter makes mRightLayout visible, because init() hides it.
        mRightLayout.setVisibility(View.VISIBLE);
        mRightTextView.setText(resId);
    }

    /**
     * 设置右上角文本按钮的显示文本为text
     */
    public void setRightTvText(String text) {
        mRightLayout.setVisibility(View.VISIBLE);
        mRightTextView.setText(text);
    }

    /**
     * 设置右上角Layout的显示效果
     */
    public void setRightLayoutVisible(int visibility) {
        mRightLayout.setVisibility(visibility);
    }

    /**
     * 设置右上角Layout的可点击Enable
     * @param enable
     */
    public void setRightLayoutEnable(boolean enable) {
        // Both enabled and clickable are switched, so a disabled layout stops delivering clicks to
        // onClick.
        mRightLayout.setEnabled(enable);
        mRightLayout.setClickable(enable);
    }

    /**
     * 获取右上角TextView
     */
    public View getRightTvTextView() {
        return mRightTextView;
    }

    /**
     * 设置右上角文本按钮的背景为resId
     */
    public void setRightTvBackground(int resId) {
        mRightLayout.setVisibility(View.VISIBLE);
        mRightTextView.setBackgroundResource(resId);
    }

    /**
     * 设置右上角文本按钮的字体颜色
     */
    public void setRightTvColor(int color) {
        mRightTextView.setTextColor(color);
    }

    /**
     * 设置右上角图片
     * @param resId
     */
    public void setRightImageView(int resId) {
        mRightLayout.setVisibility(View.VISIBLE);
        mRightImageView.setImageResource(resId);
    }

    /**
     * 设置右上侧图片背景的颜色
     * @param backgroundColor 背景颜色
     */
    public void setRightImageTint(int backgroundColor) {
        // Tints the drawable already set on the right image, so call it after setRightImageView; a
        // single-color ColorStateList applies the same tint in every state.
        Drawable drawable = mRightImageView.getDrawable();
        mRightImageView.setImageDrawable(DrawableUtils.tintDrawable(drawable, ColorStateList.valueOf(backgroundColor)));
    }

    /**
     * 设置左上角图片
     * @param resId
     */
    public void setLeftImageResid(int resId) {
        // The left text is hidden so only the image shows in the left slot.
        mLeftTextView.setVisibility(View.GONE);
        mLeftImageView.setVisibility(View.VISIBLE);
        mLeftImageView.setImageResource(resId);
    }

    /**
     * 设置右上角Layout的显示效果
     */
    public void setRightLeftLayoutVisible(int visibility) {
        mRightLeftLayout.setVisibility(visibility);
    }

    /**
     * 设置导航栏Layout的显示效果
     * @param resId 资源id/背景id
     */
    public void setRightLeftBackground(int resId) {
        // Also makes the right-left layout visible, since init() hides it.
        mRightLeftLayout.setVisibility(View.VISIBLE);
        mRightLeftTextView.setBackgroundResource(resId);
    }

    /**
     * 设置导航栏图片按钮的显示
     * @param resId
     */
    public void setRightLeftImageView(int resId) {
        mRightLeftLayout.setVisibility(View.VISIBLE);
        mRightLeftImageView.setImageResource(resId);
    }

    public void setRightLeftImageView(int resId, int color) {
        mRightLeftLayout.setVisibility(View.VISIBLE);
        // The tinted drawable is built from the resource id by DrawableUtils.
        mRightLeftImageView.setImageDrawable(DrawableUtils.getTintDrawable(resId,color));
    }

    public ImageView getRightLeftImageView() {
        return mRightLeftImageView;
    }

    /**
     * 设置导航栏文本按钮的显示文本为resId
     */
    public void setRightLeftTvText(int resId) {
        mRightLeftTextView.setText(resId);
    }

    /**
     * 设置导航栏文本按钮的显示文本为text
     */
    public void setRightLeftTvText(String text) {
        mRightLeftTextView.setText(text);
    }

    /**
     * 设置右上角Button按钮显示的文本
     */
    public void setRightButtonText(int resId) {
        // Shows both the right layout and the button inside it.
        mRightLayout.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(resId);
    }

    /**
     * 设置退出App时的返回类型
     * @param backType BACK_TYPE_FINISH 返回时结束Activity
     *                 BACK_TYPE_EXIT_APP 返回时执行exit()
     */
    protected void setBackType(int backType) {
        // Read only by clickBack: BACK_TYPE_EXIT_APP calls exit(), BASE_TYPE_MOVE_TASK_TO_BACK
        // moves the task to the back, and any other value, including the default 0, finishes the
        // page.
        mBackType = backType;
    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick should call super to keep the back and reload handling.
        int id = v.getId();
        if (id == R.id.leftLayout) { // 返回
            clickLeftLayout();

        } else if (id == R.id.btn_reload) {
            clickReload();
        }
    }

    /**
     * Raw touch hook called from dispatchTouchEvent for every event, ahead of swipe-back and
     * keyboard handling; it returns nothing, so it cannot stop an event.
     */
    public static interface TouchListener {

        public void onTouch(MotionEvent event);
    }

    /**
     * 注册一个触摸点击事件
     * @param listener
     */
    public void registerMyTouchListener(TouchListener listener) {
        // Passing null removes the listener; only one is kept at a time.
        myTouchListener = listener;
    }

    /**
     * 点击重新加载按钮
     */
    protected void clickReload() {
    }

    /**
     * 点击左上角背景
     */
    protected void clickLeftLayout() {
        //隐藏键盘
        hideSoftInputFromWindow();
        // The keyboard is hidden before clickBack, so it is closed whether the page then finishes
        // or the back is ignored.
        clickBack();
    }

    /**
     * 点击返回处理
     */
    protected void clickBack() {
        // Back is ignored entirely while the loading pager shows its loading state.
        if (!isProgressIng()) {
            //默认结束掉Activity
            if (mBackType == BACK_TYPE_EXIT_APP) {
                exit();
            } else if (mBackType == BASE_TYPE_MOVE_TASK_TO_BACK) {
                moveTaskToBack(true);
            } else {
                finish();
                // overridePendingTransition must follow finish() to replace the exit animation
                // with the slide to the right.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
            }
        }
    }

    /**
     * 点击Exit按钮
     */
    protected void exit() {
    }

    /**
     * 模拟点击home键
     */
    private void simulateHomeKey() {
        // Starting the home category in a new task brings the home screen to the front without
        // finishing any page.
        LogUtils.d(TAG, "模拟按了home键，把桌面调用起来");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * A selected fragment that returns true from handleBackPressed consumes the press; otherwise,
     * or with no fragment, clickBack decides.
     */
    @Override
    public void onBackPressed() {
        //Fragment处理返回事件
        if (mHolderFragment != null && mHolderFragment.handleBackPressed()) {
            //none
        } else {  //Activity处理返回事件
            clickBack();
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Set through BackHandledInterface; the last fragment to call it wins.
        mHolderFragment = selectedFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The floating window is refreshed after each configuration change this page receives.
        FloatWindowManager.getInstance().refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks on mHandler, such as the delayed lock check and keyboard runnables,
        // are dropped so they never touch a destroyed page.
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        //从Activity栈移除
        if (mActiMgr != null) {
            mActiMgr.removeActivity(this);
        }
        //在指定页面尝试触发链式任务
        if (hasChainDealAfterSwitchToForeground && ChainDealHelper.isChainDealPage(this)) {
            // Only a page whose onStart set the flag, and which ChainDealHelper counts as a chain
            // page, runs the chain again here; the flag takes the new result.
            hasChainDealAfterSwitchToForeground = ChainDealHelper.dealChain();
        }
        //解绑软键盘监听
        KeyboardUtils.removeOnSoftKeyboardListener(mOnSoftKeyboardListener);
        mOnSoftKeyboardListener = null;
        //解绑导航栏监听
        KeyboardUtils.removeNavigationBarListener(mNavigationBarListener);
        mNavigationBarListener = null;
        LogUtils.i(TAG, "onDestroy");
    }

    /**
     * Only logs; every registered page receives an event of this type.
     */
    public void onEventMainThread(NullEvent event) {
        LogUtils.d(TAG, "EBSNull");
    }

    public void onEventMainThread(CalendarTipEvent event) {
        LogUtils.d(TAG, "onEventMainThread EBCalendarTip");
        // An event without calendar data is dropped.
        if (event.getEvent() == null) {
            LogUtils.d(TAG, "onEventMainThread EBCalendarTip id->error");
            return;
        }
        // The top page's simple name is compared with this page's class name (TAG holds it only
        // in debug builds).
        String topName = ActivityStack.getInstance().getTopActivity().getClass().getSimpleName();
        LogUtils.d(TAG, "onEventMainThread EBCalendarTip topName " + topName + " Tag = " + TAG);
        // getSimpleName returns an empty string for an anonymous class, so such a top page gets no
        // dialog.
        if (StringUtils.isEmpty(topName)) {
            return;
        }
        //只在栈顶页面显示
        if (getClass().getSimpleName().equals(topName)) {
            showCalendarDialog(event.getEvent());
        }
    }

    /**
     * State 1 shows success and state 2 shows failure; any other value is ignored.
     */
    public void onEventMainThread(EmailSendResultEvent event) {
        LogUtils.d(TAG, "onEventMainThread EBSendEmailResult sendState=" + event.getSendState());
        int sendState = event.getSendState();
        if (sendState == 1) {
            showEmailSendState(true);
        } else if (sendState == 2) {
            showEmailSendState(false);
        }
    }

    /**
     * 显示日历事件提醒框
     */
    private void showCalendarDialog(final CalendarEventPojo eventPojo) {
        // The dialog cannot be cancelled, so it closes only through the noted or learn-more
        // actions, each of which also logs an analytics event.
        final CalendarDialog dialog = new CalendarDialog(this).builder().setCancelable(false).setEvent(eventPojo);
        dialog.setOnNotedListener(new CalendarDialog.OnNotedListener() {
            @Override
            public void onNoted() {
                dialog.dismiss();
                AnalyticsUtils.onEvent("cCaleNoted");
            }
        });
        dialog.setOnLearnMoreListener(new CalendarDialog.OnLearnMoreListener() {
            @Override
            public void onLearnMore() {
                CalendarEventDetailActivity.start(BaseActivity.this, eventPojo, 2);
                dialog.dismiss();
                AnalyticsUtils.onEvent("cCaleLearnMore");
            }
        });
        dialog.show();
    }

    /**
     * 标题栏可见时显示邮件发送状态
     */
    protected void showEmailSendState(boolean isSendSuccessed) {
        LogUtils.d(TAG, "showEmailSendState isSendSuccessed=" + isSendSuccessed);
        // Nothing is shown when the title bar is hidden or not yet bound.
        if (mTitleWithRegisterBarLayout != null && mTitleWithRegisterBarLayout.getVisibility() == View.VISIBLE) {
            mEmailSendStateView.setSendSuccessed(isSendSuccessed);
            mEmailSendStateView.startAnim();
        }
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    public void toast(String toast) {
        // Null or empty text shows no toast.
        if (StringUtils.isEmpty(toast)) {
            return;
        }
        ToastUtils.show(toast);
    }

    /**
     * 检查升级操作
     * @param isBgReq 是否后台升级检查
     */
    protected void checkUpdate(boolean isBgReq) {
        LogUtils.d(TAG, "checkUpdate isBgReq=" + isBgReq);
        // This page is passed as the listener; result() below is its empty default for subclasses
        // to override.
        AppUpdateManager.getInstance().checkUpdate(this, isBgReq, this);
    }

    /**
     * 初始化头部背景颜色-》子类可重写
     * @param context 上下文对象
     * @param color 状态栏颜色
     */
    @SuppressLint("InlinedApi")
    public void setStatusBarColor(Activity context, int color) {
        // 6.0以下colorPrimary使用colorPrimaryDark
        if (getResources().getColor(R.color.colorPrimary) == color && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(context, getResources().getColor(R.color.colorPrimaryDark));
        } else {
            // Any other color, and every color from API 23 (M) up, is applied unchanged.
            StatusBarUtils.setColor(context, color);
        }
    }

    /**
     * 根据颜色设置亮暗模式<br>
     * 如果是状态栏颜色是浅色的，那么状态栏文字设置为深色
     */
    public void checkSetLightOrDarkMode(Activity context, int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Weighted brightness of the color: white (255,255,255) gives 255, at least 192, so
        // setLightMode is used; pure red (255,0,0) gives 76.2, so setDarkMode is used; gray
        // (200,200,200) gives 200, so light mode.
        double gray = 0.299 * red + 0.587 * green + 0.114 * blue;
        if (gray >= 192.0) {
            StatusBarUtils.setLightMode(context, false);
        } else {
            StatusBarUtils.setDarkMode(context, false);
        }
    }

    /****** 以下为不常用接口内容********/

    /**
     * <显示加载框>
     */
    public void showProgressDialog(final int textId) {
        // -1 means no text and gives an empty prompt.
        String text = textId != -1 ? getString(textId) : "";
        showProgressDialog(text);
    }

    /**
     * <显示加载框>
     * @param text 文字描述
     */
    public void showProgressDialog(final String text) {
        // Skipped while finishing, so a closing page does not show the overlay.
        if (isFinishing()) {
            LogUtils.d(TAG, "showProgressDialog isFinishing");
            return;
        }
        // showProgressDialog passes 3, showLoadingPager(String) passes 1 and showErrorPager passes
        // 2 to LoadingPager.showState.
        showLoadingPager(3, text);
    }

    /**
     * <显示加载框>
     * @param textId 文字描述
     * @param delay 几毫秒后消失
     */
    public void showDelayProgressDialog(int textId, long delay) {
        LogUtils.d(TAG, "showDelayProgressDialog");
        // Rejects -1 and negative delays; a delay of 0 is allowed and dismisses on the next pass
        // of the message loop.
        if (textId == -1 || delay < 0) {
            LogUtils.d(TAG, "showDelayProgressDialog 参数错误 resId->" + textId + ",delay->" + delay);
            return;
        }
        //1.0 显示加载框
        showProgressDialog(getString(textId));
        //2.0 定时取消加载框
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses only if isProgressIng still reports the loading state when the delay
                // ends.
                if (isProgressIng()) {
                    dismissProgressDialog();
                }
            }
        }, delay);
    }

    /**
     * 消失加载框
     */
    public void dismissProgressDialog() {
        if (isFinishing()) {
            LogUtils.d(TAG, "dismissProgressDialog isFinishing");
            return;
        }
        // Hides the pager whatever state it shows.
        mLoadingPager.setVisibility(View.GONE);
    }

    /**
     * Empty AppUpdateManager.UpdateListener callback for subclasses to override.
     */
    @Override
    public void result(boolean eventCheck) {
    }

    /**
     * <显示加载框>
     * @param text 文字描述
     */
    private void showLoadingPager(int type, String text) {
        // The state is set before the pager is made visible.
        mLoadingPager.showState(type, text);
        mLoadingPager.setVisibility(View.VISIBLE);
    }

    /**
     * loading界面显示提示信息
     */
    protected void setProgressMsg(String msg) {
        // The prompt changes only while the loading state shows; otherwise the message is dropped.
        if (isProgressIng()) {
            mLoadingPager.setPrompt(msg);
        }
    }

    /**
     * loading显示状态
     */
    public boolean isProgressIng() {
        // False when the pager has not been bound.
        return mLoadingPager != null && mLoadingPager.isLoadingVisible();
    }

    /**
     * 显示错误页面
     */
    protected void showErrorPager() {
        if (isFinishing()) {
            LogUtils.d(TAG, "showProgressDialog isFinishing");
            return;
        }
        showLoadingPager(2, null);
    }

    /**
     * <显示加载框>
     */
    protected void showLoadingPager(int textId) {
        // The resource id must be valid; unlike showProgressDialog(int), -1 is not turned into
        // empty text here.
        String text = getString(textId);
        showLoadingPager(text);
    }

    /**
     * <显示加载框>
     * @param text 文字描述
     */
    protected void showLoadingPager(final String text) {
        if (isFinishing()) {
            LogUtils.d(TAG, "showProgressDialog isFinishing");
            return;
        }
        showLoadingPager(1, text);
    }

    /**
     * 退出注销处理，注销推送后结束进程
     */
    protected void truthExit() {
        // Tears down in order: analytics flush, call release, finishing all pages, then clearing
        // user, config, email, calendar tasks and cached data, and finally the push unregister
        // request; the process is killed in both the success and the failure callback.
        AnalyticsUtils.flush();
        CallManager.getInstance().release();
        ActivityStack.finishAllActivities();
        //清除用户参数
        UserManager.clearUser();
        ChatConfigManager.clear();
        EmailManager.clear();
        CalendarHelper.clearTasks(0, 32);
        DataCleanManager.getInstance().clean();
        PushRegisterApi.unregister(new ApiCallback<BaseEntity<Object>>(this, false, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // Forwards to handleSuccess, which runs the base success handling, records the
                // push as unregistered, then kills the process.
                handleSuccess(entity);
            }

            public void handleSuccess(BaseEntity<Object> entity) {
                super.onSuccess(entity);
                SessionConfig.setPushUnregistered(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onFail() {
                super.onFail();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // The badge count is reset to 0 and the shown flag cleared only when DebugConfig enables
        // badges.
        if (DebugConfig.isBadgeEnabled()) {
            //清除应用角标
            ShortcutBadger.applyCount(VanishApplication.getAppContext(), 0);
            SessionConfig.setBadgeShown(VanishApplication.getAppContext(), false);
        }
    }

    /**
     * 上次检测更新时间
     * @return true 需要检测
     */
    protected boolean needCheckUpdate() {
        LogUtils.d(TAG, "needCheckUpdate");
        long now = System.currentTimeMillis();
        long time = SessionConfig.getLastCheckUpdateTime(this);
        // Example: a last check 5 hours ago gives 18,000,000 ms, above 14,400,000, so true; 3
        // hours gives 10,800,000, so false; a last time of 0 makes diff equal to now and gives
        // true.
        long diff = now - time;
        LogUtils.d(TAG, "needCheckUpdate curTime->" + now + ",lastCheckUpdateTime->" + time + ",diff->" + diff);
        if (diff > DIFF) { //判断是否大于4h
            LogUtils.d(TAG, "needCheckUpdate Class->" + getClass().toString() + ",curTime->" + now);
            return true;
        }
        return false;
    }

    /**
     * 应用更新处理
     */
    protected void dealAppUpdate() {
        // Checks when four hours have passed or AppUpdateManager has a pending request; the
        // pending flag is cleared before the check so it fires only once.
        if (needCheckUpdate() || AppUpdateManager.isNeedCheck()) {
            LogUtils.d(TAG, "needCheckUpdate is true");
            AppUpdateManager.setNeedCheck(false);
            // true marks this as a background check.
            checkUpdate(true);
        }
    }

    /**
     * 处理主界面数据请求
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The launcher only passes on to the first screen: it is not counted, so that screen's
        // start is the first in the foreground and runs the checks below.
        if (getClass() == EditionConfig.getLauncherClass()) {
            return;
        }
        // Read once and used to gate both the foreground work and the lock and upgrade check
        // below.
        boolean needSyncPush = SessionConfig.isNeedSyncPush(this);
        // actiCount 0 means no counted page is started, so this start brings the app back to the
        // foreground.
        if (actiCount == 0 && needSyncPush) {
            //主页才去请求
            if (ActivityStack.getInstance().hasActivity(HomeActivity.class)) {
                // The upgrade page is left out, so it never triggers sync or the other foreground
                // work.
                if (getClass() != UpdateDbActivity.class && getClass() != EditionConfig.getLauncherClass()) {
                    //落地页不用拉取push
                    hasChainDealAfterSwitchToForeground = ChainDealHelper.dealChain();
                    EventBus.getDefault().post(new EventSwitchActivityTask(false));
                    dealAppUpdate();
                    LogUtils.d(TAG, "onStart:doGetPushData get-data-except-id");
                    DataSyncHelper.syncData(this);
                    EventBus.getDefault().post(new HomeRefreshEvent());
                    checkUserIsAdmin();
                    // User info goes through one shared presenter created on first use for all
                    // pages.
                    getUserInfoPresenter().requestUserInfo(UserManager.getInstance().getUserId(), 0);
                    CallNotifier.start();
                }
            }
        }
        LogUtils.d(TAG, "onStart-->111actiCount=" + actiCount);
        if (actiCount == 0 && needSyncPush) {
            // Runs after the sync block, with needCheck false, so the one-minute idle rule
            // applies.
            checkPopActivity(false);
        }
        // The counter rises after the checks above, so they see the value from before this page
        // started; onStop lowers it, and the launcher changes neither.
        actiCount++;
        LogUtils.d("actiCount", "onStart-->actiCount=" + actiCount);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");
        if (getClass() == EditionConfig.getLauncherClass()) {
            return;
        }
        // The decrement comes before the sync test so the count stays balanced with onStart even
        // when sync is off.
        --actiCount;
        LogUtils.d("actiCount", "onStop-->actiCount=" + actiCount);
        if (!SessionConfig.isNeedSyncPush(this)) {
            return;
        }
        // Reaching 0 means the last counted page stopped: listeners get a switch event with true,
        // where onStart posts false, and read marks are sent at once.
        if (actiCount == 0) {
            EventBus.getDefault().post(new EventSwitchActivityTask(true));
            MarkReadManager.getInstance().sendMarkReadMsgImmediately();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, "onNewIntent");

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only logs; nothing is written into outState here.
        LogUtils.i(TAG, "onSaveInstanceState");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so the callbacks passed to PermissionUtils.requestPermissions, as in
        // getNetMsg, can run.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Declared final so subclasses cannot override key handling; back presses reach onBackPressed
     * instead.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * 处理软件盘外部事件隐藏
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != myTouchListener) {
            myTouchListener.onTouch(ev);
        }
        if (mSwipeBackHelper != null) {
            mSwipeBackHelper.dispatchTouchEvent(ev);
        }
        // On each ACTION_DOWN, the view a subclass names in notHideSoftKeyboardWhenClick, or else
        // the focused view, is the area a touch must fall outside of to hide the keyboard; this
        // runs only when isShouldHideKeyboardWhenClickOutsizeEditText is set.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = notHideSoftKeyboardWhenClick();

            if (v == null) {
                v = getCurrentFocus();
            }

            if (isShouldHideKeyboardWhenClickOutsizeEditText && isShouldHideKeyboard(v, ev)) {
                hideSoftKeyBoard();
            }
        }
        boolean ret = false;
        // Exceptions thrown while dispatching are printed and the event is reported as not handled
        // instead of ending the page.
        try {
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Return whether the touch is outside the view.
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside. Example: a view
            // at (100,200) sized 300×80 gives right 400 and bottom 280; a touch at (250,240) is
            // inside and returns false, and one at (250,300) returns true.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 点击事件不隐藏键盘的view，可以由子类重写
     * @return
     */
    protected View notHideSoftKeyboardWhenClick() {
        // A subclass returns a view here to make touches on it, rather than on the focused view,
        // count as inside.
        return null;
    }

    /**
     * 设置中部显示群组名称，群组成员个数<br>
     * 群组名称长度大于最大显示宽度的时候截取
     * @param groupName 完整名称
     * @param groupMemberCount 群组成员个数
     */
    private void updateGroupNameMember(String groupName, int groupMemberCount) {
        LogUtils.d(TAG, "updateGroupNameMember");
        if (StringUtils.isEmpty(groupName)) {
            LogUtils.i(TAG, "groupName ->error");
            return;
        }
        // Shortening starts at 9 characters and fits the text to mMidTv's max width;
        // setMidText(String) then shows the result in the plain title view.
        setMidText(subStringGroupName(groupName, 9, groupMemberCount, mMidTv.getMaxWidth()));
    }

    private boolean checkGroupNameRight(int maxWidth, int currentTextWidth) {
        LogUtils.d(TAG, "checkGroupNameRight midTextMaxSize = " + maxWidth + "  groupNameSize =" + currentTextWidth);
        // Strictly less: a text exactly as wide as maxWidth is rejected and shortened again.
        return (maxWidth > currentTextWidth);
    }

    private String subStringGroupName(String text, int mLength, int groupMemberCount, int maxWidth) {
        LogUtils.d(TAG, "subStringGroupName groupName = " + text + " subsize =" + mLength + " groupMemberCount =" + groupMemberCount + " maxWidth =" + maxWidth);
        String groupName = "";
        // Names longer than mLength are cut to mLength characters plus "...(count)", and shorter
        // ones get "(count)". Example: "Project Alpha Team" with count 12 and mLength 9 gives
        // "Project A...(12)"; if that measures wider than maxWidth, the call repeats with 8,
        // giving "Project ...(12)", until one fits.
        if (text.length() > mLength) {
            groupName = text.substring(0, mLength) + "...(" + groupMemberCount + ")";
        } else {
            groupName = text + "(" + groupMemberCount + ")";
        }
        if (checkGroupNameRight(maxWidth, (int) getMidTextView().getPaint().measureText(groupName))) {
            LogUtils.d(TAG, "subStringGroupName groupName -> ok");
            return groupName;
        } else {
            LogUtils.d(TAG, "subStringGroupName groupName -> error");
            return subStringGroupName(text, mLength - 1, groupMemberCount, maxWidth);
        }
    }

    /**
     * 获取UserInfoPresenter
     * @return mUserInfoPresenter
     */
    private static CallPresenter getUserInfoPresenter() {
        // One static presenter, built with null on first use and shared by every page; it is
        // reached from onStart on the main thread.
        if (sUserInfoPresenter == null) {
            sUserInfoPresenter = new CallPresenter(null);
        }
        return sUserInfoPresenter;
    }

    /**
     * 注册耳机插拔检测广播
     */
    protected void registerHeadsetPlugReceiver() {
        // Each call creates and registers a new receiver and replaces the field, so each call
        // should be paired with unregisterHeadsetPlugReceiver before the next.
        headsetPlugReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    /**
     * 解注册耳机插拔检测广播
     */
    protected void unregisterHeadsetPlugReceiver() {
        if (headsetPlugReceiver != null)
            unregisterReceiver(headsetPlugReceiver);
    }

    /**
     * 检测用户是否为管理员，子类重写
     */
    public void checkUserIsAdmin() {
    }

    /**
     * 软键盘显示隐藏监听<br>
     * 该方法是在子类中，当声明软键盘高度监听的时候，监听方法会回调该方法-》子类不用手动声明监听 <br>
     * @param keyboardShow 显示true 隐藏false
     */
    public void onSoftKeyboardStateChange(boolean keyboardShow) {
        LogUtils.d(TAG, "onSoftKeyboardStateChange->" + keyboardShow);

    }

    /**
     * 导航栏显隐事件
     * @param visible true：是显示导航栏 false:导航栏隐藏
     */
    public void onNavigationBarChanged(boolean visible) {
        LogUtils.d(TAG, "onNavigationBarChanged visible=" + visible);

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Like setContentView(int), these add into the content frame below the base title bar
        // instead of replacing the window content.
        mContentLayout.addView(view, params);
    }

    @Override
    public void setContentView(View v) {
        mContentLayout.addView(v);
    }

    /**
     * 设置Activity页面的内容背景
     * @param backgroundRes
     */
    public void setContentLayoutBg(int backgroundRes) {
        mContentLayout.setBackgroundResource(backgroundRes);
    }

    /** Whether the page handles the back key itself; pages that do override it. */
    public boolean isBackHandled() {
        return false;
    }

    public boolean isNetworkAvailable() {
        return com.nordevan.pellaro.utils.NetworkUtils.isNetworkAvailable(this);
    }
}
