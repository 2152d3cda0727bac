/*
 * Acts as the base for channel pages. It supplies a shared frame with an error/no-permission panel
 * and a container that holds each subclass's layout. setContentView is overridden so that a
 * subclass layout is inflated into that container. The base layout itself is set through
 * super.setContentView in onCreate. Implements the ChannelView callbacks by showing tip dialogs
 * and then reloading, leaving the channel, or posting refresh events. hasPermission decides
 * whether back goes through the normal path or leaves the channel.
 */
package com.nordevan.pellaro.activity.channel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.event.AppsSettingsSavedEvent;
import com.nordevan.pellaro.event.channel.MomentCommentDeletedEvent;
import com.nordevan.pellaro.event.channel.MomentCreatedEvent;
import com.nordevan.pellaro.event.channel.MomentListRefreshEvent;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.presenter.channel.view.ChannelView;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

/**
 * Description : 频道基础Activity
 * 支持加载子类的layout，同时处理频道缺省页显示
 */
public abstract class ChannelBaseActivity extends KeyBoardControlActi implements ChannelView {

  /**
   * Starts as true and only becomes false once noPermissionViewContent runs. After that, back
   * leaves the channel instead of simply closing the page.
   */
  private boolean hasPermission = true;
  private LinearLayout noPermissionLayout;
  private FrameLayout channelContainer;
  private ImageView errorIcon;
  private TextView errorMessage;
  private TextView noPermissionBackView;
  protected LoadingDialog loadingDialog;

