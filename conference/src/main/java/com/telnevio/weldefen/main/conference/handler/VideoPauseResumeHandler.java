/*
 * Keeps only on-screen participants' remote video consumers running. submitRequest stores a
 * RecyclerView and a participant list and posts message 1 after a delay, dropping any run still
 * pending. PauseResumeHandler then calls buildAllAndVisiblePojoList, which fills allList and
 * visibleList. Next it calls calcuPauseResumeList, which reads those two fields and the SDK's
 * paused flags to resume the visible consumers and pause the rest. The handler is bound to the
 * constructing thread's looper.
 */
package com.telnevio.weldefen.main.conference.handler;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pauses the video of participants outside the visible list range and resumes the visible ones.
 */
public class VideoPauseResumeHandler {
    private static final String TAG = "VideoPauseResumeHandler";
    public static long delayMillis = 2000;
    public Handler handler;

    /**
     * Held by reference, not copied, so changes the caller makes before the delayed message runs
     * are seen when allList is filled.
     */
    private List<ParticipantPojo> submitList;
    /**
     * Holds the visible range of allList plus the selected participant; calcuPauseResumeList
     * resumes these and pauses everything else in allList.
     */
    private List<ParticipantPojo> visibleList;
    private List<ParticipantPojo> allList;
    private RecyclerView recyclerView;

    public VideoPauseResumeHandler() {
        ensureHandler();
        visibleList = new ArrayList<>();
        allList = new ArrayList<>();
    }

    /**
     * Keys and values are the same code here; the value is what goes to the SDK.
     */
    private void batchPauseVideo(Map<String, String> pauseCodeMap) {
        Logger.debug(TAG, "batchPauseVideoConsumer");
        if (!CollectionUtil.isMapNotEmpty(pauseCodeMap)) {
            Logger.debug(TAG, "batchPauseVideoConsumer pauseCodeMap is null>error!");
            return;
        }

        for (Map.Entry<String, String> entry : pauseCodeMap.entrySet()) {
            ZendaNexFacade.pauseVideoConsumer(entry.getValue());
        }
    }

    private void batchResumeVideo(Map<String, String> resumeCodeMap) {
        Logger.debug(TAG, "batchResumeVideoConsumer");
        if (!CollectionUtil.isMapNotEmpty(resumeCodeMap)) {
            Logger.debug(TAG, "batchResumeVideoConsumer resumeCodeMap is null>error!");
            return;
        }
        for (Map.Entry<String, String> entry : resumeCodeMap.entrySet()) {
            ZendaNexFacade.resumeVideoConsumer(entry.getValue());
        }
    }

    /**
     * Copies submitList into allList, then takes positions firstPos to lastPos inclusive as
     * visible. Only a LinearLayoutManager, or a subclass such as GridLayoutManager, yields a
     * range; with other managers no range is added.
     */
    final void buildAllAndVisiblePojoList() {
        Logger.debug(TAG, "buildAllAndVisiblePojoList");

        if (recyclerView == null) {
            Logger.error(TAG, "buildAllAndVisiblePojoList mRecyclerView is null>error!");
            return;
        }
        if (!CollectionUtil.isListNotEmpty(submitList)) {
            Logger.error(TAG, "buildAllAndVisiblePojoList mSubmitParticipantList is null>error!");
            return;
        }

        allList.clear();
        allList.addAll(submitList);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int firstPos = llm.findFirstVisibleItemPosition();
            int lastPos = llm.findLastVisibleItemPosition();

            Logger.debug(TAG, "buildAllAndVisiblePojoList firstVisiblePos=" + firstPos + ",lastVisiblePos="
                    + lastPos + ",size=" + allList.size());

            // The positions are -1 when nothing is laid out, and the adapter may hold more items
            // than the submitted list. Either case aborts the run: the visible list is emptied
            // first, so no pause set is computed from the previous run's range.
            visibleList.clear();
            if (firstPos < 0 || firstPos >= allList.size()) {
                Logger.error(TAG, "buildAllAndVisiblePojoList firstVisiblePos illegal>error!");
                return;
            }
            if (lastPos < 0 || lastPos >= allList.size()) {
                Logger.error(TAG, "buildAllAndVisiblePojoList lastVisiblePos illegal>error!");
                return;
            }

            // subList's end is exclusive, hence lastPos + 1: firstPos 2 and lastPos 5 give items 2
            // to 5, four participants, which are copied into visibleList.
            List<ParticipantPojo> visiblePojoList = allList.subList(firstPos, lastPos + 1);
            visibleList.addAll(visiblePojoList);
        }

