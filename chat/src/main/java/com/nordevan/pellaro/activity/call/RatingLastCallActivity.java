/*
 * Shows a post-call rating screen, even over the lock screen, for the call whose id, duration and
 * direction arrive in the launch intent. The layout, listeners and duration text are set up once
 * in onCreate. A five-star rating is submitted directly, and the screen closes once the submission
 * succeeds. Any lower rating opens the feedback page instead. Leaving the screen without finishing
 * it also closes it.
 */
package com.nordevan.pellaro.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.rating.CallRatingReporter;
import com.nordevan.pellaro.model.call.CallEvluation;
import com.nordevan.pellaro.presenter.call.CallEvaluationPresenter;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.github.ornolfr.ratingview.RatingView;

public class RatingLastCallActivity extends BaseActivity {
  private RatingView ratingBar;
  private String callId;  //通话id
  private int callTime;  //通话时长
  private boolean isOutCall;
  private TextView callTimeView;
  private TextView nextTimeView;  //下次提醒
  private TextView neverView;  //不再显示
  private CallEvaluationPresenter ratingPresenter;

  /**
   * 浮点转换为int
   *
   * @param value 浮点值
   * @return 整型值
   */
  private int toInt(float value) {
    // Truncates toward zero, so a rating of 4.5 becomes 4.
    return (int) value;
  }

  /**
   * 加载页面携带的数据
   */
  private void loadIntentData() {
    Intent intent = getIntent();
    callId = intent.getStringExtra("key_call_id");
    // Missing extras fall back to a duration of 0 and an incoming call.
    callTime = intent.getIntExtra("key_call_time", 0);
    isOutCall = intent.getBooleanExtra("key_is_out_call", false);
  }

  private void initViews() {
    setTitleBarVisible(View.GONE);
    setContentView(R.layout.page_rating_last_call);
    callTimeView = (TextView) findViewById(R.id.id_tv_rating_call_time);
    ratingBar = (RatingView) findViewById(R.id.id_rb_rating_call_bar);
    nextTimeView = (TextView) findViewById(R.id.id_tv_rating_call_see_next_time);
    neverView = (TextView) findViewById(R.id.id_tv_rating_call_see_never);
  }

  private void setListeners() {
    nextTimeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    neverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SessionConfig.setCallRatingNeverShow(RatingLastCallActivity.this, true);
        finish();
      }
    });

    ratingBar.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
      @Override
      public void onRatingChange(float oldRating, final float rating) {
        // Only a full five-star rating skips the feedback page. submitRating must run first
        // because it creates ratingPresenter, which stays null until this branch is taken.
        if (toInt(rating) == 5) {
          submitRating();
          ratingPresenter.submitEvaluation(callId, 5, null, false);
        } else {
          // Lower ratings open CallFeedBackActivity 50 ms later with the truncated star count. For
          // example, 3.0 is passed on as 3.
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              CallFeedBackActivity.launch(RatingLastCallActivity.this,  callId, callTime, toInt(rating));
            }
          }, 50);
        }
      }
    });
  }

  private void showCallTime() {
    callTimeView.setText(DateUtils.formatDuration(callTime));
    // The never-show option is hidden every time the duration is shown.
    neverView.setVisibility(View.GONE);
  }

  private void submitRating() {
    // The callback only reacts to submissions. Success shows a thanks toast and closes the page,
    // while failure shows a toast and keeps it open so the user can rate again.
    ratingPresenter = new CallEvaluationPresenter(new CallEvaluationPresenter.CallEvaluationCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onEvaluationLoaded(CallEvluation callEvluation) {

      }

      @Override
      public void onSubmitted(boolean succ) {
        ToastUtils.show( R.string.call_rating_thanks);
        finish();
      }

      @Override
      public void onSubmitFailed(boolean succ) {
        ToastUtils.show( R.string.send_fail);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // These window flags are added before super.onCreate so the page can appear over the lock
    // screen and wake the display when a call ends.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    super.onCreate(savedInstanceState);
    loadIntentData();
    initViews();
    setListeners();
    showCallTime();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the reporter's state whenever this page is destroyed, whichever way it was closed.
    CallRatingReporter.clear();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Once the page is no longer visible it is finished, so a rating prompt that was left never
    // comes back from the back stack.
    if (!isFinishing()) {
      finish();
    }
  }
}
