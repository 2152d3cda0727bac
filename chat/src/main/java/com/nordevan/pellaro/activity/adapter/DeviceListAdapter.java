/*
 * Lists the account's devices, one row each built in code. A row holds the name, a detail line
 * joining system, place and login time, and edit and delete actions. The adapter keeps its own
 * copy of the list: setData and updateDevice change it without redrawing, removeDevice redraws
 * itself, and refreshItem redraws one visible row in place. Taps on the actions go to an
 * OnDeviceActionListener with the bound device and position. The delete action is hidden on the
 * row whose device id matches this phone's.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.DeviceBean;
import com.nordevan.pellaro.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The account's devices: name, system, place and time of the login, with rename and delete
 * actions (not on this phone's own row for delete).
 */
public class DeviceListAdapter extends BaseAdapter {

    public interface OnDeviceActionListener {
        void onModifyClick(DeviceBean sourceData, int position);

        void onDeleteClick(DeviceBean sourceData, int position);
    }

    private final Context context;
    private final List<DeviceBean> devices = new ArrayList<>();
    private OnDeviceActionListener listener;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public void setOnDeviceActionListener(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    public void setData(List<DeviceBean> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    /**
     * Removes every device with that id, not only the first, then redraws. A null id matches
     * devices whose id is null.
     */
    public void removeDevice(String deviceId) {
        Iterator<DeviceBean> it = devices.iterator();
        while (it.hasNext()) {
            DeviceBean d = it.next();
            if (d != null && TextUtils.equals(d.device_id, deviceId)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Ignores an out-of-range position or a null device and does not redraw; call refreshItem or
     * notifyDataSetChanged afterwards to show the change.
     */
    public void updateDevice(int position, DeviceBean device) {
        if (position >= 0 && position < devices.size() && device != null) {
            devices.set(position, device);
        }
    }

    /** Redraws the row of this position if it is on screen (the list's headers are counted). */
    public void refreshItem(ListView listView, int position) {
        if (listView == null) {
            notifyDataSetChanged();
            return;
        }
        int first = listView.getFirstVisiblePosition();
        // Converts the adapter position to a child index: header views come before the items, and
        // children start at the first visible row. E.g. one header, first visible 2 and position 3
        // give child 2.
        int index = position + listView.getHeaderViewsCount() - first;
        if (index >= 0 && index < listView.getChildCount()) {
            // getView rebinds this child in place because it receives it as convertView; the
            // returned view is not needed.
            getView(position, listView.getChildAt(index), listView);
        } else {
            // Off-screen rows, like a missing ListView, fall back to a full redraw.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        TextView name;
        TextView detail;
        TextView modify;
        TextView delete;
    }

    /**
     * Turns null text into an empty string so setText and the length checks below never see null.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only views carrying a Holder tag are reused; any other view gets a fresh row.
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            // 12dp in pixels, used whole around the row and halved for the gap above the actions.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.name = new TextView(context);
            row.addView(holder.name);
            holder.detail = new TextView(context);
            row.addView(holder.detail);
            LinearLayout actions = new LinearLayout(context);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            holder.modify = new TextView(context);
            holder.modify.setText(R.string.my_status_edit);
            holder.modify.setPadding(0, pad / 2, pad, 0);
            actions.addView(holder.modify);
            holder.delete = new TextView(context);
            holder.delete.setText(R.string.delete);
            holder.delete.setPadding(pad, pad / 2, 0, 0);
            actions.addView(holder.delete);
            row.addView(actions);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final DeviceBean device = getItem(position);
        holder.name.setText(nz(device.device_name));
        String detail = nz(device.device_os);
        if (!TextUtils.isEmpty(device.location)) {
            // Parts are joined with two spaces only between non-empty parts, e.g. an empty system
            // and place "Home" give "Home" with no leading spaces.
            detail = detail + (detail.length() > 0 ? "  " : "") + device.location;
        }
        if (!TextUtils.isEmpty(device.created_at)) {
            detail = detail + (detail.length() > 0 ? "  " : "") + device.created_at;
        }
        holder.detail.setText(detail);
        // Compares against this phone's own id from DeviceUtils, so this phone's row offers no
        // delete.
        boolean isThisPhone = TextUtils.equals(device.device_id, DeviceUtils.getDeviceId(context));
        holder.delete.setVisibility(isThisPhone ? View.GONE : View.VISIBLE);
        holder.modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The device and position are those captured at bind time; removeDevice
                    // redraws, so later taps see fresh values.
                    listener.onModifyClick(device, position);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(device, position);
                }
            }
        });
        return convertView;
    }
}
