package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.ImageLoader;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Participant list adapter. With no payload a row is fully rebound; with PAYLOAD_STATUS or
 * PAYLOAD_LAG_LEVEL only that part of the row is refreshed.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ParticipantAdapter";

    private Context context;
    private RecyclerView recyclerView;
    private List<ParticipantPojo> participants = new ArrayList();
    /**
     * Payload values passed to notifyItemChanged and read back in onBindViewHolder. They must stay
     * distinct from each other.
     */
    public static int PAYLOAD_STATUS = 0;
    public static int PAYLOAD_LAG_LEVEL = 1;
    OnParticipantClickListener listener;
    /**
     * When false, the "more" icon is hidden and row clicks do nothing. A change only shows on rows
     * bound after it; see setOperable.
     */
    boolean operable = false;


    public interface OnParticipantClickListener {
        void onParticipantClick(ParticipantPojo emp);
    }

    class ParticipantHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so ParticipantRootClickListener can read operable and listener at click time rather
         * than at bind time.
         */
        final ParticipantAdapter adapter = ParticipantAdapter.this;
        LinearLayout mRootLayout;
        AvatarImageView mAvatarView;
        TextView mNameView;
        ImageView mNetLevelView;
        ImageView mIvHandup;
        ImageView mIvScreenShare;
        ImageView mIvMute;
        ImageView mIvVideoEnable;
        ImageView mOperateMoreView;

        public ParticipantHolder(@NonNull View titleView) {
            super(titleView);
            mRootLayout = titleView.findViewById(R.id.layout_root);
            mAvatarView = titleView.findViewById(R.id.iv_avatar);
            mNameView = titleView.findViewById(R.id.tv_participant_name);
            mNetLevelView = titleView.findViewById(R.id.iv_lag_level);
            mIvHandup = titleView.findViewById(R.id.iv_handup);
            mIvScreenShare = titleView.findViewById(R.id.iv_screen_share);
            mIvMute = titleView.findViewById(R.id.iv_mute);
            mIvVideoEnable = titleView.findViewById(R.id.iv_video_enable);
            mOperateMoreView = titleView.findViewById(R.id.iv_operate_more);
        }

        public void bindData(ParticipantPojo emp, int position) {
            if (emp == null)
                return;

            ImageLoader.loadWithPlaceholder(mAvatarView, emp.getAvatar(), 0, 0,
                    context.getResources().getDrawable(R.drawable.ic_account_default_head), context.getResources().getDrawable(R.drawable.ic_account_default_head));

            mNameView.setText(emp.getNameExpandInParticipantList());

            final String code = emp.getCode();

            final String myCode = AccountMemory.getInstance().getCode();

            // An empty current code means no row counts as the user's own.
            boolean current = !TextUtils.isEmpty(myCode) && myCode.equals(code);

            // The "more" icon is shown only on other participants' rows, and only while operable.
            mOperateMoreView.setVisibility(current || !operable ? View.GONE : View.VISIBLE);

            // Whether the row is the user's own is fixed here at bind time. Operable is checked
            // again when the row is clicked.
            mRootLayout.setOnClickListener(new ParticipantRootClickListener(this, current, emp));

            updateStatusIcons(emp, position);
        }

        public void updateLagLevel(ParticipantPojo emp, int position) {
            if (emp == null) {
                Logger.error(TAG, "updateNetView() participantPojo is null>error!");
                return;
            }

            final String code = emp.getCode();

            int level = ZendaNexFacade.getConsumerScore(code);

            Logger.debug(TAG, "setLagLevel() lagLevel=" + level);

            // The user's own row never shows a network icon. Other rows show one only for scores
            // 0, 1 and 2.
            if (!AccountMemory.getInstance().isCurrentCode(code)) {
                if (level == 0) {
                    mNetLevelView.setVisibility(View.VISIBLE);
                    mNetLevelView.setImageResource(R.drawable.ic_list_lag_level_2);
                    return;
                }

                if (level == 1) {
                    mNetLevelView.setVisibility(View.VISIBLE);
                    mNetLevelView.setImageResource(R.drawable.ic_list_lag_level_1);
                    return;
                }

                if (level == 2) {
                    mNetLevelView.setVisibility(View.VISIBLE);
                    mNetLevelView.setImageResource(R.drawable.ic_list_lag_level_2);
                    return;
                }
            }

            // 其他网络等级 或 自己，网络图标不显示
            mNetLevelView.setVisibility(View.GONE);
        }

        /**
         * Runs on a full bind and for PAYLOAD_STATUS. emp must not be null, because unlike
         * bindData this method does not check it.
         */
        public void updateStatusIcons(ParticipantPojo emp, int position) {
            final String code = emp.getCode();

            final int handup = emp.getHandUp();

            final boolean isHost = MediaSessionManager.getInstance().getConference().isHost();

            // The hand-up icon is shown only when the current user is host and the participant's
            // handUp is 1.
            if (isHost && handup == 1) {
                mIvHandup.setVisibility(View.VISIBLE);
            } else {
                mIvHandup.setVisibility(View.GONE);
            }

            final int share = emp.getScreenShare();

            mIvScreenShare.setVisibility(share == 1 ? View.VISIBLE : View.GONE);

            boolean muteCond = false;

            // For the user's own row the state comes from local producers. For other rows it comes
            // from whether that participant's consumer is paused.
            if (AccountMemory.getInstance().isCurrentCode(code)) {
                // 本地需要根据生产者状态确认是否禁用
                muteCond = !ZendaNexFacade.isProducerReady(ZendaNexFacade.getAudioProducer());

            } else {
                // 远端需要根据消费者暂停状态确认是否禁用
                muteCond = ZendaNexFacade.isConsumerPaused(ZendaNexFacade.findConsumerWrapper(code));
            }

            // A true condition selects the mute_open drawable, a false one mute_close.
            if (muteCond) {
                mIvMute.setBackgroundResource(R.drawable.ic_participant_mute_open);
            } else {
                mIvMute.setBackgroundResource(R.drawable.ic_participant_mute_close);
            }

            boolean videoCond = false;

            if (AccountMemory.getInstance().isCurrentCode(code)) {
                // 本地需要根据生产者状态确认是否禁用
                videoCond = !ZendaNexFacade.isProducerReady(ZendaNexFacade.getVideoProducer());
            } else {
                // 远端需要根据消费者暂停状态确认是否禁用
                videoCond = ZendaNexFacade.isConsumerPaused(ZendaNexFacade.getConsumerWrapperByCode(code));
            }

            if (videoCond) {
                mIvVideoEnable.setBackgroundResource(R.drawable.ic_participant_video_unable);
            } else {
                mIvVideoEnable.setBackgroundResource(R.drawable.ic_participant_video_enable);
            }

        }
    }

    public ParticipantAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        return new ParticipantHolder(inflater.inflate(R.layout.item_participant, viewGroup, false));
    }

    /**
     * RecyclerView calls the three-argument overload, which is overridden below, so this one is
     * left empty.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Binding is handled by the payload overload
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // No payload, for example after notifyDataSetChanged, means a full rebind.
        if (payloads.isEmpty()) {
            ((ParticipantHolder) holder).bindData(participants.get(position), position);
        } else {
            // Every payload is read: notifyItemChanged calls made between two layouts (a status
            // change and a lag update of the same row) reach one bind together.
            for (Object payload : payloads) {
                // A null, non-Integer or unrecognised payload leaves the row unchanged.
                if (payload != null && payload instanceof Integer) {
                    int value = (int) payload;

                    if (value == PAYLOAD_STATUS) {
                        ((ParticipantHolder) holder).updateStatusIcons(participants.get(position), position);
                    } else if (value == PAYLOAD_LAG_LEVEL) {
                        ((ParticipantHolder) holder).updateLagLevel(participants.get(position), position);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    public void setOnParticipantClickListener(OnParticipantClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies emps into the adapter's own list, and a null or empty list clears it. This does not
     * notify, so the caller must.
     */
    public void setParticipants(List<ParticipantPojo> emps) {
        this.participants.clear();

        if (CollectionUtil.isListNotEmpty(emps)) {
            this.participants.addAll(emps);
        }
    }

    /**
     * Returns the codes of the rows on screen as both keys and values. For example, if rows 2 to 5
     * are visible, subList(2, 6) yields four codes.
     */
    public Map<String, String> getVisibleCodeMap(boolean includeSelf) {
        if (recyclerView == null) {
            Logger.error(TAG, "getVisibleCodeMap mRecyclerView is null>error!");
            return null;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Returns null if there is no RecyclerView or no LinearLayoutManager, or if either visible
        // position is -1 or out of range, as happens when the list is empty.
        if (!(layoutManager instanceof LinearLayoutManager))
            return null;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition();

        Logger.debug(TAG, "getVisibleCodeMap firstVisiblePos=" + firstVisiblePos + ",lastVisiblePos=" + lastVisiblePos + ",size=" + participants.size());

        if (firstVisiblePos < 0 || firstVisiblePos >= participants.size()) {
            Logger.error(TAG, "getVisibleCodeMap firstVisiblePos illegal>error!");
            return null;
        }

        if (lastVisiblePos < 0 || lastVisiblePos >= participants.size()) {
            Logger.error(TAG, "getVisibleCodeMap lastVisiblePos illegal>error!");
            return null;
        }

        Map<String, String> visibleCodeMap = new HashMap<>();

        for (ParticipantPojo participant : participants.subList(firstVisiblePos, lastVisiblePos + 1)) {
            String code = participant.getCode();
            if (!includeSelf && AccountMemory.getInstance().isCurrentCode(code)) {
                continue;
            }
            visibleCodeMap.put(code, code);
        }

        return visibleCodeMap;
    }

    /**
     * Every row whose code matches is notified, so a code listed twice notifies its row twice. A
     * null or empty list is logged and nothing is done.
     */
    public void notifyParticipantItem(List<String> codeList, int payload) {
        if (!CollectionUtil.isListNotEmpty(codeList)) {
            Logger.error(TAG, "notifyParticipantItem codeList is null>error!");
            return;
        }

        for (String code : codeList) {
            if (TextUtils.isEmpty(code)) {
                continue;
            }

            for (int i = 0; i < participants.size(); i++) {
                ParticipantPojo holder = participants.get(i);

                if (code.equals(holder.getCode())) {
                    notifyItemChanged(i, payload);
                }
            }
        }
    }

    /**
     * With immediate false only the flag is stored, and rows keep their old state until they are
     * next bound.
     */
    public void setOperable(boolean operable, boolean immediate) {
        this.operable = operable;

        if (immediate) {
            notifyDataSetChanged();
        }
    }
}
