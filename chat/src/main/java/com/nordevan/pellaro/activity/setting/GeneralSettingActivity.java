/*
 * Builds the general settings screen: onCreate wires every row in initViews, then
 * updateVersionViews fills in the version, auto-start and my-status state. Clicks land in onClick,
 * which opens another screen, runs an update check, counts rapid title taps to reveal the debug
 * row, or shows one of two sign-out dialogs. Two lookups run as bolts Tasks on the background
 * executor and finish on the UI thread: the auto-start intent list, kept in autoStartIntents for
 * the auto-start row, and the service contact user for the feedback row. EventBus events update
 * the auto-start badge and my-status text while the screen is open.
 */
package com.nordevan.pellaro.activity.setting;

import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.DebugToolActi;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.MyAccountActi;
import com.nordevan.pellaro.activity.NetworkSetActivity;
import com.nordevan.pellaro.activity.PreferenceActivity;
import com.nordevan.pellaro.activity.WhisperModifyPwdActivity;
import com.nordevan.pellaro.activity.autostart.AutoStartJumpActivity;
import com.nordevan.pellaro.activity.chat.BroadcastChatActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.register.BaseRegisterActivity;
import com.nordevan.pellaro.autostart.AutoStartHelper;
import com.nordevan.pellaro.autostart.IntentWrapper;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.config.FlavorConfig;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.database.DaoFactory;
import com.nordevan.pellaro.database.DatabaseHelper;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.LocalDataDao;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.event.EBMyStatusEvent;
import com.nordevan.pellaro.event.autostart.EBAutoStartBadgeEvent;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.AppUpdateManager;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.manager.DataCleanManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DeviceInfoUtil;
import com.nordevan.pellaro.utils.DeviceUtil;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能 ：通用设置页面。
 */
public class GeneralSettingActivity extends KeyBoardControlActi {

    private RelativeLayout preferencesLayout;
    private RelativeLayout networkSetLayout;
    private RelativeLayout tucaoAndHelpLayout;
    private RelativeLayout debugToolLayout;
    private RelativeLayout versionLayout;
    private RelativeLayout appStartLayout;
    private RelativeLayout myAccountLayout;
    private RelativeLayout renewVersionLayout;
    private RelativeLayout myStatusLayout;
    private RelativeLayout newMessageRemindLayout;
    private View debugToolLine;
    private View tucaoLine;
    private TextView versionText;
    private RelativeLayout logoutLayout;
    private TextView autoStartBadgeText;
    private TextView myStatusText;
    private TextView myStatusBadge;
    private View myStatusLine;

    /**
     * Filled only when the background load in loadAutoStartIntents succeeds; until then it is
     * null. It is what the auto-start row passes on to AutoStartJumpActivity.
     */
    private List<IntentWrapper> autoStartIntents;
    /**
     * Starts at 0, so the first title tap is measured against time since boot and almost always
     * counts as a slow tap.
     */
    private long lastClickTime;//上一次click的时间
    private int clickCount;//当前点击次数
    private RelativeLayout broadcastGroupLayout;

