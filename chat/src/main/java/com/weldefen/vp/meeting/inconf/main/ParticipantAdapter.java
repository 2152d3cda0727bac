package com.weldefen.vp.meeting.inconf.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-meeting page's strip of participants: name, and whether the microphone is off.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.Holder> {

    private final Context context;
    private final List<GroupUserRelate> data = new ArrayList<>();
    private final Map<String, String> muteStates = new HashMap<>();

    public ParticipantAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GroupUserRelate> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        for (GroupUserRelate relate : data) {
            if (relate.getConferenceMuteStatus() != null) {
                muteStates.put(relate.getCode(), relate.getConferenceMuteStatus());
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateMuteStates(List<ConferenceState> stateList) {
        if (stateList != null) {
            for (ConferenceState state : stateList) {
                if (state != null && state.getCode() != null) {
                    muteStates.put(state.getCode(), state.getMuteState());
                }
            }
        }
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView mute;

        Holder(LinearLayout itemView, TextView name, TextView mute) {
            super(itemView);
            this.name = name;
            this.mute = mute;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
        // white, as the page's title, on the page's blue grey (conf_main_bg)
        int textColor = context.getResources().getColor(R.color.white);
        TextView name = new TextView(context);
        name.setTextColor(textColor);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        TextView mute = new TextView(context);
        mute.setTextColor(textColor);
        mute.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mute.setGravity(Gravity.CENTER);
        item.addView(name);
        item.addView(mute);
        return new Holder(item, name, mute);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GroupUserRelate relate = data.get(position);
        String name = relate.getUserGroupName();
        if (TextUtils.isEmpty(name)) {
            name = relate.getCode();
        }
        holder.name.setText(name);
        boolean muted = ConferenceState.CONFERENCE_MUTE_STATE_MUTE.equals(muteStates.get(relate.getCode()));
        holder.mute.setText(muted ? ConferenceState.CONFERENCE_MUTE_STATE_MUTE : "");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
