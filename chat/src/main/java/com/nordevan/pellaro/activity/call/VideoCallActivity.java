/*
 * Hosts a single call screen, audio or video, incoming or outgoing, as one fragment chosen from
 * the launch extras. onCreate reads the extras before it inflates the layout and picks the
 * fragment, because the choice depends on callType and isOutgoing. The same extras bundle is then
 * handed to the fragment as its arguments. A tap detector is registered so that any single, double
 * or triple tap ends or answers the call through endCall. The activity also registers itself with
 * CallManager and refreshes ConferenceManager when it resumes and when it finishes.
 */
package com.nordevan.pellaro.activity.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.event.CallHangupEvent;
import com.nordevan.pellaro.fragment.call.AudioCallFragment;
import com.nordevan.pellaro.fragment.call.BaseCallFragment;
import com.nordevan.pellaro.fragment.call.VideoCallIncomingFragment;
import com.nordevan.pellaro.fragment.call.VideoCallOutgoingFragment;
import com.nordevan.pellaro.manager.BluetoothManager;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.TapGestureDetector;
import com.nordevan.pellaro.view.floatwindow.FloatWindowManager;
import com.ypy.eventbus.EventBus;

/**
 * 描述：视频通话界面，视频通话，语音通话，来电，去电，全部以Fragment的形式在此界面显示
 */
public class VideoCallActivity extends BaseActivity {

  /**
   * 是否自己拨出电话的识别符
   */
  private boolean isOutgoing;
  /**
   * 通话类型
   */
  private int callType;
  /**
   * Stays null when callType is neither 0 nor 1. endCall relies on this field to reach the
   * incoming video fragment.
   */
  private BaseCallFragment currentFragment = null;
  private String remoteCode;
  private String remoteName;

  /**
   * 根据callType类型更换Fragment界面，0为语音通话，1为视频通话
   *
   * @param callType   callType
   * @param isOutgoing 是否为呼出状态
   */
  private void switchCallFragment(int callType, boolean isOutgoing) {
    LogUtils.info(TAG, "changeFragmentAudioVideoCall callType=" + callType);
    // 0 selects the audio screen for both directions. 1 selects the outgoing or incoming video
    // screen depending on isOutgoing.
    if (callType == 0) {
      currentFragment = new AudioCallFragment();
    } else if (callType == 1) {
      if (isOutgoing) {  //视频通话
        currentFragment = new VideoCallOutgoingFragment();
      } else {
        currentFragment = new VideoCallIncomingFragment();
      }
    }
    if (currentFragment == null) {
      LogUtils.info(TAG, "changeFragmentAudioVideoCall callType is not support>error!");
      return;
    }
    // The full launch bundle becomes the fragment's arguments, so the fragment reads the same keys
    // that buildStartIntent writes.
    Bundle bundle = getIntentExtras();
    if (bundle == null) {
      LogUtils.info(TAG, "changeFragmentAudioVideoCall bundle is null>error!");
      return;
    }
    currentFragment.setArguments(bundle);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Uses replace, so at most one call fragment lives in the container. The container id comes
    // from page_video_call, which means initLayout must run first.
    transaction.replace(R.id.layout_container, currentFragment);
    transaction.commit();
  }

  /**
   * 启动视频通话界面
   *
   * @param context    上下文
   * @param isOutgoing 自己是否为呼出对象
   */
  public static void start(Context context, boolean isOutgoing, String remoteCode, String remoteName, int callType) {
    Intent intent = buildStartIntent(context, isOutgoing, remoteCode, remoteName, callType);
    context.startActivity(intent);
  }

  public static Intent buildStartIntent(Context context, boolean isOutgoing, String remoteCode, String remoteName, int callType) {
    Intent intent = new Intent(context, VideoCallActivity.class);
    // NEW_TASK is required when the context is not an Activity, for example a service or the
    // application context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Bundle bundle = new Bundle();
    bundle.putBoolean("is_outgoing", isOutgoing);
    bundle.putString("remote_code", remoteCode);
    bundle.putString("remote_name", remoteName);
    bundle.putInt("call_type", callType);
    intent.putExtras(bundle);
    return intent;
  }

