/*
 * Shows a static page with the title and layout for the app update steps; RestoreDataActivity
 * opens it when the installed version code is too low.
 */
package com.nordevan.pellaro.activity.migration;

import android.content.Context;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;

/**
 * Description：更新应用步骤的页面
 */
public class UpdateStepActivity extends BaseActivity {

  private void initView() {
    setMidText(R.string.update_step);
    setContentView(R.layout.page_update_step);
  }

  /**
   * 启动更新应用步骤的页面
   *
   * @param context activity
   */
  public static void start(final Context context) {
    // Starts without extras, since the page reads no input.
    ActivityUtils.startActivity(context, UpdateStepActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
  }

}
