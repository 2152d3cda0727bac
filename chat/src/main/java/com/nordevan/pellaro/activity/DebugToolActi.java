/*
 * Hosts a developer settings screen in which the activity itself handles every switch, radio
 * button and action row, and each toggle writes a flag to DebugConfig. onCreate binds the views
 * and listeners first, then refreshSettings shows the stored values and records the server
 * environment. checkEnvChanged compares that recorded environment with the current one when the
 * user exits. The log and call-config uploads zip their files on a background executor, then
 * continue on the UI thread to upload through CrashUploadApi. Other rows clear caches, reset a
 * database flag, show the authorization state, open the system notification settings or edit the
 * registration expiration time.
 */
package com.nordevan.pellaro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.autostart.DebugUnarrivedPushDataCalculateActivity;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.core.RegisterManager;
import com.nordevan.pellaro.database.fts.index.FtsIndexManager;
import com.nordevan.pellaro.manager.VpnStatusManager;
import com.nordevan.pellaro.presenter.vpn.VpnController;
import com.nordevan.pellaro.retorfit.api.CrashUploadApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.AuthUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.LockableButton;
import com.nordevan.pellaro.view.SwitchView;
import com.nordevan.pellaro.view.radiogroup.FlowRadioGroup;
import com.migration.data.MigrationStore;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is the single listener for radio group changes, switch state changes and clicks;
 * setOnClickListener(this) compiles only because BaseActivity supplies View.OnClickListener, since
 * this class declares only the other two interfaces.
 */
public class DebugToolActi extends BaseActivity implements RadioGroup.OnCheckedChangeListener,SwitchView.OnStateChangedListener {
    private SwitchView debugModeSwitch;
    private SwitchView logSwitch;
    private SwitchView linphoneLogSwitch;
    private SwitchView testEnvSwitch;
    private SwitchView httpModeSwitch;
    private SwitchView stethoSwitch;

    private RelativeLayout uploadLogLayout;
    private RelativeLayout uploadLinphoneConfigLayout;

    private LockableButton unRegisterButton;
    private LockableButton exitButton;

    private RadioButton mainEnvRadio;
    private RadioButton testEnvRadio;
    private RadioButton preReleaseRadio;
    private RadioButton devMasterRadio;
    private FlowRadioGroup envRadioGroup;

    private LockableButton resetDbStateButton;

    private Button checkNotificationButton;
    private Button notificationIntentButton;
    private TextView notificationStatusText;
    private RelativeLayout expirationLayout;
    private TextView expirationTimeText;
    private Button jumpPushCalcButton;
    /**
     * Kept as a field so the positive button's listener can read the input from the dialog that
     * contains it; it is assigned before showDialog, so it is set by the time any button is
     * pressed.
     */
    CommonDialog expirationDialog;
    private Button deleteMigrationButton;
    /**
     * Environment key read once in refreshSettings during onCreate and never updated when a radio
     * changes, so it stays the baseline that checkEnvChanged compares against.
     */
    private String lastServerEnv;

    private SwitchView vpnSwitch;
    private SwitchView webviewSwitch;
    private Button clearFtsButton;
    private TextView packagingTimeText;

