package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.DensityUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.widget.InConfMainParticipantLayout;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zendanex.droid.lib.model.Consumers;

/**
 * Adapter for the in-conference participant strip. Item surfaces go into MediaSessionManager's
 * shared remote-view map, so pausing, tag clearing and release act on every registered view, not
 * only bound rows.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "InConfMainParticipantAd";

    /**
     * Payload markers for partial rebinds. payloadSelect refreshes mute, selection and video
     * state; payloadNet refreshes only the lag indicator. The two values must stay distinct.
     */
    public static int payloadSelect = 0;
    public static int payloadNet = 1;
    /**
     * Never null; setParticipants clears and refills this list in place.
     */
    private List<ParticipantPojo> participants = new ArrayList<>();
    private Context context;
    private String selectedCode;

    private int itemSize;

    private RecyclerView recyclerView;

    private boolean allPaused = false;

    public ParticipantAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        int width = DensityUtils.getScreenWidth(context);
        int height = DensityUtils.getScreenHeight(context);
        // Items are square, with side equal to the shorter screen edge / 3.5, e.g. 1080 / 3.5 =
        // 308.57, truncated to 308 px.
        itemSize = (int) (Math.min(width, height) / 3.5F);
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Otherwise every payload is read (updates made between
        // two layouts reach one bind together), and unknown or non-Integer payloads leave the item
        // as it is.
        if (payloads.isEmpty()) {//完整更新
            ((ParticipantViewHolder) holder).bind(participants.get(position), position);
        } else {
            for (Object payload : payloads) {
                if (payload != null && payload instanceof Integer) {
                    Integer payloadValue = (Integer) payload;
                    // Integer compared with int unboxes, so this compares values, not references.
                    if (payloadValue == payloadSelect) {//仅更新选择
                        ((ParticipantViewHolder) holder).updateView(participants.get(position), position);
                    } else if (payloadValue == payloadNet) {
                        ((ParticipantViewHolder) holder).updateNet(participants.get(position), position);
                    }
                }
            }
        }

    }

    /**
     * Left empty because the payload overload above handles every bind, including full binds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same layout; the holder constructor applies itemSize.
        return new ParticipantViewHolder(LayoutInflater.from(context).inflate(R.layout.item_in_conf_main_participant, parent, false));
    }

    public void setOnParticipantClickListener(OnParticipantClickListener listener) {
        this.listener = listener;
    }

    OnParticipantClickListener listener;

    /**
     * Synchronized with notifyParticipantItems, since both scan participants and notify rows.
     * Re-selecting the current code returns early. The new code must be non-null once the list has
     * items, because equals is called on it.
     */
    public synchronized void setSelectedCode(String selectedCode) {
        Logger.info(TAG, "setSelectedCode selectedCode=" + selectedCode);

        if (!TextUtils.isEmpty(this.selectedCode) && this.selectedCode.equals(selectedCode)) {
            Logger.warn(TAG, "setSelectedCode selectedCode is equals current>warn!");
            return;
        }
        // One pass finds both old and new rows and stops when both are known; a code not in the
        // list stays -1 and its row is not notified.
        int oldSelectPosition = -1;
        int currentSelectPosition = -1;
        for (int i = 0; i < participants.size(); i++) {
            ParticipantPojo participantPojo = participants.get(i);
            if (selectedCode.equals(participantPojo.getCode())) {//当前选中位置
                currentSelectPosition = i;
            }
            if (!TextUtils.isEmpty(this.selectedCode) && this.selectedCode.equals(participantPojo.getCode())) {//之前选中位置
                oldSelectPosition = i;
            }
            if (currentSelectPosition != -1 && oldSelectPosition != -1) {
                break;
            }
        }
        // Updated before notifying so rebinding rows read the new selection.
        this.selectedCode = selectedCode;
        Logger.info(TAG, "setSelectedCode oldSelectPosition=" + oldSelectPosition + ",currentSelectPosition=" + currentSelectPosition);
        if (oldSelectPosition > -1) {
            notifyItemChanged(oldSelectPosition, payloadSelect);
        }
        if (currentSelectPosition > -1) {
            notifyItemChanged(currentSelectPosition, payloadSelect);
        }
    }

    /**
     * Copies into the adapter's own list; null or empty input clears it. Nothing is notified here,
     * so the caller must refresh the view.
     */
    public void setParticipants(List<ParticipantPojo> participants) {
        this.participants.clear();
        if (CollectionUtil.isListNotEmpty(participants)) {
            this.participants.addAll(participants);
        }
    }

    /**
     * Each code is matched against every row, so a code held by several rows notifies each one. A
     * null or empty list is logged and ignored; empty codes are skipped.
     */
    public synchronized void notifyParticipantItems(List<String> codeList, int payload) {
        if (!CollectionUtil.isListNotEmpty(codeList)) {
            Logger.error(TAG, "notifyParticipantItem codeList is null>error!");
            return;
        }
        for (String code : codeList) {
            if (TextUtils.isEmpty(code)) continue;
            for (int i = 0; i < participants.size(); i++) {
                if (code.equals(participants.get(i).getCode())) {
                    notifyItemChanged(i, payload);
                }
            }

        }
    }

    /**
     * Acts on every registered renderer; a repeated state returns early. Resuming calls
     * setFpsReduction(30F) rather than a separate resume.
     */
    public void setAllPaused(boolean isPause) {
        Logger.info(TAG, "allSurfaceViewPauseOrResume isPause=" + isPause);
        if (this.allPaused == isPause) {
            Logger.warn(TAG, "allSurfaceViewPauseOrResume isPause equals with isAllPaused =" + allPaused);
            return;
        }
        if (CollectionUtil.isMapNotEmpty(MediaSessionManager.getInstance().getRemoteVideoViews())) {
            for (Map.Entry<String, SurfaceViewRendererWrapper> entry : MediaSessionManager.getInstance().getRemoteVideoViews().entrySet()) {
                SurfaceViewRendererWrapper surfaceViewRendererWrapper = entry.getValue();
                if (surfaceViewRendererWrapper == null) continue;
                if (isPause) {
                    surfaceViewRendererWrapper.pauseVideo();
                } else {
                    surfaceViewRendererWrapper.setFpsReduction(30F);
                }
            }
        }
        // The flag changes only after every renderer has been handled.
        this.allPaused = isPause;
    }

    /**
     * 创建会中参会人布局
     */
    class ParticipantViewHolder extends RecyclerView.ViewHolder {

        // Outer adapter, read by item click listeners
        final ParticipantAdapter adapter = ParticipantAdapter.this;

        private InConfMainParticipantLayout layout;

        /**
         * Forces width and height to itemSize so all items are equal squares.
         */
        public ParticipantViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.participant_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            layout.setLayoutParams(params);
        }

        public void bind(ParticipantPojo pojo, int position) {
            if (pojo == null) return;
            // Keyed by the surface's toString(), so rebinding the same holder overwrites its own
            // entry instead of adding one.
            SurfaceView surfaceView = layout.getSurfaceViewRendererWrapper();
            ((Map) MediaSessionManager.getInstance().getRemoteVideoViews()).put(surfaceView.toString(), surfaceView);

            // 初始化头像
            layout.setHead(pojo.getAvatar());
            // 初始化名字
            layout.setName(pojo.getNameExpandInConf());
            // 初始化事件处理器
            layout.setOnClickListener(new ParticipantItemClickListener(this, position, pojo));

            // A full bind ends with the same refresh that a payloadSelect rebind runs.
            updateView(pojo, position);
        }


        /**
         * Network-only refresh: the lag level comes from the consumer score for this code.
         */
        public void updateNet(ParticipantPojo participantPojo, int position) {
            if (participantPojo == null) {
                Logger.error(TAG, "updateNetView() participantPojo is null>error!");
                return;
            }
            String code = participantPojo.getCode();
            int score = ZendaNexFacade.getConsumerScore(code);
            layout.setLagLevel(code, score);

        }

        /**
         * Recomputes mute, selection, loading and video state from ZendaNexFacade every time, so
         * any rebind can call it.
         */
        public void updateView(ParticipantPojo participantPojo, int position) {
            Logger.info(TAG, "updateView position=" + position);
            if (participantPojo == null) {
                Logger.error(TAG, "updateNetView() participantPojo is null>error!");
                return;
            }
            String code = participantPojo.getCode();

            // 初始化静音状态
            boolean isSpeakUsing = false;
            // The local participant is judged by its own producer; everyone else by a consumer
            // looked up by code.
            if (AccountMemory.getInstance().isCurrentCode(code)) {
                isSpeakUsing = !ZendaNexFacade.isProducerReady(ZendaNexFacade.getAudioProducer());
            } else {
                Consumers.ConsumerWrapper audioWrapper = ZendaNexFacade.findConsumerWrapper(code);
                isSpeakUsing = !ZendaNexFacade.isConsumerPlaying(audioWrapper);
            }
            if (isSpeakUsing) {
                layout.setMuteOpen();
            } else {
                layout.setMuteClose();
            }
            // 初始化选择状态
            if (!TextUtils.isEmpty(selectedCode) && selectedCode.equals(code)) {
                layout.setSelect(true);
            } else {
                layout.setSelect(false);
            }
            // 初始化加载状态
            layout.setLoading(false);
            // 初始化视频状态
            if (!TextUtils.isEmpty(code) && code.equals(selectedCode)) {
                // The selected participant is shown in the full-screen renderer, so its tile drops
                // the surface.
                layout.clearSurfaceView(code);
            } else {
                if (AccountMemory.getInstance().isCurrentCode(code)) {
                    boolean isVideoUsing = ZendaNexFacade.isProducerReady(ZendaNexFacade.getVideoProducer());
                    if (isVideoUsing) {
                        layout.showSurfaceView(code);
                    } else {
                        layout.clearSurfaceView(code);
                    }
                } else {
                    Consumers.ConsumerWrapper videoWrapper = ZendaNexFacade.getConsumerWrapperByCode(code);
                    if (!ZendaNexFacade.isConsumerPlaying(videoWrapper)) {
                        // A consumer that is not playing clears the surface; the loading flag is set
                        // only when it is neither paused nor unready.
                        if (ZendaNexFacade.isConsumerPaused(videoWrapper) || !ZendaNexFacade.isConsumerReady(videoWrapper)) {
                            layout.setLoading(false);
                        } else {
                            layout.setLoading(true);
                        }
                        layout.clearSurfaceView(code);
                    } else {
                        layout.showSurfaceView(code);
                    }
                }
            }

            // Every view refresh also refreshes the lag indicator.
            updateNet(participantPojo, position);
        }
    }

    public interface OnParticipantClickListener {
        void onParticipantClick(int position, ParticipantPojo participantPojo);
    }

    /**
     * Returns the codes of the visible rows as a map whose keys equal their values. Returns null
     * when there is no RecyclerView, the layout manager is not a LinearLayoutManager, or either
     * position is out of range. With includeCurrent false, the local participant is left out.
     */
    public Map<String, String> getVisibleCodeMap(boolean includeCurrent) {
        if (recyclerView == null) {
            Logger.error(TAG, "getVisibleCodeMap mRecyclerView is null>error!");
            return null;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //判断是当前layoutManager是否为LinearLayoutManager
        // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
        if (layoutManager instanceof LinearLayoutManager) {
            //获取第一个可见view的位置
            int firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            //获取最后一个可见view的位置
            int lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            Logger.info(TAG, "getVisibleCodeMap firstVisiblePos=" + firstVisiblePos + ",lastVisiblePos=" + lastVisiblePos + ",size=" + participants.size());

            // -1 occurs when nothing is laid out; both bounds checks keep subList from throwing.
            if (firstVisiblePos < 0 || firstVisiblePos >= participants.size()) {
                Logger.error(TAG, "getVisibleCodeMap firstVisiblePos illegal>error!");
                return null;
            }
            if (lastVisiblePos < 0 || lastVisiblePos >= participants.size()) {
                Logger.error(TAG, "getVisibleCodeMap lastVisiblePos illegal>error!");
                return null;
            }
            Map<String, String> codeList = new HashMap<>();
            // subList's end is exclusive, hence +1; visible positions 2..5 give four codes.
            for (ParticipantPojo item : participants.subList(firstVisiblePos, lastVisiblePos + 1)) {
                String code = item.getCode();
                if (!includeCurrent && AccountMemory.getInstance().isCurrentCode(code)) {
                    continue;
                }
                codeList.put(code, code);
            }
            return codeList;
        }
        return null;
    }

    /**
     * Clears tags on every registered renderer but keeps them registered, unlike release.
     */
    public void clearTags() {
        Logger.info(TAG, "clearTags");
        if (CollectionUtil.isMapNotEmpty(MediaSessionManager.getInstance().getRemoteVideoViews())) {
            for (Map.Entry<String, SurfaceViewRendererWrapper> entry : MediaSessionManager.getInstance().getRemoteVideoViews().entrySet()) {
                SurfaceViewRendererWrapper surfaceViewRendererWrapper = entry.getValue();
                if (surfaceViewRendererWrapper == null) continue;
                surfaceViewRendererWrapper.clearTags();
            }
        }
    }

    /**
     * Clears and releases every renderer, then empties the shared map; bind registers surfaces
     * again afterwards.
     */
    public void release() {
        Logger.info(TAG, "release");
        if (CollectionUtil.isMapNotEmpty(MediaSessionManager.getInstance().getRemoteVideoViews())) {
            for (Map.Entry<String, SurfaceViewRendererWrapper> entry : MediaSessionManager.getInstance().getRemoteVideoViews().entrySet()) {
                SurfaceViewRendererWrapper surfaceViewRendererWrapper = entry.getValue();
                if (surfaceViewRendererWrapper == null) continue;
                surfaceViewRendererWrapper.clearTags();
                surfaceViewRendererWrapper.release();
            }
            MediaSessionManager.getInstance().getRemoteVideoViews().clear();
        }
    }
}
