/*
 * Shows how much chat data the logged-in user has to migrate, and lets the migration start only
 * when free storage is large enough. onCreate inflates the views and reads the login user code and
 * the file names in the migration directory. Each onResume or refresh tap then runs
 * checkAndRefreshStorage, which needs a file named exactly after the user code, locks the page
 * and, one second later, asks MigrationManager to measure sizes. The answer arrives in
 * onAvailableStorageResult, which fills the texts, enables the start button when space suffices
 * and releases the lock; failed checks instead show a blocking dialog that leaves the page.
 */
package com.nordevan.pellaro.activity.migration;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.migration.progress.BackupProgressActivity;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.FileSizeFormatter;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description：开启数据迁移的页面
 */
public class MigrateActivity extends BaseActivity implements com.migration.callback.MigrationCallback {

  private TextView sizeText;
  private TextView tipText;
  private ImageView refreshView;
  private Button startButton;
  /**
   * True from the moment a size calculation is scheduled until onAvailableStorageResult runs;
   * meanwhile it blocks a second calculation and a start tap.
   */
  private boolean isCalculating = false;
  /**
   * Set only from a storage result and cleared when a new calculation begins, so a result from an
   * earlier measurement cannot start migration.
   */
  private boolean canStartMigration = false;
  private CommonDialog noDataDialog;
  private String loginUserCode;
  /**
   * A user's data counts as present only if one of these names equals the login user code.
   */
  private List<String> fileNameList = new ArrayList<>();

  public static void start(final Context context) {
    ActivityUtils.startActivity(context, MigrateActivity.class, new Bundle());
  }

  /**
   * Must run before checkAndRefreshStorage; onCreate calls it before onResume triggers the first
   * check.
   */
  private void loadUserInfo() {
    fileNameList = FileUtils.listFileNames(FileUtils.getMigrationDir(this));
    loginUserCode = CacheCleaner.getLoginUserCode();
  }

  /**
   * Free space must be strictly more than three times the data size: 1000 bytes of data with 3000
   * available fails, and with 3001 available passes.
   */
  private boolean hasEnoughStorage(long migrationSize, long availableSize) {
    return migrationSize * 3 < availableSize;
  }

  private void initView() {
    setMidText(R.string.data_migration);
    setContentView(R.layout.page_migrate);
    sizeText = (TextView) findViewById(R.id.migration_size);
    startButton = (Button) findViewById(R.id.start_migration);
    tipText = (TextView) findViewById(R.id.iv_migration_tip);
    refreshView = (ImageView) findViewById(R.id.refresh_migration_size);
    refreshView.setOnClickListener(this);
    startButton.setOnClickListener(this);
    startButton.setEnabled(false);
  }

