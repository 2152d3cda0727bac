/*
 * Holds cloud drive file entries and builds each row in code: a select check box, the name, the
 * size and time, an upload state label and a delete mark. Upload events update the matching entry
 * in place, and once an upload reaches state 4 with a new id the entry takes that id. In select
 * mode (selectMode above 0) a tap toggles selection unless the file is already added or still
 * uploading. Otherwise a tap opens the file and a long press starts selection. Every action goes
 * to one optional listener; the adapter itself changes only the select flag.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo;
import com.nordevan.pellaro.event.CloudDiskUploadEvent;
import com.nordevan.pellaro.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a cloud drive: name, size and date, or the upload progress of a file being sent (tap the state to
 * pause / resume, the delete mark removes a failed one); in select mode a check box per file.
 */
public class CloudDriveAdapter extends BaseAdapter {

    public interface OnItemActionListener {
        void onItemClick(CloudDrivePojo pojo, int pos);

        void onItemSelect(CloudDrivePojo pojo, int pos);

        void onUploadToggle(CloudDrivePojo pojo, int pos);

        void onUploadPause(CloudDrivePojo pojo, int pos);

        void onUploadFirst(CloudDrivePojo pojo, int pos);

        void onItemUpdate(CloudDrivePojo pojo, int pos);

        void onItemDelete(CloudDrivePojo pojo, int pos);
    }

    private final Context context;
    private final ListView listView;
    private final boolean isGroupDrive;
    private final List<CloudDrivePojo> data = new ArrayList<>();
    private OnItemActionListener listener;
    /**
     * Any value above 0 turns on select mode, and 0 is normal browsing.
     */
    private int selectMode = 0;
    private int selectCount = 0;
    /**
     * Rows whose file id is in this list show checked and disabled in select mode and cannot be
     * toggled. It is never null, because setAddedCloudDrives swaps null for an empty list.
     */
    private List<String> addedCloudDrives = new ArrayList<>();

