/*
 * Presents a settings page with one switch for syncing the phone calendar. The switch shows on
 * only when the stored preference is on and the calendar permission is granted. Turning it on
 * stores the preference first and then asks for permission. A grant posts a CalendarSyncEvent and
 * shows progress; a refusal shows a dialog whose OK button turns the preference back off. Turning
 * it off stores the preference, posts the same event and shows progress.
 */
package com.nordevan.pellaro.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.calendar.CalendarSyncEvent;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SwitchView;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class CalendarSettingActivity extends BaseActivity {
    private SwitchView syncSwitch;
    private CommonDialog permissionDialog;

    private void initViews() {
        setMidText(R.string.setting);
        setContentView(R.layout.page_calendar_setting);
        syncSwitch = (SwitchView) findViewById(R.id.switchview_sync_phone_calendar);
    }

    private void showSyncProgress(int messageRes) {
        // Passes 3000 ms with the message to the base class's delayed progress dialog.
        showDelayProgressDialog(messageRes, 3000L);
    }

    /**
     * Start this activity
     *
     * @param context Context
     */
    public static void start(Context context) {
        ActivityUtils.startActivity(context, CalendarSettingActivity.class);
    }

    private void setSyncEnabled(boolean isEnabled) {
        // Keeps the switch and the stored preference in step, so callers change both with one
        // call.
        syncSwitch.setOpened(isEnabled);
        SessionConfig.setSyncPhoneCalendar(this, isEnabled);
    }

    private void refreshSwitchState() {
        boolean hasPermission = PermissionUtils.hasCalendarPermission(this);
        boolean isUserOnCort = SessionConfig.isSyncPhoneCalendar(this);
        // If the permission was revoked elsewhere, the switch shows off even though the stored
        // preference is still on.
        syncSwitch.setOpened(hasPermission && isUserOnCort);
    }

    private void bindSwitchListener() {
        syncSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // The preference is stored before the permission result arrives; a refusal resets
                // it through the dialog.
                setSyncEnabled(true);
                requestCalendarPermission();
            }

            @Override
            public void toggleToOff(View view) {
                setSyncEnabled(false);
                postSyncEvent();
                showSyncProgress(R.string.un_sync_ing);
            }
        });
    }

    private void requestCalendarPermission() {
        LogUtils.log(TAG, "checkCalendarPermission");
        PermissionUtils.checkCalendarPermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                LogUtils.log(TAG, "checkCalendarPermission gotPermissions");
                // Storing the preference again on a grant keeps it on even after an earlier
                // refusal had reset it.
                setSyncEnabled(true);
                postSyncEvent();
                showSyncProgress(R.string.sync_ing);
            }

            @Override
            public void rejectPermissions(List<String> permissions) {
                LogUtils.log(TAG, "checkCalendarPermission rejectPermissions");
                showPermissionDialog();
            }

            @Override
            public boolean showDialog(Activity a, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    private void showPermissionDialog() {
        if (null == permissionDialog) {
            // Not cancelable, so the only way out is OK, which also turns the preference off.
            permissionDialog = new CommonDialog(this).build().setCancelable(false)
                    .setTitle(getString(R.string.unable_to_access_your_phone_calendar))
                    .setMsg(getString(R.string.open_calendar_permission))
                    .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionDialog.dismiss();
                            setSyncEnabled(false);
                        }
                    });
        }
        permissionDialog.show();
    }

    // Notifies listeners that the phone calendar sync setting has changed
    private void postSyncEvent() {
        // The same value 1 is posted whether sync was turned on or off, so the event alone does
        // not tell which.
        EventBus.getDefault().post(new CalendarSyncEvent(1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first because refreshSwitchState and bindSwitchListener use syncSwitch.
        initViews();
        refreshSwitchState();
        bindSwitchListener();
    }
}
