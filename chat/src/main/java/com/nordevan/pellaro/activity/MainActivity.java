/*
 * Runs the app's main screen: a bottom RadioGroup with four tabs whose fragments are hidden and
 * shown in one container, plus the startup work done once the screen is created. onCreate reads
 * the Intent extras, builds the views and fragments, and then initMainPage starts services,
 * background Bolts tasks, presenters and first-launch prompts, unless a pending migration jump
 * ends it early. Results come back on the UI thread through Bolts continuations, presenter
 * callbacks and onEventMainThread handlers, which update the badges on the chat, contacts and me
 * tabs. The fields tabIndex and jumpPage are shared between readIntentExtras, selectTab and
 * handleMigrationJump. For that reason readIntentExtras must run before either of the other two.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.migration.MigrateActivity;
import com.nordevan.pellaro.autostart.AutoStartHelper;
import com.nordevan.pellaro.autostart.IntentWrapper;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.config.AppPrefs;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.config.FeatureConfig;
import com.nordevan.pellaro.core.CalendarChatMsgFactory;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.VanishService;
import com.nordevan.pellaro.core.sync.DataSyncHelper;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.database.dao.local.LocalDataDao;
import com.nordevan.pellaro.database.fts.index.FtsIndexManager;
import com.nordevan.pellaro.emotion.manager.EmotionManager;
import com.nordevan.pellaro.event.ApplyFriendRefreshEvent;
import com.nordevan.pellaro.event.ApplyListChangedEvent;
import com.nordevan.pellaro.event.EBClearAllDataEvent;
import com.nordevan.pellaro.event.EBForceUpdateEvent;
import com.nordevan.pellaro.event.EBInviteFriendToggle;
import com.nordevan.pellaro.event.EBMyStatusEvent;
import com.nordevan.pellaro.event.EBRefreshUnReadEvent;
import com.nordevan.pellaro.event.EBUserPermissionUpdate;
import com.nordevan.pellaro.event.autostart.EBAutoStartBadgeEvent;
import com.nordevan.pellaro.event.autostart.EBShowAutoStartGuideEvent;
import com.nordevan.pellaro.fragment.AppsFragment;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.fragment.ChatFragment;
import com.nordevan.pellaro.fragment.ContactFragment;
import com.nordevan.pellaro.fragment.MineFragment;
import com.nordevan.pellaro.keepalive.service.KeepPushService;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.manager.ChatConfigManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.manager.VpnStatusManager;
import com.nordevan.pellaro.manager.chat.ChatNotifier;
import com.nordevan.pellaro.permission.DeptManager;
import com.nordevan.pellaro.presenter.AdminCheckPresenter;
import com.nordevan.pellaro.presenter.ChainDealHelper;
import com.nordevan.pellaro.presenter.ChatListPresenter;
import com.nordevan.pellaro.presenter.GuidePresenter;
import com.nordevan.pellaro.presenter.MyStatusPresenter;
import com.nordevan.pellaro.presenter.chat.ChatBizPresenter;
import com.nordevan.pellaro.presenter.friend.UnreadCountPresenter;
import com.nordevan.pellaro.presenter.report.ReportPresenter;
import com.nordevan.pellaro.presenter.sync.SyncPresenter;
import com.nordevan.pellaro.presenter.vpn.VpnController;
import com.nordevan.pellaro.receiver.ConnectionChangeReceiver;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.api.CrashUploadApi;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.PushHelper;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroupBottomTab;
    private RadioButton radioBtnChat;
    private RadioButton radioBtnContact;
    private RadioButton radioBtnSetting;
    private RadioButton radioOfficialAccount;
    /**
     * Tab to show next: 0 chat, 1 contacts, 2 apps, 3 me. It is set from the "tab_key" extra and
     * put back to 0 by selectTab after each use.
     */
    private int tabIndex = 0;
    private List<Fragment> fragments;
    private ContactFragment contactFragment;
    private ChatFragment chatFragment;
    private MineFragment mineFragment;
    private AppsFragment appsFragment;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private SyncPresenter syncPresenter;
    /**
     * Value of the "jump_page" extra. It becomes null when a bundle lacks that key, which
     * handleMigrationJump tolerates because it compares with the constant on the left.
     */
    private String jumpPage = "";
    /**
     * Makes the delayed update check in onResume run only for the first resume of this instance.
     */
    private boolean firstResume = true;
    private AdminCheckPresenter adminPresenter;
    private TextView chatBadgeView;
    private TextView applyBadgeView;
    private TextView meBadgeView;
    /**
     * The me-tab badge is shown when either this flag or hasStatusText is true; refreshMeBadge
     * combines the two.
     */
    private boolean showAutoStartBadge;
    private boolean hasStatusText;
    private Button appBadgeButton;
    private MyStatusPresenter myStatusPresenter;
    /**
     * Kept in a field so the upload callback can store the exact channel that was sent once the
     * server accepts it.
     */
    private String appChannel;
    private UnreadCountPresenter unreadCountPresenter;
    private GuidePresenter vpnSwitchPresenter;
    private ChatBizPresenter chatBizPresenter;

    /**
     * Opens this screen on the given tab. The "tab_key" extra is read back by readIntentExtras, in
     * onCreate or in onNewIntent.
     */
    public static void startMainTab(Context context, int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_key", tab);
        ActivityUtils.openActivity(context, MainActivity.class, bundle);
    }

    public static void startMainTabDefault(Context context, int tab) {
        startMainTabWithMode(context, tab, false);
    }

    /**
     * Builds the same "tab_key" bundle as startMainTab, but opens the screen through
     * ActivityUtils.startActivity.
     */
    public static void startMainTabWithMode(Context context, int tab, boolean launchSingleTask) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_key", tab);
        ActivityUtils.startActivity(context, MainActivity.class, bundle);
    }

    /**
     * 获取同步Presenter
     */
    private SyncPresenter getSyncPresenter() {
        // The presenter is created lazily on first use; onDestroy destroys it only if it was
        // created.
        if (syncPresenter == null) {
            syncPresenter = new SyncPresenter(null);
        }
        return syncPresenter;
    }

    private ChatBizPresenter getChatBizPresenter() {
        if (chatBizPresenter == null) {
            chatBizPresenter = new ChatBizPresenter(null);
        }
        return chatBizPresenter;
    }

    /**
     * Does nothing until initAdminPresenter has assigned adminPresenter, so the call made from
     * initMainPage before that assignment has no effect.
     */
    @Override
    public void checkUserIsAdmin() {
        if (adminPresenter != null) {
            adminPresenter.check();
        }
    }

    /**
     * The reload click is forwarded to the chat, contact and me fragments; appsFragment is not
     * notified.
     */
    @Override
    protected void clickReload() {
        super.clickReload();
        contactFragment.onReloadClick();
        chatFragment.onReloadClick();
        mineFragment.onReloadClick();
    }

    private void initViews() {
        // Window setup has to come before setContentView inflates the layout and before the
        // findViewById calls that follow.
        setTitleBarVisible(View.GONE);
        //回退
        setBackType(2);
        setContentView(R.layout.page_main);
        radioGroupBottomTab = (RadioGroup) findViewById(R.id.radiogroup_bottom_tab);
        radioBtnChat = (RadioButton) findViewById(R.id.radio_btn_chat);
        radioBtnContact = (RadioButton) findViewById(R.id.radio_btn_contact);
        radioOfficialAccount = (RadioButton) findViewById(R.id.radio_official_account);
        radioBtnSetting = (RadioButton) findViewById(R.id.radio_btn_setting);
        chatBadgeView = (TextView) findViewById(R.id.main_tv_badge);
        meBadgeView = (TextView) findViewById(R.id.tv_me_badge);
        applyBadgeView = (TextView) findViewById(R.id.tv_apply_badge);
        appBadgeButton = (Button) findViewById(R.id.btn_app_badge);
        // Icons and fragments must exist before selectTab. The checked-change listener is attached
        // last, so the setChecked inside selectTab does not also fire onCheckedChanged and switch
        // the fragment twice.
        applyBottomIcons();
        initFragments();
        selectTab(tabIndex);
        radioGroupBottomTab.setOnCheckedChangeListener(this);
    }

    /**
     * Picks the tab from the tabIndex field (the index argument is not read), checks its radio
     * button and shows its fragment. It then resets tabIndex to 0. An unknown value leaves
     * tempFragment null.
     */
    private void selectTab(int index) {
        BaseFragment tempFragment = null;
        switch (tabIndex) {
            case 0:
                radioBtnChat.setChecked(true);
                tempFragment = chatFragment;
                break;
            case 1:
                radioBtnContact.setChecked(true);
                tempFragment = contactFragment;
                break;
            case 2:
                radioOfficialAccount.setChecked(true);
                tempFragment = appsFragment;
                break;
            case 3:
                radioBtnSetting.setChecked(true);
                tempFragment = mineFragment;
                break;
            default:
                break;

        }

        switchFragment(tempFragment, false);
        tabIndex = 0;
    }

    /**
     * The list order chat, contact, apps, me matches indices 0 to 3 in selectTab. switchFragment
     * walks this list to hide whichever fragments are already added.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        contactFragment = new ContactFragment();
        chatFragment = new ChatFragment();
        appsFragment = new AppsFragment();
        mineFragment = new MineFragment();
        fragments.add(chatFragment);
        fragments.add(contactFragment);
        fragments.add(appsFragment);
        fragments.add(mineFragment);
        fragmentManager = getSupportFragmentManager();
    }

    private void switchFragment(Fragment fragment, boolean isToUnDeal) {
        // Hides every added fragment, then shows the target or adds it to R.id.framelayout the
        // first time. For example, after visiting chat and contacts, moving to me hides both and
        // adds MineFragment.
        synchronized (this) {
            fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fmt : fragments) {
                if (fmt.isAdded()) {
                    fragmentTransaction.hide(fmt);
                }
            }
            if (fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.add(R.id.framelayout, fragment);
            }
            // commitAllowingStateLoss lets the switch go through even after the state has been
            // saved. executePendingTransactions applies it at once, so isAdded() is already
            // accurate on the next call.
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Maps the checked button to its fragment, records an analytics event under a per-tab key, and
     * shows the fragment. It fires for user taps and for setChecked calls made once the listener
     * is attached.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtils.log(TAG, "radiobutton checkedId=" + checkedId);
        BaseFragment fragment = null;
        String eventKey = null;
        if (checkedId == R.id.radio_btn_contact) {
            fragment = contactFragment;
            eventKey = "cContactTab";
            AnalyticsUtils.onEvent(eventKey);
        } else if (checkedId == R.id.radio_btn_chat) {
            fragment = chatFragment;
            eventKey = "cChatTab";
            AnalyticsUtils.onEvent(eventKey);
        } else if (checkedId == R.id.radio_official_account) {
            fragment = appsFragment;
            eventKey = "cPluginsTab";
            AnalyticsUtils.onEvent(eventKey);
        } else if (checkedId == R.id.radio_btn_setting) {
            fragment = mineFragment;
            eventKey = "cMeTab";
            AnalyticsUtils.onEvent(eventKey);
        }
        switchFragment(fragment, false);
    }

    /**
     * Runs once from onCreate, after initViews, because several steps here write to badge views. A
     * pending migration jump returns early and skips everything below, including starting the
     * service and setting the first-start flag.
     */
    private void initMainPage() {
        //migration开启
        if (handleMigrationJump()) {
            return;
        }
        // reload Server
        if (!VanishService.isRunning()) {
            VanishService.start(this);
        }
        loadLocalDataList();
        refreshChatList();
        requestPushRegister();
        placeholder();
        uploadCrashFile();
        refreshApplyBadge();
        //处理发现tab显示控制
        requestUserPermissions();
        //加载个性签名，用于检测我的界面是否显示红点
        initMyStatusPresenter();
        // Loads the stored auto-start flag first, so that the refreshMeBadge on the next line uses
        // it. The status flag stays false until the status event arrives.
        loadAutoStartBadgeState();
        refreshMeBadge();
        //已经走到这里，认为第一次启动进入已经结束
        AppPrefs.setNoFirstStart(this, true);
        //发送一次初始请求权限
        // Send one request permissions.
        requestAudioPermission();
        // On the third launch, checkAutoStart starts the guide task asynchronously.
        // checkBatteryOptimization then finds the count at 2 and does nothing, and the guide
        // continuation later resets that count to 0.
        checkUserIsAdmin();
        checkAutoStart();
        checkBatteryOptimization();
        KeepPushService.start(this, true);
        // The admin presenter is only assigned here, after the checkUserIsAdmin call above.
        initAdminPresenter();
        ConnectionChangeReceiver.register(getApplicationContext());
        hasChainDealAfterSwitchToForeground = ChainDealHelper.dealAfterSwitchToForeground();
        //发送拷贝表情资源文件assets通知。
        EmotionManager.getInstance().checkAssetsCopy(this, new EmotionManager.AssetCopyCallback() {
            @Override
            public void onResult(int state) {
                LogUtils.log(TAG, "EmotionManager checkAssetsCopy state=" + state);
            }
        });
        //加载vpn开关状态。
        initVpnPresenter();
        CacheCleaner.checkClean(this, true);
        FtsIndexManager.getInstance().start();
        checkSelfChatroomTip();
        runDelayedTask();
        // Every chat-list change reported by ChatNotifier triggers a refresh of the chat fragment,
        // if it exists.
        ChatNotifier.getInstance().setChatListListener(new ChatListPresenter.ChatListCallbackAdapter() {
            @Override
            public void onChatListChanged() {
                if (chatFragment != null) {
                    chatFragment.refreshList();
                }
            }
        });
    }

    /**
     * 延时2秒执行上报
     */
    private void runDelayedTask() {
        // Posted on the decor view, so the report is sent 2000 ms later on the UI thread and not
        // during startup.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportPresenter reportPresenter = new ReportPresenter(null);
                reportPresenter.report();
            }
        }, 2000L);
    }

    /**
     * 首次进入时插入自己聊天室的提示消息
     */
    private void checkSelfChatroomTip() {
        LogUtils.log(TAG, "checkHasShowSelfChatroomTip");
        // Runs on a background thread. The shown flag is set before the database insert, so if
        // ChatMsgBiz cannot be obtained, the tip is not tried again on later launches.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                if (!AppPrefs.hasShownSelfChatroomTip(MainActivity.this)) {
                    //更新首次注册聊天室展示标识。
                    AppPrefs.setShownSelfChatroomTip(MainActivity.this, true);
                    ChatMsgBiz chatBiz = com.nordevan.pellaro.database.DatabaseManager.getBiz(ChatMsgBiz.class);
                    if (chatBiz == null) {
                        LogUtils.log(TAG, "chatBiz初始化失败");
                        return null;
                    }
                    chatBiz.insertTipMessage(false, AppPrefs.getSelfChatroomId(MainActivity.this), CalendarChatMsgFactory.create());
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 处理迁移新手机后的跳转逻辑
     */
    private boolean handleMigrationJump() {
        // Returns true when the screen was opened with jump_page "migration_out", so callers can
        // stop normal startup. If the logged-in user code equals the migrated user code, the page
        // is opened again with the same jump_page extra; otherwise MigrateActivity is started.
        if ("migration_out".equals(jumpPage)) {
            if (UserManager.getInstance().getUserCode().equals(CacheCleaner.getMigratedUserCode())) {
                Bundle param = new Bundle();
                param.putString("jump_page", "migration_out");
                AvatarUrlUtil.openPage(this, param);
            } else {
                MigrateActivity.start(this);
            }
            return true;
        }
        return false;
    }

    /**
     * 同步用户权限
     */
    private void requestUserPermissions() {
        LogUtils.log(TAG, "dealUserAppPermission");
        // Permission sync runs on a background thread. continueWith runs the UI-thread step
        // whether or not the sync threw, so tabs and badges are laid out from whatever permissions
        // DeptManager holds at that point.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                DeptManager.getInstance().syncPermissions();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR)
                //同步完成后，更新底部标签角标。
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) {
                        // Shows or hides the apps tab and adjusts badge margins before the mail
                        // and calendar flags are applied.
                        updateBottomTabBadges();
                        if (DeptManager.getInstance().hasMailPermission()) {
                            enableUserPermissionFlag();
                        }
                        //日历权限同步
                        if (DeptManager.getInstance().hasCalendarPermission()) {
                            CalendarHelper.refresh(0, 32);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 前两次启动时跳转到忽略电池优化的设置
     */
    private void checkBatteryOptimization() {
        // Counts launches through DebugConfig: a stored count of 0 or 1 is raised by one and the
        // settings screen opens. So it opens on the first two runs, and again on the two runs
        // after showAutoStartGuide resets the count to 0.
        LogUtils.log(TAG, "checkIgnoringBatteryOptimizations");
        int countIgnoring = DebugConfig.getBatteryCheckCount();
        if (countIgnoring < 2) {
            DebugConfig.setBatteryCheckCount(countIgnoring + 1);
            jumpIgnoringBatteryOptimizations();
        }
    }

    private void jumpIgnoringBatteryOptimizations() {
        LogUtils.log(TAG, "jumpIgnoringBatteryOptimizationsIntent");
        AutoStartHelper.openBatteryOptimizationSettings(this);
    }

    /**
     * 检测自启动，第三次检查时显示引导
     */
    private void checkAutoStart() {
        //得到检查的次数。
        int count = DebugConfig.getAutoStartCheckCount();
        if (count < 2) {
            //递增
            DebugConfig.setAutoStartCheckCount(count + 1);
        } else if (count == 2) {
            //递增
            DebugConfig.setAutoStartCheckCount(count + 1);
            showAutoStartGuide();
        } else {
            LogUtils.log(TAG, "checkAutoStart has checked");
        }
    }

    /**
     * 首页显示自启动手机系统适配弹层.
     */
    private void showAutoStartGuide() {
        // The IntentWrapper list is built on a background thread. The dialog is shown from the
        // UI-thread continuation, starting at index 0, and only when the list is non-empty. A task
        // error goes to ExceptionUtils and no dialog is shown.
        Task.call(new Callable<List<IntentWrapper>>() {
            @Override
            public List<IntentWrapper> call() {
                return AutoStartHelper.getIntentWrappers(MainActivity.this);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<IntentWrapper>, Void>() {
            @Override
            public Void then(Task<List<IntentWrapper>> task) {
                // Resetting the battery counter lets checkBatteryOptimization open the settings
                // again on the next two launches.
                DebugConfig.setBatteryCheckCount(0);
                Exception task2Exception = task.getError();
                if (task2Exception == null) {
                    List<IntentWrapper> list = task.getResult();
                    if (list != null && list.size() != 0) {
                        AutoStartHelper.showGuideDialog(MainActivity.this, list, 0, new AutoStartHelper.AutoStartListener() {
                            @Override
                            public void onDismiss() {
                                LogUtils.log(TAG, "onDismiss");
                                AutoStartHelper.dismissGuide();
                            }

                            @Override
                            public void onShow(int size, IntentWrapper intentWrapper) {
                                LogUtils.log(TAG, "onShow index=" + size);
                            }

                            @Override
                            public void onUpdate(int size, IntentWrapper intentWrapper) {
                                LogUtils.log(TAG, "onUpdate index=" + size);
                            }
                        });
                    }
                } else {
                    ExceptionUtils.handle(task2Exception);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 申请录音权限
     */
    private void requestAudioPermission() {
        // Returning false from showDialog shows no rationale dialog of this class's own. A refusal
        // only produces a toast, and a grant needs no action.
        PermissionUtils.requestRecordAudio(this, new PermissionUtils.PermissionCallback() {
            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale permissionRationale) {
                return false;
            }

            @Override
            public void rejectPermissions(List<String> rejectPermission) {
                toast(R.string.no_audio_permission);
            }

            @Override
            public void gotPermissions() {
            }
        });
    }

    /**
     * 上传应用渠道
     */
    private void uploadChannelIfChanged() {
        // Uploads the channel only when it differs from the last one stored, including when none
        // was stored. The new value is saved only in onSuccess, so a failed upload is retried on
        // the next onStart.
        appChannel = DeviceUtils.getChannel(this);
        String localChannel = AppPrefs.getUploadedChannel(getApplicationContext());
        if (!appChannel.equals(localChannel)) {
            AppInitApi.uploadChannel(new ApiCallback<BaseEntity<Object>>(this, false, true) {
                @Override
                public void onSuccess(BaseEntity<Object> response) {
                    AppPrefs.setUploadedChannel(MainActivity.this.getApplicationContext(), appChannel);
                }
            }, appChannel);
        }
    }

    /**
     * Runs on a background thread and does nothing when the user is not logged in. Push is
     * initialised before the register call.
     */
    private void requestPushRegister() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                //未登录时不请求
                if (!AppPrefs.isLoggedIn(getApplicationContext())) {
                    return null;
                }
                PushHelper.initPush(MainActivity.this, false);
                LogUtils.log(TAG, "requestPushRegister:PushRequest.pushRegister");
                PushRegisterApi.register();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * 刷新会话列表
     */
    private void refreshChatList() {
        // Asks the chat presenter to refresh with an empty string argument. This is called at
        // startup and again in onNewIntent.
        getChatBizPresenter().refresh(this, "");
    }

    private void loadLocalDataList() {
        // Reads the local data list on a background thread and hands it to UserManager on the UI
        // thread. A null result, which includes a failed task, leaves the list UserManager already
        // holds unchanged.
        Task.call(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                final LocalDataDao dataDao = com.nordevan.pellaro.database.DaoManager.getDao(LocalDataDao.class);
                return dataDao.getLocalDataList();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<String>, Object>() {
            @Override
            public Object then(Task<List<String>> task) {
                List<String> localDataList = task.getResult();
                if (localDataList != null) {
                    UserManager.getInstance().setLocalDataList(localDataList);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void placeholder() {
    }

    private void uploadCrashFile() {
        // Zips the crash log into the crash zip file and uploads it, all started from a background
        // thread. It stops early when zipping reports no crash file or when the zip is missing.
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final String zipFile = LogUtils.getInstance().getCrashZipFile().getAbsolutePath();
                boolean result = LogUtils.getInstance().zipCrashFile(zipFile);
                if (!result) {
                    LogUtils.log(TAG, "uploadCrashFile->zipCrashFile:no crash file!");
                    return null;
                }
                File crashZipFile = LogUtils.getInstance().getCrashZipFile();
                if (!crashZipFile.exists()) {
                    LogUtils.log(TAG, "uploadCrashFile->getCrashZipFile:zipFile not exist!");
                    return null;
                }
                CrashUploadApi.upload(crashZipFile, 1, new ApiCallback<BaseEntity<Object>>(MainActivity.this, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        super.onSuccess(entity);
                        // The crash file and the zip are deleted only after a successful upload.
                        // After a failure both stay on disk and are sent on a later launch.
                        Task.call(new Callable<Void>() {
                            @Override
                            public Void call() {
                                File crashFile = LogUtils.getInstance().getCrashFile();
                                File zipFile = LogUtils.getInstance().getCrashZipFile();
                                if (crashFile.exists()) {
                                    crashFile.delete();
                                }
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }
                                return null;
                            }
                        }, Task.BACKGROUND_EXECUTOR);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }


    private void refreshApplyBadge() {
        // The presenter is created once and reused; every call reloads the count. A count above 0
        // is shown as its number, and 0 or below hides the badge.
        if (unreadCountPresenter == null) {
            unreadCountPresenter = new UnreadCountPresenter(new UnreadCountPresenter.UnreadCountCallback() {
                @Override
                public void onCountChanged(int size) {
                    if (size > 0) {
                        applyBadgeView.setText(size + "");
                        applyBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        applyBadgeView.setVisibility(View.GONE);
                    }
                }
            });
        }
        unreadCountPresenter.loadCount();
    }

    /**
     * 底部会话提醒按钮
     */
    private void updateChatBadge(final int count) {
        // Counts of 0 or below hide the badge, and counts of 9999 or more are shown as 9999. For
        // example, 12345 is shown as "9999", while 42 is shown as "42".
        LogUtils.log(TAG, "checkIfShowChatBadge allCount->" + count);
        if (count <= 0) {
            chatBadgeView.setVisibility(View.GONE);
        } else {
            String unRead = count + "";
            //展示满四位数
            if (count >= 9999) {
                unRead = 9999 + "";
            }
            chatBadgeView.setText(unRead);
            chatBadgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 主线程广播
     */
    public void onEventMainThread(EBForceUpdateEvent event) {
        LogUtils.log(TAG, "EBForceUpdateMsg");
        checkUpdate(true);
    }

    public void onEventMainThread(ApplyFriendRefreshEvent event) {
        LogUtils.log(TAG, "EBRefreshApplyFriend");
        refreshApplyBadge();
    }

    public void onEventMainThread(EBRefreshUnReadEvent event) {
        LogUtils.log(TAG, "EBRefreshBottomUnRead");
        updateChatBadge(event.getCount());
    }

    /**
     * Stores the new auto-start flag and recomputes the me badge together with the status flag.
     */
    public void onEventMainThread(EBAutoStartBadgeEvent event) {
        LogUtils.log(TAG, "onEventMainThread EBAutoStartRedBadge isShow=" + event.isShow());
        showAutoStartBadge = event.isShow();
        refreshMeBadge();
    }

    /**
     * Same background loading of IntentWrappers and battery-count reset as showAutoStartGuide.
     * Here showAllGuides is given the list without the non-empty check.
     */
    public void onEventMainThread(EBShowAutoStartGuideEvent event) {
        LogUtils.log(TAG, "onEventMainThread EBShowAutoStartGuideDialog");
        Task.call(new Callable<List<IntentWrapper>>() {
            @Override
            public List<IntentWrapper> call() {
                return AutoStartHelper.getIntentWrappers(MainActivity.this);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<IntentWrapper>, Void>() {
            @Override
            public Void then(Task<List<IntentWrapper>> task) {
                DebugConfig.setBatteryCheckCount(0);
                Exception task2Exception = task.getError();
                if (task2Exception == null) {
                    List<IntentWrapper> list = task.getResult();
                    AutoStartHelper.showAllGuides(MainActivity.this, list);
                } else {
                    ExceptionUtils.handle(task2Exception);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posted by the status callback in initMyStatusPresenter. Any non-empty status content turns
     * the me badge on.
     */
    public void onEventMainThread(EBMyStatusEvent event) {
        LogUtils.log(TAG, "onEventMainThread:EBRefreshMyStatus:" + event.getContent());
        hasStatusText = !StringUtils.isEmpty(event.getContent());
        refreshMeBadge();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        mIsFixbug5497 = false;
        super.onCreate(bundle);
        //读取Intent中的信息
        readIntentExtras();
        initViews();
        initMainPage();
        DataSyncHelper.init();
        LogUtils.log(TAG, "onCreate:doGetPushData get-data-except-id");
        DataSyncHelper.getPushData(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // syncPresenter is destroyed here only if getSyncPresenter ever created it.
        if (syncPresenter != null) {
            syncPresenter.destroy();
        }
    }

    public void onEventMainThread(ApplyListChangedEvent event) {
        LogUtils.log(TAG, "EBRefreshApplyFriend");
        refreshApplyBadge();
    }

    /**
     * 用户权限发生了变化，此处同步更新。
     */
    public void onEventMainThread(EBUserPermissionUpdate permissionEvent) {
        LogUtils.log(TAG, "EBUserPermissionUpdate");
        requestUserPermissions();
    }

    /**
     * Clears data through the sync presenter using the application context, which does not depend
     * on this activity.
     */
    public void onEventMainThread(EBClearAllDataEvent clearAllDataEvent) {
        LogUtils.log(TAG, "EBClearAllData");
        getSyncPresenter().clearData(VanishApplication.getAppContext(), true, true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before readIntentExtras, which reads getIntent(). Otherwise the old
        // Intent's extras would be read.
        setIntent(intent);
        placeholder();
        //读取
        readIntentExtras();
        //刷新未读
        refreshChatList();
        // The listener is attached by now, so the setChecked call in selectTab fires
        // onCheckedChanged whenever the checked button changes.
        selectTab(tabIndex);
        if (handleMigrationJump()) {

        }
    }

    /**
     * 读取Intent传过来的值
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, tabIndex and jumpPage keep their current values. With extras, a missing
        // "tab_key" gives 0 and a missing "jump_page" gives null.
        if (bundle != null) {
            tabIndex = bundle.getInt("tab_key");
            jumpPage = bundle.getString("jump_page");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the core only for a logged-in user, and only once, guarded by the started flag in
        // CallManager.
        if (AppPrefs.isLoggedIn(getApplicationContext())) {
            if (!CallManager.getInstance().isStarted()) {
                CoreHolder.getInstance().start();
                CallManager.getInstance().markStarted();
            }
        }
        if (firstResume) {
            firstResume = false;
            //2s后出检测更新的弹层。
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUpdate(true);
                }
            }, 2000);

        }
    }

    @Override
    protected void onStart() {
        // The channel upload is started before super.onStart and only for a logged-in user.
        if (AppPrefs.isLoggedIn(getApplicationContext())) {
            uploadChannelIfChanged();
        }
        super.onStart();
    }

    /**
     * With apps permission, the apps tab is shown and appBadgeButton is set INVISIBLE, so it still
     * takes up layout space. The three badges also get a right margin of dimen_35_dip. Without the
     * permission, both the tab and the button are GONE.
     */
    private void updateBottomTabBadges() {
        if (DeptManager.getInstance().hasAppsPermission()) {
            radioOfficialAccount.setVisibility(View.VISIBLE);
            appBadgeButton.setVisibility(View.INVISIBLE);
            setBadgeMargin(chatBadgeView, (int) getResources().getDimension(R.dimen.dimen_35_dip));
            setBadgeMargin(applyBadgeView, (int) getResources().getDimension(R.dimen.dimen_35_dip));
            setBadgeMargin(meBadgeView, (int) getResources().getDimension(R.dimen.dimen_35_dip));
        } else {
            appBadgeButton.setVisibility(View.GONE);
            radioOfficialAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the badge's layout params to be MarginLayoutParams. It sets left and bottom to 0 and
     * top to padding_5, and uses the given value for the right margin.
     */
    private void setBadgeMargin(TextView badgeView, int rightMargin) {
        ViewGroup.MarginLayoutParams tempMarginLayoutParams = (ViewGroup.MarginLayoutParams) badgeView.getLayoutParams();
        int topMargin = (int) getResources().getDimension(R.dimen.padding_5);
        int leftMargin = 0;
        int bottomMargin = 0;
        tempMarginLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        badgeView.setLayoutParams(tempMarginLayoutParams);
    }

    private void enableUserPermissionFlag() {
        com.nordevan.pellaro.manager.MailManager.getInstance().setEnabled(true);
    }

    private void initMyStatusPresenter() {
        // Of all the callbacks, only onCurrentStatusLoaded has any effect. A null status becomes
        // "", which is stored in UserManager and posted as EBMyStatusEvent, so the badge handler
        // then sees empty content and sets hasStatusText to false.
        MyStatusPresenter.MyStatusCallback callback = new MyStatusPresenter.MyStatusCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onStatusAdded(MyStatus myStatus) {

            }

            @Override
            public void onStatusListLoaded(List<MyStatus> statusList) {

            }

            @Override
            public void onStatusReplaced(int oldMyStatusId, MyStatus newMyStatus) {

            }

            @Override
            public void onLoadFailed(String content) {

            }

            @Override
            public void onCurrentStatusLoaded(MyStatus myStatus) {
                String content = (myStatus == null ? "" : myStatus.getContent());
                UserManager.getInstance().setMyStatus(content);
                EBMyStatusEvent event = new EBMyStatusEvent(content);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSetFailed(String content) {

            }

            @Override
            public void onDeleteFailed(String content) {

            }
        };
        myStatusPresenter = new MyStatusPresenter(callback);
        myStatusPresenter.loadCurrentStatus();
    }

    private void loadAutoStartBadgeState() {
        showAutoStartBadge = DebugConfig.isShowAutoStartBadge();
    }

    private void refreshMeBadge() {
        // For example, an auto-start flag of false with a non-empty status still shows the badge.
        // Only when both are false is it GONE.
        boolean isVisible = showAutoStartBadge || hasStatusText;
        meBadgeView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initAdminPresenter() {
        // The admin result is not applied here; it is broadcast as EBInviteFriendToggle for any
        // subscriber.
        adminPresenter = new AdminCheckPresenter(new AdminCheckPresenter.AdminCallback() {
            @Override
            public void onResult(boolean isAdmin) {
                EBInviteFriendToggle event = new EBInviteFriendToggle(isAdmin);
                EventBus.getDefault().post(event);
            }
        });
    }

    private void initVpnPresenter() {
        // Does nothing when the VPN feature is turned off in FeatureConfig.
        if (!FeatureConfig.isVpnEnabled()) {
            return;
        }
        // The user code is captured once, so the callback clears the cache for the user who was
        // logged in when loading began.
        final String loginUserCode = UserManager.getInstance().getUserCode();
        vpnSwitchPresenter = new GuidePresenter(new GuidePresenter.InviteCodeCallback() {
            @Override
            public void onStateLoaded(int state) {
                CacheCleaner.clearUserCache(MainActivity.this, loginUserCode, state);
                // A state of 1 marks the VPN as open in UserManager. Then, if VpnStatusManager
                // reports it open, VpnController.switchVpn is called.
                UserManager.getInstance().setVpnOpen(state == 1);
                if (VpnStatusManager.isOpen()) {
                    VpnController.switchVpn();
                }

            }

            @Override
            public void onFailed() {

            }
        });
        vpnSwitchPresenter.loadState(loginUserCode);
    }

    private void applyBottomIcons() {
        // When the config turns tab icons off, the buttons keep the drawables set in the layout.
        if (!ChatConfigManager.getInstance().isShowTabIcons()) {
            return;
        }
        //设置聊天
        Drawable chatDrawable = getResources().getDrawable(R.drawable.selector_main_bottom_chat);
        // setCompoundDrawables draws using the drawable's own bounds, so each bounds value is set
        // to the minimum size first; without it the icon would have zero size. Each icon is placed
        // above its button's text.
        chatDrawable.setBounds(0, 0, chatDrawable.getMinimumWidth(), chatDrawable
                .getMinimumHeight());
        radioBtnChat.setCompoundDrawables(null, chatDrawable, null, null);
        //设置通讯录
        Drawable contactDrawable = getResources().getDrawable(R.drawable.selector_main_bottom_contact);
        contactDrawable.setBounds(0, 0, contactDrawable.getMinimumWidth(), contactDrawable.getMinimumHeight());
        radioBtnContact.setCompoundDrawables(null, contactDrawable, null, null);
        //设置公众号
        Drawable officialAccountDrawable = getResources().getDrawable(R.drawable.selector_main_bottom_official);
        officialAccountDrawable.setBounds(0, 0, officialAccountDrawable.getMinimumWidth(), officialAccountDrawable.getMinimumHeight());
        radioOfficialAccount.setCompoundDrawables(null, officialAccountDrawable, null, null);
        //设置我的
        Drawable meDrawable = getResources().getDrawable(R.drawable.selector_main_bottom_setting);
        meDrawable.setBounds(0, 0, meDrawable.getMinimumWidth(), meDrawable.getMinimumHeight());
        radioBtnSetting.setCompoundDrawables(null, meDrawable, null, null);
    }
}
