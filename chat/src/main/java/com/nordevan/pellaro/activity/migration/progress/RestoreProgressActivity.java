/*
 * Imports migrated data on the receiving side and shows its progress. After the parent inflates
 * the shared views, onInitData loads the progress format and checks for a zip file plus a stored
 * step of 2. Only then is MigrationManager started, with a callback that updates the progress text
 * and shows a retry button on error. On success it writes the completion flags on a background
 * thread and then shows a dialog whose only choice restarts the app. Without a zip, the same
 * button records step 1 and opens the export side. Giving up cancels the restore, marks migration
 * skipped and posts ContinueLoginEvent, which finishes this page.
 */
package com.nordevan.pellaro.activity.migration.progress;

import android.content.Context;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.event.migration.ContinueLoginEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.migration.MigrationManager;
import com.migration.callback.adapter.SimpleRestoreCallback;
import com.ypy.eventbus.EventBus;

import java.util.concurrent.Callable;

/**
 * <p>
 * Description:迁移数据页面(接收数据的一端)
 * </p>
 */
public class RestoreProgressActivity extends ShowMigrateInfoActivity {

  /**
   * True only when a zip exists and the stored step is 2; it decides whether the action button
   * retries the restore or opens the export side.
   */
  private boolean hasZip = false;
  /**
   * Loaded in onInitData before the restore starts, because the progress and success callbacks
   * format with it.
   */
  private String importProgressFormat;
  private CommonDialog restartDialog;

  public static void start(Context context) {
    ActivityUtils.startActivity(context, RestoreProgressActivity.class);
  }

  /**
   * 检查ZIP的存在，并且恢复数据
   */
  private void checkZipAndRestore() {
    hasZip = MigrationManager.hasZipFile() && CacheCleaner.getMigrationStep() == 2;
    if (!hasZip) {
      LogUtils.w("RestoreProgressActivity", "checkAndMigrationIn not find zip");
      showNoZipState();
      return;
    }
    startRestore();
  }

  /**
   * 没有zip文件时的状态
   */
  private void showNoZipState() {
    statusImage.setImageResource(R.drawable.doubt);
    descriptionText.setText(R.string.not_find_zip);
    actionButton.setText(R.string.go_to_migrate_data);
    actionButton.setVisibility(View.VISIBLE);
  }

