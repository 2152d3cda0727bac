/*
 * Lets the user stop or resume phone notifications and log out other clients. The stop-push state
 * is an int kept in SessionConfig: 0 hides the "stopped" text and offers to stop notifications,
 * and any other value shows it and offers to resume. A toggle flips the value, redraws the page,
 * then sends the new value through PasswordApi. Logging out other clients goes through a
 * confirmation sheet and then a LogoutApi call under a progress dialog; success closes the page.
 */
package com.nordevan.pellaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.LogoutApi;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.view.ActionSheetDialog;

/**
 * 控制通知页面
 */
public class ControlNotificationActi extends BaseActivity {
	/** 你已登录 */
	private TextView loggedInText;
	/** 手机通知已停止 */
	private TextView stopNotificationText;
	/** 注销其他客户端 */
	private Button logOutButton;
	/** 停止/恢复通知 */
	private Button toggleButton;
	/** 电脑图片 */
	private ImageView computerIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
	}

	private void initViews() {
		setLeftLayoutVisible(View.VISIBLE);
		setLeftTvText(R.string.close);
		setContentView(R.layout.page_control_notification);
		loggedInText = (TextView)findViewById(R.id.tv_you_have_logined);
		stopNotificationText = (TextView)findViewById(R.id.tv_phone_notifications_have_stop);
		logOutButton = (Button)findViewById(R.id.but_log_out_other_client);
		computerIcon = (ImageView)findViewById(R.id.iv_computer);
		toggleButton = (Button)findViewById(R.id.btn_stop_resume_notification);
		// Both buttons route to this activity's onClick, where they are told apart by view id.
		toggleButton.setOnClickListener(this);
		logOutButton.setOnClickListener(this);
	}

	private void initData() {
		updateNotificationState();
	}

	private void updateNotificationState() {
		// Only 0 counts as notifications running; every non-zero value is drawn as stopped.
		if (SessionConfig.getStopPushState() == 0) {
			stopNotificationText.setVisibility(View.INVISIBLE);
			String stopNotificationsTxt = getString(R.string.stop_notifications_on_phone);
			toggleButton.setText(stopNotificationsTxt);
			computerIcon.setImageResource(R.drawable.ic_computer1);
		} else {
			stopNotificationText.setVisibility(View.VISIBLE);
			String recoverNotificationsTxt = getString(R.string.recover_notifications_on_phone);
			toggleButton.setText(recoverNotificationsTxt);
			computerIcon.setImageResource(R.drawable.ic_computer);
		}
	}

	private void showLogOutDialog() {
		ActionSheetDialog logOutDialog = new ActionSheetDialog(this)
				.build()
				.setTitle(getString(R.string.dialog_title_log_out))
				.addItem(getString(R.string.yes), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
					// Only the "yes" item starts the logout request.
					@Override
					public void onClick(int which) {
						//执行注销其他客户端
						logOutOtherClient();
					}
				});
		logOutDialog.setCancelTextColor(getResources().getColor(R.color.text_black));
		logOutDialog.show();
	}

	/**
	 * 注销其他客户端
	 */
	private void logOutOtherClient() {
		// The progress dialog is dismissed in both onSuccess and onFail, so it closes either way.
		showProgressDialog("");
		LogoutApi.logoutOtherClient(new ApiCallback<BaseEntity<Object>>(this, false, true) {
			@Override
			public void onSuccess(BaseEntity<Object> response) {
				super.onSuccess(response);
				dismissProgressDialog();
				// The page closes only on success; after a failure it stays open, so the user can
				// try again.
				finish();
			}

			@Override
			public void onFail() {
				super.onFail();
				dismissProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first, so any handling the base class does for its own views still
		// happens.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_stop_resume_notification: {
			// The value 0 becomes 1, and any other value becomes 0. For example, a stored 2 is
			// switched to 0 (running).
			int stopPush = SessionConfig.getStopPushState() == 0 ? 1 : 0;
			SessionConfig.setStopPushState(stopPush);
			updateNotificationState();
			// The value sent is read back from SessionConfig after saving, so the server gets the
			// same value the page now shows.
			PasswordApi.updateStopPush(SessionConfig.getStopPushState());
		}
		break;
		case R.id.but_log_out_other_client:
			showLogOutDialog();
			break;
		}

	}
}
