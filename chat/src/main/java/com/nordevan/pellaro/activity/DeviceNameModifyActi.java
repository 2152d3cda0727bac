/*
 * Lets the user rename a single device. start packs the device and its list position into the
 * intent, and onCreate reads them back and fills the form. The save button in the title bar stays
 * disabled until an edit leaves a non-blank name. Saving sends the trimmed name with the session
 * code and device id through DeviceModifyPresenter. On success, the device object gets the new
 * name and is returned with its position through setResult, so the caller can refresh that row.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DeviceBean;
import com.nordevan.pellaro.presenter.DeviceModifyPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeviceNameModifyActi extends KeyBoardControlActi {
    private DeviceBean deviceInfo;
    private TextView osText;
    private TextView createdTimeText;
    private TextView locationText;
    private ClearEditText deviceNameEdit;
    private DeviceModifyPresenter modifyPresenter;
    /**
     * Is -1 when the extra is missing; it is passed back unchanged in the result.
     */
    private int position;

    private void readIntentExtras() {
        deviceInfo = (DeviceBean) getIntent().getSerializableExtra("device_info");
        position = getIntent().getIntExtra("position", -1);
    }

    /**
     * The bundle keys must match those read in readIntentExtras and returned in onModifySuccess;
     * the caller picks the request code.
     */
    public static void start(Activity activity, DeviceBean deviceInfo, int requestCode, int clickPostion) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_info", deviceInfo);
        bundle.putInt("position", clickPostion);
        ActivityUtils.startForResult(activity, DeviceNameModifyActi.class, requestCode, bundle);
    }

    /**
     * Enables or disables the save action in the title bar and tints its text to match.
     */
    private void updateSaveButton(boolean isEnable) {
        if (isEnable) {
            setRightLayoutEnable(true);
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        } else {
            setRightLayoutEnable(false);
            setRightTvColor(getResources().getColor(R.color.text_gray));
        }
    }

    private void initViews() {
        setContentView(R.layout.page_modify_device_name);
        osText = findViewById(R.id.device_os_tv);
        createdTimeText = findViewById(R.id.device_time_tv);
        locationText = findViewById(R.id.device_location_tv);
        deviceNameEdit = (ClearEditText) findViewById(R.id.edit_device_name);
        // Caps typed names at 20 characters; fillDeviceInfo cuts a longer stored name to the same
        // cap, so a 25-character name shows its first 20.
        InputFilter[] filters = {new InputFilter.LengthFilter(20)};
        deviceNameEdit.setFilters(filters);
    }

    private void fillDeviceInfo() {
        setMidText(R.string.devices_detail);
        setRightTvText(R.string.save);
        // Save starts disabled, and because the prefilled setText below runs before the watcher is
        // added, it stays disabled until the user edits the text.
        updateSaveButton(false);
        if (deviceInfo != null) {
            String device_name = deviceInfo.device_name;
            if (!TextUtils.isEmpty(device_name)) {
                if (device_name.length() > 20) {
                    device_name = device_name.substring(0, 20);
                }
                deviceNameEdit.setText(device_name);
                // Puts the cursor at the end of the prefilled name.
                deviceNameEdit.setSelection(device_name.length());
            }
            osText.setText(deviceInfo.device_os);
            createdTimeText.setText(DateUtils.formatDate(deviceInfo.created_at));
            locationText.setText(deviceInfo.location);
        }

        // Every callback recomputes the button state; beforeTextChanged still sees the old text,
        // so the later callbacks decide the final state.
        deviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateSaveButton(hasDeviceName());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton(hasDeviceName());
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton(hasDeviceName());
            }
        });
    }

    private void initPresenter() {
        modifyPresenter = new DeviceModifyPresenter(new DeviceModifyPresenter.ModifyCallback() {
            @Override
            public void onModifySuccess() {
                DeviceNameModifyActi.this.dismissProgressDialog();
                Toast.makeText(DeviceNameModifyActi.this, getResources().getString(R.string.devices_name_modify_success), Toast.LENGTH_SHORT).show();
                // The name is read from the field again when the success callback runs, and it is
                // trimmed the same way as when it was sent.
                String deviceName = deviceNameEdit.getText().toString().trim();
                if (deviceInfo != null) {
                    deviceInfo.device_name = deviceName;
                }
                Intent intent = new Intent();
                intent.putExtra("device_info", deviceInfo);
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onModifyFail() {
                DeviceNameModifyActi.this.dismissProgressDialog();
            }
        });
    }

    /**
     * Text made only of spaces counts as empty because it is trimmed first.
     */
    private boolean hasDeviceName() {
        return !StringUtils.isEmpty(deviceNameEdit.getText().toString().trim());
    }

    private void submitNewName() {
        String newDeviceName = deviceNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(newDeviceName)) {
            // An empty name shows the field's hint as a toast, if it has one, and nothing is sent.
            if (deviceNameEdit.getHint() != null) {
                toast(deviceNameEdit.getHint().toString());
            }
            return;
        }
        showProgressDialog("");
        if (modifyPresenter != null && deviceInfo != null) {
            // The request carries the session code, the device id and the new name alongside fixed
            // flag values.
            Map<String, String> params = new HashMap<>();
            params.put("code", SessionConfig.getCode());
            params.put("device_type", "1");
            params.put("device_id", deviceInfo.device_id);
            params.put("device_name", newDeviceName);
            params.put("is_internal_modify", "1");
            modifyPresenter.modify(params);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.rightLayout) {
            submitNewName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist and the extras must be read before fillDeviceInfo fills the form, and
        // the presenter is built last.
        initViews();
        readIntentExtras();
        fillDeviceInfo();
        initPresenter();
    }
}
