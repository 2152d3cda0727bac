/*
 * Keeps the in-memory state of a conference's participants: the ordered display list, a map of
 * every fetched participant keyed by code, a derived list of raised hands, and maps of codes
 * waiting to be fetched or removed. Public calls queue Callables on the same named executor under
 * one shared cancellation token, and most chain a continuation that runs on the UI thread.
 * Callback classes in this package reach the package-private helpers through the static access*
 * bridges. Selection follows fixed rules: in a two-person call the other person, otherwise the
 * host, otherwise yourself. reset() cancels pending work and clears the data, and release() also
 * drops the dispatchers and the static instance.
 */
package com.telnevio.weldefen.main.participant.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.executor.ExecutorFactory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.listener.dispatch.ParticipantChangeDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.ParticipantDispatcher;
import com.telnevio.weldefen.main.listener.dispatch.ParticipantListDispatcher;
import com.telnevio.weldefen.main.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticipantUpdateStrategy {

    /**
     * release() sets this shared reference back to null.
     */
    public static ParticipantUpdateStrategy instance;

    /**
     * Set to true by both init() and reset().
     */
    boolean released;
    /**
     * Bound to the main looper with a back-reference to this strategy; reset() removes every
     * callback and message queued on it.
     */
    Handler handler;

    // 这里是list的最新顺序
    List<ParticipantPojo> participants = new ArrayList<ParticipantPojo>();
    // 这里是拿到的所有用户信息，通过code来做key的
    Map<String, ParticipantPojo> participantMap = new HashMap<String, ParticipantPojo>();
    // 由participants得到，代表需要展示的申请举手的participant
    List<ParticipantPojo> applyHandupList = new ArrayList<ParticipantPojo>();
    // 需要发送请求的participants的map
    Map<String, String> needRequestUserIds = new HashMap<String, String>();
    // 需要删除的participants的map
    Map<String, String> removeRequestMap = new HashMap<String, String>();

    /**
     * Created on first use; every background task here takes its token. reset() cancels it and
     * drops it, so the next task creates a new source that the earlier cancel does not affect.
     */
    private bolts.CancellationTokenSource cancellationSource;
    private ParticipantListManager requester;

    /**
     * Passed to fetchParticipantList so fetch results come back through this strategy.
     */
    private ParticipantListManager.ParticipantListListener requestCallback;
    private ParticipantChangeDispatcher participantNotifier;  // 调用方可依据变化做参与者列表的刷新
    private ParticipantDispatcher selectionNotifier;  // 调用方可依据变化做相应的选中特定用户刷新
    private ParticipantListDispatcher applyHandupNotifier;  // 调用方可依据变化做举手申请的列表刷新
    /**
     * Compared in dealSelectParticipantChanged and looked up in removeRequestMap when someone
     * leaves.
     */
    private String selectedCode;  // 之前选中的code

    public ParticipantUpdateStrategy() {
        handler = new ParticipantUpdateHandler(ParticipantUpdateStrategy.this, Looper.getMainLooper());
        requestCallback = new ParticipantUpdateCallback(this);
        init();
    }

    // 供同包的回调类调用
    static List<ParticipantPojo> accessMatchDisorderedList(ParticipantUpdateStrategy strategy, List<ParticipantPojo> addList) {
        // Static bridges like this one let callback classes in the same package call the
        // package-private helpers.
        return strategy.matchDisorderedList(addList);
    }

    /**
     * Sends the values of needRequestUserIds as the codes to fetch. matchDisorderedList tests
     * values with containsValue but removes by key, so each entry must use the same code for key
     * and value. An empty map logs and sends no request.
     */
    void requestParticipantList(int observerid) {
        if(!CollectionUtil.isMapNotEmpty(needRequestUserIds)) {
            Logger.error("ParticipantUpdateStrate", "addRequestParticipantList mNeedRequestUserIdMap is null>error!");
            return;
        }
        List<String> addCodes = new ArrayList<String>();
        for (Map.Entry<String, String> entry : needRequestUserIds.entrySet()) {
            addCodes.add(entry.getValue());
        }
        this.getRequester().fetchParticipantList(observerid, addCodes, requestCallback);
    }

    final void fillDataFromNet(final int observerid, final List<ParticipantPojo> addList, final List<ParticipantPojo> commingList) {
        Logger.debug("ParticipantUpdateStrate", "fillDataFromNet");
        if(!CollectionUtil.isListNotEmpty(addList)) {
            Logger.error("ParticipantUpdateStrate", "fillDataFromNet disorderedList is null>error!");
            return;
        }

        // Bolts runs the callable on the executor, and continueWith runs RefreshContinuation on
        // the UI thread whether the task succeeds, fails or is cancelled through the token.
        bolts.Task.call(new FillDataFromNetCallable(this, addList, observerid, commingList),
                ExecutorFactory.getExecutor("executor_participant_list", 1),
                this.getCancellationSource().getToken())
                .continueWith(new RefreshContinuation(this), bolts.Task.UI_THREAD_EXECUTOR);
    }

    // 供同包的回调类调用
    static void accessRequestParticipantList(ParticipantUpdateStrategy strategy, int observerid) {
        strategy.requestParticipantList(observerid);
    }

    // 供同包的回调类调用
    static void accessDealSelectParticipantChanged(ParticipantUpdateStrategy strategy, String userId) {
        strategy.dealSelectParticipantChanged(userId);
    }

    // 供同包的回调类调用
    static String accessFindSelectedCodeOnInit(ParticipantUpdateStrategy strategy, List<ParticipantPojo> commingList) {
        return strategy.findSelectedCodeOnInit(commingList);
    }

    /**
     * Returns null for an empty input. Example: pending {B, C}, map {A}, addList [B, D] gives map
     * {A, B}, pending {C}, and the result holds A and B. D is dropped because it was never
     * requested.
     */
    List<ParticipantPojo> matchDisorderedList(List<ParticipantPojo> addList) {
        if(!CollectionUtil.isListNotEmpty(addList)) {
            Logger.error("ParticipantUpdateStrate", "buildDisorderedList addList is null>error!");
            return null;
        }
        List<ParticipantPojo> addDisorderedPojos = new ArrayList<ParticipantPojo>();
        for (ParticipantPojo pojo : addList) {
            String userId = pojo.getCode();
            // A fetched participant is kept only if it has a code and that code is still pending.
            if (!TextUtils.isEmpty(userId) && needRequestUserIds.containsValue(userId)) {
                participantMap.put(userId, pojo);
                addDisorderedPojos.add(pojo);
                needRequestUserIds.remove(userId);
            }
        }
        List<ParticipantPojo> disorderedPojos = new ArrayList<ParticipantPojo>();
        // The result is every participant in the map, not just the new ones, in HashMap iteration
        // order, which is why it is unordered.
        for (Map.Entry<String, ParticipantPojo> entry : participantMap.entrySet()) {
            disorderedPojos.add(entry.getValue());
        }
        return disorderedPojos;
    }

    // 供同包的回调类调用
    static String accessFindSelectedCodeOnJoin(ParticipantUpdateStrategy strategy, List<ParticipantPojo> commingList) {
        return strategy.findSelectedCodeOnJoin(commingList);
    }

    /**
     * Shows one toast for each newcomer. Anyone already in participantMap is skipped, so this must
     * run before the newcomers are put into the map, or no tips appear.
     */
    void showJoinTips(List<ParticipantPojo> addList) {
        if(!CollectionUtil.isListNotEmpty(addList)) {
            Logger.debug("ParticipantUpdateStrate", "checkAndShowJoinTip list is null>error!");
            return;
        }
        List<ParticipantPojo> showJoinPojos = new ArrayList<ParticipantPojo>();
        String userId;
        for (ParticipantPojo pojo : addList) {
            if(null == pojo) continue;
            userId = pojo.getCode();
            String selfId = AccountMemory.getInstance().getCode();
            // && binds tighter than ||: skip when the code is yourself (with a non-empty self
            // code), or when the code is already known.
            if (!TextUtils.isEmpty(selfId) && selfId.equals(userId) || null != participantMap.get(userId))
                continue;
            showJoinPojos.add(pojo);
        }
        String tip = BaseApplication.getInstance().getString(R.string.someone_join_conference);
        for (ParticipantPojo pojo : showJoinPojos)
            ToastUtil.showToastText(String.format(tip, pojo.getName()));
    }

    // 供同包的回调类调用
    static void accessShowJoinTips(ParticipantUpdateStrategy strategy, List<ParticipantPojo> addList) {
        strategy.showJoinTips(addList);
    }

    /**
     * Shows one toast for each participant who left, using the left-conference string formatted
     * with that person's name. Entries whose code equals your own account code are skipped.
     */
    void showLeftTips(List<ParticipantPojo> leftPojos) {
        if(!CollectionUtil.isListNotEmpty(leftPojos)) {
            Logger.debug("ParticipantUpdateStrate", "checkAndShowJoinTip leftList is null>error!");
            return;
        }
        String tip = BaseApplication.getInstance().getString(R.string.someone_leftconference);
        String userId;
        for (ParticipantPojo pojo : leftPojos) {
            userId = pojo.getCode();
            if (AccountMemory.getInstance().getCode().equals(userId))
                continue;
            ToastUtil.showToastText(String.format(tip, pojo.getName()));
        }
    }

    /**
     * Picks the first selection for a full list. Two entries give the peer. Otherwise the host is
     * preferred, then yourself, then null. Example: [me, X, host] returns host.
     */
    String findSelectedCodeOnInit(List<ParticipantPojo> commingList) {
        Logger.debug("ParticipantUpdateStrate", "checkSelectUserChangedWhenInit");
        boolean isListNotEmpty = CollectionUtil.isListNotEmpty(commingList);
        if(!isListNotEmpty) {
            Logger.error("ParticipantUpdateStrate", "checkSelectUserChangedWhenInit list is null>error!");
            return null;
        }
        // A two-person call always selects the other person, whoever the host is.
        if(commingList.size() == 2) {
            return findPeerCode(commingList);
        }
        int count = 0;
        String hostId = MediaSessionManager.getInstance().getConference().getConfHostCode();
        String myId = AccountMemory.getInstance().getCode();
        ParticipantPojo hostPojo = null, myPojo = null;

        for (ParticipantPojo pojo : commingList) {
            if(null == pojo) continue;
            if (!TextUtils.isEmpty(hostId) && hostId.equals(pojo.getCode())) {
                ++count;
                hostPojo = pojo;
            }
            if (!TextUtils.isEmpty(myId) && myId.equals(pojo.getCode())) {
                ++count;
                myPojo = pojo;
            }
            // Stops once both host and self have been found. If the host is yourself, one entry
            // adds 2 to count and ends the loop.
            if (count >= 2)
                break;
        }

        String userId = null;
        if (hostPojo != null)
            userId = hostPojo.getCode();
        else if (myPojo != null)
            userId = myPojo.getCode();
        else
            Logger.error("ParticipantUpdateStrate", "checkSelectUserChangedWhenInit self is null>error!");
        return userId;
    }

    // 供同包的回调类调用
    static void accessShowLeftTips(ParticipantUpdateStrategy strategy, List<ParticipantPojo> leftPojos) {
        strategy.showLeftTips(leftPojos);
    }

    /**
     * Decides the selection when people join. A two-person list gives the peer. If the host is
     * already in participantMap, the current selection stays. If the host is among the arrivals,
     * the host's code is returned. Otherwise it returns null.
     */
    String findSelectedCodeOnJoin(List<ParticipantPojo> commingList) {
        Logger.debug("ParticipantUpdateStrate", "checkSelectUserChangedWhenJoin");
        boolean isListNotEmpty = CollectionUtil.isListNotEmpty(commingList);
        if(!isListNotEmpty) {
            Logger.error("ParticipantUpdateStrate", "checkSelectUserChangedWhenJoin list is null>error!");
            return null;
        }
        if(commingList.size() == 2) {
            return findPeerCode(commingList);
        }
        String hostId = MediaSessionManager.getInstance().getConference().getConfHostCode();
        // A null host code just finds nothing in the HashMap.
        ParticipantPojo host = participantMap.get(hostId);
        if (null != host) {
            Logger.warn("ParticipantUpdateStrate", "checkSelectUserChangedWhenJoin host has in list>warn!");
            return selectedCode;
        }
        ParticipantPojo pojo = null;
        String userId;
        for (ParticipantPojo participantPojo : commingList) {
            if(null == participantPojo) continue;
            userId = participantPojo.getCode();
            if (null != hostId && hostId.equals(userId)) {
                pojo = participantPojo;
                break;
            }
        }
        userId = null;
        if (pojo != null)
            userId = pojo.getCode();
        return userId;
    }

    /**
     * Notifies selection listeners only when the code really changes. The pojo passed on can be
     * null if that code has not been fetched into participantMap yet.
     */
    synchronized void dealSelectParticipantChanged(String userId) {
        Logger.debug("ParticipantUpdateStrate", "dealCallbackSelectParticipantChanged code=" + userId);
        if (TextUtils.isEmpty(userId)) {
            Logger.error("ParticipantUpdateStrate", "dealCallbackSelectParticipantChanged code is null>error!");
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null selectedCode counts as a change
        // for any non-empty code.
        if (!TextUtils.equals(this.selectedCode, userId)) {
            this.selectedCode = userId;
            getSelectionNotifier().notifyParticipantChanged(participantMap.get(userId));
        }
    }

    final synchronized void dealParticipantCodesChanged(List<String> codeList) {
        Logger.debug("ParticipantUpdateStrate", "dealParticipantListChanged");
        getParticipantNotifier().notifyHandUpCodesChanged(codeList);
    }

    /**
     * Returns the first code that is not your own. If every entry is yourself, your own code comes
     * back. Example: [me, B] gives B.
     */
    private String findPeerCode(List<ParticipantPojo> pojos) {
        String myId = AccountMemory.getInstance().getCode();
        for (ParticipantPojo pojo : pojos) {
            if (!myId.equals(pojo.getCode())) {
                return pojo.getCode();
            }
        }
        return myId;
    }

    /**
     * Decides the selection after removals. When exactly two participants remain, it returns the
     * peer. It returns null, meaning keep the current selection, when the removed codes do not
     * include selectedCode. Otherwise it returns the host if still present, then yourself, then
     * null. It depends on removeRequestMap still holding the codes being removed.
     */
    final String findSelectedCodeOnLeft() {
        Logger.debug("ParticipantUpdateStrate", "checkSelectUserChangedWhenLeft");
        if(null != participants && participants.size() == 2) {
            return findPeerCode(participants);
        }
        if (!removeRequestMap.containsKey(selectedCode)) {
            // 删除的不是当前的
            Logger.debug("ParticipantUpdateStrate", "checkSelectUserChangedWhenLeft remove is not current selected>warn!");
            return null;
        }
        String hostId = MediaSessionManager.getInstance().getConference().getConfHostCode();
        ParticipantPojo pojo = participantMap.get(hostId);
        if (pojo != null) {
            return pojo.getCode();
        }
        String myId = AccountMemory.getInstance().getCode();
        pojo = participantMap.get(myId);
        if (pojo != null) {
            return pojo.getCode();
        }
        Logger.error("ParticipantUpdateStrate", "checkSelectUserChangedWhenLeft self not in mParticipantPojoMap>error!");
        return null;
    }

    /**
     * Passes the field itself, not a copy, so listeners see later in-place rebuilds.
     */
    final synchronized void dealApplyHandupListChanged() {
        Logger.debug("ParticipantUpdateStrate", "dealOnApplyHandupListChanged");
        getApplyHandupNotifier().notifyParticipantsChanged(applyHandupList);
    }

    /**
     * Hands listeners the live participants list.
     */
    final synchronized void dealParticipantListChanged() {
        Logger.debug("ParticipantUpdateStrate", "dealParticipantListChanged");
        getParticipantNotifier().notifyParticipantsChanged(participants);
    }

    final void dealRemoveAllWithoutSelf() {
        Logger.debug("ParticipantUpdateStrate", "dealRemoveAllWithoutSelf");
        // ResetParticipantsCallable runs in the background, and ResetContinuation follows on the
        // UI thread.
        bolts.Task.call(new ResetParticipantsCallable(this), ExecutorFactory.getExecutor("executor_participant_list", 1), this.getCancellationSource().getToken())
                .continueWith(new ResetContinuation(this), bolts.Task.UI_THREAD_EXECUTOR);
    }

    final void dealRemovePeers() {
        Logger.debug("ParticipantUpdateStrate", "dealRemovePeers");
        // Does nothing unless codes are waiting to be removed.
        if (!CollectionUtil.isMapNotEmpty(removeRequestMap)) {
            return;
        }
        bolts.Task.call(new RemoveParticipantsCallable(this), ExecutorFactory.getExecutor("executor_participant_list", 1), this.getCancellationSource().getToken())
                .continueWith(new SyncContinuation(this), bolts.Task.UI_THREAD_EXECUTOR);
    }

    private bolts.CancellationTokenSource getCancellationSource() {
        if(null == cancellationSource) {
            cancellationSource = new bolts.CancellationTokenSource();
        }
        return cancellationSource;
    }

    final ParticipantListManager getRequester() {
        if(null == requester) {
            requester = new ParticipantListManager();
        }
        return requester;
    }

    /**
     * Rebuilds the raised-hand list from participants, keeping display order and every entry whose
     * hand-up flag is 1. It clears and refills the same list object, so references already handed
     * out see the new content.
     */
    final void updateApplyHandupList() {
        List<ParticipantPojo> applyHandupPojos = new ArrayList<ParticipantPojo>();
        if (CollectionUtil.isListNotEmpty(participants)) {
            for (ParticipantPojo pojo : participants) {
                if (1 == pojo.getHandUp())
                    applyHandupPojos.add(pojo);
            }
        }
        applyHandupList.clear();
        applyHandupList.addAll(applyHandupPojos);
    }

    public void release() {
        // Cancels tasks and clears data first. The dispatchers are then released and nulled, and
        // their getters would create new ones if called later.
        reset();
        if (null != participantNotifier) {
            participantNotifier.release();
            participantNotifier = null;
        }
        if (null != selectionNotifier) {
            selectionNotifier.release();
            selectionNotifier = null;
        }
        if (null != applyHandupNotifier) {
            applyHandupNotifier.release();
            applyHandupNotifier = null;
        }
        requester = null;
        selectedCode = null;
        instance = null;
    }

    public void addPeer(String userId) {
        Logger.debug("ParticipantUpdateStrate", "addPeer userId=" + userId);
        if(TextUtils.isEmpty(userId)) {
            Logger.error("ParticipantUpdateStrate", "addPeer userId is null>error!");
            return;
        }
        // Only queues MarkUpdatingCallable. No continuation is chained, so any fetch or refresh
        // happens inside that callable's own code.
        bolts.Task.call(new MarkUpdatingCallable(this, userId), ExecutorFactory.getExecutor("executor_participant_list", 1), this.getCancellationSource().getToken());
    }

    public void removePeers(List<String> codeList) {
        Logger.debug("ParticipantUpdateStrate", "removePeer");
        if(!CollectionUtil.isListNotEmpty(codeList)) {
            Logger.error("ParticipantUpdateStrate", "removePeer codeList is null>error!");
            return;
        }
        // Queues MarkRemovedCallable with no continuation. A null or empty list logs and returns
        // first.
        bolts.Task.call(new MarkRemovedCallable(this, codeList), ExecutorFactory.getExecutor("executor_participant_list", 1), this.getCancellationSource().getToken());
    }

    public void updateHandUpState(List<String> codeList, int handUpState) {
        Logger.debug("ParticipantUpdateStrate", "updateHandupList handUpState=" + handUpState);
        if(!CollectionUtil.isListNotEmpty(codeList)) {
            Logger.error("ParticipantUpdateStrate", "updateHandupList codeList is null>error!");
            return;
        }
        // SetHandUpCallable runs in the background, and ApplyContinuation then gets the same code
        // list on the UI thread.
        bolts.Task.call(new SetHandUpCallable(this, codeList, handUpState),
                ExecutorFactory.getExecutor("executor_participant_list", 1),
                this.getCancellationSource().getToken())
        .continueWith(new ApplyContinuation(this, codeList), bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Removes queued handler messages, cancels in-flight token-bound tasks and clears the lists
     * and maps. applyHandupList and selectedCode are not touched here.
     */
    public void reset() {
        if(null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        if(null != cancellationSource) {
            cancellationSource.cancel();
            cancellationSource = null;
        }
        participants.clear();
        participantMap.clear();
        needRequestUserIds.clear();
        removeRequestMap.clear();
        released = true;
    }

    public void notifyPeerLeft(String userId) {
        // Posts an empty message with what = 5 to the main-thread handler, which does the work.
        handler.sendEmptyMessage(5);
    }

    public void updateScreenShare(List<String> codeList, int state) {
        Logger.debug("ParticipantUpdateStrate", "updateScreenShareList screenShare=" + state);
        if(!CollectionUtil.isListNotEmpty(codeList)) {
            Logger.error("ParticipantUpdateStrate", "updateScreenShareList codeList is null>error!");
            return;
        }
        // Same background-then-UI chain as updateHandUpState, using SetScreenShareCallable and
        // ApplyListContinuation.
        bolts.Task.call(new SetScreenShareCallable(this, codeList, state),
                ExecutorFactory.getExecutor("executor_participant_list", 1),
                this.getCancellationSource().getToken())
                .continueWith(new ApplyListContinuation(this, codeList), bolts.Task.UI_THREAD_EXECUTOR);
    }

    public ParticipantPojo getParticipantFromMemory(String userId) {
        Logger.debug("ParticipantUpdateStrate", "getParticipantFromMemory userId=" + userId);
        // A null or empty code returns null without touching the map.
        if(TextUtils.isEmpty(userId))
            return null;
        return participantMap.get(userId);
    }

    public List<ParticipantPojo> getApplyHandupListFromMemory() {
        Logger.debug("ParticipantUpdateStrate", "getApplyHandupPojoListFromMemory");
        // Returns the live list, which updateApplyHandupList rewrites in place.
        return applyHandupList;
    }

    public String getSelectedCode() {
        return this.selectedCode;
    }

    public void removePeer(String userId) {
        Logger.debug("ParticipantUpdateStrate", "removePeer userId=" + userId);
        // Wraps one code. A null userId still makes a one-element list, which passes the emptiness
        // check in removePeers.
        List<String> codeList = new ArrayList<String>();
        codeList.add(userId);
        this.removePeers(codeList);
    }

    public ParticipantListDispatcher getApplyHandupNotifier() {
        if (null == this.applyHandupNotifier) {
            this.applyHandupNotifier = new ParticipantListDispatcher();
        }
        return this.applyHandupNotifier;
    }

    public void selectParticipant(String userId) {
        Logger.debug("ParticipantUpdateStrate", "selectParticipant code=" + userId);
        // The UI-thread step that applies the selection runs only after the background step on the
        // shared executor completes.
        bolts.Task.call(new EmptyCallable(this), ExecutorFactory.getExecutor("executor_participant_list", 1), this.getCancellationSource().getToken())
                .continueWith(new ClearContinuation(this, userId), bolts.Task.UI_THREAD_EXECUTOR);
    }

    public ParticipantChangeDispatcher getParticipantNotifier() {
        if (null == this.participantNotifier) {
            this.participantNotifier = new ParticipantChangeDispatcher();
        }
        return this.participantNotifier;
    }

    public ParticipantDispatcher getSelectionNotifier() {
        if (null == this.selectionNotifier) {
            this.selectionNotifier = new ParticipantDispatcher();
        }
        return this.selectionNotifier;
    }

    /**
     * Returns a new list of codes in display order. It is empty, never null, when there are no
     * participants.
     */
    public List<String> getParticipantCodes() {
        List<String> codeList = new ArrayList<String>();
        if(CollectionUtil.isListNotEmpty(participants)) {
            for (ParticipantPojo pojo : participants) {
                String userId = pojo.getCode();
                codeList.add(userId);
            }
        }
        return codeList;
    }

    public List<ParticipantPojo> getParticipantListFromMemory() {
        Logger.debug("ParticipantUpdateStrate", "getParticipantListFromMemory");
        // Returns the live ordered list, not a copy.
        return participants;
    }

    /**
     * Called from the constructor after the handler and callback are created.
     */
    public void init() {
        released = true;
    }
}