  /**
   * 开始恢复数据
   */
  private void startRestore() {
    // The action button is hidden during import and relabelled, so it reads as restart if onError
    // shows it again.
    actionButton.setVisibility(View.GONE);
    actionButton.setText(R.string.restart_data_migration);
    statusImage.setImageResource(R.drawable.transmission);
    descriptionText.setText(R.string.importing_data);
    progressText.setText("");
    MigrationManager.start(this, new SimpleRestoreCallback() {
      @Override
      public void onDataEmpty() {
        super.onDataEmpty();
        LogUtils.d("RestoreProgressActivity", "migrationInDataEmpty");
      }

      @Override
      public void onProgress(double percent) {
        super.onProgress(percent);
        LogUtils.d("RestoreProgressActivity", "onMigrationInProgress percent = " + percent);
        // The percent is truncated, not rounded: 57.8 is shown as 57%.
        progressText.setText(String.format(importProgressFormat, (int) percent + "%"));
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        LogUtils.d("RestoreProgressActivity", "migrationInError");
        // Only the button, image and description change here; the progress text keeps its last
        // value.
        actionButton.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.failure);
        descriptionText.setText(R.string.importing_data_fail);
      }

      @Override
      public void onStorageChecked(boolean isEnough) {
        super.onStorageChecked(isEnough);
        LogUtils.d("RestoreProgressActivity", "checkAllAvailableStorageResult isEnough = " + isEnough);
        // 空间不足的情况
        if (!isEnough) {
          // Low space only raises a toast; the page state is left to the other callbacks.
          ToastUtils.showShort(R.string.not_enough_storage_space);
        }

      }

      @Override
      public void onSuccess() {
        super.onSuccess();
        LogUtils.d("RestoreProgressActivity", "migrationInSuccess");
        // Progress is set to 100% before the flags are written and the restart dialog appears.
        progressText.setText(String.format(importProgressFormat, "100%"));
        finishRestore();
      }

      @Override
      public void onCancel() {
        super.onCancel();
        LogUtils.d("RestoreProgressActivity", "migrationInCancel");
      }
    });
  }

  /**
   * 放弃迁移数据的弹出框
   */
  private void showGiveUpDialog() {
    // The dialog field comes from the parent and is built once; confirming cancels the running
    // import before the skip flag and step 3 are stored.
    if (null == giveUpDialog) {
      giveUpDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
      giveUpDialog.setTitle(getString(R.string.give_up_migration_note_no_ps));
      giveUpDialog.addItem(getString(R.string.confirm_give_up_migration), ActionSheetDialog.SheetItemColor.Red,
          new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
              // 1. 取消迁移数据
              MigrationManager.cancelRestore();
              // 2. 也不导入迁移数据
              CacheCleaner.setMigrationSkipped(RestoreProgressActivity.this, true);
              // step 更新为3
              CacheCleaner.setMigrationStep(3);
              // 3.继续登录
              EventBus.getDefault().post(new ContinueLoginEvent());
            }
          });
    }
    giveUpDialog.show();
  }

  /**
   * 弹出重新启动app的弹出框
   */
  private void showRestartDialog() {
    if (null == restartDialog) {
      // It cannot be cancelled and its close control is hidden, so restarting the app is the only
      // way on.
      restartDialog =
          new CommonDialog(this).setDefaults().setMessage(getString(R.string.success_migration_and_restart_app))
              .setCancelable(false);
      restartDialog.setCloseVisibility(View.GONE);
      restartDialog.setPositiveButton(getString(R.string.restart_now), R.color.text_black, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          DeviceUtils.restartApp(RestoreProgressActivity.this);
        }
      });
    }
    restartDialog.show();
  }

  /**
   * 恢复数据的完成
   */
  private void finishRestore() {
    // The three flag writes run on the background executor; continueWith then shows the dialog on
    // the UI thread, and it runs whether or not the writes threw.
    Task.call(new Callable<Object>() {
      @Override
      public Object call() {
        // 更新标志位
        CacheCleaner.setImportPending(RestoreProgressActivity.this, false);
        CacheCleaner.setMigrationSkipped(RestoreProgressActivity.this, true);
        // 更新为3
        CacheCleaner.setMigrationStep(3);
        return null;
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
      @Override
      public Object then(Task<Object> task) {
        showRestartDialog();
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void initViews() {
    super.initViews();
    // These overwrite views the parent has just inflated, so super must run first.
    statusImage.setImageResource(R.drawable.transmission);
    descriptionText.setText(R.string.importing_data);
    actionButton.setText(R.string.restart_data_migration);
    skipButton.setText(R.string.give_up_migration);
  }

  @Override
  public void onInitData() {
    super.onInitData();
    importProgressFormat = getString(R.string.import_progress);
    checkZipAndRestore();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      // This id belongs to the shared action button bound in the parent.
      case R.id.go_to_backup:
        if (hasZip) {
          // 开始恢复数据
          startRestore();
        } else {
          CacheCleaner.setMigrationStep(1);
          // 打开迁出端 id: com.nordevan.pellaro
          DeviceUtils.openScheme(this, "com.nordevan.pellaro", "batchatnew://?type=migration_out");
        }
        break;
      case R.id.skip_backup:
        // 放弃(不迁移数据)
        showGiveUpDialog();
        break;
      default:
        break;
    }
  }

  /**
   * 处理继续登录的通知
   *
   * @param event 继续登录的通知
   */
  public void onEventMainThread(final ContinueLoginEvent event) {
    // Reached after giving up on this page, and closes the progress page.
    LogUtils.d("RestoreProgressActivity", "EBContinueLogin");
    finish();
  }

}
