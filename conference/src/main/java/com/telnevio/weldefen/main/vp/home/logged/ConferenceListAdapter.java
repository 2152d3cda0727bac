/*
 * Shows conferences grouped by date, one row per conference, on top of a generic expandable group
 * adapter. setConferenceMap takes an insertion-ordered map and passes both the map and its key
 * order to setGroups. Each row is then bound by a view holder that styles the state badge, the
 * meeting id and the join button. Clicks on a row or on its join button go to the registered
 * action listener, if any. The two move methods scroll a grouped recycler view to a flat position;
 * one of them computes the position of today's group first.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.grouprecyclerview.ExpandableGroupAdapter;
import com.telnevio.core.view.grouprecyclerview.GroupRecyclerView;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 针对日期进行分组的会议列表适配器
 */
public class ConferenceListAdapter extends ExpandableGroupAdapter<ConferenceGroup, ConferencePojo> {

    /**
     * 会议事件回调监听接口
     */
    public interface ConferenceActionListener {

        void onConferenceClick(ConferencePojo pojo);
        void onJoinClick(ConferencePojo pojo);
    }

    private Context context;

    /**
     * Set through setActionListener and may stay null, in which case row and join clicks do
     * nothing.
     */
    ConferenceListAdapter.ConferenceActionListener listener;