    private void initViews() {
        setMidText(R.string.debug_tool);
        setContentView(R.layout.page_debug_tool);
        debugModeSwitch = (SwitchView) findViewById(R.id.switchview_debug_mode);
        logSwitch = (SwitchView) findViewById(R.id.switchview_open_log);
        linphoneLogSwitch = (SwitchView) findViewById(R.id.switchview_open_linphone_log);
        testEnvSwitch = (SwitchView) findViewById(R.id.switchview_test_env);
        httpModeSwitch = (SwitchView) findViewById(R.id.switchview_http_mode);
        stethoSwitch = (SwitchView) findViewById(R.id.switchview_stetho);
        unRegisterButton = (LockableButton) findViewById(R.id.btn_un_register);

        mainEnvRadio = (RadioButton) findViewById(R.id.main);
        testEnvRadio = (RadioButton) findViewById(R.id.test);
        preReleaseRadio = (RadioButton) findViewById(R.id.pre_release);
        devMasterRadio = (RadioButton) findViewById(R.id.dev_master);
        envRadioGroup = (FlowRadioGroup) findViewById(R.id.radio_group);

        exitButton = (LockableButton) findViewById(R.id.btn_exit);
        uploadLogLayout = (RelativeLayout) findViewById(R.id.layout_upload_log);
        uploadLinphoneConfigLayout = (RelativeLayout) findViewById(R.id.layout_upload_linphone_config_file);

        resetDbStateButton = (LockableButton) findViewById(R.id.btn_reset_update_db_state);
        checkNotificationButton = (Button) findViewById(R.id.check_notification_button);
        notificationStatusText = (TextView) findViewById(R.id.check_notification_show);
        notificationIntentButton = (Button) findViewById(R.id.notification_intent_button);

        expirationLayout = (RelativeLayout) findViewById(R.id.layout_set_registration_expiration_time);
        expirationTimeText = (TextView) findViewById(R.id.tv_registeration_expiration_time);

        jumpPushCalcButton = findViewById(R.id.btn_jump_unarrived_push_calculate_page);
        deleteMigrationButton = (Button) findViewById(R.id.delete_migration_file);

        vpnSwitch = findViewById(R.id.id_switch_vpn_on);
        webviewSwitch = (SwitchView) findViewById(R.id.switchview_webview);

        clearFtsButton = (Button) findViewById(R.id.clear_fts);
        packagingTimeText = findViewById(R.id.packageing_time);
        // Shows a fixed label text; nothing here computes it from the installed package.
        packagingTimeText.setText("sectone1.2.0+2020/02/22 19:58:02");
        // Every switch reports through toggleToOn and toggleToOff, which tell the switches apart
        // by view id.
        debugModeSwitch.setOnStateChangedListener(this);
        logSwitch.setOnStateChangedListener(this);
        linphoneLogSwitch.setOnStateChangedListener(this);
        testEnvSwitch.setOnStateChangedListener(this);
        httpModeSwitch.setOnStateChangedListener(this);
        stethoSwitch.setOnStateChangedListener(this);
        webviewSwitch.setOnStateChangedListener(this);

        // Clicks go to onClick below, while changes in the radio group go to onCheckedChanged,
        // which stores the chosen environment immediately.
        mainEnvRadio.setOnClickListener(this);
        testEnvRadio.setOnClickListener(this);
        preReleaseRadio.setOnClickListener(this);
        envRadioGroup.setOnCheckedChangeListener(this);
        exitButton.setOnClickListener(this);
        uploadLogLayout.setOnClickListener(this);
        uploadLinphoneConfigLayout.setOnClickListener(this);
        unRegisterButton.setOnClickListener(this);
        resetDbStateButton.setOnClickListener(this);
        checkNotificationButton.setOnClickListener(this);
        notificationIntentButton.setOnClickListener(this);
        expirationLayout.setOnClickListener(this);
        jumpPushCalcButton.setOnClickListener(this);
        deleteMigrationButton.setOnClickListener(this);
        vpnSwitch.setOnStateChangedListener(this);
        clearFtsButton.setOnClickListener(this);
    }

