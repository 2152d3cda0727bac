/*
 * Shows the email notice list by placing a new EmailNoticeFragment in layout_container under the
 * email notice title. Every onCreate, including a recreation, replaces whatever the container held
 * with a fresh fragment. commitAllowingStateLoss lets the commit go through even after state was
 * saved, at the cost that the change may be lost if the activity is later restored.
 */
package com.nordevan.pellaro.activity.email;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.fragment.email.EmailNoticeFragment;

/**
 * Description : 邮件通知列表
 */

public class EmailNoticeListActivity extends BaseActivity {

  private FragmentManager fragmentManager;

  /**
   * 初始化视图.
   */
  private void initViews() {
    setMidText(R.string.email_notice);
    setContentView(R.layout.activity_email_notice_list);
    showNoticeFragment();
  }

  private void showNoticeFragment() {
    // 创建事务，获取fragmentManager
    fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.layout_container, new EmailNoticeFragment());
    fragmentTransaction.commitAllowingStateLoss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }
}