    public ConferenceListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every child row uses the same item_conference layout, whatever the viewType.
        return new ConferenceViewHolder(inflater.inflate(R.layout.item_conference, parent, false));
    }

    /**
     * The cast holds because createItemViewHolder only ever creates ConferenceViewHolder.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, ConferencePojo item, int position) {
        ((ConferenceViewHolder) holder).bind(item, position);
    }

    /**
     * 移动到今天，如果今天无会议，则移到最接近今天的位置
     */
    public void moveToTodayOrClosetToToday(GroupRecyclerView recyclerView) {
        if (recyclerView == null) {
            Logger.error("ConferenceListGroupAdap","moveToTodayOrClosetToToday recyclerView is null>error!");
            return;
        }

        // realPosition adds up the child counts of the groups before the chosen one, so only
        // conference rows are counted and group headers add nothing; with zero groups it stays 0.
        final int groupCount = getGroupCount();
        int realPosition = 0;
        // Example: groups yesterday(2), today(3), tomorrow(1). At i=0 the next group is still on
        // or before today, so 2 is added. At i=1 the next group is after today, so the loop breaks
        // with realPosition 2, the first row of today.
        for (int i = 0; i < groupCount; i++) {
            ConferenceGroup currentGroup = getGroup(i);
            ConferenceGroup nextGroup = null;

            int nextIndex = i + 1;
            if (nextIndex < groupCount) {
                nextGroup = getGroup(nextIndex);
            }

            if (nextGroup != null) {
                if (currentGroup.isLessThanOrEqualsToday() && !nextGroup.isLessThanOrEqualsToday()) { // 当前项日期在今天之前/当天，下一项日期在今天之后！
                    break;
                } else {
                    realPosition += getChildCount(i);
                }
            } else {
                // The last group ends the loop without adding its own rows. When no boundary
                // between past and future exists (all groups past, or all future), the result is
                // the first row of the last group.
                break;
            }
        }

        Logger.debug("ConferenceListGroupAdap", "moveToTodayOrClosetToToday realPosition=" + realPosition);
        recyclerView.scrollToPosition(realPosition);
    }

    /**
     * 移动到指定位置
     * @param recyclerView 列表
     * @param realPosition 位置
     */
    public void moveToRealPosition(GroupRecyclerView recyclerView, int realPosition) {
        if (recyclerView == null) {
            Logger.error("ConferenceListGroupAdap", "moveToRealPosition recyclerView is null>error!");
            return;
        }

        Logger.debug("ConferenceListGroupAdap", "moveToRealPosition realPosition=" + realPosition);
        recyclerView.scrollToPosition(realPosition);
    }

    public void setActionListener(ConferenceListAdapter.ConferenceActionListener listener) {
        this.listener = listener;
    }

    /**
     * 将传递过来的Map转换到一个支持分组的Map
     * @param conferenceMap 会议日期分组Map
     */
    public void setConferenceMap(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferenceMap) {
        // Group order follows the map's iteration order, which for a LinkedHashMap is insertion
        // order. A null map throws in this loop.
        List<ConferenceGroup> groups = new ArrayList<>();
        // 遍历原有的Map，获取到key缓存起来
        for (Map.Entry<ConferenceGroup, List<ConferencePojo>> group : conferenceMap.entrySet()) {
            groups.add(group.getKey());
        }

        setGroups(conferenceMap, groups);
    }

    /**
     * 会议列表的ViewHolder
     */
    class ConferenceViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutContainer; // 整个会议列表布局

        private LinearLayout confStateLayout; // 会议状态指示背景布局，进行中，已结束

        private TextView dotView; // 指示点

        private TextView confStateView; // 指示文字

        private TextView confNameView; // 会议名

        private TextView confInviteIdView; // 会议号

        private TextView joinConfView; // 加入会议

        public ConferenceViewHolder(View itemView) {
            super(itemView);

            layoutContainer = (LinearLayout) itemView.findViewById(R.id.layout_container);
            confStateLayout = (LinearLayout) itemView.findViewById(R.id.layout_conf_state);
            dotView = (TextView) itemView.findViewById(R.id.tv_dot);
            confStateView = (TextView) itemView.findViewById(R.id.tv_conf_state);
            confNameView = (TextView) itemView.findViewById(R.id.tv_conf_name);
            confInviteIdView = (TextView) itemView.findViewById(R.id.tv_conf_invite_id);
            joinConfView = (TextView) itemView.findViewById(R.id.tv_join_conference);
        }

        private void setInviteId(String id) {
            String tip = context.getString(R.string.meeting_id);
            String source = tip + id;

            SpannableStringBuilder ssb = new SpannableStringBuilder(source);
            int color = context.getResources().getColor(R.color.bg_common_button_normal);
            // With a label of 4 characters and a 6-digit id, the span covers 4 to 10, so only the
            // id is colored. EXCLUSIVE_INCLUSIVE extends the color to text later appended at the
            // end.
            ssb.setSpan(new ForegroundColorSpan(color), tip.length(), source.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            confInviteIdView.setText(ssb);
        }

        private void updateConfStateStyle(int state) {
            if (state == ConferencePojo.CONF_STATE_PROCESSING) {
                // Visibility is set again in each shown branch because a recycled holder may have
                // been left INVISIBLE by an earlier item.
                confStateLayout.setVisibility(View.VISIBLE);
                confStateLayout.setBackgroundResource(R.drawable.shape_conf_state_blue_bg); // 背景

                dotView.setBackgroundResource(R.drawable.shape_badge_blue);

                confStateView.setText(R.string.processing);
                confStateView.setTextColor(context.getResources().getColor(R.color.bg_common_button_normal));
            } else if (state == ConferencePojo.CONF_STATE_OVER) {
                confStateLayout.setVisibility(View.VISIBLE);
                confStateLayout.setBackgroundResource(R.drawable.shape_conf_state_gray_bg); // 背景

                dotView.setBackgroundResource(R.drawable.shape_badge_gray);

                confStateView.setText(R.string.over);
                confStateView.setTextColor(context.getResources().getColor(R.color.gray_4));
            } else {
                // Any state other than processing or over hides the badge with INVISIBLE, which
                // keeps its space so row layouts stay aligned.
                confStateLayout.setVisibility(View.INVISIBLE);
            }
        }

        private void updateJoinButton(int state) {
            // The join button appears only for processing conferences. GONE removes its space for
            // all other states.
            joinConfView.setVisibility(state == ConferencePojo.CONF_STATE_PROCESSING ? View.VISIBLE : View.GONE);
        }

        /**
         * 绑定会议列表ViewHolder的UI和点击事件监听
         * @param pojo The ConferencePojo
         * @param position The position
         */
        public void bind(final ConferencePojo pojo, final int position) {
            // A null item returns before any view is touched, so the holder keeps the content and
            // listeners of the item it showed before.
            if (pojo == null) {
                return;
            }

            int state = pojo.getConfState();
            updateConfStateStyle(state);

            confNameView.setText(pojo.getConfName());

            setInviteId(pojo.getConfInviteId());

            updateJoinButton(state);

            // 点击某个会议项
            layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding
                    // still gets the click.
                    if (listener != null) {
                        listener.onConferenceClick(pojo);
                    }
                }
            });

            joinConfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onJoinClick(pojo);
                    }
                }
            });
        }
    }
}