    public CloudDriveAdapter(Context context, ListView listView, boolean isGroupDrive) {
        this.context = context;
        this.listView = listView;
        this.isGroupDrive = isGroupDrive;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setAddedCloudDrives(List<String> added) {
        // Keeps the caller's list itself, not a copy.
        this.addedCloudDrives = added == null ? new ArrayList<String>() : added;
    }

    public void clearData() {
        data.clear();
    }

    /**
     * Appends without redrawing, so callers refresh after clearData or addData.
     */
    public void addData(List<CloudDrivePojo> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    public void removeItem(String fileId) {
        if (fileId == null) {
            return;
        }
        // Walks backwards so that removals do not shift the indexes still to be visited; every
        // entry with the id is removed.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (fileId.equals(data.get(i).getFile_id())) {
                data.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void updateItem(CloudDrivePojo pojo) {
        if (pojo == null || pojo.getFile_id() == null) {
            return;
        }
        // Replaces every entry with the same file id. An entry not yet in the list is not added.
        for (int i = 0; i < data.size(); i++) {
            if (pojo.getFile_id().equals(data.get(i).getFile_id())) {
                data.set(i, pojo);
            }
        }
        notifyDataSetChanged();
    }

    /** Progress of an upload: the row of the local file moves on; once done it takes the server's id. */
    public void updateUploadState(CloudDiskUploadEvent event) {
        if (event == null || event.getFileId() == null) {
            return;
        }
        // Matches by file id, and every match gets the event's state and finished size.
        for (CloudDrivePojo pojo : data) {
            if (event.getFileId().equals(pojo.getFile_id())) {
                pojo.setUpload_state(event.getState());
                pojo.setFinished_size(event.getFinishedSize());
                // The total is overwritten only when the event reports one above 0, so an event
                // without a total keeps the earlier value.
                if (event.getTotalSize() > 0) {
                    pojo.setEncrypt_total_size(event.getTotalSize());
                }
                // State 4 with a new id moves the entry to that id and sets file_state 0.
                // uploading() is then false, so the row stops showing progress.
                if (event.getState() == 4 && event.getNewFileId() != null) {
                    pojo.setFile_id(event.getNewFileId());
                    pojo.setFile_state(0);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CloudDrivePojo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String state(CloudDrivePojo pojo) {
        // Uses the encrypted total when known, else the original size. For example, 512 done of
        // 2048 gives 512 * 100 / 2048 = 25. A total of 0 or less gives 0 instead of dividing by
        // zero.
        long total = pojo.getEncrypt_total_size() > 0 ? pojo.getEncrypt_total_size() : pojo.getOrigin_file_size();
        int percent = total <= 0 ? 0 : (int) (pojo.getFinished_size() * 100 / total);
        // State 1 shows an up arrow with the percent, state 2 a double bar with the percent, state
        // 3 a bare '!', and any other state shows nothing.
        switch (pojo.getUpload_state()) {
            case 1:
                return "\u2191 " + percent + "%";
            case 2:
                return "\u2016 " + percent + "%";
            case 3:
                return "!";
            default:
                return "";
        }
    }

    private boolean uploading(CloudDrivePojo pojo) {
        // A file counts as uploading only while file_state is 1 and the upload state is neither 0
        // nor 4. The state label, the delete mark and the tap and long-press rules all depend on
        // this.
        return pojo.getFile_state() == 1 && pojo.getUpload_state() != 4 && pojo.getUpload_state() != 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A reused LinearLayout is taken to be a row built below, whose four children (check box,
        // texts, state, delete) are read back by index.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            CheckBox check = new CheckBox(context);
            // Neither clickable nor focusable, so the row itself receives taps.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(context);
            name.setTextSize(16);
            TextView info = new TextView(context);
            info.setTextColor(Color.GRAY);
            texts.addView(name);
            texts.addView(info);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView stateView = new TextView(context);
            stateView.setPadding(pad, 0, pad, 0);
            row.addView(stateView);
            TextView delete = new TextView(context);
            delete.setText("\u2715");
            row.addView(delete);
        }
        final CloudDrivePojo pojo = data.get(position);
        final boolean added = addedCloudDrives.contains(pojo.getFile_id());
        CheckBox check = (CheckBox) row.getChildAt(0);
        check.setVisibility(selectMode > 0 ? View.VISIBLE : View.GONE);
        // Added files show checked even when their own select flag is false, and are disabled.
        check.setChecked(pojo.isSelect() || added);
        check.setEnabled(!added);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(pojo.getFile_name() == null ? "" : pojo.getFile_name());
        // Times below 100000000000 are read as seconds and scaled to milliseconds before
        // formatting.
        long t = pojo.getUpload_time();
        ((TextView) texts.getChildAt(1)).setText(FileSizeFormatter.formatFileSize(pojo.getOrigin_file_size()) + "  "
                + DateFormat.format("yyyy-MM-dd HH:mm", t < 100000000000L ? t * 1000 : t));
        TextView stateView = (TextView) row.getChildAt(2);
        TextView delete = (TextView) row.getChildAt(3);
        boolean up = uploading(pojo);
        stateView.setText(up ? state(pojo) : "");
        stateView.setVisibility(up ? View.VISIBLE : View.GONE);
        // The delete mark shows only for an uploading entry in state 3.
        delete.setVisibility(up && pojo.getUpload_state() == 3 ? View.VISIBLE : View.GONE);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // State 1 pauses. State 3 with nothing sent yet goes to onUploadFirst, and every
                // other state, such as 2 or 3 after partial progress, goes to onUploadToggle.
                if (pojo.getUpload_state() == 1) {
                    listener.onUploadPause(pojo, position);
                } else if (pojo.getUpload_state() == 3 && pojo.getFinished_size() == 0) {
                    listener.onUploadFirst(pojo, position);
                } else {
                    listener.onUploadToggle(pojo, position);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(pojo, position);
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, not even the select toggle.
                if (listener == null) {
                    return;
                }
                if (selectMode > 0) {
                    // In select mode, taps on added or uploading rows are ignored.
                    if (added || uploading(pojo)) {
                        return;
                    }
                    // The flag is flipped on the entry and the list redrawn before the listener is
                    // told, so the listener sees the new value.
                    pojo.setSelect(!pojo.isSelect());
                    notifyDataSetChanged();
                    listener.onItemUpdate(pojo, position);
                } else {
                    listener.onItemClick(pojo, position);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press starts selection only in normal mode and never for an uploading
                // file. It always returns true, so no click follows.
                if (listener != null && selectMode == 0 && !uploading(pojo)) {
                    listener.onItemSelect(pojo, position);
                }
                return true;
            }
        });
        return row;
    }
}
