/*
 * Flattens an ordered map of day groups to event lists into one row per event, keeping for each
 * row the group it came from. That parallel list drives the GroupRecyclerView.GroupProvider
 * callbacks: isGroupStart finds the first row of each day, and getGroupTitle formats that day's
 * date. getGroupPosition lets callers find the row for a day, and getFirstGroup and getLastGroup
 * give the first and last days present. setData does not call notifyDataSetChanged, so the caller
 * must.
 */
package com.nordevan.pellaro.activity.adapter.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.calendar.entity.EventGroup;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.view.calendargroup.GroupRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendar's event list: the events of each day in a row each (time and title), the day's
 * date drawn above its first event by GroupItemDecoration.
 */
public class GroupRecyclerAdapter extends RecyclerView.Adapter<GroupRecyclerAdapter.EventHolder>
        implements GroupRecyclerView.GroupProvider {

    public interface OnGroupEventClickListener {
        void onItemClick(CalendarEventPojo eventPojo);
    }

    private final Context context;
    /**
     * rowGroups.get(i) is the group of rows.get(i); setData always fills the two lists together,
     * so they keep the same length.
     */
    private final List<EventGroup> rowGroups = new ArrayList<>();
    private final List<CalendarEventPojo> rows = new ArrayList<>();
    /**
     * Each non-empty day appears once, in the map's iteration order.
     */
    private final List<EventGroup> groups = new ArrayList<>();
    private OnGroupEventClickListener listener;

    public GroupRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnGroupEventClickListener listener) {
        this.listener = listener;
    }

    public void setData(LinkedHashMap<EventGroup, List<CalendarEventPojo>> eventMap) {
        rows.clear();
        rowGroups.clear();
        groups.clear();
        if (eventMap != null) {
            for (Map.Entry<EventGroup, List<CalendarEventPojo>> entry : eventMap.entrySet()) {
                // Null keys and null or empty lists are skipped, so a day without events gets
                // neither rows nor an entry in groups.
                if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                groups.add(entry.getKey());
                for (CalendarEventPojo pojo : entry.getValue()) {
                    rows.add(pojo);
                    rowGroups.add(entry.getKey());
                }
            }
        }
    }

    public EventGroup getFirstGroup() {
        return groups.isEmpty() ? null : groups.get(0);
    }

    public EventGroup getLastGroup() {
        return groups.isEmpty() ? null : groups.get(groups.size() - 1);
    }

    /**
     * The row of the first event of that day; without events that day, the first day after it
     * (or, with exact, -1). -1 when there is none.
     */
    public int getGroupPosition(Calendar calendar, boolean exact) {
        if (calendar == null) {
            return -1;
        }
        // Rows are scanned in list order, so the "later day" result is the next day only if the
        // map was ordered by date. Example: with rows for the 3rd and the 5th and a request for
        // the 4th, the 3rd's rows fail both tests and the first row of the 5th is returned; with
        // exact the result is -1.
        for (int i = 0; i < rowGroups.size(); i++) {
            EventGroup group = rowGroups.get(i);
            if (group.isSameDay(calendar)) {
                return i;
            }
            // Same-day matches are caught by the test above, so this test only picks rows whose
            // group calendar falls after the requested instant.
            if (!exact && group.getCalendar().after(calendar)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isGroupStart(int position) {
        // Groups are compared by reference. All rows of one map entry share its key object, so [A,
        // A, B] gives true, false, true.
        return position >= 0 && position < rowGroups.size()
                && (position == 0 || rowGroups.get(position) != rowGroups.get(position - 1));
    }

    @Override
    public String getGroupTitle(int position) {
        if (position < 0 || position >= rowGroups.size()) {
            // Out-of-range positions get an empty title.
            return "";
        }
        // The date is formatted with the device locale's long date format.
        return DateFormat.getLongDateFormat(context).format(rowGroups.get(position).getCalendar().getTime());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        time.setTextColor(Color.GRAY);
        // The time column has a fixed width of 110dp, so the titles of all rows start at the same
        // x position.
        row.addView(time, new LinearLayout.LayoutParams((int) (110 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.BLACK);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return new EventHolder(row, time, title);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        final CalendarEventPojo pojo = rows.get(position);
        holder.time.setText(pojo.getCalendarEventListStartEndTime());
        holder.title.setText(pojo.getTitle());
        // The listener is bound per row so that it captures this row's event.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(pojo);
                }
            }
        });
    }

    static class EventHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView title;

        EventHolder(View itemView, TextView time, TextView title) {
            super(itemView);
            this.time = time;
            this.title = title;
        }
    }
}
