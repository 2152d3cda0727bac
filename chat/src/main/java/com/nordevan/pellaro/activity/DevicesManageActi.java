/*
 * Shows a list of devices loaded through DevicesPresenter; the activity is both the presenter's
 * callback and the adapter's row-action listener. A successful load is saved through the presenter
 * and displayed, and a failed load falls back to the presenter's cached list. Delete remembers the
 * device until onDeleteSuccess removes it by id. Rename opens DeviceNameModifyActi with request
 * code 1000, and its result updates that row in place.
 */
package com.nordevan.pellaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.DeviceListAdapter;
import com.nordevan.pellaro.config.DeviceBean;
import com.nordevan.pellaro.presenter.DevicesPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class DevicesManageActi extends BaseActivity implements DeviceListAdapter.OnDeviceActionListener, DevicesPresenter.DevicesCallback {
    private XListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private DevicesPresenter devicePresenter;
    /**
     * The device most recently sent for deletion; only one is tracked, so a second delete before
     * the first answer replaces it.
     */
    private DeviceBean pendingDevice;

    public static void start(Context from) {
        ActivityUtils.start(from, DevicesManageActi.class);
    }

    private void initViews() {
        setLeftLayoutVisible(View.VISIBLE);
        setMidText(R.string.devices_manager);
        setContentView(R.layout.page_devices_manage);
    }

    private void initList() {
        deviceListView = findViewById(R.id.xlv_device);
        // Pull-to-load and pull-to-refresh are both off, so the list loads only once, from
        // onCreate.
        deviceListView.setPullLoadEnable(false);
        deviceListView.setPullRefreshEnable(false);
        deviceAdapter = new DeviceListAdapter(this);
        deviceAdapter.setOnDeviceActionListener(this);
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
    }

    private void loadDevices() {
        // The presenter is created here, so the callbacks that use devicePresenter depend on
        // onCreate having called loadDevices first.
        devicePresenter = new DevicesPresenter(this);
        showProgressDialog("");
        devicePresenter.loadDevices();
    }

    @Override
    public void onDeleteSuccess() {
        dismissProgressDialog();
        // Removes the row by device id rather than by position, and only when the pending device
        // has an id.
        if (deviceAdapter != null && pendingDevice != null && !TextUtils.isEmpty(pendingDevice.device_id)) {
            deviceAdapter.removeDevice(pendingDevice.device_id);
            Toast.makeText(this, getResources().getString(R.string.devices_name_delete_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onModifyClick(DeviceBean sourceData, int position) {
        // A null device or negative position is ignored; 1000 is the request code that
        // onActivityResult checks.
        if (sourceData != null && position >= 0) {
            DeviceNameModifyActi.start(this, sourceData, 1000, position);
        }
    }

    @Override
    public void onLoadFail(String params) {
        dismissProgressDialog();
        List<DeviceBean> devicesList = null;
        try {
            // fall back to the locally saved device list
            devicesList = devicePresenter.getCachedDevices(this);
            // An empty or null cache leaves the list as it was.
            if (deviceAdapter != null && ListUtils.isNotEmpty(devicesList)) {
                deviceAdapter.setData(devicesList);
                deviceAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadSuccess(List<DeviceBean> deviceBeanList) {
        dismissProgressDialog();
        // The adapter gets its own copy of the list; an empty result leaves the previous rows in
        // place and saves nothing.
        final List<DeviceBean> tempDevices = new ArrayList<>();
        if (ListUtils.isNotEmpty(deviceBeanList)) {
            devicePresenter.saveDevices(deviceBeanList, this);
            tempDevices.addAll(deviceBeanList);
            if (deviceAdapter != null && ListUtils.isNotEmpty(tempDevices)) {
                deviceAdapter.setData(tempDevices);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDeleteClick(DeviceBean sourceData, int position) {
        if (sourceData != null && position >= 0) {
            showProgressDialog("");
            // Stored before the request so that onDeleteSuccess knows which row to remove.
            pendingDevice = sourceData;
            devicePresenter.deleteDevice(sourceData);
        }
    }

    @Override
    public void onDeleteFail(String params) {
        dismissProgressDialog();
        // The presenter's error text is shown only when it is not empty.
        if (!TextUtils.isEmpty(params)) {
            Toast.makeText(this, params, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log(TAG, "onActivityResult");
        // Only the rename result with request code 1000 and RESULT_OK is handled; other results
        // pass through.
        if ((Activity.RESULT_OK == resultCode) && (requestCode == 1000)) {
            if (data != null) {
                DeviceBean updateDevice = (DeviceBean) data.getSerializableExtra("device_info");
                int position = data.getIntExtra("position", -1);
                if (updateDevice != null && position >= 0) {
                    deviceAdapter.updateDevice(position, updateDevice);
                    // Redraws just the changed row instead of the whole list.
                    deviceAdapter.refreshItem(deviceListView, position);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initList();
        loadDevices();
    }
}
