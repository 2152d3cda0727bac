package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.zendanex.sdk.listener.ConsumersListener;
import com.zendanex.sdk.listener.ProducersListener;
import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.zendanex.sdk.netquality.check.PeerCodeMapGenerator;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.listener.ParticipantListListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 参会人员列表相关功能
 */
public class ParticipantListPresenter extends BasePresenter<ParticipantListView> implements ParticipantBaseView {


    /**
     * Keeps the participant list view in sync with session, media and network-quality events.
     */
    public ParticipantListPresenter(ParticipantListView view) {
        super(view);
    }


    /**
     * 回调监听器
     */
    // 参会成员变化监听
    com.telnevio.weldefen.main.listener.ParticipantChangeListener participantListener =
            new ParticipantChangeListener(this);
    // 举手成员变化监听
    private ParticipantListListener handUpListener = new HandUpListListener(this);

    private ProducersListener producersListener = new ProducerChangeListener(this);
    private ConsumersListener consumersListener = new ConsumerChangeListener(this);

    // 网络状态变化
    private OtherLagListener netQualityListener = new NetQualityListener(this);
    // 成员信息请求
    private PeerCodeMapGenerator peerCodeListener = new PeerCodeMapListener(this);

    void notifySelfCodeChanged(String kind) {
        List<String> participantCodes = new ArrayList<>();
        // The local participant is identified by the account's getCode value.
        participantCodes.add(AccountMemory.getInstance().getCode());
        view.notifyParticipantItem(participantCodes,
                ParticipantAdapter.PAYLOAD_STATUS);
    }

    void notifyConsumersChanged(String peerId, String kind) {
        Logger.debug(tag, "dealConsumersChanged peerId=" + peerId + ",kind=" + kind);
        List<String> participantCodes = new ArrayList<>();
        // peerId is used directly as the participant code of the row to refresh.
        participantCodes.add(peerId);
        view.notifyParticipantItem(participantCodes,
                ParticipantAdapter.PAYLOAD_STATUS);
    }

    public void registerConsumersListener() {
        Logger.debug(tag, "addConsumersChangedListener");
        ListenerList consumersHandler =
                MediaSessionManager.getInstance().getConsumersHandler();
        // If there is no handler yet, registration is skipped silently. It is not retried later.
        if (consumersHandler != null) {
            consumersHandler.addListener(consumersListener);
        }
    }

    /**
     * This registers the same set of listeners that release unregisters. Keep the two lists
     * matched, or a listener will stay attached to the session after release.
     */
    public void registerAllListeners() {
        Logger.debug(tag, "addListener");
        registerParticipantListener();
        registerApplyHandupListener();
        registerProducersListener();
        registerConsumersListener();
        registerNetQualityListener();
        registerPeerCodeListener();
    }

    public void registerApplyHandupListener() {
        Logger.debug(tag, "addOnApplyHandupListChangedListener");
        ParticipantUpdateStrategy participantUpdateStrategy =
                MediaSessionManager.getInstance().getSession();
        // Both the session and its notifier may be absent. In either case nothing is registered.
        if (participantUpdateStrategy != null) {
            ListenerList notifier =
                    participantUpdateStrategy.getApplyHandupNotifier();
            if (notifier != null) {
                notifier.addListener(handUpListener);
            }
        }
    }

    public void registerParticipantListener() {
        Logger.debug(tag, "addOnParticipantListChangedListener");
        ParticipantUpdateStrategy participantUpdateStrategy =
                MediaSessionManager.getInstance().getSession();
        if (participantUpdateStrategy != null) {
            ListenerList notifier =
                    participantUpdateStrategy.getParticipantNotifier();
            if (notifier != null) {
                notifier.addListener(participantListener);
            }
        }
    }

    /**
     * Network quality updates arrive through the consumer score handler.
     */
    public void registerNetQualityListener() {
        ListenerList consumerScoreHandler =
                MediaSessionManager.getInstance().getConsumerScoreHandler();
        if (consumerScoreHandler != null) {
            consumerScoreHandler.addListener(netQualityListener);
        }
    }

    public void registerPeerCodeListener() {
        // The peer code listener goes through ZendaNexFacade instead of MediaSessionManager, so
        // it is removed the same way in unregisterPeerCodeListener.
        ZendaNexFacade.addListener(peerCodeListener);
    }

    public void registerProducersListener() {
        Logger.debug(tag, "addProducersChangedListener");
        ListenerList producersHandler =
                MediaSessionManager.getInstance().getProducersHandler();
        if (producersHandler != null) {
            producersHandler.addListener(producersListener);
        }
    }

    /**
     * 从内存中的参会人员名单获取全部参会人员列表，用于显示
     */
    public void loadParticipantsFromMemory() {
        Logger.debug(tag, "getParticipantListFromMemory");
        // This reads a snapshot of the participant list held in memory. If the view is detached,
        // the result is discarded.
        List<ParticipantPojo> participantList =
                MediaSessionManager.getInstance().getSession().getParticipantListFromMemory();
        if (isViewAttached())
            view.onParticipantListChanged(participantList);
    }

    // 生命周期
    public void release() {
        Logger.debug(tag, "onRelease");
        // Each unregister call below mirrors one call in registerAllListeners.
        unregisterParticipantListener();
        unregisterApplyHandupListener();
        unregisterProducersListener();
        unregisterConsumersListener();
        unregisterNetQualityListener();
        unregisterPeerCodeListener();
    }

    public void start() {
        Logger.debug(tag, "onStart");
        // Listeners are registered before the snapshot is loaded, so changes that happen during
        // the load still reach the view.
        registerAllListeners();
        loadParticipantsFromMemory();
    }

    public void unregisterApplyHandupListener() {
        Logger.debug(tag, "removeOnApplyHandupListChangedListener");
        ParticipantUpdateStrategy participantUpdateStrategy =
                MediaSessionManager.getInstance().getSession();
        // With no session or no notifier there is nothing to remove, and the call returns quietly.
        if (participantUpdateStrategy != null) {
            ListenerList notifier =
                    participantUpdateStrategy.getApplyHandupNotifier();
            if (notifier != null) {
                notifier.removeListener(handUpListener);
            }
        }
    }

    public void unregisterConsumersListener() {
        Logger.debug(tag, "removeConsumersChangedListener");
        ListenerList consumersHandler =
                MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.removeListener(consumersListener);
        }
    }

    public void unregisterNetQualityListener() {
        ListenerList consumerScoreHandler =
                MediaSessionManager.getInstance().getConsumerScoreHandler();
        if (consumerScoreHandler != null) {
            consumerScoreHandler.removeListener(netQualityListener);
        }
    }

    public void unregisterPeerCodeListener() {
        // This must receive the instance that was added in registerPeerCodeListener.
        ZendaNexFacade.removeListener(peerCodeListener);
    }

    public void unregisterParticipantListener() {
        Logger.debug(tag, "removeOnParticipantListChangedListener");
        ParticipantUpdateStrategy participantUpdateStrategy =
                MediaSessionManager.getInstance().getSession();
        if (participantUpdateStrategy != null) {
            ListenerList notifier =
                    participantUpdateStrategy.getParticipantNotifier();
            if (notifier != null) {
                notifier.removeListener(participantListener);
            }
        }
    }

    public void unregisterProducersListener() {
        Logger.debug(tag, "addProducersChangedListener");
        ListenerList producersHandler =
                MediaSessionManager.getInstance().getProducersHandler();
        if (producersHandler != null) {
            producersHandler.removeListener(producersListener);
        }
    }

}
