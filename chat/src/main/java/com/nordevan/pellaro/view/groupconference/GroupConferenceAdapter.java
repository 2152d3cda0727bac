/*
 * Shows a row of meeting members, one cell per member with a display name above a state line, and
 * forwards taps and long presses to a single listener. The adapter keeps its own copy of the
 * member list. setData replaces that copy wholesale, while refreshAll and refreshItem only redraw
 * it after callers have changed member objects in place. Cells are built in code, and each bind
 * recomputes the name and state text from the member's current fields, so changing a member and
 * then calling refreshItem is enough to update its cell.
 */
package com.nordevan.pellaro.view.groupconference;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group meeting in the group chat's meeting bar: name and meeting state
 * (in the meeting, ringing, muted).
 */
public class GroupConferenceAdapter extends RecyclerView.Adapter<GroupConferenceAdapter.MemberHolder> {

    /**
     * Receives the adapter position read when the event happens, which can be
     * RecyclerView.NO_POSITION if the list changed before it, together with the member bound to
     * that cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, GroupUserRelate user);

        void onItemLongClick(int position, GroupUserRelate user);
    }

    private final Context context;
    /**
     * The adapter's own copy: setData copies the caller's list into it, so later changes to the
     * caller's list are not seen until setData is called again.
     */
    private final List<GroupUserRelate> members = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public GroupConferenceAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * A null list clears the copy and leaves the row empty.
     */
    public void setData(List<GroupUserRelate> list) {
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0..size-1 are ignored instead of being passed to notifyItemChanged.
     */
    public void refreshItem(int position) {
        if (position >= 0 && position < members.size()) {
            notifyItemChanged(position);
        }
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        MemberHolder(LinearLayout itemView, TextView name, TextView state) {
            super(itemView);
            this.name = name;
            this.state = state;
        }
    }

    /**
     * Converts dp to pixels for this device and truncates the result; for example, 6 dp at density
     * 1.5 gives 9 px, and 72 dp at density 2.75 gives 198 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(dp(6), dp(4), dp(6), dp(4));
        // Every cell is a fixed 72 dp wide and as tall as its two lines; the name is kept to one
        // line and ends with an ellipsis when it is too long.
        item.setLayoutParams(new RecyclerView.LayoutParams(dp(72), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        TextView state = new TextView(context);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        state.setGravity(Gravity.CENTER);
        item.addView(name);
        item.addView(state);
        return new MemberHolder(item, name, state);
    }

    @Override
    public void onBindViewHolder(final MemberHolder holder, int position) {
        final GroupUserRelate user = members.get(position);
        user.setShowMemberListName();
        String name = user.getShowMemoAndGroupName();
        // Falls back to the member's code when no display name is set, so the cell shows the code
        // instead of a blank name.
        if (TextUtils.isEmpty(name)) {
            name = user.getCode();
        }
        holder.name.setText(name);
        String state = stateText(user.getConferenceStatus());
        // Mute is shown alongside the meeting state. A joined, muted member reads as the active
        // text, then " / ", then the mute text, and a muted member with no mapped state shows the
        // mute text alone.
        if (ConferenceState.CONFERENCE_MUTE_STATE_MUTE.equals(user.getConferenceMuteStatus())) {
            state = TextUtils.isEmpty(state) ? ConferenceState.CONFERENCE_MUTE_STATE_MUTE
                    : state + " / " + ConferenceState.CONFERENCE_MUTE_STATE_MUTE;
        }
        // Guards against a null state so the text view receives an empty string.
        holder.state.setText(state == null ? "" : state);
        // Listeners are set again on every bind, so a recycled cell reports the member it now
        // shows; that member is captured once per bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, not when the cell was bound, so
                    // it reflects any moves since the bind.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), user);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(holder.getAdapterPosition(), user);
                }
                // Returning true consumes the long press, so a plain click is not delivered after
                // it.
                return true;
            }
        });
    }

    /** The server's name of a member's meeting state. */
    private static String stateText(int status) {
        if (status == GroupUserRelate.ConferenceMemberStatus.CONFERENCE_STATUS_JOINED) {
            return ConferenceState.CONFERENCE_STATE_ACTIVE;
        } else if (status == GroupUserRelate.ConferenceMemberStatus.CONFERENCE_STATUS_JOINNING) {
            return ConferenceState.CONFERENCE_STATE_RINGING;
        } else if (status == GroupUserRelate.ConferenceMemberStatus.CONFERENCE_STATUS_READY_TO_JOIN) {
            return ConferenceState.CONFERENCE_STATE_READY_TO_JOIN;
        }
        // Statuses other than joined, ringing and ready to join give an empty string, which leaves
        // the state line blank unless the member is muted.
        return "";
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
