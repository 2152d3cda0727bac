/*
 * Runs a full-screen database upgrade page. A click on the start button puts the page into
 * progress mode, and a delayed call asks DbUpdatePresenter to run the upgrade. The presenter's
 * callback reports progress, failure or success, and each report redraws the views through one
 * show method. After success a ten-second RestartCountdown runs. Its end, a click on the start
 * button, or confirming the quit dialog all lead to enterMainAndFinish. Back presses are ignored,
 * and the presenter made in onCreate is destroyed on the way out.
 */
package com.nordevan.pellaro.activity.update;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.event.DbUpdateDoneEvent;
import com.nordevan.pellaro.presenter.DbUpdatePresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.view.ResCommonDialog;
import com.ypy.eventbus.EventBus;

/**
 * 数据库升级界面
 */

public class UpdateDbActivity extends BaseActivity {

    /**
     * Full-screen database upgrade page. updateState is 1 ready, 2 updating, 3 failed, 4 finished;
     * each show* method sets it and switches the visible views.
     */
    private TextView titleText;
    private TextView messageText;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView startButton;
    private TextView quitButton;

    /**
     * Starts at 1, which the start-button handler treats the same as 3, so the first click starts
     * the upgrade. No code sets it back to 1.
     */
    private int updateState = 1;
    private TextView noticeText;
    /**
     * Holds the last percentage passed to showProgress. showUpdateFailed redraws this value in
     * red, and showUpdateFinished overwrites it with 100.
     */
    private int progress;
    /**
     * Set only by startCountdown and cleared only by cancelCountdown. After onFinish it still
     * points at the spent timer.
     */
    private RestartCountdown countdownTimer;
    /**
     * Made in initPresenter during onCreate. The delayed runnable in startUpdate and
     * enterMainAndFinish use it without a null check.
     */
    private DbUpdatePresenter updatePresenter;


    /**
     * No-op, so the base back handling cannot leave mid-upgrade; exit only via quit, the start
     * button or the countdown.
     */
    @Override
    protected void clickBack() {
        //do nothing
    }


    private void initViews() {
        setContentView(R.layout.page_update_database);
        titleText = (TextView) findViewById(R.id.id_tv_update_notice_title);
        messageText = (TextView) findViewById(R.id.id_tv_update_msg);
        progressText = (TextView) findViewById(R.id.id_tv_update_progress);
        progressBar = (ProgressBar) findViewById(R.id.id_pg_updating);
        startButton = (TextView) findViewById(R.id.id_bt_start_update);
        quitButton = (TextView) findViewById(R.id.id_bt_update_qiut);
        noticeText = (TextView) findViewById(R.id.id_tv_updating_notice);
    }