        // 选中的参与者也算作可见
        {
            ParticipantUpdateStrategy strategy = MediaSessionManager.getInstance().getSession();

            // Makes the selected participant count as visible, so it is resumed and not paused
            // even when scrolled away. It is searched for by code and, if absent from the range,
            // looked up from memory and appended; calcuPauseResumeList skips a null entry.
            String selectSc = strategy.getSelectedCode();
            if (!TextUtils.isEmpty(selectSc)) {
                boolean find = false;
                for (ParticipantPojo pojo : visibleList) {
                    if (selectSc.equals(pojo.getCode())) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    ParticipantPojo pojo = strategy.getParticipantFromMemory(selectSc);
                    visibleList.add(pojo);
                }
            } else {
                // Without a selected code, the visible list stays as just the scrolled range.
                Logger.error(TAG, "buildAllAndVisiblePojoList selectCode is null>error!");
                return;
            }
        }
    }

    /**
     * Resumes each visible participant whose consumer is paused and pauses each non-visible one
     * that is running; the user's own code, from AccountMemory, is left out of both. Example:
     * allList A, B, C, D, visible B and C, own code C, A and B paused: B is resumed, D is paused
     * and A stays paused.
     */
    final void calcuPauseResumeList() {
        Logger.debug(TAG, "calcuVideoPauseResumeParticipantList");

        // Maps are keyed by code, so a participant listed twice gets only one pause or resume
        // call.
        Map<String, String> needResumeList = new HashMap<>();
        Map<String, String> needPauseList = new HashMap<>();

        {
            if (!CollectionUtil.isListNotEmpty(allList)) {
                Logger.error(TAG, "calcuVideoPauseResumeParticipantList mAllPojoList is null>error!");
                return;
            }

            if (!CollectionUtil.isListNotEmpty(visibleList)) {
                Logger.error(TAG, "calcuVideoPauseResumeParticipantList mVisiblePojoList is null>error!");
                return;
            }

            Map<String, ParticipantPojo> visibleMap = new HashMap<>();
            String selfCode = AccountMemory.getInstance().getCode();

            // resumeList
            {
                for (ParticipantPojo pojo : this.visibleList) {
                    if (pojo == null) {
                        continue;
                    }
                    String streamId = pojo.getCode();
                    if (TextUtils.isEmpty(streamId)) {
                        continue;
                    }

                    // Added before the self check, so the own code counts as visible and this loop
                    // never puts it into the pause set.
                    visibleMap.put(streamId, pojo);

                    if (!TextUtils.isEmpty(selfCode) && selfCode.equals(streamId)) {
                        continue;
                    }

                    boolean isPause = ZendaNexFacade.isConsumerPausedByCode(streamId);
                    if (isPause) {
                        needResumeList.put(streamId, streamId);
                    }
                }
            }

            // pauseList
            {
                for (ParticipantPojo pojo : this.allList) {
                    if (pojo == null) {
                        continue;
                    }
                    String streamId = pojo.getCode();
                    if (TextUtils.isEmpty(streamId)) {
                        continue;
                    }

                    if (visibleMap.containsKey(streamId)) {
                        continue;
                    }

                    boolean isPause = ZendaNexFacade.isConsumerPausedByCode(streamId);
                    if (!isPause) {
                        needPauseList.put(streamId, streamId);
                    }
                }

                // Also drops the own code when it lies outside the visible range.
                needPauseList.remove(selfCode);
            }
        }

        // Resumes are issued before pauses.
        batchResumeVideo(needResumeList);
        batchPauseVideo(needPauseList);
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new PauseResumeHandler(this, Looper.myLooper());
        }
    }

    /**
     * Drops every pending message on the handler, so a submitted run that has not started yet
     * never executes.
     */
    public void cancelRequest() {
        Logger.debug(TAG, "cancelVideoPauseResumeRequest");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * cancelRequest runs first, even when the arguments are then rejected, so an invalid call
     * still cancels the earlier pending run. Repeated calls debounce: submits at 0 ms and 1500 ms
     * with a 2000 ms delay give one run, at 3500 ms, using the second call's list.
     */
    public void submitRequest(RecyclerView recyclerView, List<ParticipantPojo> participantList, long delayMillis) {
        Logger.debug(TAG, "submitVideoPauseResumeRequest");
        cancelRequest();

        if (recyclerView == null) {
            Logger.error(TAG, "submitVideoPauseResumeRequest recyclerView is null>error!");
            return;
        }
        if (!CollectionUtil.isListNotEmpty(participantList)) {
            Logger.error(TAG, "submitVideoPauseResumeRequest participantList is null>error!");
            return;
        }

        this.recyclerView = recyclerView;
        this.submitList = participantList;

        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * Clears the stored view and list and removes pending messages before dropping the handler;
     * after this, submitRequest posts nothing.
     */
    public void release() {
        Logger.debug(TAG, "release");
        recyclerView = null;
        submitList = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
