/*
 * Drives the participant-list operate bar and the host's action dialogs for the current
 * conference. Its state lives in the conference object from MediaSessionManager: the host flag,
 * conference mute state and room lock state are read on refresh and written by updateMuteState and
 * updateRoomState when sync is requested. Each dialog is built lazily on first use and cached;
 * package listeners receive this presenter, call back updateMuteState or showConfirmKickOutDialog,
 * and log under its tag. View calls are guarded by isViewAttached, so model writes and sent
 * commands still happen when no view is attached.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.content.Context;
import android.view.View;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.core.view.actionsheet.ActionSheetDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.a.a.cmdmsg.CmdMsgSenderManager;
import com.telnevio.weldefen.main.util.ToastUtil;

public class OperatePresenter extends BasePresenter<OperateBarView> implements ParticipantItemListener {

    /**
     * Dialogs are created with the Context passed on first use and kept for the presenter's
     * lifetime, so later calls with another Context reuse the first one.
     */
    private AlertDialog handUpDialog;
    private AlertDialog lockRoomDialog;
    private ActionSheetDialog muteEveryoneDialog;
    private AlertDialog unmuteEveryoneDialog;
    private ActionSheetDialog operateMoreDialog;
    private ActionSheetDialog kickOutDialog;

    public OperatePresenter(OperateBarView view) {
        super(view);
    }

    public void checkIfShowOperateMore() {
        Logger.debug(tag, "checkIfShowOperateMore");
        if (isViewAttached()) {
            // Only hosts get the operate-more button; with no attached view this does nothing.
            view.setIfShowOperateMore(isMeetingHost());
        }
    }

    public boolean isMeetingHost() {
        return MediaSessionManager.getInstance().getConference().isHost();
    }

    public boolean isHostAccount() {
        return isMeetingHost();
    }

    /**
     * Redraws the bar from the stored conference state without writing it back: both update calls
     * pass false, so they only update the view.
     */
    public void refreshOperateBar() {
        if (MediaSessionManager.getInstance().getConference().isHost()) { // Host
            if (isViewAttached()) {
                view.showHostOperateBar();
            }

            // Mute everyone button state
            int muteLocalStatus = MediaSessionManager.getInstance().getConference().getConfMute();
            updateMuteState(muteLocalStatus, false);

            // Room locked button state
            int roomLockStatus = MediaSessionManager.getInstance().getConference().getLockRoom();
            updateRoomState(roomLockStatus, false);
        } else { // Ordinary Participant
            if (isViewAttached()) {
                view.showOrdinaryParticipantBar();
            }

            int muteLocalStatus = MediaSessionManager.getInstance().getConference().getConfMute();
            if (isViewAttached()) {
                // Ordinary participants get the hand-up button only while the stored mute state is
                // 2; state 1, for example, hides it.
                view.setHandUpToSpeakVisible(muteLocalStatus == 2 ? View.VISIBLE : View.GONE);
            }
        }

        // Whether show operate more button
        checkIfShowOperateMore();
    }

    public void refresh() {
        refreshOperateBar();
    }

    /**
     * Mute state 2 is the only value the view reacts to: a host gets the switch checked and the
     * unmute button shown, and others get the hand-up button; any other value, such as 1 or 3,
     * unchecks and hides them. With ifNeedSync true the value is saved to the conference first, so
     * a later refreshOperateBar redraws the same state.
     */
    public void updateMuteState(int muteState, boolean ifNeedSync) {
        if (ifNeedSync) {
            MediaSessionManager.getInstance().getConference().setConfMute(muteState);
        }

        if (isViewAttached()) {
            if (MediaSessionManager.getInstance().getConference().isHost()) {
                view.setMuteEveryoneChecked(muteState == 2);
                view.setUnMuteEveryoneVisible(muteState == 2 ? View.VISIBLE : View.GONE);
            } else {
                view.setHandUpToSpeakVisible(muteState == 2 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * A locked room (state 1) is unlocked at once without confirmation: local state is set to 0,
     * then the unlock command is sent and a toast shown. Any other state opens a confirmation
     * dialog, and locking happens only through its positive button's listener.
     */
    public void toggleLockRoom(Context context) {
        Logger.debug(tag, "clickLockRoom");
        int roomLockStatus = MediaSessionManager.getInstance().getConference().getLockRoom();
        if (roomLockStatus == 1) { // is locked to unlock
            // The local write comes first, so it stands even if the send below throws; the
            // exception is only logged.
            updateRoomState(0, true);

            try {
                CmdMsgSenderManager.getInstance()
                        .getRoomMsgSender(MediaSessionManager.getInstance().getConference().getConfId())
                        .sendLockRoom(0);
                ToastUtil.showToastRes(R.string.room_is_unlocked);
            } catch (Exception e) {
                Logger.error(tag, "clickLockRoom unlocked e=" +
                        ExceptionUtils.getStackTraceString(e));
            }
        } else { // is unlocked to lock
            if (lockRoomDialog == null) {
                AlertDialog dialog = new AlertDialog(context);
                dialog.build();
                dialog.setCancelable(true);
                dialog.setTitle(getString(R.string.lock_room));
                dialog.setMessage(getString(R.string.lock_room_confirm_tip));
                dialog.setNegativeButton(getString(R.string.cancel), new HandUpToSpeakClickListener(this));
                dialog.setPositiveButton(getString(R.string.locked), new LockRoomClickListener(this));

                lockRoomDialog = dialog;
            }

            lockRoomDialog.show();
        }
    }

    /**
     * State 1 checks the lock switch and any other value unchecks it; pass true to also store the
     * value in the conference.
     */
    public void updateRoomState(int roomState, boolean ifNeedSync) {
        if (ifNeedSync) {
            MediaSessionManager.getInstance().getConference().setLockRoom(roomState);
        }

        if (isViewAttached()) {
            view.setLockRoomChecked(roomState == 1);
        }
    }

    /**
     * Only logs and shows the cached dialog; the positive button's listener carries out the
     * raise-hand action.
     */
    public void showHandUpToSpeakDialog(Context context) {
        Logger.debug(tag, "clickHandUpToSpeak");
        if (handUpDialog == null) {
            AlertDialog dialog = new AlertDialog(context);
            dialog.build();
            dialog.setCancelable(true);
            dialog.setTitle(getString(R.string.hand_up_to_speak));
            dialog.setMessage(getString(R.string.hand_up_to_speak_tip));
            dialog.setNegativeButton(getString(R.string.cancel), new MuteEveryoneClickListener(this));
            dialog.setPositiveButton(getString(R.string.hand_up), new RaiseHandClickListener(this));

            handUpDialog = dialog;
        }

        handUpDialog.show();
    }

    /**
     * Offers two choices, forced mute (state 2) and plain mute (state 1); both items and their
     * listeners are created once, so the sheet's content stays the same after the first call.
     */
    public void showMuteEveryoneDialog(Context context) {
        Logger.debug(tag, "clickMuteEveryone");
        if (muteEveryoneDialog == null) {
            ActionSheetDialog dialog = new ActionSheetDialog(context);
            dialog.build();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.addItem(new ActionSheetDialog.ActionSheetItem(
                    getString(R.string.force_mute_everyone),
                    ActionSheetDialog.SheetItemColor.BLACK,
                    getString(R.string.force_mute_everyone_description),
                    ActionSheetDialog.SheetItemColor.GRAY,
                    new ForceMuteEveryoneSheetListener(this)));
            dialog.addItem(new ActionSheetDialog.ActionSheetItem(
                    getString(R.string.mute_everyone),
                    ActionSheetDialog.SheetItemColor.BLACK,
                    getString(R.string.mute_everyone_description),
                    ActionSheetDialog.SheetItemColor.GRAY,
                    new MuteEveryoneSheetListener(this)));

            muteEveryoneDialog = dialog;
        }

        muteEveryoneDialog.show();
    }

    /**
     * The remove button stores mute state 3 and sends it, while the cancel button runs an empty
     * handler.
     */
    public void showUnmuteEveryoneDialog(Context context) {
        Logger.debug(tag, "clickUnMuteEveryone");
        if (unmuteEveryoneDialog == null) {
            AlertDialog dialog = new AlertDialog(context);
            dialog.build();
            unmuteEveryoneDialog = dialog;

            unmuteEveryoneDialog.setPositiveButton(getString(R.string.remove), new RemoveUnmuteClickListener(this));
            unmuteEveryoneDialog.setNegativeButton(getString(R.string.cancel), new UnmuteCancelClickListener(this));
            unmuteEveryoneDialog.setTitle(getString(R.string.unmute));
            unmuteEveryoneDialog.setMessage(getString(R.string.unmute_everyone_tip));
        }

        unmuteEveryoneDialog.show();
    }

    /**
     * Rebuilds the sheet's items for the given participant on every call, since one cached dialog
     * serves all participants and clearItems drops the previous participant's items. A null
     * participant is logged and nothing is shown.
     */
    public void showOperateMoreDialog(Context context, ParticipantPojo participantPojo) {
        Logger.debug(tag, "clickConfOperateMore");
        if (participantPojo == null) {
            Logger.error(tag, "clickConfOperateMore participantPojo is null>error!");
            return;
        }

        if (operateMoreDialog == null) {
            ActionSheetDialog dialog = new ActionSheetDialog(context);
            dialog.build();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            operateMoreDialog = dialog;
        }

        operateMoreDialog.clearItems();
        // Mute is offered only when this participant's consumer is not paused, as judged by
        // ZendaNexFacade for the consumer found by code.
        boolean isParticipantPlayerPaused = ZendaNexFacade.isConsumerPaused(
                ZendaNexFacade.findConsumerWrapper(participantPojo.getCode()));
        if (!isParticipantPlayerPaused) {
            operateMoreDialog.addItem(new ActionSheetDialog.ActionSheetItem(
                    getString(R.string.mute),
                    new MuteParticipantListener(this, participantPojo)));
        }
        // Hand-up flag 1 adds agree and put down; for example, a participant with flag 0 gets only
        // mute (if not paused) and kick out, while one with flag 1 and a paused consumer gets
        // agree, put down and kick out.
        if (participantPojo.getHandUp() == 1) {
            operateMoreDialog.addItem(new ActionSheetDialog.ActionSheetItem(
                    getString(R.string.agree_to_speak),
                    new AgreeToSpeakListener(this, participantPojo)));
            operateMoreDialog.addItem(new ActionSheetDialog.ActionSheetItem(
                    getString(R.string.put_down),
                    new PutDownListener(this, participantPojo)));
        }

        // Kick out is added last on every call, in red, and opens a second confirmation sheet
        // rather than acting directly.
        operateMoreDialog.addItem(new ActionSheetDialog.ActionSheetItem(
                getString(R.string.kick_out_of_conf),
                ActionSheetDialog.SheetItemColor.Red,
                new KickOutListener(this, context, participantPojo)));

        operateMoreDialog.show();
    }

    /**
     * Called from KickOutListener; the cached sheet is cleared and refilled each time so its
     * single confirm item carries the current participant code.
     */
    void showConfirmKickOutDialog(Context context, final String participantCode) {
        if (kickOutDialog == null) {
            ActionSheetDialog dialog = new ActionSheetDialog(context);
            dialog.build();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            kickOutDialog = dialog;
        }

        kickOutDialog.clearItems();
        kickOutDialog.addItem(new ActionSheetDialog.ActionSheetItem(
                getString(R.string.confirm_kick_out),
                ActionSheetDialog.SheetItemColor.Red,
                new KickOutConfirmListener(this, participantCode)));

        kickOutDialog.show();
    }
}