  private void bindViews() {
    noPermissionLayout = (LinearLayout) findViewById(R.id.layout_no_permission);
    errorIcon = (ImageView) findViewById(R.id.iv_error_icon);
    errorMessage = (TextView) findViewById(R.id.tv_error_msg);
    noPermissionBackView = (TextView) findViewById(R.id.tv_no_permission_back);
    noPermissionBackView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        exitChannel();
      }
    });
  }

  /**
   * 退出频道：话题列表在栈中时回到主页，否则关闭当前页
   */
  private void exitChannel() {
    // When the topic list is in the activity stack, the user is sent to main tab mode 2 and an
    // AppsSettingsSavedEvent is posted. Otherwise only the top activity is finished.
    if (hasTopicListActivity()) {
      MainActivity.startMainTabWithMode(this, 2, true);
      EventBus.getDefault().post(new AppsSettingsSavedEvent());
    } else {
      ActivityStack.getInstance().finishCurrent();
    }
  }

  private boolean hasTopicListActivity() {
    return ActivityStack.getInstance().contains(TopicListActivity.class);
  }

  protected abstract void reload();

  @Override
  public void noPermissionViewContent(String msg) {
    LogUtils.info(TAG, "noPermissionViewContent msg=" + msg);
    hasPermission = false;
    // The msg argument is only logged. The page always shows the fixed no-permission title, text
    // and icon, with no back button.
    String title = getString(R.string.no_permission_title);
    String content = getString(R.string.no_permission_content);
    int drawable = R.drawable.ic_no_right;
    boolean hasBack = false;
    showErrorPage(title, content, drawable, hasBack);
  }

  /**
   * 显示错误页面
   *
   * @param title 页面标题
   * @param msg   错误信息
   * @param icon  显示的Icon
   */
  protected void showErrorPage(String title, String msg, int icon, boolean hasBack) {
    LogUtils.info(TAG, "showErrorPage");
    noPermissionLayout.setVisibility(View.VISIBLE);
    // channelContainer is looked up in onCreate, so this must not be called before onCreate has
    // run.
    channelContainer.setVisibility(View.GONE);
    setMidText(title);
    setRightLayoutVisible(View.GONE);
    // An empty message or a non-positive icon id leaves the previous text or icon in place.
    if (!TextUtils.isEmpty(msg)) {
      errorMessage.setText(msg);
    }
    if (icon > 0) {
      errorIcon.setBackgroundResource(icon);
    }
    noPermissionBackView.setVisibility(hasBack ? View.VISIBLE : View.GONE);
  }

  /**
   * A hook with an empty body, called on a normal back press before the default back handling
   * runs.
   */
  protected void onNoPermissionBack() {

  }

  @Override
  public void noPermissionOperate(String msg) {
    LogUtils.info(TAG, "noPermissionOperate msg=" + msg);
    ChannelDialogUtils.showTip(this, loadingDialog, msg, R.drawable.ic_channel_operate_failed);
    // The operation tip is shown and the subclass then reloads its data.
    reload();
  }

  @Override
  public void operateFailed(String msg) {
    LogUtils.info(TAG, "operateFailed msg=" + msg);
    ChannelDialogUtils.showTipWithCallback(this, loadingDialog, msg, R.drawable.ic_channel_operate_failed, new ChannelDialogUtils.ChannelDialogCallback() {
      @Override
      public void onDismiss() {
        // The stack is checked before exitChannel changes it. exitChannel already posts
        // AppsSettingsSavedEvent when the topic list exists, so the event is posted here only in
        // the other case. This means it is posted exactly once either way.
        boolean postedByExit = hasTopicListActivity();
        exitChannel();
        if (!postedByExit) {
          EventBus.getDefault().post(new AppsSettingsSavedEvent());
        }
      }
    });
  }

  @Override
  protected void clickBack() {
    if (hasPermission) {
      onNoPermissionBack();
      super.clickBack();
    } else {
      exitChannel();
    }
  }

  @Override
  public void onDiscussDeleted(String msg) {
    LogUtils.info(TAG, "onDiscussDeleted msg=" + msg);
    ChannelDialogUtils.showTipWithCallback(this, loadingDialog, msg, R.drawable.ic_channel_operate_failed, new ChannelDialogUtils.ChannelDialogCallback() {
      @Override
      public void onDismiss() {
        // Closes the discussion list and posts MomentCreatedEvent after the tip is dismissed.
        ActivityStack.getInstance().finishActivity(DiscussListActivity.class);
        EventBus.getDefault().post(new MomentCreatedEvent(1));
      }
    });
  }

  @Override
  public void onTopicDeleted(String msg) {
    LogUtils.info(TAG, "onTopicDeleted msg=" + msg);
    ChannelDialogUtils.showTipWithCallback(this, loadingDialog, msg, R.drawable.ic_channel_operate_failed, new ChannelDialogUtils.ChannelDialogCallback() {
      @Override
      public void onDismiss() {
        // Closes the topic list and posts a list refresh after the tip is dismissed.
        ActivityStack.getInstance().finishActivity(TopicListActivity.class);
        EventBus.getDefault().post(new MomentListRefreshEvent(1));
      }
    });
  }

  @Override
  public void onCommentDeleted(String msg) {
    LogUtils.info(TAG, "onCommentDeleted msg=" + msg);
    ChannelDialogUtils.showTip(this, loadingDialog, msg, R.drawable.ic_channel_operate_failed);
    EventBus.getDefault().post(new MomentCommentDeletedEvent(1));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base layout is set through super.setContentView because this class's own override would
    // try to insert it into the container, which does not exist yet.
    super.setContentView(R.layout.page_channel_base);
    bindViews();
    // The container is found only here, so subclasses must call setContentView after
    // super.onCreate.
    channelContainer = (FrameLayout) findViewById(R.id.layout_channel);
  }

  @Override
  protected void onDestroy() {
    if (loadingDialog != null) {
      // The dialog is released before super.onDestroy, and only if a subclass created it.
      ChannelDialogUtils.release(this, loadingDialog);
    }
    super.onDestroy();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Inflating with a null parent means the root view's layout_* attributes are not applied. The
    // view is appended to any views already in the container.
    View view = LayoutInflater.from(this).inflate(layoutResID, null);
    channelContainer.addView(view);
  }
}