  /**
   * Each of the three guards (no user code, no file list, no file matching the user code) shows
   * the no-data dialog and stops before any calculation.
   */
  private void checkAndRefreshStorage() {
    if (StringUtils.isEmpty(loginUserCode)) {
      LogUtils.w(TAG, "checkAndRefreshStoreage mLoginUserCode->error");
      showNoDataDialog();
      return;
    }
    if (null == fileNameList) {
      LogUtils.w(TAG, "checkAndRefreshStoreage fileNameList->error");
      showNoDataDialog();
      return;
    }
    boolean isExist = false;
    for (String fileName : fileNameList) {
      if (loginUserCode.equals(fileName)) {
        isExist = true;
        break;
      }
    }
    if (!isExist) {
      LogUtils.w(TAG, "checkAndRefreshStoreage isExist = " + isExist);
      showNoDataDialog();
      return;
    }
    // A check already in progress is not restarted, so repeated resumes or taps during measuring
    // are ignored.
    if (isCalculating) {
      LogUtils.d(TAG, "checkAndRefreshStoreage mIsCalculating = " + isCalculating);
      return;
    }
    // The page is locked and reset before measuring, so the button cannot start migration on the
    // previous size.
    isCalculating = true;
    canStartMigration = false;
    startButton.setEnabled(false);
    sizeText.setText(R.string.calculate_data_size);
    tipText.setText(R.string.the_contents_for_backup_include);

    // The measurement starts one second later on the handler, with this activity as the callback
    // that receives onAvailableStorageResult.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        com.migration.MigrationManager.start(MigrateActivity.this, MigrateActivity.this);
      }
    }, 1000);
  }

  /**
   * 展示无数据的弹窗
   */
  private void showNoDataDialog() {
    // Built once and reused; it cannot be cancelled, so its only exit is the back button, which
    // records step 3, opens the whisper app by scheme when it is installed, and closes this page.
    if (null == noDataDialog) {
      noDataDialog =
          new CommonDialog(this).setDefaults().setCancelable(false).setMessage(getString(R.string.no_backup_data));
      noDataDialog.setCloseVisibility(View.GONE);
      noDataDialog.setPositiveButton(getString(R.string.back), R.color.text_black, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CacheCleaner.setMigrationStep(3);
          // 已安装whisper应用时通过scheme打开它（传参type=migration_no_data）
          if (DeviceUtils.isAppInstalled(MigrateActivity.this, "com.pellaro.whisper")) {
            DeviceUtils.openScheme(MigrateActivity.this, "com.pellaro.whisper", "whispernew://?type=migration_no_data");
          }
          MigrateActivity.this.finish();
        }
      });
    }
    noDataDialog.show();
  }

  @Override
  public void onAvailableStorageResult(boolean result, long migrationSize, long availableStorageSize) {
    LogUtils.d(TAG, "checkAllAvailableStorageResult migrationDataSize = " + migrationSize + " availableStorageSize = "
        + availableStorageSize);
    // hasEnoughStorage alone decides the button state from the two sizes, and both tip strings are
    // filled with the formatted available space.
    sizeText.setText(FileSizeFormatter.format(migrationSize));
    canStartMigration = hasEnoughStorage(migrationSize, availableStorageSize);
    String tip;
    if (canStartMigration) {
      startButton.setEnabled(true);
      String content = getString(R.string.current_storage_space);
      tip = String.format(content, FileSizeFormatter.format(availableStorageSize));
    } else {
      String content = getString(R.string.current_storage_space_no_enough);
      tip = String.format(content, FileSizeFormatter.format(availableStorageSize));
    }
    tipText.setText(tip);
    // Showing the refresh icon and clearing the lock let the user measure again.
    refreshView.setVisibility(View.VISIBLE);
    isCalculating = false;
  }

  @Override
  protected void clickBack() {
    super.clickBack();
    CacheCleaner.setMigrationStep(2);
    // 已安装whisper应用时通过scheme打开它（传参type=migration_in）
    if (DeviceUtils.isAppInstalled(this, "com.pellaro.whisper")) {
      DeviceUtils.openScheme(this, "com.pellaro.whisper", "whispernew://?type=migration_in");
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      // 刷新迁移数据大小
      case R.id.refresh_migration_size:
        checkAndRefreshStorage();
        break;
      // 开始迁移
      case R.id.start_migration:
        // Start is accepted only after a passing storage check with no measurement running;
        // otherwise the tap is only logged.
        if (canStartMigration && !isCalculating) {
          BackupProgressActivity.start(this);
        } else {
          LogUtils.w(TAG, "not can start migration");
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    loadUserInfo();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so sizes are measured again whenever the user returns to this page.
    checkAndRefreshStorage();
  }

  /**
   * 处理数据迁移成功的业务
   *
   * @param event 数据迁移成功的通知
   */
  public void onEventMainThread(final com.nordevan.pellaro.event.migration.MigrateSuccessEvent event) {
    // Closes this page when a migration success event is delivered to this main-thread event
    // handler.
    LogUtils.d(TAG, "EBMigrateSuccess");
    finish();
  }

}
