/*
 * Keeps a participant view in step with the conference session by attaching listeners to the
 * session's participant, selection and hand-raise notifiers, and passes a tapped participant id on
 * to the session. onStart attaches all three listeners and onRelease detaches them, each step
 * looking up the session through MediaSessionManager at call time instead of keeping a reference.
 * Each listener is given this presenter when it is built, so the presenter is what the session's
 * notifiers reach.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main.participant;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.listener.ParticipantChangeListener;
import com.telnevio.weldefen.main.listener.ParticipantListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;
import com.telnevio.weldefen.main.participant.update.ParticipantUpdateStrategy;

/**
 * Registers three listeners with the current session's notifiers and removes them in onRelease.
 * Each listener is built once in the constructor, so removal passes the same instance that was
 * added.
 */
public class ParticipantPresenterImpl extends BasePresenter<ParticipantView> implements ParticipantPresenter {

    ParticipantChangeListener participantListener;
    /**
     * The fully qualified type is needed because this package has its own class named
     * ParticipantListListener, which is the one built for participantListener.
     */
    private com.telnevio.weldefen.main.listener.ParticipantListListener handupListener;
    ParticipantListener selectListener;

    public ParticipantPresenterImpl(ParticipantView view) {
        super(view);
        // The participant listener is declared by its interface type, so any
        // ParticipantChangeListener could stand here, but the constructor always builds this
        // package's ParticipantListListener.
        participantListener = new ParticipantListListener(this);
        handupListener = new HandupListListener(this);
        selectListener = new SelectParticipantListener(this);
    }

    /**
     * 单击选择参与人
     */
    public void selectParticipant(String id) {
        Logger.debug(tag, "selectParticipant");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        // With no session the selection is ignored.
        if (session != null) {
            // The id is handed over unchanged; this method does no check for a null or empty id.
            session.selectParticipant(id);
        }
    }

    /**
     * 注册监听器
     */
    public void addListeners() {
        Logger.debug(tag, "addListener");
        // Each step looks up the session again; if the session or its notifier is null, that
        // listener is skipped without error.
        addParticipantListener();
        addSelectListener();
        addHandupListener();
    }

    /**
     * Callable on its own to register just the hand-raise listener; calling it twice passes the
     * same instance to addListener again.
     */
    public void addHandupListener() {
        Logger.debug(tag, "addOnApplyHandupListChangedListener");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        if (session != null) {
            // The hand-raise listener goes to the apply-handup notifier, while the other two use
            // the participant and selection notifiers.
            ListenerList blockingStack = session.getApplyHandupNotifier();

            if (blockingStack != null) {
                blockingStack.addListener(handupListener);
            }
        }
    }

    /**
     * Registers only the participant listener; it is skipped quietly if no session or notifier
     * exists yet, so a later call is needed once one does.
     */
    public void addParticipantListener() {
        Logger.debug(tag, "addOnParticipantListChangedListener");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        if (session != null) {
            ListenerList blockingStack = session.getParticipantNotifier();

            if (blockingStack != null) {
                blockingStack.addListener(participantListener);
            }
        }
    }

    /**
     * Registers only the selection listener, which receives changes to which participant the
     * session has selected.
     */
    public void addSelectListener() {
        Logger.debug(tag, "addOnSelectParticipantChangedListener");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        if (session != null) {
            ListenerList blockingStack = session.getSelectionNotifier();

            if (blockingStack != null) {
                blockingStack.addListener(selectListener);
            }
        }
    }

    /**
     * 移除监听器
     */
    public void onRelease() {
        Logger.debug(tag, "onRelease");
        // Removal uses whichever session is current now, so it only detaches from that session's
        // notifiers.
        removeParticipantListener();
        removeSelectListener();
        removeHandupListener();
    }

    /**
     * 开启监听器
     */
    public void onStart() {
        Logger.debug(tag, "onStart");
        // Pair each onStart with onRelease; the add calls do not check for an earlier
        // registration.
        addListeners();
    }

    /**
     * Each remove method reads the same notifier getter as its add method, so a listener is
     * removed only from the kind of notifier it was added to.
     */
    public void removeHandupListener() {
        Logger.debug(tag, "removeOnApplyHandupListChangedListener");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        if (session != null) {
            ListenerList blockingStack = session.getApplyHandupNotifier();

            if (blockingStack != null) {
                blockingStack.removeListener(handupListener);
            }
        }
    }

    /**
     * Removal is skipped when the session or notifier is null, and then the listener stays
     * wherever it was registered before.
     */
    public void removeParticipantListener() {
        Logger.debug(tag, "removeOnParticipantListChangedListener");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        if (session != null) {
            ListenerList blockingStack = session.getParticipantNotifier();

            if (blockingStack != null) {
                blockingStack.removeListener(participantListener);
            }
        }
    }

    /**
     * Removes the selection listener using the instance made in the constructor, matching what
     * addSelectListener added.
     */
    public void removeSelectListener() {
        Logger.debug(tag, "removeOnSelectParticipantChangedListener");

        ParticipantUpdateStrategy session = MediaSessionManager.getInstance().getSession();
        if (session != null) {
            ListenerList blockingStack = session.getSelectionNotifier();

            if (blockingStack != null) {
                blockingStack.removeListener(selectListener);
            }
        }
    }

}
