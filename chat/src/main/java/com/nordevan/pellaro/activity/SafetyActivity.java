/*
 * Security settings screen that reads local configuration, shows it on switches, and sends changes
 * to the server. Three switches each edit one bit of a shared peer-config integer. Each toggle
 * reads the stored value, changes its bit and sends the result through
 * PasswordApi.updatePeerConfig. Only on success is the value stored in UserConfig and the switch
 * set; on failure the switch flips back. The end-to-end switch loads the secret key off the UI
 * thread before sending its flag, the lock and fingerprint switches write LockConfig directly, and
 * two action sheets clear local data.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.LockConfig;
import com.nordevan.pellaro.config.ProductConfig;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.event.ChatSettingChangedEvent;
import com.nordevan.pellaro.event.EBSessionChanged;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.UserConfigChangedEvent;
import com.nordevan.pellaro.database.BizFactory;
import com.nordevan.pellaro.database.DaoFactory;
import com.nordevan.pellaro.database.SecretKeyStore;
import com.nordevan.pellaro.database.biz.msg.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.SecretKey;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.RecordDao;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.presenter.sync.SyncPresenter;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.BitUtil;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * Description: 安全设置
 */

public class SafetyActivity extends BaseActivity implements
        SwitchView.OnStateChangedListener {

    private SwitchView endToEndSwitch;
    private LinearLayout encryptionLayout;
    private TextView encryptionDescText;

    private SwitchView addFriendVerifySwitch;
    private SwitchView screenshotNotifySwitch;
    private SwitchView showContactSwitch;

    private RelativeLayout clearInfoLayout;
    private RelativeLayout clearSelfDataLayout;

    /**
     * Both action sheets are built on first use and reused on later clicks, so their listeners are
     * attached only once.
     */
    private ActionSheetDialog personalDataDialog;
    private ActionSheetDialog clearInfoDialog;
    /**
     * Holds the lock section's views; it is created in initViews after setContentView, and
     * onResume checks it for null before use.
     */
    private SafetyLockViews safetyLockViews;
    /**
     * Created on the first confirm in the personal-data sheet and reused for later clears.
     */
    private SyncPresenter clearDataPresenter;

    /**
     * Either "0" or "1", taken from the end-to-end switch in switchEncryption; the async callbacks
     * read it later to store the flag or decide how to revert.
     */
    String encryptFlag = "0";

    private void initViews() {
        setMidText(R.string.safety);

        // The content view must be set before any findViewById below, including the lookups inside
        // SafetyLockViews, or they return null.
        setContentView(R.layout.page_safety);

        encryptionLayout = (LinearLayout) findViewById(R.id.layout_encryption);
        endToEndSwitch = ((SwitchView) findViewById(R.id.switchview_end_to_end_encryption));
        addFriendVerifySwitch = ((SwitchView) findViewById(R.id.switchview_add_friend_need_verify));
        screenshotNotifySwitch = (SwitchView) findViewById(R.id.switch_screenshot_notification);
        showContactSwitch = ((SwitchView) findViewById(R.id.switchview_show_email_phone_to_friend));
        clearInfoLayout = (RelativeLayout) findViewById(R.id.layout_clear_info);
        clearSelfDataLayout = (RelativeLayout) findViewById(R.id.layout_clear_self_data);
        encryptionDescText = (TextView) findViewById(R.id.tv_descryption_end_to_end_encryption);
        // The description string is a format with one placeholder, filled with the app name.
        String endToEndDesc = String.format(getString(R.string.descryption_end_to_end_encryption), getString
                (R.string.app_name));
        encryptionDescText.setText(endToEndDesc);

        // The activity itself listens to the end-to-end switch; toggleToOn and toggleToOff filter
        // by view id.
        endToEndSwitch.setOnStateChangedListener(this);
        clearInfoLayout.setOnClickListener(this);
        clearSelfDataLayout.setOnClickListener(this);

        safetyLockViews = new SafetyLockViews(this);
        safetyLockViews.lockSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                safetyLockViews.lockOpenLayout.setVisibility(View.GONE);
                safetyLockViews.lockSwitch.setOpened(false);
                // Turning the lock off needs no server call; it hides the lock options and saves
                // the disabled state locally at once.
                LockConfig.setLockEnabled(SafetyActivity.this, false);
            }

            @Override
            public void toggleToOn(View view) {
                // The switch is shown as on before a password is actually set. onResume reloads
                // both the layout visibility and the switch from LockConfig, so if the user backs
                // out of SetLockPasswordActivity the stored state wins on return.
                SetLockPasswordActivity.start(SafetyActivity.this);
                safetyLockViews.lockOpenLayout.setVisibility(View.VISIBLE);
                safetyLockViews.lockSwitch.setOpened(true);
            }
        });

        if (LockConfig.isLockEnabled(this)) {
            safetyLockViews.lockOpenLayout.setVisibility(View.VISIBLE);
        } else {
            safetyLockViews.lockOpenLayout.setVisibility(View.GONE);
        }

        // The initial switch state comes from stored config; the listener was attached above, so
        // this depends on setOpened not firing it.
        safetyLockViews.lockSwitch.setOpened(LockConfig.isLockEnabled(this));

        safetyLockViews.editPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLockPasswordActivity.startReset(SafetyActivity.this);
            }
        });

        // The fingerprint row is shown only when the device's fingerprint support reports it
        // usable, but its switch is still loaded from LockConfig either way.
        FingerprintIdentify manager = new FingerprintIdentify(this);
        if (manager.isFingerprintEnable()) {
            safetyLockViews.fingerprintLayout.setVisibility(View.VISIBLE);
        } else {
            safetyLockViews.fingerprintLayout.setVisibility(View.GONE);
        }

        safetyLockViews.fingerprintSwitch.setOpened(LockConfig.isFingerprintUnlockEnabled(this));
        safetyLockViews.fingerprintSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                // Fingerprint unlock is a purely local setting: the switch and LockConfig change
                // together, with no server round trip.
                safetyLockViews.fingerprintSwitch.setOpened(false);
                LockConfig.setFingerprintUnlockEnabled(SafetyActivity.this, false);
            }

            @Override
            public void toggleToOn(View view) {
                safetyLockViews.fingerprintSwitch.setOpened(true);
                LockConfig.setFingerprintUnlockEnabled(SafetyActivity.this, true);
            }
        });

        addFriendVerifySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                switchAddFriendNeedVerify(false);
            }

            @Override
            public void toggleToOn(View view) {
                switchAddFriendNeedVerify(true);
            }
        });

        screenshotNotifySwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                switchScreenshotNotification(false);
            }

            @Override
            public void toggleToOn(View view) {
                switchScreenshotNotification(true);
            }
        });

        showContactSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View view) {
                switchShowEmailOrPhone(false);
            }

            @Override
            public void toggleToOn(View view) {
                switchShowEmailOrPhone(true);
            }
        });
    }

    /**
     * 清空消息
     */
    private void clearByType(final int clearType) {
        showProgressDialog(R.string.progress_dialog_clear_ing);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // 清除缓存文件
                clearCacheFiles();
                // 清除所有数据
                if (clearType == 5) {
                    clearAllLocalData();
                    SyncPresenter.syncDeletion();
                }
                return null;
            }

        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                dismissProgressDialog();
                // The cast to String picks the reset overload with a String parameter when passing
                // null.
                ActivityStack.getInstance().reset((String) null);
                if (clearType == 1) {
                    toast(R.string.toast_clear_call_his_succ);
                } else if (clearType == 3) {
                    toast(R.string.toast_clear_local_contact_succ);
                } else if (clearType == 5) {
                    toast(R.string.toast_all_succ);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 设置截屏
     */
    private void setScreenshotConfig(final int config, final boolean enabled) {
        showProgressDialog(-1);
        PasswordApi.updatePeerConfig(config, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> objectBaseEntity) {
                super.onSuccess(objectBaseEntity);
                dismissProgressDialog();
                UserConfig.setPeerConfig(SafetyActivity.this, config);
                screenshotNotifySwitch.setOpened(enabled);
                AnalyticsUtils.onEvent("cSetScreen",
                        EventParams.create(enabled ? 1 : 0));
                EventBus.getDefault().post(new UserConfigChangedEvent());
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
                screenshotNotifySwitch.setOpened(!enabled);
            }
        });
    }

    /**
     * The screenshot-notification setting lives at bit index 0 of the peer config; other bits pass
     * through unchanged.
     */
    private void switchScreenshotNotification(boolean enabled) {
        int mConfig = UserConfig.getPeerConfig(SafetyActivity.this);
        int peerConfig;
        if (enabled) {
            peerConfig = BitUtil.setBit(mConfig, 0);
        } else {
            peerConfig = BitUtil.clearBit(mConfig, 0);
        }
        LogUtils.debug(TAG, "switchUserScreenshotNotification peerConfig = " + peerConfig);
        setScreenshotConfig(peerConfig, enabled);
    }

    /**
     * 初始化页面状态
     */
    private void initState() {
        // Runs after initViews, since each step writes to views looked up there.
        initEncryptionState();
        showSafetyLockNotice();
        refreshSwitches();
    }

    /**
     * 设置需要验证
     */
    private void setFriendVerifyConfig(final int config, final boolean enabled) {
        showProgressDialog(-1);
        PasswordApi.updatePeerConfig(config, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> objectBaseEntity) {
                super.onSuccess(objectBaseEntity);
                dismissProgressDialog();
                UserConfig.setPeerConfig(SafetyActivity.this, config);
                addFriendVerifySwitch.setOpened(enabled);
                AnalyticsUtils.onEvent("cFriendCfm",
                        EventParams.create(enabled ? 1 : 0));
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
                addFriendVerifySwitch.setOpened(!enabled);
            }
        });
    }

    /**
     * 是否需要验证
     */
    private void switchAddFriendNeedVerify(boolean enabled) {
        int mConfig = UserConfig.getPeerConfig(SafetyActivity.this);
        int peerConfig;
        if (enabled) {
            peerConfig = BitUtil.setBit(mConfig, 1);
        } else {
            peerConfig = BitUtil.clearBit(mConfig, 1);
        }
        LogUtils.debug(TAG, "switchAddFriendNeedVerify peerConfig = " + peerConfig);
        setFriendVerifyConfig(peerConfig, enabled);
    }

    private void refreshSwitches() {
        // Rebuilds all three peer-config switches from the stored integer. The contact switch
        // shows the negation of the User helper, matching the inverted bit use in
        // switchShowEmailOrPhone.
        int mConfig = UserConfig.getPeerConfig(this);
        addFriendVerifySwitch.setOpened(User.isFriendVerify(mConfig));
        screenshotNotifySwitch.setOpened(User.isScreenNotification(mConfig));
        showContactSwitch.setOpened(!User.isUserFriendShowEmailOrPhone(mConfig));
    }


    /**
     * 设置邮箱/手机号码可见性
     */
    private void setEmailPhoneVisibleConfig(final int config, final boolean enabled) {
        showProgressDialog(-1);
        PasswordApi.updatePeerConfig(config, new ApiCallback<BaseEntity<Object>>(this, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> objectBaseEntity) {
                super.onSuccess(objectBaseEntity);
                dismissProgressDialog();
                UserConfig.setPeerConfig(SafetyActivity.this, config);
                showContactSwitch.setOpened(enabled);
                AnalyticsUtils.onEvent("cPhoneemaildisplay",
                        EventParams.create(enabled ? 1 : 0));
                EventBus.getDefault().post(new UserConfigChangedEvent());
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
                showContactSwitch.setOpened(!enabled);
            }
        });
    }

    /**
     * 是否向好友显示邮箱或者手机号码
     *
     * @param enabled true可见 false不可见
     */
    private void switchShowEmailOrPhone(boolean enabled) {
        // Bit index 2 works inverted: enabling visibility clears the bit and disabling sets it.
        int mConfig = UserConfig.getPeerConfig(SafetyActivity.this);
        int peerConfig;
        if (enabled) {
            peerConfig = BitUtil.clearBit(mConfig, 2);
        } else {
            peerConfig = BitUtil.setBit(mConfig, 2);
        }
        LogUtils.debug(TAG, "switchShowEmailOrPhone peerConfig = " + peerConfig);
        setEmailPhoneVisibleConfig(peerConfig, enabled);
    }

    /**
     * 初始化端到端加密状态
     */
    private void initEncryptionState() {
        // When encryption is off app-wide the section is hidden. Otherwise flag "2" hides it, "1"
        // shows the switch on, and any other value shows it off. In every visible case the switch
        // is made non-interactive through setEnable(false).
        if (AppConfig.isEncryptionEnabled()) {
            String flag = UserConfig.getEncryptFlag();
            if (flag.equals("2"))
            {
                encryptionLayout.setVisibility(View.GONE);
            } else if (flag.equals("1"))
            {
                encryptionLayout.setVisibility(View.VISIBLE);
                endToEndSwitch.setOpened(true);
            } else {
                encryptionLayout.setVisibility(View.VISIBLE);
                endToEndSwitch.setOpened(false);
            }
            endToEndSwitch.setEnable(false);
        } else {
            encryptionLayout.setVisibility(View.GONE);
        }
    }

    private void showClearPersonalDialog() {
        // The sheet has a title, one red confirm item and a cancel listener; analytics logs 1 on
        // confirm and 0 on cancel.
        if (personalDataDialog == null) {
            personalDataDialog = new ActionSheetDialog(SafetyActivity.this).build().setCancelable
                    (true).setCanceledOnTouchOutside(true).setTitle(getString(R.string.safety_clear_personal_description));
            personalDataDialog.addItem(getString(R.string.safety_clear_personal_data), ActionSheetDialog.SheetItemColor
                    .Red, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    showProgressDialog("");
                    // Chat settings are reset in memory before the server-side clear starts; both
                    // outcomes of clearData only dismiss the progress dialog.
                    ChatSettingsManager.getInstance().reset();
                    if (clearDataPresenter == null) {
                        clearDataPresenter = new SyncPresenter(null);
                    }
                    clearDataPresenter.clearData(SafetyActivity.this, false, true, false, new SyncPresenter.OnClearListener() {
                        @Override
                        public void onDeleteSuccess() { //成功
                            LogUtils.debug(TAG, "clearDataPresenter DeleteSuccess");
                            dismissProgressDialog();
                        }

                        @Override
                        public void onDeleteFail() {  //失败
                            LogUtils.debug(TAG, "clearDataPresenter DeleteFail");
                            dismissProgressDialog();
                        }
                    });
                    AnalyticsUtils.onEvent("cClearCache",
                            EventParams.create(1));
                }
            });
            personalDataDialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
                @Override
                public void onEventCancel() {
                    AnalyticsUtils.onEvent("cClearCache",
                            EventParams.create(0));
                }
            });
        }
        personalDataDialog.show();
    }

    private void showClearInfoDialog() {
        if (clearInfoDialog == null) {
            // Confirming always clears with type 5, which removes cache files and local databases.
            clearInfoDialog = new ActionSheetDialog(SafetyActivity.this).build().setCancelable(true)
                    .setCanceledOnTouchOutside(true).setTitle(getString(R.string.clear_info));
            clearInfoDialog.addItem(getString(R.string.ok),
                    ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            clearByType(5);
                            AnalyticsUtils.onEvent("cClearChatHis",
                                    EventParams.create(1));
                        }
                    });
            clearInfoDialog.setCancelListener(new ActionSheetDialog.OnSheetCancelListener() {
                @Override
                public void onEventCancel() {
                    AnalyticsUtils.onEvent("cClearChatHis",
                            EventParams.create(0));
                }
            });
        }
        clearInfoDialog.show();
    }


    private void switchEncryption() {
        // The toggle handlers set the switch before calling here, so the flag reflects the
        // requested state: switch on gives "1", off gives "0".
        encryptFlag = endToEndSwitch.isOpened() ? "1" : "0";
        Task.call(new Callable<SecretKey>() {
            @Override
            public SecretKey call() throws Exception {
                // The key is loaded on a background thread; its public key and prekey bundle are
                // sent with the flag.
                return SecretKeyStore.loadSecretKey(false, UserConfig.getUserCode(VanishApplication.getAppContext()), UserConfig.getDeviceCode(VanishApplication.getAppContext()));
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<SecretKey, Void>() {
            @Override
            public Void then(Task<SecretKey> task) {
                SecretKey secretKey = task.getResult();
                // With no key this returns before any progress dialog or server call, leaving the
                // switch at the new position.
                if (null == secretKey) {
                    LogUtils.error(TAG, "setPersonalEncrypt:secretKey is null>error!");
                    return null;
                }

                showProgressDialog("");

                PasswordApi.setPersonalEncrypt(encryptFlag, secretKey.getPublicKey(), secretKey.getPrekeyBundleStr(), new ApiCallback<BaseEntity<Object>>(SafetyActivity.this, true, false) {

                    @Override
                    public void onSuccess(BaseEntity<Object> objectBaseEntity) {
                        super.onSuccess(objectBaseEntity);
                        dismissProgressDialog();
                        // The flag is stored locally only after the server accepts it, then
                        // EBSessionChanged is posted.
                        UserConfig.setEncryptFlag(encryptFlag);
                        EventBus.getDefault().post(new EBSessionChanged());
                    }

                    @Override
                    public void onFail() {
                        dismissProgressDialog();
                        super.onFail();
                        // On failure the switch is set back to the state before the tap: a failed
                        // "0" request reopens it, a failed "1" closes it.
                        if (encryptFlag.equals("0")) {
                            endToEndSwitch.setOpened(true);
                        } else {

                            endToEndSwitch.setOpened(false);
                        }
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showSafetyLockNotice() {
        // The notice text is a format string filled with the product name from ProductConfig.
        String notice = String.format(getString(R.string.open_safety_lock_notice), ProductConfig.getProductName());
        safetyLockViews.lockNoticeText.setText(notice);
    }

    /**
     * 清空本地数据库
     */
    private void clearLocalDatabases() {
        // Deletes all chat messages and all records, then posts two events so screens holding chat
        // data can refresh.
        BizFactory.get(ChatMsgBiz.class).deleteAll();
        DaoFactory.get(RecordDao.class).deleteAll();

        EventBus.getDefault().post(new ChatSettingChangedEvent());

        EventBus.getDefault().post(new RefreshChatEvent());
    }

    /**
     * 清空缓存文件
     */
    private void clearCacheFiles() {
        // Only the log directory is deleted as cache.
        FileUtils.deleteDir(LogUtils.getInstance().getLogDir());
    }

    /**
     * 清空所有
     */
    private void clearAllLocalData() {
        clearLocalDatabases();
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own ids first; only the two clear rows are dispatched here,
        // and other ids fall through.
        super.onClick(view);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.layout_clear_info:
                showClearInfoDialog();
                break;
            case R.id.layout_clear_self_data:
                showClearPersonalDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initState, since initState writes to the views it looks up.
        initViews();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Re-syncs the lock section from LockConfig each time the screen returns, which corrects
        // the switch if password setup was abandoned.
        super.onResume();
        if (safetyLockViews != null) {
            safetyLockViews.lockOpenLayout.setVisibility(LockConfig.isLockEnabled(this) ? View
                    .VISIBLE : View.GONE);
            safetyLockViews.lockSwitch.setOpened(LockConfig.isLockEnabled(this));
        }
    }

    /**
     * Only the end-to-end switch is routed here; the switch is set first because switchEncryption
     * derives its flag from it.
     */
    @Override
    public void toggleToOff(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.switchview_end_to_end_encryption:
                endToEndSwitch.setOpened(false);
                switchEncryption();
                break;
        }
    }

    @Override
    public void toggleToOn(View view) {
        int resId = view.getId();
        switch (resId) {
            case R.id.switchview_end_to_end_encryption:
                endToEndSwitch.setOpened(true);
                switchEncryption();
                break;
        }
    }


    /**
     * Inner class, so it could reach the activity, but it uses only the Activity passed in. It
     * must be built after setContentView or every lookup returns null.
     */
    public class SafetyLockViews {
        public SwitchView lockSwitch;
        public RelativeLayout lockLayout;
        public RelativeLayout editPasswordLayout;
        public LinearLayout lockOpenLayout;
        public RelativeLayout fingerprintLayout;
        public SwitchView fingerprintSwitch;
        public TextView lockNoticeText;

        public SafetyLockViews(Activity safetyActivity) {
            lockSwitch = (SwitchView) safetyActivity.findViewById(R.id.switchview_safety_lock);
            lockLayout = (RelativeLayout) safetyActivity.findViewById(R.id.layout_safety_lock_rl);
            editPasswordLayout = (RelativeLayout) safetyActivity.findViewById(R.id
                    .layout_edit_command_password_rl);
            lockOpenLayout = (LinearLayout) safetyActivity.findViewById(R.id
                    .layout_safety_lock_open_rl);
            fingerprintLayout = (RelativeLayout) safetyActivity.findViewById(R.id
                    .layout_unlock_with_fingerprint_rl);
            fingerprintSwitch = (SwitchView) safetyActivity.findViewById(R.id
                    .switchview_unlock_with_fingerprint);
            lockNoticeText = (TextView) safetyActivity.findViewById(R.id
                    .id_tv_safety_lock_notice);
        }
    }
}