    /**
     * 上传zip日志文件
     */
    private void uploadLogFile(File zipFile) {
        // The dialog is shown before the existence check and is dismissed in onUploadSuccess or
        // onFail.
        showProgressDialog(R.string.upload_log_ing);
        if (zipFile != null && zipFile.exists()) {
            // The anonymous ApiCallback gets the raw result in onSuccess, which casts it to
            // BaseEntity and forwards it to onUploadSuccess.
            CrashUploadApi.uploadFile(zipFile,0,new ApiCallback(this, true, false) {
                public void onUploadSuccess(BaseEntity<Object> result) {
                    // Calls the base onSuccess first so that its handling runs before the dialog
                    // is dismissed and the status is checked.
                    super.onSuccess(result);
                    DebugToolActi.this.dismissProgressDialog();
                    // a refusal's status is shown by the base callback's toast, not as an upload
                    if (result.getStatus() == ApiCallback.STATUS_SUCCESS) {
                        DebugToolActi.this.toast(R.string.upload_log_succ);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    // Unchecked cast: the generic type is erased at run time, so only the
                    // BaseEntity class itself is checked here.
                    onUploadSuccess((BaseEntity<Object>) result);
                }
                @Override
                public void onFail() {
                    // Runs the base failure handling, then dismisses the dialog that was opened at
                    // the start of the upload.
                    super.onFail();
                    DebugToolActi.this.dismissProgressDialog();
                }
            });
        }
        else {
            LogUtils.log(TAG, "zipFile not exists");
        }
    }

    /**
     * Updates the switch to the requested state, then persists the flag through DebugConfig so
     * that refreshSettings shows it when the screen is next opened.
     */
    private void setStethoEnabled(boolean enabled) {
        stethoSwitch.toggleSwitch(enabled);
        DebugConfig.setStethoEnabled(this, enabled);
    }

    /**
     * Copies every persisted debug flag onto its switch and checks the radio button that matches
     * the stored environment key.
     */
    private void refreshSettings() {
        boolean debugMode = DebugConfig.isDebugMode(this);
        boolean logState = DebugConfig.isLogOpen(this);
        boolean linphoneLogState = DebugConfig.isLinphoneLogOpen(this);
        boolean testEnvState = DebugConfig.isTestEnv(this);
        boolean httpModel = DebugConfig.isHttpMode(this);
        boolean isStethoEnabled = DebugConfig.isStethoEnabled(this);
        debugModeSwitch.setOpened(debugMode);
        logSwitch.setOpened(logState);
        linphoneLogSwitch.setOpened(linphoneLogState);
        testEnvSwitch.setOpened(testEnvState);
        httpModeSwitch.setOpened(httpModel);
        stethoSwitch.setOpened(isStethoEnabled);
        // Saved as the baseline for checkEnvChanged.
        lastServerEnv = DebugConfig.getServerEnv(this);
        // Exactly one radio is checked for a known key; for example, a stored "pre" checks only
        // preReleaseRadio. A key matching none of the four branches leaves the radios as they are.
        if (lastServerEnv.equals("main")) {
            mainEnvRadio.setChecked(true);
            preReleaseRadio.setChecked(false);
            testEnvRadio.setChecked(false);
            devMasterRadio.setChecked(false);
        } else if (lastServerEnv.equals("test")) {
            mainEnvRadio.setChecked(false);
            testEnvRadio.setChecked(true);
            preReleaseRadio.setChecked(false);
            devMasterRadio.setChecked(false);
        } else if (lastServerEnv.equals("pre")) {
            mainEnvRadio.setChecked(false);
            testEnvRadio.setChecked(false);
            preReleaseRadio.setChecked(true);
            devMasterRadio.setChecked(false);
        } else if (lastServerEnv.equals("dev")) {
            mainEnvRadio.setChecked(false);
            testEnvRadio.setChecked(false);
            preReleaseRadio.setChecked(false);
            devMasterRadio.setChecked(true);
        }
        // The value is shown as plain decimal text, and showExpirationDialog later reads this
        // label back as its default input.
        int expirationTime = DebugConfig.getRegistrationExpirationTime();
        expirationTimeText.setText(expirationTime + "");
        // The VPN switch appears only in editions that allow a VPN, and its state comes from
        // VpnStatusManager rather than from DebugConfig.
        if (EditionConfig.isVpnAvailable()) {
            vpnSwitch.setVisibility(View.VISIBLE);
            vpnSwitch.setOpened(VpnStatusManager.isVpnOn());
        } else {
            vpnSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the other setters: update the switch, then persist the webview flag.
     */
    private void setWebviewEnabled(boolean enabled) {
        webviewSwitch.toggleSwitch(enabled);
        DebugConfig.setWebviewEnabled(this, enabled);
    }

    /**
     * Deletes the migration file and clears the cache on the background executor, then shows a
     * toast on the UI thread. continueWith runs once the background task ends, whether or not the
     * task threw.
     */
    private void clearCache() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                FileUtils.deleteFile(MigrationStore.getMigrationPath());
                CacheCleaner.clear(DebugToolActi.this);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                ToastUtils.show("清除成功");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Updates the switch, then persists the debug-mode flag.
     */
    private void setDebugModeEnabled(boolean enabled) {
        debugModeSwitch.toggleSwitch(enabled);
        DebugConfig.setDebugMode(this, enabled);
    }

    /**
     * Builds an intent that opens the app's notification settings, choosing the action and extras
     * by API level.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        String packageName = this.getPackageName();
        // N_MR1 is API 25, so API 26 and above take this branch, which uses the platform's
        // APP_PACKAGE extra key.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", this.getApplicationInfo().uid);
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("package:" + packageName));
        }
        startActivity(intent);
    }

    /**
     * Updates the switch, then persists the test-environment flag.
     */
    private void setTestEnvEnabled(boolean enabled) {
        testEnvSwitch.toggleSwitch(enabled);
        DebugConfig.setTestEnv(this, enabled);
    }

    /**
     * Although the button ids mention notifications, this shows the AuthUtils authorization result
     * as text such as " auth = true".
     */
    private void showAuthStatus() {
        boolean enable = AuthUtils.isAuthorized(this);
        notificationStatusText.setText(" auth = " + enable);
    }

    /**
     * Updates the switch, then persists the log flag.
     */
    private void setLogEnabled(boolean enabled) {
        logSwitch.toggleSwitch(enabled);
        DebugConfig.setLogOpen(this, enabled);
    }

    /**
     * Opens a dialog with number-only input, prefilled with the expiration label's current text.
     */
    private void showExpirationDialog() {
        expirationDialog = new CommonDialog(this)
                .builder()
                .setDialogTitle(getString(R.string.set_registration_expiration_time))
                .setInputText(expirationTimeText.getText().toString())
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    // Cancel does nothing beyond what the dialog does on its own.
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newTime = expirationDialog.getInputText();
                        int time;
                        try {
                            // Input such as "600" parses to 600. Empty text, or a number too large
                            // for an int such as "99999999999", throws and is ignored.
                            time = Integer.parseInt(newTime);
                        } catch (NumberFormatException e) {
                            // On bad input, both the label and the stored value stay unchanged.
                            return;
                        }
                        // The label is updated from the raw input once it parses, then stored.
                        expirationTimeText.setText(newTime);
                        LogUtils.log(TAG, "showSetRegistrationExpirationDialog time=" + time);
                        // Input such as "0300" leaves the label showing "0300" while 300 is
                        // stored.
                        DebugConfig.setRegistrationExpirationTime(time);
                    }
                });
        expirationDialog.showDialog();
    }

