/*
 * Runs the sending side of data migration. onInitData calls startBackup, which passes
 * MigrationManager.start a callback that drives the status image, description, progress text and
 * retry button set up by ShowMigrateInfoActivity. On success, markBackupFinished writes step 2 off
 * the UI thread and then opens the receiving app if it is installed. A MigrateSuccessEvent is also
 * posted, and its handler here finishes the page. The skip button opens a dialog whose confirm
 * item cancels the backup and closes the page.
 */
package com.nordevan.pellaro.activity.migration.progress;

import android.content.Context;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.event.migration.MigrateSuccessEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.migration.callback.adapter.SimpleMigrationCallback;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * <p>
 * Description:数据迁移页面(发送数据的一端)
 * </p>
 */
public class BackupProgressActivity extends ShowMigrateInfoActivity {

  /**
   * Holds the spaceUse value from the last storage check, replaced each time
   * onAvailableStorageResult runs.
   */
  private long migrationSize;

  public static void start(Context context) {
    ActivityUtils.startActivity(context, BackupProgressActivity.class);
  }

  /**
   * Also used for retry. It resets the status image and text and clears old progress.
   */
  private void startBackup() {
    statusImage.setImageResource(R.drawable.transmission);
    descriptionText.setText(R.string.being_backup);
    progressText.setText("");
    // Each override calls the SimpleMigrationCallback super method first and then updates the page
    // on top of it.
    com.migration.MigrationManager.start(this, new SimpleMigrationCallback() {
      @Override
      public void onDataEmpty() {
        super.onDataEmpty();
        LogUtils.d("BackupProgressActivity", "migrationOutDataEmpty");
      }

      @Override
      public void onProgress(double percent) {
        super.onProgress(percent);
        String content = getString(R.string.import_progress);
        // The percent is truncated, so 99.7 shows as "99%". "100%" is only set in onSuccess.
        String tip = String.format(content, (int) percent + "%");
        progressText.setText(tip);
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        LogUtils.d("BackupProgressActivity", "migrationOutError e =" + e.getMessage());
        // Shows go_to_backup, whose click hides it again and calls startBackup.
        actionButton.setVisibility(View.VISIBLE);
        descriptionText.setText(R.string.backup_fail);
        statusImage.setImageResource(R.drawable.failure);
      }

      @Override
      public void onAvailableStorageResult(boolean isEnough, long spaceUse, long fullSpace) {
        super.onAvailableStorageResult(isEnough, spaceUse, fullSpace);
        LogUtils.d("BackupProgressActivity", "checkAllAvailableStorageResult ");
        // A shortfall only shows a toast. The status views, the button and the running backup are
        // left as they are.
        migrationSize = spaceUse;
        // 空间不足的情况
        if (!isEnough) {
          ToastUtils.showShort(R.string.not_enough_storage_space);
        }

      }

      @Override
      public void onSuccess() {
        super.onSuccess();
        // 数据迁移成功提示
        LogUtils.d("BackupProgressActivity", "migrationOutSuccess");
        // The same import_progress format as onProgress is filled with a literal value, so the
        // page reads 100% even if the last progress report was lower, for example 97.
        String content = getString(R.string.import_progress);
        String tip = String.format(content, "100%");
        progressText.setText(tip);
        // 更新Step
        markBackupFinished();
        // 发出迁移成功的事件通知
        EventBus.getDefault().post(new MigrateSuccessEvent());
      }

      @Override
      public void onCancel() {
        super.onCancel();
        // 迁移取消
        LogUtils.d("BackupProgressActivity", "migrationOutCancel");
      }
    });
  }

  /**
   * 更新数据迁移步骤完成
   */
  private void markBackupFinished() {
    // The continuation runs only after step 2 has been written, so the other app is opened with
    // the step already saved.
    Task.call(new Callable<Object>() {
      @Override
      public Object call() {
        // 更新迁移步骤
        CacheCleaner.setMigrationStep(2);
        return null;
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
      @Override
      public Object then(Task<Object> task) {
        // 已安装whisper应用时通过scheme打开它（传参type=migration_in）
        if (DeviceUtils.isAppInstalled(BackupProgressActivity.this, "com.pellaro.whisper")) {
          // Opens the receiving app with type=migration_in. If that app is absent, nothing is
          // opened after step 2 is saved.
          DeviceUtils.openScheme(BackupProgressActivity.this, "com.pellaro.whisper", "whispernew://?type=migration_in");
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  private void showGiveUpDialog() {
    // The dialog is built on first use and kept, so later clicks show the same instance and do not
    // add items again.
    if (null == giveUpDialog) {
      giveUpDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
      // This gray item has an empty listener and performs no action of its own.
      giveUpDialog.addItem(getString(R.string.give_up_backup), ActionSheetDialog.SheetItemColor.GRAY,
          new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
            }
          });
      // Unlike the give-up path on the receiving page, this path writes no migration step and no
      // skipped flag. It only cancels the backup and closes this page.
      giveUpDialog.addItem(getString(R.string.general_dept_sure_exit_yes), ActionSheetDialog.SheetItemColor.Red,
          new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
              // 取消迁移数据
              com.migration.MigrationManager.cancelBackup();
              finish();
            }
          });
    }
    giveUpDialog.show();
  }

  @Override
  public void initViews() {
    super.initViews();
    // These match the first views set in startBackup, so the page looks the same before and during
    // the first run.
    statusImage.setImageResource(R.drawable.transmission);
    descriptionText.setText(R.string.being_backup);
    actionButton.setText(R.string.restart_data_backup);
    skipButton.setText(R.string.give_up_backup);
  }

  @Override
  public void onInitData() {
    super.onInitData();
    // Base onCreate calls this after initViews, so the views exist when the backup starts.
    startBackup();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.go_to_backup:
        // 再次数据迁移(重新开始数据迁移)
        actionButton.setVisibility(View.GONE);
        startBackup();
        break;
      case R.id.skip_backup:
        // 放弃迁移数据
        showGiveUpDialog();
        break;
      default:
        break;
    }
  }

  /**
   * 处理数据迁移成功的业务
   *
   * @param event 数据迁移成功的通知
   */
  public void onEventMainThread(final MigrateSuccessEvent event) {
    LogUtils.d("BackupProgressActivity", "EBMigrateSuccess");
    // Any MigrateSuccessEvent closes this page, not only the one posted by this page's own
    // onSuccess.
    finish();
  }

}
