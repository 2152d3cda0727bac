/*
 * Base page for the migration progress screens. onCreate keeps the screen on, then calls initViews
 * and onInitData in that order, so subclasses can fill the shared views and start work once those
 * views exist.
 */
package com.nordevan.pellaro.activity.migration.progress;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.view.ActionSheetDialog;

/**
 * Description：展示迁移数据相关信息的页面
 */
public class ShowMigrateInfoActivity extends BaseActivity {

  // 状态图片
  ImageView statusImage;
  // 数据迁移状态
  TextView descriptionText;
  // 数据迁移进度
  TextView progressText;
  // 数据迁移失败时操作(重新开始数据迁移)
  TextView actionButton;
  // 不迁移数据
  TextView skipButton;

  /**
   * Package-private so that subclasses share one give-up dialog slot; it stays null here and
   * subclasses build it.
   */
  ActionSheetDialog giveUpDialog;

  /**
   * 初始化页面
   */
  public void initViews() {
    setMidText(R.string.data_migration);
    setContentView(R.layout.page_show_migrate_info);
    setLeftLayoutVisible(View.GONE);
    statusImage = (ImageView) findViewById(R.id.iv_status);
    descriptionText = (TextView) findViewById(R.id.iv_description);
    progressText = (TextView) findViewById(R.id.iv_progress);
    actionButton = (TextView) findViewById(R.id.go_to_backup);
    skipButton = (TextView) findViewById(R.id.skip_backup);
    actionButton.setOnClickListener(this);
    skipButton.setOnClickListener(this);
  }

  /**
   * 初始化数据
   */
  public void onInitData() {

  }

  /**
   * Empty, so back taps do nothing on these pages, and the left layout is hidden too.
   */
  @Override
  protected void clickBack() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 保证activity不被息屏与屏幕关闭
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    initViews();
    onInitData();
  }

}