    /**
     * Updates the switch, then persists the call-log flag.
     */
    private void setLinphoneLogEnabled(boolean enabled) {
        linphoneLogSwitch.toggleSwitch(enabled);
        DebugConfig.setLinphoneLogOpen(this, enabled);
    }

    /**
     * 判断是否切换环境
     */
    private void checkEnvChanged() {
        // Without a baseline the method returns early, so the stored env-changed flag keeps
        // whatever value it had.
        if (StringUtils.isEmpty(lastServerEnv)) {
            LogUtils.log(TAG, "isChangeEnv  mLastServer ->error");
            return;
        }
        // onCheckedChanged has already stored any new pick, so this reads the latest choice. For
        // example, starting on "test" and picking "pre" makes the flag true, while picking "test"
        // again makes it false.
        String currentEnvrionment = DebugConfig.getServerEnv(this);
        boolean isChangeEnv;
        if (lastServerEnv.equals(currentEnvrionment)) {
            LogUtils.log(TAG, "没有切换环境");
            isChangeEnv = false;
        } else {
            LogUtils.log(TAG, "切换环境");
            isChangeEnv = true;
        }
        // Both outcomes are written, so a true value left from an earlier session is cleared when
        // the environment is unchanged.
        DebugConfig.setEnvChanged(isChangeEnv);
    }

    private void setHttpModeEnabled(boolean enabled) {
        httpModeSwitch.toggleSwitch(enabled);
        DebugConfig.setHttpMode(this, enabled);
    }