    /**
     * The title text is made clickable to feed countDebugClicks, and every row shares this
     * activity as its listener. The tucao and my-status visibility is settled last, once all views
     * are found.
     */
    private void initViews() {
        setMidText(R.string.setting);
        findViewById(R.id.midTxt).setOnClickListener(this);   //test
        setContentView(R.layout.page_general_setting);
        myAccountLayout = (RelativeLayout) findViewById(R.id.layout_my_account);
        preferencesLayout = (RelativeLayout) findViewById(R.id.layout_preferences);
        networkSetLayout = (RelativeLayout) findViewById(R.id.layout_network_set);
        renewVersionLayout = (RelativeLayout) findViewById(R.id.layout_renew_version);
        tucaoAndHelpLayout = (RelativeLayout) findViewById(R.id.layout_tucao_and_help);
        debugToolLayout = (RelativeLayout) findViewById(R.id.layout_debug_tool);
        versionLayout = (RelativeLayout) findViewById(R.id.layout_version);
        appStartLayout = (RelativeLayout) findViewById(R.id.layout_app_start);
        myStatusLayout = findViewById(R.id.rl_mine_my_status);
        newMessageRemindLayout = findViewById(R.id.layout_new_message_remind);
        debugToolLine = findViewById(R.id.line_debug_tool);
        tucaoLine = findViewById(R.id.line_tucao);
        versionText = (TextView) findViewById(R.id.tv_version);
        logoutLayout = (RelativeLayout) findViewById(R.id.layout_logout);
        autoStartBadgeText = (TextView) findViewById(R.id.tv_auto_start_badge);
        broadcastGroupLayout = findViewById(R.id.rl_broadcast_group);
        myStatusText = findViewById(R.id.my_status_txt);
        myStatusBadge = findViewById(R.id.iv_mystatus_badge);
        myStatusLine = findViewById(R.id.view_line_upon_my_status);

        appStartLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        myAccountLayout.setOnClickListener(this);
        renewVersionLayout.setOnClickListener(this);
        tucaoAndHelpLayout.setOnClickListener(this);
        debugToolLayout.setOnClickListener(this);
        preferencesLayout.setOnClickListener(this);
        networkSetLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        broadcastGroupLayout.setOnClickListener(this);
        myStatusLayout.setOnClickListener(this);
        newMessageRemindLayout.setOnClickListener(this);

        updateTucaoVisibility();
        updateMyStatusVisibility();
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, GeneralSettingActivity.class);
    }

    /**
     * 设置my status
     */
    private void setMyStatusText(String myStatus) {
        // Any non-empty status is shown together with its badge. Null or empty text falls back to
        // the default label and hides the badge, so clearing the status also clears the badge.
        if (!StringUtils.isEmpty(myStatus)) {
            myStatusText.setText(myStatus);
            myStatusBadge.setVisibility(View.VISIBLE);
        } else {
            myStatusText.setText(getString(R.string.my_status_txt));
            myStatusBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 展示吐槽控件
     */
    private void updateTucaoVisibility() {
        boolean visibility = AppConfig.isTucaoEnabled();
        // When disabled the row is removed from layout, while its divider only becomes INVISIBLE
        // and keeps its space.
        tucaoAndHelpLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        tucaoLine.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 展示my status 模块控制
     */
    private void updateMyStatusVisibility() {
        // This only hides. When the flavor does not hide the status, the row and its divider keep
        // the visibility set in the layout file.
        if (FlavorConfig.isMyStatusHidden()) {
            myStatusLayout.setVisibility(View.GONE);
            myStatusLine.setVisibility(View.GONE);
        }

    }

    /**
     * 更新版本相关视图
     */
    private void updateVersionViews() {
        // Runs once from onCreate after initViews. The auto-start row's visibility is decided
        // later, when the background load started here finishes.
        versionLayout.setVisibility(AppConfig.isVersionEnabled() ? View.VISIBLE : View.GONE);
        renewVersionLayout.setVisibility(AppConfig.isRenewVersionEnabled() ? View.VISIBLE : View.GONE);
        String version = DeviceInfoUtil.getVersionName(this);
        versionText.setText(version);
        loadAutoStartIntents();
        updateAutoStartBadge();
        refreshMyStatus();
    }

    //更新MY Status
    private void refreshMyStatus() {
        setMyStatusText(UserManager.getInstance().getMyStatus());
    }

    /**
     * 更新自启动小红点
     */
    private void updateAutoStartBadge() {
        // This sets the badge from DebugConfig at creation. Later EBAutoStartBadgeEvent posts may
        // change it.
        boolean isVisible = DebugConfig.isAutoStartEnabled();
        autoStartBadgeText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载开机自启动Intent清单
     */
    private void loadAutoStartIntents() {
        // The intent list is built off the main thread. The continuation on the UI executor stores
        // it and shows the auto-start row only for a non-empty list. On failure the error goes to
        // ExceptionUtils, and the field and row stay as they were.
        Task.call(new Callable<List<IntentWrapper>>() {
            @Override
            public List<IntentWrapper> call() {
                return AutoStartHelper.getAutoStartIntents(GeneralSettingActivity.this);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<IntentWrapper>, Void>() {
            @Override
            public Void then(Task<List<IntentWrapper>> task) {
                Exception error = task.getError();
                if (error == null) {
                    autoStartIntents = task.getResult();
                    appStartLayout.setVisibility(ListUtils.isNotEmpty(autoStartIntents) ? View.VISIBLE : View.GONE);
                } else {
                    ExceptionUtils.handleException(error);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shown from onClick only when the flavor has no password set and the account is bound. The
     * negative button signs out anyway; the positive one opens the password screen and keeps the
     * session.
     */
    private void showLogoutDialog() {
        new CommonDialog(this).init().setCancelable(false)
                .setTitle(getResources().getString(R.string.hint))
                .setMessage(getResources().getString(R.string.logout_not_set_pwd_tip))
                .setNegativeButton(
                        getResources().getString(R.string.logout_anyway),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An active call is told to hang up over EventBus before the call manager is
                    // released.
                    if(CallStateChecker.isInCall(GeneralSettingActivity.this)){
                        EventBus.getDefault().post(new CallHangupEvent());
                    }
                    CallManager.getInstance().release();
                    AnalyticsUtils.reset();
                    // The server logout is asynchronous: the user config is cleared and marked
                    // logged out only in onSuccess, while the local wipe below runs straight away
                    // without waiting for the response.
                    PushRegisterApi.logout(new ApiCallback<BaseEntity<Object>>(GeneralSettingActivity.this,false,true,false) {
                        @Override
                        public void onSuccess(BaseEntity<Object> baseEntity) {
                            super.onSuccess(baseEntity);
                            UserConfig.clearUserConfig();
                            UserConfig.setLoggedOut(true);
                        }

                        @Override
                        public void onNetworkSuccess(BaseEntity<Object> entity, Response<BaseEntity<Object>> response) {
                            super.onNetworkSuccess(entity, response);
                        }

                        @Override
                        public void onFail() {
                            super.onFail();
                        }
                    });
                    // Device data, the launcher badge count, the user, calendar events, the
                    // database and email state are wiped. Then the login screen is started and
                    // every other activity in the stack is finished, leaving only LoginActivity.
                    DeviceUtil.clearDeviceData();
                    me.leolin.shortcutbadger.ShortcutBadger.applyCount(VanishApplication.getAppContext(), 0);
                    UserConfig.setBadgeEnabled(getApplicationContext(), false);
                    UserManager.clearUser();
                    CalendarHelper.deleteEvents(0, 32);
                    DatabaseHelper.getInstance().clearAll();
                    EmailManager.clear();
                    ActivityUtils.startActivityClearTop(GeneralSettingActivity.this, LoginActivity.class);
                    ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    DataCleanManager.getInstance().cleanAll();
                }
            })
            .setPositiveButton(getResources().getString(R.string.dialog_setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhisperModifyPwdActivity.startModifyPwd(GeneralSettingActivity.this);
                }
            })
            .show();
    }

    /**
     * 展示切换账号对话框
     */
    private void showAccountSwitchDialog() {
        // The default sign-out path. Its positive button runs the same teardown as
        // showLogoutDialog but ends on BaseRegisterActivity instead of the login screen; cancel
        // just closes the dialog.
        new CommonDialog(this).init().setCancelable(false)
                .setTitle(getResources().getString(R.string.hint))
                .setMessage(getResources().getString(R.string.warn_exit))
                .setPositiveButton(
                        getResources().getString(R.string.account_switch), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(CallStateChecker.isInCall(GeneralSettingActivity.this)){
                                    EventBus.getDefault().post(new CallHangupEvent());
                                }
                                CallManager.getInstance().release();
                                AnalyticsUtils.reset();
                                PushRegisterApi.logout(new ApiCallback<BaseEntity<Object>>(GeneralSettingActivity.this,false,true,false) {
                                    @Override
                                    public void onSuccess(BaseEntity<Object> baseEntity) {
                                            super.onSuccess(baseEntity);
                                            UserConfig.clearUserConfig();
                                            UserConfig.setLoggedOut(true);
                                    }

                                    @Override
                                    public void onNetworkSuccess(BaseEntity<Object> entity, Response<BaseEntity<Object>> response) {
                                        super.onNetworkSuccess(entity, response);
                                    }

                                    @Override
                                    public void onFail() {
                                        super.onFail();
                                    }
                                });
                                DeviceUtil.clearDeviceData();
                                me.leolin.shortcutbadger.ShortcutBadger.applyCount(VanishApplication.getAppContext(), 0);
                                UserConfig.setBadgeEnabled(getApplicationContext(), false);
                                UserManager.clearUser();
                                CalendarHelper.deleteEvents(0, 32);
                                DatabaseHelper.getInstance().clearAll();
                                EmailManager.clear();
                                // The register screen is started before the stack is cleared down
                                // to it, so that activity is the one that remains.
                                BaseRegisterActivity.start(GeneralSettingActivity.this, 3);
                                ActivityStack.getInstance().finishAllExcept(BaseRegisterActivity.class);
                                DataCleanManager.getInstance().cleanAll();

                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                .show();
    }

    /**
     * 注册debug模式快速点击事件
     */
    private void countDebugClicks() {
        long thisClickTime = SystemClock.elapsedRealtime(); //监听手机开机到现在的毫秒数。关机后不走。
        long interval = thisClickTime - lastClickTime;
        // A tap within 800 ms of the previous one counts, and a slower tap resets the count.
        // Example: the first tap resets to 0, taps two to six raise it to 5, and a seventh quick
        // tap shows the debug row and its line and resets to 0.
        if (interval <= 800) {
            if (clickCount < 5) {
                clickCount++;
            } else {
                debugToolLayout.setVisibility(View.VISIBLE);
                debugToolLine.setVisibility(View.VISIBLE);
                clickCount = 0;
            }
        } else {
            clickCount = 0;
        }
        LogUtils.debug(TAG, "clickTimes " + clickCount + " interval " + interval);
        // Stored after the comparison, so the next tap is measured from this one whether or not it
        // counted.
        lastClickTime = thisClickTime;
    }

    /**
     * 检查新版本
     */
    private void checkNewVersion() {
        // The toast shows immediately, and the check itself is delegated with the same arguments
        // as on the about page.
        toast(R.string.check_new_version_please_wait);
        AppUpdateManager.getInstance().checkUpdate(this, false, null);
    }

    private void openFeedback() {
        openServiceChat();
    }


    /**
     * 打开吐槽Activity
     */
    private void openTucao() {
        ActivityUtils.startActivity(this, TucaoActivity.class);
    }

    /**
     * 打开Service主号会话。
     */
    private void openServiceChat() {
        // Looks up a user of type "200" on a background thread and falls back to type "100". On
        // the UI thread, a found user opens a single chat with its code and display name; with no
        // user the tucao page opens instead.
        Task.call(new Callable<User>() {
            @Override
            public User call() {
                User user = DaoFactory.getDao(LocalDataDao.class).getUserByType("200");
                //未查到时改查另一类型
                if (null == user) {
                    user = DaoFactory.getDao(LocalDataDao.class).getUserByType("100");
                }
                return user;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> task) {
                User user = task.getResult();
                if (null == user) {
                    openTucao();
                } else {
                    SingleChatActivity.launch(GeneralSettingActivity.this, user.getCode(), user.getShowName());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // After the base class handles the click, the chain matches the view id; an id with no
        // branch does nothing.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.layout_my_account) {
            ActivityUtils.startActivity(this, MyAccountActi.class);

        } else if (id == R.id.layout_preferences) {
            ActivityUtils.startActivity(this, PreferenceActivity.class);

        } else if (id == R.id.layout_renew_version) {
            AboutActivity.start(this);

        } else if (id == R.id.layout_debug_tool) {
            ActivityUtils.startActivity(this, DebugToolActi.class);

        } else if (id == R.id.midTxt) {
            countDebugClicks();

        } else if (id == R.id.layout_tucao_and_help) {
            openFeedback();

        } else if (id == R.id.layout_logout) {//切换账号
            // The password-prompt dialog needs both the flavor and the account condition. The
            // analytics event is reported on every tap of this row, before any dialog choice is
            // made.
            if (FlavorConfig.isNotSetPassword() && UserConfig.isAccountBound(this)) {
                showLogoutDialog();
            } else {
                showAccountSwitchDialog();
            }
            AnalyticsUtils.reportEvent("cSwitchOk");
        } else if (id == R.id.layout_version) {
            checkNewVersion();
        } else if (id == R.id.layout_app_start) {
            // Passes whatever list the background load stored; before that load succeeds the field
            // is still null.
            AutoStartJumpActivity.start(this, autoStartIntents);

        } else if (id == R.id.rl_broadcast_group) {
            // No extras are passed; the analytics event is reported after the start.
            ActivityUtils.startActivityWithExtras(this, BroadcastChatActivity.class, null);
            AnalyticsUtils.reportEvent("cBroadmsg");

        } else if (id == R.id.rl_mine_my_status) {
            MyStatusActivity.start(GeneralSettingActivity.this);

        } else if (id == R.id.layout_network_set) {
            NetworkSetActivity.launchNetworkSettings(this);

        } else if (id == R.id.layout_new_message_remind) {
            NewMessageNotificationsAct.start(this);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, since updateVersionViews writes into views found there.
        initViews();
        updateVersionViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases AutoStartHelper after the base teardown; the intent load started in onCreate
        // used this same helper.
        AutoStartHelper.release();
    }

    /**
     * 更新自启动小红点
     */
    public void onEventMainThread(EBAutoStartBadgeEvent autoStartBadge) {
        // EventBus calls this on the main thread for each EBAutoStartBadgeEvent, going by the
        // onEventMainThread naming. Hiding here uses INVISIBLE, unlike the GONE set at creation,
        // so the badge keeps its space.
        LogUtils.debug(TAG, "onEventMainThread EBAutoStartRedBadge");
        autoStartBadgeText.setVisibility(autoStartBadge.isVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 展示my status
     */
    public void onEventMainThread(EBMyStatusEvent refreshMyStatus) {
        LogUtils.debug(TAG, "onEventMainThread:EBRefreshMyStatus:" + refreshMyStatus.getStatus());
        // Same path as refreshMyStatus but with the status carried by the event, so an empty
        // status from the event also hides the badge.
        setMyStatusText(refreshMyStatus.getStatus());
    }
}