  /**
   * 获取启动Activity携带的参数
   *
   * @return 启动Activity携带的参数
   */
  private Bundle getIntentExtras() {
    return getIntent().getExtras();
  }

  /**
   * 读取启动Activity携带的参数
   */
  private void readExtras() {
    Bundle bundle = getIntentExtras();
    // Without extras the fields keep their defaults: callType 0 and isOutgoing false, which leads
    // to the audio fragment.
    if (bundle != null) {
      isOutgoing = bundle.getBoolean("is_outgoing");
      remoteCode = bundle.getString("remote_code");
      remoteName = bundle.getString("remote_name");
      callType = bundle.getInt("call_type");
    }
  }

  /**
   * 初始化布局
   */
  private void initLayout() {
    setTitleBarVisible(View.GONE);
    setContentView(R.layout.page_video_call);
  }

  /**
   * 显示通话相关的Fragment
   */
  private void showCallFragment() {
    switchCallFragment(callType, isOutgoing);
  }

  private void initTapGestures() {
    // Starts the Bluetooth manager only if it is not already running, so that it is never started
    // twice.
    if (!BluetoothManager.getInstance().isStarted()) {
      BluetoothManager.getInstance().start();
    }
    TapGestureDetector.TapListener tapListener = new TapGestureDetector.TapListener() {
      @Override
      public void onDoubleTap() {
        LogUtils.info(TAG, "\u53cc\u51fb");
        endCall();
      }

      @Override
      public void onSingleTap() {
        LogUtils.info(TAG, "\u5355\u51fb");
        endCall();
      }

      @Override
      public void onTripleTap() {
        LogUtils.info(TAG, "\u4e09\u8fde\u51fb");
        endCall();
      }
    };
    TapGestureDetector.getInstance().setTapListener(tapListener);
    // Registered with the application context, which is also the context onDestroy uses to
    // unregister.
    TapGestureDetector.getInstance().register(VanishApplication.getAppContext());
  }

  public void endCall() {
    // Outgoing calls and connected incoming calls are hung up by posting CallHangupEvent. An
    // incoming call that has not connected yet is answered instead, but only when the current
    // fragment is the incoming video screen. Otherwise nothing happens.
    if (isOutgoing) {
      EventBus.getDefault().post(new CallHangupEvent(true));
    } else {
      if (CallManager.getInstance().isCallConnected()) {
        EventBus.getDefault().post(new CallHangupEvent(true));
      } else {
        if (currentFragment != null && currentFragment instanceof VideoCallIncomingFragment) {
          ((VideoCallIncomingFragment) currentFragment).answerCall();
        }
      }
    }
  }

  @Override
  public void finish() {
    super.finish();
    // ConferenceManager is refreshed on every finish, whichever path closed the call screen.
    ConferenceManager.getInstance().refresh();
  }

  @Override
  public void onBackPressed() {

  }

  @Override
  public void hideStatusBar() {
    Window window = getWindow();
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    // The full-screen flags and hideStatusBar are applied before super.onCreate runs.
    mIsFullScreen = true;
    mIsFixbug5497 = false;
    hideStatusBar();
    super.onCreate(savedInstanceState);
    readExtras();
    initLayout();
    showCallFragment();
    initTapGestures();
    // Registers this activity with CallManager after the fragment and tap gestures are in place.
    CallManager.getInstance().setCallActivity(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    TapGestureDetector.getInstance().unregister(VanishApplication.getAppContext());
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ConferenceManager.getInstance().refresh();
    // A visible call screen hides the floating call window.
    FloatWindowManager.getInstance().hide(this, 3);
  }
}