    /**
     * 点击了 开始更新
     */
    private void startUpdate() {
        // The UI switches to progress mode and hides both buttons first. The update then starts
        // 100 ms later on the main thread.
        showProgress(0);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The upgrade's progress and outcome come back through the callback built in
                // initPresenter, not as a return value.
                updatePresenter.startUpdate(UpdateDbActivity.this);
            }
        }, 100);

    }

    /**
     * 升级 显示progress模式
     */
    private void showProgress(int progress) {
        updateState = 2;
        this.progress = progress;

        titleText.setText(getString(R.string.update_notice_updating));

        messageText.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // The colour and drawable are set again on every call because showUpdateFailed switches
        // them to red. Without this, a restart after a failure would keep the red bar.
        progressText.setTextColor(getResources().getColor(R.color.update_db_blue));
        progressText.setText(progress + "%");
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.update_db_drawable_blue));
        progressBar.setProgress(progress);

        startButton.setVisibility(View.GONE);
        quitButton.setVisibility(View.GONE);
        noticeText.setVisibility(View.VISIBLE);
    }

    /**
     * 升级中断模式
     */
    private void showUpdateFailed() {
        // progress keeps the last reported value, so the red bar stops where the update stopped.
        updateState = 3;

        titleText.setText(getString(R.string.update_notice_break));

        messageText.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        progressText.setTextColor(getResources().getColor(R.color.light_red));
        progressText.setText(progress + "%");
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.update_db_drawable_red));
        progressBar.setProgress(progress);

        // After a failure the start button reads restart, and updateState is 3, so a click calls
        // startUpdate again.
        startButton.setVisibility(View.VISIBLE);
        startButton.setText(getString(R.string.update_operation_restart));
        startButton.setBackgroundResource(R.drawable.btn_login_selector);

        // The quit button is shown here and hidden by both showProgress and showUpdateFinished, so
        // the quit dialog can be reached after a failure.
        quitButton.setVisibility(View.VISIBLE);
        noticeText.setVisibility(View.GONE);
    }

    /**
     * 升完成模式
     */
    private void showUpdateFinished() {
        updateState = 4;
        // Forced to 100 whatever the last callback reported.
        progress = 100;
        titleText.setText(getString(R.string.update_notice_finish));

        messageText.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        progressText.setTextColor(getResources().getColor(R.color.update_db_blue));
        progressText.setText(progress + "%");
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.update_db_drawable_blue));
        progressBar.setProgress(progress);

        startButton.setVisibility(View.VISIBLE);
        // The button text is not set here; showCountdown(10), called through startCountdown below,
        // writes it.
        startButton.setTextColor(getResources().getColor(R.color.black));
        startButton.setBackgroundResource(R.drawable.selector_bit_white_button);
        quitButton.setVisibility(View.GONE);
        noticeText.setVisibility(View.GONE);

        startCountdown();
    }

    private void showCountdown(int time) {
        // Example: time 7 gives "(7)  " followed by the start-use text.
        startButton.setText("(" + time + ")  " + getString(R.string.update_operation_start_use));
    }


    /**
     * Does nothing when no timer is held. This lets onDestroy call it after the start button has
     * already cancelled the timer.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void startCountdown() {
        // Only one timer may run, or onFinish could launch MainActivity twice.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        //10秒之后
        countdownTimer = new RestartCountdown(10 * 1000, 1000);
        // Ticks every 1000 ms over 10000 ms. Each tick relabels the start button, and onFinish
        // calls enterMainAndFinish.
        countdownTimer.start();
        // Sets the label at once, before the first tick arrives.
        showCountdown(10);
    }


    private void setupListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 2 should not occur here since the button is hidden while updating; it is
                // only logged.
                if (updateState == 1 || updateState == 3) {
                    startUpdate();
                } else if (updateState == 4) {
                    // Cancelled first so the timer's onFinish does not run enterMainAndFinish a
                    // second time.
                    cancelCountdown();
                    enterMainAndFinish();
                } else {
                    LogUtils.log(TAG, "mTvStartUpdate click:state error! state is:" + updateState);
                }
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks outside the dialog do not close it. Cancel only closes the dialog, so the
                // page stays in its failed state.
                final ResCommonDialog dialog = new ResCommonDialog(UpdateDbActivity.this, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitleText(R.string.update_quit_title);
                dialog.setMessageText(R.string.update_qiut_content);
                dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Leaving without a finished upgrade still posts DbUpdateDoneEvent and
                        // opens MainActivity, the same as after a success.
                        enterMainAndFinish();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

    }

    private void enterMainAndFinish() {
        // Shared by the start button, the quit dialog and the countdown end. destroy is called
        // here and again in onDestroy.
        EventBus.getDefault().post(new DbUpdateDoneEvent());
        // MainActivity is launched before finish, so that the task is not left without an activity
        // in between.
        ActivityUtils.launchActivity(this, MainActivity.class);
        updatePresenter.destroy();
        finish();
    }

    private void initPresenter() {
        // Each callback method maps one presenter outcome to one show method, which touches views
        // directly.
        DbUpdatePresenter.DbUpdateCallback callback = new DbUpdatePresenter.DbUpdateCallback() {
            @Override
            public void onUpdateSuccess() {
                LogUtils.log(TAG, "updateDataBaseSuccess!");
                showUpdateFinished();
            }

            @Override
            public void onUpdateProgress(int progress) {
                LogUtils.log(TAG, "updateDateBaseProgress:progress = " + progress);
                // Every report runs showProgress in full, so it hides the buttons and resets the
                // blue colours again each time, not only the number.
                showProgress(progress);
            }

            @Override
            public void onUpdateFailed() {
                LogUtils.log(TAG, "updateDataBaseFailed!");
                showUpdateFailed();
            }
        };

        updatePresenter = new DbUpdatePresenter(callback);
    }

    private void initExtra() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the base activity's title bar so the upgrade layout fills the screen.
        setTitleBarVisible(View.GONE);
        initViews();
        setupListeners();
        initPresenter();
        initExtra();
    }


    @Override
    protected void onResume() {
        super.onResume();
        DeviceUtils.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceUtils.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
        if (updatePresenter != null) {
            updatePresenter.destroy();
        }
    }

    /**
     * As an inner class it calls the activity's methods directly and keeps a reference to the
     * activity until it is cancelled or finishes.
     */
    private class RestartCountdown extends CountDownTimer {

        /**
         * @param millisInFuture    单位是ms
         * @param countDownInterval 单位是ms
         */
        public RestartCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // If the activity is destroyed first, cancelCountdown in onDestroy stops the timer and
            // this never runs.
            enterMainAndFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 9950 ms shows 9.
            showCountdown((int) (millisUntilFinished / 1000));
        }
    }

    /**
     * Other screens open the page here and pass no extras, which matches the empty initExtra.
     */
    public static void start(Context mContext) {
        ActivityUtils.startActivity(mContext, UpdateDbActivity.class, null);
    }
}
