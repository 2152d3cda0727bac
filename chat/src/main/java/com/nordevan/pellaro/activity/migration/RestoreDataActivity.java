/*
 * Shows a user either a prompt to update or a prompt to start migrating data, and lets them give
 * up migration. The choice rests on the version code of the package com.nordevan.pellaro, read on
 * create and again on every resume; that reading sets needUpdate and the texts. The main button
 * then either records step 1 and opens the export side by scheme, or opens UpdateStepActivity.
 * Giving up, or a no-data event, marks migration skipped and posts ContinueLoginEvent, whose
 * handler here finishes the page.
 */
package com.nordevan.pellaro.activity.migration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.event.migration.ContinueLoginEvent;
import com.nordevan.pellaro.event.migration.MigrationNoDataEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

/**
 * Description：提示用户恢复数据的页面
 */
public class RestoreDataActivity extends BaseActivity {
  /**
   * Stays empty when the page is started without extras.
   */
  private String userCode = "";
  private ImageView statusImage;
  private TextView contentText;
  private TextView goToBackupButton;
  private TextView skipBackupButton;

  private ActionSheetDialog giveUpDialog;

  /**
   * True only after the version check has found a code below 44; the main button's action depends
   * on it.
   */
  private boolean needUpdate = false;

  private void readUserCode() {
    Bundle bundle = getIntent().getExtras();
    if (null == bundle) {
      return;
    }
    userCode = bundle.getString("user_code");
  }

  /**
   * 启动RestoreDataActivity
   *
   * @param context activity
   * @param userCode 用户Code
   */
  public static void start(final Context context, final String userCode) {
    Bundle bundle = new Bundle();
    bundle.putString("user_code", userCode);
    ActivityUtils.startActivity(context, RestoreDataActivity.class, bundle);
  }

  private void initView() {
    setContentView(R.layout.page_restore);
    setMidText(R.string.data_migration);
    setLeftLayoutVisible(View.GONE);
    // 去迁移(更新步骤)按钮
    goToBackupButton = (TextView) findViewById(R.id.go_to_backup);
    // 不迁移(继续登陆)按钮
    skipBackupButton = (TextView) findViewById(R.id.skip_backup);
    // 内容
    contentText = (TextView) findViewById(R.id.iv_content);
    statusImage = (ImageView) findViewById(R.id.iv_status_img);
    goToBackupButton.setOnClickListener(this);
    skipBackupButton.setOnClickListener(this);
  }

  private void checkAndShow() {
    checkAppVersion();
  }

  private void checkAppVersion() {
    PackageManager packageManager = getPackageManager();
    PackageInfo packageInfo = null;
    try {
      // If the package is missing, the exception is printed, packageInfo stays null and the method
      // returns, leaving the texts and needUpdate unchanged.
      packageInfo = packageManager.getPackageInfo("com.nordevan.pellaro", 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (null == packageInfo) {
      LogUtils.d(TAG, "checkAndShowView packageInfo->error");
      return;
    }
    // A version code of 43 takes the update branch; 44 and above take the migrate branch.
    int versionCode = packageInfo.versionCode;
    // 老版本
    if (versionCode < 44) {
      showUpdateRequired();
    } else {
      showMigrateAvailable();
    }
  }

  private void showUpdateRequired() {
    needUpdate = true;
    contentText.setText(R.string.the_system_tip);
    statusImage.setImageResource(R.drawable.failure);
    goToBackupButton.setText(R.string.view_update_step);
  }

  private void showMigrateAvailable() {
    needUpdate = false;
    contentText.setText(R.string.migrate_tip);
    statusImage.setImageResource(R.drawable.success);
    goToBackupButton.setText(R.string.go_to_migrate_data);
  }

  /**
   * Created once. Confirming records a skipped migration and step 3, then posts
   * ContinueLoginEvent, which this page's own handler answers by finishing.
   */
  private void showGiveUpDialog() {
    if (null == giveUpDialog) {
      giveUpDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
      giveUpDialog.setTitle(getString(R.string.give_up_migration_note_no_ps));
      giveUpDialog.addItem(getString(R.string.confirm_give_up_migration), ActionSheetDialog.SheetItemColor.Red,
          new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
              CacheCleaner.setMigrationSkipped(RestoreDataActivity.this, true);
              CacheCleaner.setMigrationStep(3);
              EventBus.getDefault().post(new ContinueLoginEvent());
            }
          });
    }
    giveUpDialog.show();
  }

  /**
   * Empty override: the back handling inherited from BaseActivity does not run on this page, and
   * the left layout is hidden as well.
   */
  @Override
  protected void clickBack() {
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
      // 去迁移(更新步骤)
      case R.id.go_to_backup:
        if (!needUpdate) {
          CacheCleaner.setMigrationStep(1);
          // 打开迁出端 id: com.nordevan.pellaro
          DeviceUtils.openScheme(this, "com.nordevan.pellaro", "batchatnew://?type=migration_out");
        } else {
          UpdateStepActivity.start(this);
        }
        break;
      // 不迁移(继续登陆)
      case R.id.skip_backup:
        showGiveUpDialog();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readUserCode();
    initView();
    checkAndShow();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checking again on resume refreshes the page when the user comes back, for example after
    // updating; on first start this runs right after the check in onCreate.
    checkAppVersion();
  }

  /**
   * 处理继续登录的通知
   *
   * @param event 继续登录的通知
   */
  public void onEventMainThread(final ContinueLoginEvent event) {
    LogUtils.d(TAG, "EBContinueLogin");
    finish();
  }

  /**
   * 处理无迁移数据的通知
   *
   * @param event 无迁移数据事件
   */
  public void onEventMainThread(final MigrationNoDataEvent event) {
    LogUtils.d(TAG, "EBMigrationNoData");
    // No data to migrate is handled like giving up: the skip flag is stored, and the same
    // continue-login event closes this page.
    CacheCleaner.setMigrationSkipped(this, true);
    EventBus.getDefault().post(new ContinueLoginEvent());
  }

}