    /** 压缩并且上传日志.*/
    private void zipAndUploadLog() {
        // The progress dialog is shown on the UI thread before the zipping starts on the
        // background executor.
        showProgressDialog(R.string.zip_log_ing);
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The zip target is resolved through LogUtils under the fixed name log.zip.
                File zipFile = LogUtils.getInstance().getFile("log.zip");
                String zipFilePath = zipFile.getAbsolutePath();
                return LogUtils.getInstance().zipLogs(zipFilePath);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean,Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // The continuation runs on the UI thread, so it can call uploadLogFile or touch
                // the dialog directly.
                boolean zipResult = task.getResult();
                if (zipResult) {
                    // Resolves the same log.zip name again to get the file that zipLogs wrote.
                    File zipFile = LogUtils.getInstance().getFile("log.zip");
                    uploadLogFile(zipFile);
                }
                else {
                    // uploadLogFile is not reached on this path, so the dialog is dismissed here
                    // and the failure is reported.
                    DebugToolActi.this.dismissProgressDialog();
                    DebugToolActi.this.toast(R.string.zip_log_file_fail);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Zips the call configuration file into the cache directory and uploads it through the same
     * path as the logs.
     */
    private void zipAndUploadLinphoneConfig() {
        LogUtils.log(TAG, "zipLinphoneConfigFile");
        getFilesDir().list();
        // The configuration path comes from CoreHolder, and the file must exist before any work
        // starts.
        final String configPath = CoreHolder.getInstance().getConfigPath();
        final File linphoneConfigFile = new File(configPath);
        // A missing file only shows a toast, and nothing is zipped or uploaded.
        if(!linphoneConfigFile.exists()){
            toast("configFile is not exist");
            return;
        }
        File cacheDir = FileUtils.getCacheDir(this);
        // The zip is written to linphoneConfig.zip in the app cache directory.
        final File zipConfigFile = new File(cacheDir, "linphoneConfig.zip");
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Zips on the background executor; the continuation below gets back the success
                // flag.
                return LogUtils.getInstance().zipFile(configPath, zipConfigFile.getAbsolutePath());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean,Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                boolean zipResult = task.getResult();
                if (zipResult) {
                    // uploadLogFile shows its own progress dialog for the upload.
                    uploadLogFile(zipConfigFile);
                }
                else {
                    DebugToolActi.this.dismissProgressDialog();
                    DebugToolActi.this.toast(R.string.zip_log_file_fail);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String env;
        if (checkedId == R.id.main) {
            env = "main";
        } else if (checkedId == R.id.test) {
            env = "test";
        } else if (checkedId == R.id.pre_release) {
            env = "pre";
        } else if (checkedId == R.id.dev_master) {
            env = "dev";
        } else {
            // An unknown id stores nothing.
            return;
        }
        DebugConfig.setServerEnv(this, env);
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first, and then this method dispatches on the
        // clicked id.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.btn_exit) {
            // The env-changed flag is computed before truthExit, so it is stored before the screen
            // is left.
            checkEnvChanged();
            this.truthExit();
        }
        else if (viewId == R.id.layout_upload_log) {
            zipAndUploadLog();
        }
        else if (viewId == R.id.btn_un_register) {
            RegisterManager.getInstance().unregister();
        }
        else if (viewId == R.id.btn_reset_update_db_state) {
            // Sets the session's update-database state back to false.
            SessionConfig.setUpdateDbState(this, false);
        }
        else if (viewId == R.id.layout_upload_linphone_config_file) {
            zipAndUploadLinphoneConfig();
        }
        else if (viewId == R.id.check_notification_button) {
            showAuthStatus();
        }
        else if (viewId == R.id.notification_intent_button) {
            openNotificationSettings();
        }
        else if (viewId == R.id.layout_set_registration_expiration_time) {
            showExpirationDialog();
        }
        else if (viewId == R.id.btn_jump_unarrived_push_calculate_page) {
            DebugUnarrivedPushDataCalculateActivity.start(this);
        }
        else if (viewId == R.id.delete_migration_file) {
            clearCache();
        } else if (viewId == R.id.clear_fts) {
            // Clears the search index directly from the click, unlike clearCache, which uses a
            // background task.
            FtsIndexManager.clearIndex();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before refreshSettings, because refreshSettings writes to the views
        // that initViews looks up.
        super.onCreate(savedInstanceState);
        initViews();
        refreshSettings();
    }

    @Override
    public void toggleToOff(View view) {
        int viewId = view.getId();
        if (viewId == R.id.switchview_debug_mode) {
            setDebugModeEnabled(false);
        }
        else if (viewId == R.id.switchview_test_env) {
            setTestEnvEnabled(false);
        }
        else if (viewId == R.id.switchview_open_log) {
            setLogEnabled(false);
        }
        else if (viewId == R.id.switchview_open_linphone_log) {
            setLinphoneLogEnabled(false);
        }
        else if (viewId == R.id.switchview_http_mode) {
            setHttpModeEnabled(false);
        }
        else if (viewId == R.id.switchview_stetho) {
            setStethoEnabled(false);
        }else if (viewId == R.id.id_switch_vpn_on) {
            VpnController.stopVpn(this);
            vpnSwitch.setOpened(false);

        }else if (viewId == R.id.switchview_webview) {
            setWebviewEnabled(false);
        }
    }

    @Override
    public void toggleToOn(View view) {
        int viewId = view.getId();
        if (viewId == R.id.switchview_debug_mode) {
            setDebugModeEnabled(true);
        }
        else if (viewId == R.id.switchview_test_env) {
            setTestEnvEnabled(true);
        }
        else if (viewId == R.id.switchview_open_log) {
            setLogEnabled(true);
        }
        else if (viewId == R.id.switchview_open_linphone_log) {
            setLinphoneLogEnabled(true);
        }
        else if (viewId == R.id.switchview_http_mode) {
            setHttpModeEnabled(true);
        }
        else if (viewId == R.id.switchview_stetho) {
            setStethoEnabled(true);
        }else if (viewId == R.id.switchview_webview) {
            setWebviewEnabled(true);
        }else if (viewId == R.id.id_switch_vpn_on) {
            VpnStatusManager.setVpnOn(true);
            VpnController.switchVpn();
            vpnSwitch.setOpened(true);
        }
    }

}
