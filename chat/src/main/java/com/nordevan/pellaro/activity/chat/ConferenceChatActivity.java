/*
 * Runs the meeting window of a group chat on top of the group chat page, adding a conference bar
 * with the member list, a start, join or leave button, and mute and audio-output controls. Each
 * member's call and mute state is kept in memberStatusMap, which ConferenceManager holds per group
 * code, so the states outlive this window; they are copied onto the GroupUserRelate rows in
 * memberList that the bar shows. Presenter callbacks (meeting query, own join) and event-bus
 * events (member state messages, call state, incoming calls, Bluetooth, login) update the map,
 * then the rows and buttons. Bolts background tasks change the map, and their UI-thread
 * continuations redraw the view.
 */
package com.nordevan.pellaro.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.EventHeadsetState;
import com.nordevan.pellaro.event.EventInviteCodes;
import com.nordevan.pellaro.event.EventChangeToBluetoothPlay;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.event.CallStateEvent;
import com.nordevan.pellaro.event.ConfStateEvent;
import com.nordevan.pellaro.event.call.EventOtherCallReceive;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.manager.BluetoothManager;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.manager.ConferenceManager;
import com.nordevan.pellaro.model.ConferenceVoiceStateModel;
import com.nordevan.pellaro.presenter.ConfCallPresenter;
import com.nordevan.pellaro.presenter.group.ExitGroupPresenter;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.retorfit.entity.IsMeeting;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.AudioRouter;
import com.nordevan.pellaro.utils.AudioDeviceUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.groupconference.GroupConferenceView;
import com.nordevan.pellaro.view.groupconference.GroupConferenceAdapter;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.nordevan.pellaro.core.CoreHolder;
import com.weldefen.event.EventPhoneLoginStateChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.linphone.core.LinphoneCore;

/**
 * 群会议窗.
 *
 */
public class ConferenceChatActivity extends GroupChatActivity implements
        ConfCallPresenter.ConfCallCallback {

    /**
     * 群成员状态信息.
     */
    private Map<String, ConferenceState> memberStatusMap;

    /** The group of this meeting window (its chat's remote code) and its group type (2 = meeting group). */
    private String groupCode;
    /**
     * Read from the "group_type" extra in onCreate before super.onCreate runs; hideVideoCallEntry
     * makes the conference bar visible only when it equals 2.
     */
    private int displayMode;

    /** Whether this user takes part in the group's meeting call. */
    private boolean isSelfInMeeting;

    /**
     * 会议管理Presenter.
     */
    private ConfCallPresenter conferencePresenter;

    /**
     * Created lazily by getProgressPresenter; both exit paths call that method before they use
     * this field.
     */
    private ExitGroupPresenter exitPresenter;

    /**
     * 是否处于会议状态 1是：0否.
     */
    private int isMeeting = 0;

    /**
     * 当前登录者的code.
     */
    private String selfCode;

    /**
     * 群会议主界面 View.
     */
    private GroupConferenceView conferenceView;

    /**
     * 群成员列表.
     */
    private List<GroupUserRelate> memberList = new ArrayList<>();

    /**
     * 是否静音.
     */
    private boolean isMuted = false;

    /**
     * 是否第一次加载成员列表.
     */
    private boolean isFirstLoad = true;

    /**
     * 待邀请加入会议的成员code.
     */
    private List<String> pendingInviteCodes;

    /**
     * 声音输出设备--1扬声器,2听筒,3蓝牙.
     */
    private int voiceState;

    /**
     * 某个联系人的item点击事件处理.
     *
     * @param position 点击位置
     * @param user     群成员
     */
    private void dealMemberItemClick(int position, GroupUserRelate user) {
        // Invites one tapped member. Input is rejected when it is bad, when a real-time call is
        // running, or when the row is this user's own. Otherwise the member is marked RINGING in
        // the map and in its row, and the invite is sent. Finally checkCanSend joins this user to
        // the meeting if not already in it, so inviting someone also starts the call for the
        // inviter. shouldSendScreenShot also routes delayed invites through here.
        LogUtils.d("ConferenceChatActivity", "dealConferenceViewMemberItemClick position->" + position);
        // A negative position or a null user only logs, and nothing is invited.
        if (position < 0 || user == null) {
            LogUtils.d("ConferenceChatActivity", "dealConferenceViewMemberItemClick 参数为空");
            return;
        }
        if (CallStateChecker.isInCall(this, groupCode)) {
            // 判断是否有实时语音的对话
            toast(R.string.please_end_the_current_call);
            return;
        }
        String selfCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        String itemCode = user.getCode();
        // Tapping your own row does nothing; you cannot invite yourself.
        if (selfCode.equals(itemCode)) {
            LogUtils.d("ConferenceChatActivity", "dealConferenceViewMemberItemClick 点击自己itemCode->" + itemCode);
            return;
        }
        LogUtils.d("ConferenceChatActivity", "dealConferenceViewMemberItemClick conferenceStatus->" + user.getConferenceStatus());
        // The RINGING state is set before the server answers, so the row shows the call at once.
        // The state comes back later through ConfStateEvent.
        sendAtMessage(user.getCode(), "RINGING");
        updateMemberCallState(user.getCode(), "RINGING");
        showProgressDialog(R.string.start_meeting_ing);
        // The member is wrapped in a one-element list because inviteMembers takes a list.
        List<GroupUserRelate> list = new ArrayList<>();
        list.add(user);
        conferencePresenter.inviteMembers(groupCode, list);
        checkCanSend();
    }

    /**
     * 更新会议成员状态列表.
     */
    private void updateMemberStatusMap(int meeting, List<ConferenceState> list) {
        // Rebuilds the shared state map from a server answer. When meeting is 0 the map is
        // emptied. A null or empty list returns and keeps the old states. Otherwise every existing
        // entry is first set to INACTIVE, and then each listed state overwrites it or is added
        // through sendAtMessage. For example, map {A:ACTIVE, B:RINGING} with list [A:ACTIVE]
        // becomes {A:ACTIVE, B:INACTIVE}. It runs on the background executor from
        // dealIsMeetingResult.
        LogUtils.d("ConferenceChatActivity", "updateConferenceMemberStatusMap");
        if (meeting == 0) {
            memberStatusMap.clear();
        } else {
            if (list == null || list.size() == 0) {
                LogUtils.d("ConferenceChatActivity", "updateConferenceMemberStatusMap stateList参数为空");
                return;
            }
            // The reset keeps members who are missing from the server list from holding a stale
            // ACTIVE or RINGING state.
            for (Map.Entry<String, ConferenceState> entry : memberStatusMap.entrySet()) {
                ConferenceState state = entry.getValue();
                if (state != null) {
                    state.setState("INACTIVE");
                }
            }
            for (ConferenceState conferenceState : list) {
                sendAtMessage(conferenceState.getCode(), conferenceState.getState());
            }
        }
    }

    public static void startConferenceActivity(Context ctx, int mode, String groupCode, String groupName,
                                               String groupTag, String conferenceId, boolean AnswerConf) {
        // A null intent, from a null context or an empty group code, means no activity is started.
        Intent intent = createConferenceIntent(ctx, mode, groupCode, groupName, groupTag, conferenceId, AnswerConf);
        if (intent != null) {
            ctx.startActivity(intent);
        }
    }

    /**
     * 邀请新人到群会议中.
     *
     * @param code 联系人id
     */
    private void inviteUserDelayed(final String code, int delay) {
        // The delay is delay × 50 ms. hideCalendarEventEntry passes the list index, so invites go
        // out 0, 50, 100 ms apart; the third code waits 100 ms. The continuation runs on the UI
        // thread because the invite path touches views.
        Task.delay(delay * 50).continueWith(new Continuation() {
            @Override
            public Void then(Task task) {
                shouldSendScreenShot(code);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 处理退群后的回调
     */
    private void getProgressPresenter() {
        // Builds the exit presenter once, with callbacks that end the window after the group is
        // left.
        if (null == exitPresenter) {
            exitPresenter = new ExitGroupPresenter(new ExitGroupPresenter.ExitGroupCallback() {
                @Override
                public void onExitSuccess(String roomCode) {
                    // On a successful exit the conference is left only if this user is in it. The
                    // shared member map is then dropped, so initChatPage creates a fresh map the
                    // next time this group's window opens.
                    if (isSelfInMeeting && conferencePresenter != null) {
                        conferencePresenter.leaveConference();
                    }
                    ConferenceManager.getInstance().setMemberStateMap(groupCode, null);
                    dismissProgressDialog();
                    finish();
                }

                @Override
                public void onExitFailed(String roomCode) {
                    // On failure only the dialog is closed, and the window stays open.
                    dismissProgressDialog();
                }

                @Override
                public void onLoading(boolean tag) {
                    // The loading flag drives a progress dialog that has no text.
                    if (tag) {
                        showProgressDialog("");
                    } else {
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * 查询整个会议室成员的状态，判断整个会议室是否处于会议状态.
     */
    private void checkRoomIsInMeeting() {
        // Decides whether anyone is in the meeting. A background scan returns true for the first
        // ACTIVE entry, and false for an empty map or when no entry is ACTIVE. The UI continuation
        // stores the answer in isMeeting, recomputes this user's flag and redraws the
        // start/join/leave button. It is called after each batch of member state messages.
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 检查memberStatusMap是否为空
                if (memberStatusMap == null || memberStatusMap.size() == 0) {
                    LogUtils.w("ConferenceChatActivity", "checkRoomIsInMeeting:mConferenceMemberStatusMap is null>error!");
                    return false;
                }
                for (ConferenceState s : memberStatusMap.values()) {
                    boolean isNotNull = s != null;
                    if ("ACTIVE".equals(s.getState()) & isNotNull) {
                        return true;
                    }
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // A missing result counts as no meeting, so isMeeting becomes 0.
                isMeeting = (task.getResult() != null && task.getResult()) ? 1 : 0;
                checkSelfIsInCalling();
                LogUtils.d("ConferenceChatActivity", "setCallAllButtonState:checkRoomIsInMeeting 44444444444 + mIsMeeting=" + isMeeting);
                conferenceView.setCallAllButtonState(isMeeting, isSelfInMeeting);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 查询自己是否在会议状态.
     */
    private void checkSelfIsInCalling() {
        // This user counts as in the meeting only when their own entry exists and is ACTIVE. An
        // empty map, no entry, or any other state gives false. setSelfInMeeting also redraws the
        // mute and output buttons.
        if (memberStatusMap == null || memberStatusMap.size() == 0) {
            LogUtils.w("ConferenceChatActivity", "checkMineSelfIsInCalling:input null>error!");
            setSelfInMeeting(false);
            return;
        }
        String selfCode = UserManager.getInstance().getUserCode();
        ConferenceState s = memberStatusMap.get(selfCode);
        if (s != null && s.getState().equals("ACTIVE")) {
            setSelfInMeeting(true);
            LogUtils.w("ConferenceChatActivity", "checkMineSelfIsInCalling:in meeting!");
            return;
        }
        setSelfInMeeting(false);
    }

    /*
     * 停止计时
     * */
    private void stopCountTime() {
        // Clears the stored start time for this group in ConferenceManager and stops the bar's
        // timer, so a later reopen does not resume the old count.
        LogUtils.d("ConferenceChatActivity", "stopCountTime");
        ConferenceManager.getInstance().setStartTime(groupCode, 0L);
        conferenceView.stopCountTime();
    }

    /**
     * Only styles the title bar: "leave" on the left, "invite" on the right, the conference
     * background color, and white text. initViews calls it before the conference bar is set up.
     */
    private void requestChatRoomStatus() {
        setLeftTvText(R.string.leave);
        setRightButtonText(R.string.weldefen_invite);
        setTitleBarBackgroundColor(getResources().getColor(R.color.conference_background_color));
        setMidTextColor(getResources().getColor(R.color.white));
        setUnderMidTextColor(getResources().getColor(R.color.white));
        setLeftTvColor(getResources().getColor(R.color.white));
    }

    /**
     * 邀请成员加入会议.
     */
    private void updateRoomStatusUi() {
        // Called from initPresenters. It skips fast repeat clicks, turns the group name from
        // initChatData into its conference form through setInputText, and hands that name and
        // conferenceId to the invite helper.
        LogUtils.d("ConferenceChatActivity", "inviteUserToJoinMeeting");
        if (ClickUtils.isFastClick()) {
            return;
        }
        String groupName = initChatData();
        String name = setInputText(groupName);
        com.weldefen.data.invite.InviteHelper.inviteToConference(this, name, conferenceId);
    }

    /**
     * 初始化静音状态和会议时长.
     */
    private void initUrlPresenter() {
        // Restores this window's meeting state. The user counts as in the meeting when
        // ConferenceManager's current conference code equals this group. Mute and output device
        // come from the saved voice model. If no model is saved, the current output is detected
        // and the user starts unmuted. If in the meeting, the timer resumes from the stored start
        // time.
        LogUtils.d("ConferenceChatActivity", "initVoiceButtonStateAndTime");
        String currentCode = ConferenceManager.getInstance().getCurrentConferenceCode();
        isSelfInMeeting = groupCode.equals(currentCode);
        ConferenceVoiceStateModel model = ConferenceManager.getInstance().getVoiceState(groupCode);
        if (null == model) {
            // With no saved model, voiceState is probed from the live audio route.
            initPlaceholder();
            isMuted = false;
        } else {
            isMuted = model.isQuietOn();
            voiceState = model.getVoicedeviceState();
        }
        // setMute also marks this user's row and sends the mute state to the group, so the
        // restored state is broadcast each time the window opens.
        setMute(isMuted);
        LogUtils.d("ConferenceChatActivity", "initVoiceButtonStateAndTime isSelfInMeeting=" + isSelfInMeeting);
        if (isSelfInMeeting) {
            long startTime = ConferenceManager.getInstance().getStartTime();
            LogUtils.d("ConferenceChatActivity", "initVoiceButtonStateAndTime:startTime=" + startTime);
            conferenceView.startCountTime(startTime);
        }
        // Called again so scrollToBottom redraws the mute and output buttons with the restored
        // flag.
        setSelfInMeeting(isSelfInMeeting);
    }

    @Override
    protected void onInitExtra() {
        super.onInitExtra();
        LogUtils.d("ConferenceChatActivity", "answerConference");
        // Answers an incoming conference only once the member list is loaded and the answer_conf
        // flag is set. The flag is then cleared so later list reloads do not answer again.
        // initAdapter calls this after it sets the list.
        if (memberListLoaded && answerConf) {
            if (null != conferencePresenter) {
                conferencePresenter.answerConference(this, groupCode);
            }
            answerConf = false;
        }
    }

    /**
     * 请求当前群会议状态.
     */
    private void readIntentExtras() {
        // Asks the server whether the group is meeting. The answer comes back through
        // onReqIsMeetingResult, which closes this progress dialog. Nothing happens if the
        // presenter is not yet built.
        if (conferencePresenter != null) {
            showProgressDialog(R.string.requesting_data);
            conferencePresenter.queryIsMeeting(groupCode);
        }
    }

    /**
     * 是否已连接蓝牙设备.
     */
    private boolean initBottomInputFragment() {
        // Reports whether a Bluetooth device is connected; doAfterConnectedCall uses it to decide
        // whether to force the speaker.
        return BluetoothManager.getInstance().isBluetoothConnected();
    }

    /**
     * 检查当前的声音输出设备.
     */
    private void initPlaceholder() {
        // Sets the output by priority: Bluetooth audio gives 3, otherwise speakerphone gives 1,
        // otherwise the earpiece gives 2. The inner check only logs, so a wired headset also ends
        // as 2.
        AudioManager mAudioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        if (BluetoothManager.getInstance().isAudioOnBluetooth()) {
            voiceState = 3;
        } else if (mAudioManager.isSpeakerphoneOn()) {
            voiceState = 1;
        } else {
            if (!mAudioManager.isWiredHeadsetOn() || mAudioManager.isSpeakerphoneOn()) {
                LogUtils.d("ConferenceChatActivity", "checkAudioOutput error -> changeToReceiver");
            }
            voiceState = 2;
        }
        LogUtils.d("ConferenceChatActivity", "checkAudioOutput mVoiceState = " + voiceState);
    }

    /**
     * 邀请自己新添加的成员加入会议.
     */
    private void hideCalendarEventEntry() {
        // Invites the codes gathered from EventInviteCodes. If this user is in the meeting, each
        // code is invited, staggered by its index, and the list is cleared. If not, the codes are
        // thrown away with a warning. initAdapter calls this last.
        if (isSelfInMeeting) {
            if (ListUtils.isNotEmpty(pendingInviteCodes)) {
                int len = pendingInviteCodes.size();
                for (int i = 0; i < len; i++) {
                    inviteUserDelayed(pendingInviteCodes.get(i), i);
                }
                // Clearing right away is fine because each delayed task keeps its own code in its
                // closure.
                pendingInviteCodes.clear();
            }
        } else {
            if (pendingInviteCodes != null) {
                pendingInviteCodes.clear();
            }
            LogUtils.w("ConferenceChatActivity", "inviteNewAddUserByMe:is not in meeting!");
        }
    }

    /**
     * 将正在呼叫或待加入的成员状态重置为未加入.
     */
    private void hideEmailEntry() {
        // Used when this user leaves. In the background, READY_TO_JOIN and RINGING entries become
        // INACTIVE, while ACTIVE and INACTIVE stay as they are, and the map states are copied onto
        // the rows. The UI continuation redraws the list.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                for (Map.Entry<String, ConferenceState> entry : memberStatusMap.entrySet()) {
                    ConferenceState value = entry.getValue();
                    String state = value.getState();
                    if ("READY_TO_JOIN".equals(state) || "RINGING".equals(state)) {
                        value.setState("INACTIVE");
                    }
                }
                updateConferenceMemberStatus(memberList);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> voidTask) {
                conferenceView.notifyMembersChanged();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 初始化群会议视图.
     */
    private void hideVideoCallEntry() {
        // Inflates the bar's ViewStub once. After inflation the stub leaves the hierarchy, so a
        // later lookup returns null and inflation is skipped. It then finds the bar, shows it only
        // for displayMode 2, and wires the button and item listeners.
        LogUtils.d("ConferenceChatActivity", "initGroupConferenceView");
        ViewStub stub = (ViewStub) findViewById(R.id.id_viewstub_groupconference_bar);
        if (null != stub) {
            stub.inflate();
        }
        conferenceView = (GroupConferenceView) findViewById(R.id.id_groupconference_bar);
        if (2 == displayMode) {
            conferenceView.setVisibility(View.VISIBLE);
        }
        conferenceView.setConferenceClickListener(new GroupConferenceView.ConferenceClickListener() {
            @Override
            public void onSplitClick() {
                LogUtils.d("ConferenceChatActivity", "ConferenceClickListener splitHideClick");

            }

            @Override
            public void onCallAllClick(int state) {
                // The view passes the button state: 0 to start, 1 to join, 2 to leave, as handled
                // in clickStartConferenceButton.
                clickStartConferenceButton(state);
            }

            @Override
            public boolean onInterceptTouch() {
                // The touch is never consumed; open panels or the keyboard are closed first, and
                // the event still reaches the bar.
                stopAllPlayback();
                return false;
            }

            @Override
            public void onMuteClick() {
                LogUtils.d("ConferenceChatActivity", "onMuteBtnClick");
                // Mute controls only act while this user is in the meeting.
                if (!isSelfInMeeting) {
                    LogUtils.d("ConferenceChatActivity", "dealMute:not in meeting!");
                    return;
                }
                setMute(!isMuted);
            }

            @Override
            public void onMuteLongPressStart() {
                LogUtils.d("ConferenceChatActivity", "onMuteBtnLongClick");
                if (!isSelfInMeeting) {
                    LogUtils.d("ConferenceChatActivity", "dealMute:not in meeting!");
                    return;
                }
                // A long press works as push-to-talk: it unmutes while held, if muted.
                if (isMuted) {
                    setMute(false);
                }
            }

            @Override
            public void onMuteLongPressEnd() {
                LogUtils.d("ConferenceChatActivity", "muteBtnUpAfterLongClick");
                if (!isSelfInMeeting) {
                    LogUtils.d("ConferenceChatActivity", "dealMute:not in meeting!");
                    return;
                }
                // Releasing always mutes, whatever the state before the press.
                setMute(true);
            }

            @Override
            public void onVoiceChangeClick() {
                if (!isSelfInMeeting) {
                    LogUtils.d("ConferenceChatActivity", "mGroupConferenceView->speakerBtClick:not in meeting!");
                    return;
                }
                // Opens the output chooser, or toggles the output directly when Bluetooth is off.
                bindTitleClick();
                AnalyticsUtils.onEvent("cConfVoice");
            }
        });
        conferenceView.setItemClickListener(new GroupConferenceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, GroupUserRelate user) {
                dealMemberItemClick(position, user);
            }

            @Override
            public void onItemLongClick(int position, GroupUserRelate user) {
            }
        });
    }

    /**
     * Changes the audio output. When Bluetooth is disabled, it toggles directly: speaker (1) goes
     * to earpiece, and earpiece (2) goes to speaker; any other value only logs. When Bluetooth is
     * enabled, a grid sheet offers Bluetooth, earpiece and speaker, with the current choice marked
     * by the select icon.
     */
    private void bindTitleClick() {
        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            LogUtils.d("ConferenceChatActivity", "clickSpeakerButton:bluetooth is off!");
            if (voiceState == 1) {
                loadInitialMessages();
            } else if (voiceState == 2) {
                initScreenShotObserver();
            } else {
                LogUtils.d("ConferenceChatActivity", "clickSpeakerButton:mVoiceState=" + voiceState);
            }
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(this)
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .useGridStyle();

        // The Bluetooth choice calls initChatBackground, which sets voiceState to 3 only if
        // routing succeeds.
        dialog.addItemWithImages(getResources().getString(R.string.blue_tooth_device),
                ActionSheetDialog.SheetItemColor.BLACK, R.drawable.speaker_bluetooth, voiceState == 3 ? R.drawable.speaker_select : 0,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        initChatBackground();

                    }
                });

        dialog.addItemWithImages(getResources().getString(R.string.earpiece_device),
                ActionSheetDialog.SheetItemColor.BLACK, R.drawable.speaker_phone, voiceState == 2 ? R.drawable.speaker_select : 0,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        loadInitialMessages();
                    }
                });

        dialog.addItemWithImages(getResources().getString(R.string.speaker_device),
                ActionSheetDialog.SheetItemColor.BLACK, R.drawable.speaker_speaker, voiceState == 1 ? R.drawable.speaker_select : 0,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        initScreenShotObserver();
                    }
                });
        dialog.show();
    }


    /**
     * Switches to the earpiece. The background step stops Bluetooth audio if active, enters
     * earpiece mode and routes to the earpiece. The UI step sets voiceState to 2 and redraws the
     * button. continueWith runs even if the background step threw, so voiceState becomes 2 either
     * way.
     */
    private void loadInitialMessages() {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (BluetoothManager.getInstance().isAudioOnBluetooth()) {
                    BluetoothManager.getInstance().stopBluetoothAudio();
                }
                AudioRouter.startEarpieceMode(ConferenceChatActivity.this);
                AudioDeviceUtils.switchToEarpiece();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                voiceState = 2;
                ensureChatBackground();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Switches to the speaker in the same way as the earpiece switch: it stops Bluetooth audio if
     * active, leaves earpiece mode, then sets voiceState to 1 on the UI thread.
     */
    private void initScreenShotObserver() {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (BluetoothManager.getInstance().isAudioOnBluetooth()) {
                    BluetoothManager.getInstance().stopBluetoothAudio();
                }
                AudioRouter.stopEarpieceMode();
                AudioDeviceUtils.switchToSpeaker();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                voiceState = 1;
                ensureChatBackground();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 切换到蓝牙输出.
     */
    private void initChatBackground() {
        // Tries to route audio to Bluetooth. If routing reports false, it checks whether audio is
        // already on Bluetooth. Only a true result leaves earpiece mode, sets voiceState to 3 and
        // redraws. A false result changes nothing but a warning log.
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean routeAudioToBluetoothState = BluetoothManager.getInstance().routeAudioToBluetooth();
                LogUtils.d("ConferenceChatActivity", "clickSpeakerButton routeAudioToBluetoothState = " + routeAudioToBluetoothState);
                if (routeAudioToBluetoothState) {
                    return routeAudioToBluetoothState;
                }

                return BluetoothManager.getInstance().isAudioOnBluetooth();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    AudioRouter.stopEarpieceMode();
                    voiceState = 3;
                    ensureChatBackground();
                } else {
                    LogUtils.w("ConferenceChatActivity", "setToBlueTooth:false");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Maps voiceState onto the output button: 2 is earpiece, 1 is speaker, 3 is Bluetooth. Any
     * other value leaves the button as it was.
     */
    private void ensureChatBackground() {
        if (voiceState == 2) {
            conferenceView.setVoiceToPhone(isSelfInMeeting);
        } else if (voiceState == 1) {
            conferenceView.setVoiceToSpeaker(isSelfInMeeting);
        } else if (voiceState == 3) {
            conferenceView.setVoiceToBmw(isSelfInMeeting);
        }
    }

    /**
     * Redraws the mute switch and output button from the current fields. setSelfInMeeting calls it
     * each time the in-meeting flag changes, because both buttons depend on that flag.
     */
    private void scrollToBottom() {
        setQuietSwitch(isMuted);
        ensureChatBackground();
    }

    /**
     * 触摸会议视图时，先收起正在显示的面板或键盘.
     */
    private boolean stopAllPlayback() {
        // Closes the first open element in this order: the record panel, the function panel, the
        // emoji panel, then the keyboard. It returns true if one was closed.
        LogUtils.w("ConferenceChatActivity", "interceptConferenceViewTouchDown:touch down!");
        if (isRecordPanelShown()) {
            hideRecordPanelIfIdle();
            LogUtils.w("ConferenceChatActivity", "interceptConferenceViewTouchDown:touch down:isRecordViewShowing!");
            return true;
        }
        if (isFunctionPanelShown()) {
            hideEmojiPanel();
            LogUtils.w("ConferenceChatActivity", "interceptConferenceViewTouchDown:touch down:isAddMoreShowing!");
            return true;
        }
        if (isEmojiPanelShown()) {
            hideFunctionPanel();
            LogUtils.w("ConferenceChatActivity", "interceptConferenceViewTouchDown:touch down:isEmotionShowing!");
            return true;
        }
        if (isKeyboardShowing()) {
            LogUtils.w("ConferenceChatActivity", "interceptConferenceViewTouchDown:touch down:isKeyboardShowing");
            bottomInputFragment.hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * 自己未在会议中时加入会议.
     */
    private void checkCanSend() {
        // Joins the conference only if this user is not already in it. It uses the conference
        // value from the last meeting query and the name "group" + groupCode; for group code 42
        // the name is "group42". The result arrives through onSelfJoinConferenceResult.
        LogUtils.d("ConferenceChatActivity", "selfJoinConference");
        if (!isSelfInMeeting) {
            String name = ("group" + groupCode);
            conferencePresenter.joinConference(this, groupCode, conference, name);
        }
    }

    /**
     * 结束会议.
     */
    private void isEmailAccountBound() {
        // Tears down this user's side of the meeting. It clears the flag, queries the room again,
        // stops the timer, redraws the button with the current isMeeting until the query answers,
        // and resets ringing and pending members. It also marks this user INACTIVE, unmutes, and
        // saves the output with mute off for the next window.
        LogUtils.d("ConferenceChatActivity", "doAfterEndCall");
        setSelfInMeeting(false);
        readIntentExtras();
        stopCountTime();
        LogUtils.d("ConferenceChatActivity", "setCallAllButtonState:doAfterEndCall 11111  + isSelfInMeeting=" + isSelfInMeeting);
        conferenceView.setCallAllButtonState(isMeeting, isSelfInMeeting);
        hideEmailEntry();
        String selfCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        sendAtMessage(selfCode, "INACTIVE");
        updateMemberCallState(selfCode, "INACTIVE");
        setMute(false);
        ConferenceManager.getInstance().setVoiceState(groupCode, new ConferenceVoiceStateModel(voiceState, false));
    }

    @Override
    protected String setInputText(String groupName) {
        // Turns the group name into its conference display form; it is used for the title and the
        // invite text.
        return Group.getConferenceGroupName(groupName);
    }

    /**
     * 获取当前登录者的code.
     *
     * @return
     */
    private String saveDraftToDb() {
        // Loads this user's code on first use and caches it in selfCode. It is used as the sender
        // of mute messages and to spot this user's own mute messages.
        if (TextUtils.isEmpty(selfCode)) {
            selfCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        }
        return selfCode;
    }

    @Override
    protected void finishActivity() {
        // Leaving this window exits the group; the window closes in onExitSuccess once the exit
        // succeeds.
        getCompositeStateCode();
    }

    /**
     * 退出群组.
     */
    private void getCompositeStateCode() {
        getProgressPresenter();
        exitPresenter.exitGroup(this, groupCode);
    }

    /**
     * 生成群会议窗Intent
     *
     * @param context    上下文
     * @param mode       群类型
     * @param groupCode  群id
     * @param groupName  群组名称
     * @param conference 会议
     * @return 生成的Intent
     */
    public static Intent createConferenceIntent(Context context, int mode, String groupCode,
                                                String groupName, String conference,
                                                String conferenceId, boolean AnswerConf) {
        // Returns null for a null context or an empty group code. Any open chat for the same group
        // is closed first through ActivityStack, so only this conference window stays. The extras
        // are read back by this class and by its base class.
        if (context == null || TextUtils.isEmpty(groupCode)) {
            LogUtils.d("ConferenceChatActivity", "参数为空 context=" + context + ",groupId=" + groupCode);
            return null;
        }
        ActivityStack.getInstance().finishChat(groupCode);
        Bundle args = new Bundle();
        args.putInt("group_type", mode);
        args.putString("remote_code", groupCode);
        args.putString("chat_display_name", groupName);
        args.putString("conference", conference);
        args.putString("conference_ID", conferenceId);
        args.putBoolean("answer_conf", AnswerConf);
        Intent intent = new Intent(context, ConferenceChatActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as a service or the
        // application, start this window.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void onReqIsMeetingResult(final IsMeeting isMeetingEntity) {
        LogUtils.d("ConferenceChatActivity", "======onReqIsMeetingResult");
        if (this.isProgressIng()) {
            dismissProgressDialog();
        }
        dealIsMeetingResult(isMeetingEntity);
    }

    /**
     * 处理询问会议接口回调.
     *
     * @param isMeetingEntity
     */
    private void dealIsMeetingResult(final IsMeeting isMeetingEntity) {
        // Applies a meeting query answer. A null answer keeps the old state. It stores conference
        // for later joins and isMeeting, and redraws the button at once. In the background it
        // rebuilds the map and copies it onto the rows. On the UI thread it recomputes this user's
        // flag, clears the manager's conference data when no meeting runs, and redraws the list.
        LogUtils.d("ConferenceChatActivity", "dealIsMeetingRequestOnSuccess");
        if (null == isMeetingEntity) {
            LogUtils.d("ConferenceChatActivity", "参数为空 isMeetingEntity=null");
            return;
        }
        conference = isMeetingEntity.getConference();
        isMeeting = isMeetingEntity.getIsMeeting();
        LogUtils.d("ConferenceChatActivity", "dealIsMeetingRequestOnSuccess conference->" + conference + ",isMeeting->" + isMeeting + " ,isSelfInMeeting->" + isSelfInMeeting);
        LogUtils.d("ConferenceChatActivity", "setCallAllButtonState:dealIsMeetingRequestOnSuccess 33333333333  isSelfInMeeting=" + isSelfInMeeting);
        conferenceView.setCallAllButtonState(isMeeting, isSelfInMeeting);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                List<ConferenceState> stateList = isMeetingEntity.getConferenceStateList();
                updateMemberStatusMap(isMeeting, stateList);
                updateConferenceMemberStatus(memberList);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                checkSelfIsInCalling();
                if (isMeeting == 0) {
                    ConferenceManager.getInstance().clearConference(groupCode);
                }
                conferenceView.notifyMembersChanged();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
    /**
     * 更新群会议member的会议状态
     */
    private void sendAtMessage(String code, String state) {
        // Inserts or updates a member's call state in the shared map, creating an entry the first
        // time a code appears. It does not touch the rows, so callers pair it with
        // updateMemberCallState or updateConferenceMemberStatus.
        ConferenceState member = memberStatusMap.get(code);
        if (member == null) {
            member = new ConferenceState(code, state);
            memberStatusMap.put(code, member);
        } else {
            member.setState(state);
        }
    }

    /**
     * Builds a minimal row that holds only the code and status 1. It passes position 1 so
     * dealMemberItemClick's position check passes. That row is not in memberList, and the RINGING
     * mark there reaches only a listed row with the same code.
     */
    private void shouldSendScreenShot(String code) {
        GroupUserRelate member = new GroupUserRelate();
        member.setCode(code);
        member.setConferenceStatus(1);
        dealMemberItemClick(1, member);
    }

    /**
     * 更新群会议member静音状态
     */
    private void updateMuteState(String code, String muteState) {
        // Creates an empty entry when the code is unknown, then sets only its code and mute state.
        // Any call state already in the entry is kept.
        ConferenceState state = memberStatusMap.get(code);
        if (state == null) {
            state = new ConferenceState();
            memberStatusMap.put(code, state);
        }
        state.setCode(code);
        state.setMuteState(muteState);
    }

    /**
     * Sends this user's mute state to the group through the chat presenter, with this user's
     * cached code as the sender.
     */
    private void sendFileMsg(String muteState) {
        chatPresenter.sendConfMuteState(groupCode, saveDraftToDb(), muteState, true);
    }

    /**
     * 更新成员静音状态
     */
    private void updateMemberMuteState(String code, String muteState) {
        // Keeps the map and the displayed row in step for one member's mute state.
        updateMuteState(code, muteState);
        updateMemberMuteStatus(code, muteState);
    }

    /**
     * 更新联系人会议邀请状态.
     */
    private void updateConferenceMemberStatus(List<GroupUserRelate> groupUserRelateList) {
        // Copies map states onto the given rows. A row whose code is in the map takes that state;
        // a null entry is logged and skipped. A row with no entry gets an INACTIVE entry added to
        // the map, but the row itself is not changed in this pass. A null or empty list does
        // nothing.
        LogUtils.d("ConferenceChatActivity", "updateConferenceMemberStatus");
        if (groupUserRelateList == null || groupUserRelateList.size() == 0) {
            LogUtils.d("ConferenceChatActivity", "updateConferenceMemberStatus groupUserRelateList参数为空");
            return;
        }
        for (int i = 0; i < groupUserRelateList.size(); i++) {
            GroupUserRelate relate = groupUserRelateList.get(i);
            String relateCode = relate.getCode();
            if (memberStatusMap.containsKey(relateCode)) {
                ConferenceState conferenceState = memberStatusMap.get(relateCode);
                if (null == conferenceState) {
                    LogUtils.d("ConferenceChatActivity", "getGroupMemberListSucc conferenceState -> null");
                } else {
                    relate.setConferenceStatus(conferenceState.getState());
                }
            } else {
                sendAtMessage(relateCode, "INACTIVE");
            }
        }
    }

    /**
     * 更新联系人会议呼叫状态.
     */
    private void updateMemberCallState(String code, String conferenceState) {
        // Updates only the first row with a matching code and redraws just that item. A null or
        // empty code matches no row.
        for (int i = 0; i < memberList.size(); i++) {
            GroupUserRelate relate = memberList.get(i);
            String relateCode = relate.getCode();
            if (!TextUtils.isEmpty(code) && code.equals(relateCode)) {
                relate.setConferenceStatus(conferenceState);
                conferenceView.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void adjustChatMode(int displayMode) {
    }

    /**
     * 将自己置于list集合的第一个.
     */
    private void moveSelfToFirst(List<GroupUserRelate> dataList) {
        // Finds this user's first row, relabels it with the "myself" string, and moves it to index
        // 0. For example, [B, A(self), C] becomes [A, B, C]. With no own row, or a null list,
        // nothing changes.
        if (dataList == null) {
            return;
        }
        String selfCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        int selfIndex = -1;
        GroupUserRelate relate = null;
        for (int i = 0; i < dataList.size(); i++) {
            GroupUserRelate r = dataList.get(i);
            if (selfCode.equals(r.getCode())) {
                selfIndex = i;
                relate = r;
                r.setMemoName(getString(R.string.myself));
                break;
            }
        }
        if (selfIndex != -1 && relate != null) {
            dataList.remove(selfIndex);
            dataList.add(0, relate);
        }
    }

    /**
     * 点击开启会议/加入会议/退出会议.
     */
    private void clickStartConferenceButton(int state) {
        // Handles the start, join or leave button. It is blocked when NetworkUtils reports type 5,
        // which shows a no-network toast, or when a real-time call is running. State 0 (start) and
        // state 1 (join, which shows a delayed 1.5 s progress dialog) both go on to checkCanSend.
        // State 2 leaves the conference and runs the teardown. Any other state is ignored.
        LogUtils.d("ConferenceChatActivity", "clickStartConferenceButton state->" + state);
        if (NetworkUtils.getNetworkType(this) == 5) {
            this.toast(R.string.tip_network_no);
            return;
        }
        if (CallStateChecker.isInCall(this, groupCode)) {
            // 判断是否有实时语音的对话
            toast(R.string.please_end_the_current_call);
            return;
        }
        switch (state) {
            case 0:
                if (conferencePresenter == null) {
                    return;
                }
                break;
            case 1:
                if (conferencePresenter == null) {
                    return;
                }
                showDelayProgressDialog(R.string.join_meeting_ing,1500);
                break;
            case 2:
                if (conferencePresenter != null) {
                    showDelayProgressDialog(R.string.exit_meeting_ing,1500);
                    conferencePresenter.leaveConference();
                    isEmailAccountBound();
                }
                return;
            default:
                return;
        }
        checkCanSend();
    }

    @Override
    public void onStartConferenceResult(boolean isSuccess) {
        LogUtils.d("ConferenceChatActivity", "======onStartConferenceResult isSuccess->" + isSuccess);
        if (this.isProgressIng()) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onSelfJoinConferenceResult(boolean isSuccess) {
        LogUtils.d("ConferenceChatActivity", "======onSelfJoinConferenceResult isSuccess->" + isSuccess);
        doAfterConnectedCall(isSuccess);
    }

    @Override
    public void onConferenceIdResult(int conferenceID) {
    }

    /**
     * 更新联系人静音状态.
     */
    private void updateMemberMuteStatus(String code, String muteState) {
        // Returns early when the bar is not yet built, because mute messages can arrive before
        // hideVideoCallEntry has run.
        if (memberList == null || conferenceView == null) {
            return;
        }
        for (int i = 0; i < memberList.size(); i++) {
            GroupUserRelate relate = memberList.get(i);
            String relateCode = relate.getCode();
            if (!TextUtils.isEmpty(code) && code.equals(relateCode)) {
                relate.setConferenceMuteStatus(muteState);
                conferenceView.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 设置静音.
     */
    private void setMute(boolean isMute) {
        // Sets the field and the microphone through the Linphone core (skipped when there is no
        // core), then the switch, this user's map entry and row. It then broadcasts the state.
        // Every call sends a message, including calls made during window set-up.
        isMuted = isMute;
        muteMic(isMuted);
        setQuietSwitch(isMuted);
        String muteState = "UNMUTE";
        if (isMuted) {
            muteState = "MUTE";
        }
        updateMemberMuteState(SessionConfig.getUserCode(this), muteState);
        sendFileMsg(muteState);
    }

    /**
     * 关闭或打开麦克风.
     */
    private void muteMic(boolean isMuted) {
        LinphoneCore core = CoreHolder.getLinphoneCore();
        if (core != null) {
            core.muteMic(isMuted);
        }
    }

    /**
     * 设置静音按钮状态.
     */
    private void setQuietSwitch(boolean quiet) {
        conferenceView.setQuietSwitch(quiet, isSelfInMeeting);
    }

    /**
     * 加入会议后相关处理.
     */
    private void doAfterConnectedCall(boolean isSuccess) {
        // Applies the result of this user's join. Success starts the timer from 0, and failure
        // stops it and clears the stored start time. This user's map entry and row become ACTIVE
        // or INACTIVE.
        LogUtils.d("ConferenceChatActivity", "doAfterConnectedCall  isSuccess->" + isSuccess);
        setSelfInMeeting(isSuccess);
        // The room is treated as in a meeting even when the join failed. Only isSelfInMeeting
        // and our own member state follow the result.
        isMeeting = 1;
        LogUtils.d("ConferenceChatActivity", "setCallAllButtonState:doAfterConnectedCall 2222222  isSelfInMeeting=" + isSelfInMeeting);
        conferenceView.setCallAllButtonState(isMeeting, isSelfInMeeting);
        if (isSuccess) {
            conferenceView.startCountTime(0L);
        } else {
            stopCountTime();
        }
        String selfCode = SessionConfig.getUserCode(VanishApplication.getAppContext());
        String selfState = isSuccess ? "ACTIVE" : "INACTIVE";
        sendAtMessage(selfCode, selfState);
        updateMemberCallState(selfCode, selfState);
        // After a successful join the output is forced to the speaker, unless Bluetooth is already
        // chosen or a Bluetooth device is connected.
        if (isSuccess && voiceState != 3 && !initBottomInputFragment()) {
            initScreenShotObserver();
        } else {
            LogUtils.d("ConferenceChatActivity", "doAfterConnectedCall:mVoiceState=" + voiceState);
        }
        // The mute state is the opposite of success: a joined user starts unmuted, and a failed
        // join leaves the user muted.
        setMute(!isSuccess);
    }

    /**
     * 自己加入会议状态置位，并刷新静音和声音输出按钮.
     *
     * @param isInMeeting 自己是否处于会议状态
     */
    private void setSelfInMeeting(boolean isInMeeting) {
        // Every change of the in-meeting flag goes through here, so the mute and output buttons
        // are redrawn with it.
        this.isSelfInMeeting = isInMeeting;
        scrollToBottom();
    }

    @Override
    public void onEventMainThread(GroupChangeEvent groupChange) {
        // Reloads group info only when the change concerns this window's group.
        if (groupCode.equals(groupChange.groupCode)) {
            groupPresenter.loadGroupInfo(groupCode);
        }
    }

    @Override
    protected void initChatPage() {
        super.initChatPage();
        conferencePresenter = new ConfCallPresenter(this);
        // The shared map is created and registered once per group. Later windows for the same
        // group reuse it, so member states survive closing and reopening the window. After that,
        // the meeting is queried and the voice state restored.
        if (ConferenceManager.getInstance().getMemberStateMap(groupCode) == null) {
            memberStatusMap = new HashMap<>();
            ConferenceManager.getInstance().setMemberStateMap(groupCode, memberStatusMap);
        }
        memberStatusMap = ConferenceManager.getInstance().getMemberStateMap(groupCode);
        readIntentExtras();
        initUrlPresenter();
    }

    @Override
    public void onEventMainThread(EventHeadsetState eventHeadsetState) {
        // Does nothing while a call screen is on the activity stack. Otherwise, if this user is
        // not in the meeting, it stops voice-message playback.
        LogUtils.d("ConferenceChatActivity", "EBHeadsetState 耳机拔出");
        if (ActivityStack.getInstance().contains(NewCallActivity.class)) {
            return;
        }
        if (!isSelfInMeeting && AudioPlayer.isInitialized()) {
            AudioPlayer.getInstance().stop();
        }
        int i = isMeeting;
    }

    public void onEventMainThread(EventInviteCodes eventInviteCodes) {
        // Collects codes to invite; null code lists are ignored and duplicates are kept.
        // hideCalendarEventEntry invites them after the next member list load.
        if (pendingInviteCodes == null) {
            pendingInviteCodes = new ArrayList<>();
        }
        if (eventInviteCodes.codes != null) {
            pendingInviteCodes.addAll(eventInviteCodes.codes);
        }
    }
    public void onEventMainThread(CallStateEvent typeEvent) {
        LogUtils.d("ConferenceChatActivity", "onEventMainThread->EBSelfConfCallState");
        int type = typeEvent.getType();
        LogUtils.d("ConferenceChatActivity", "onEventMainThread->EBSelfConfCallState type=" + type);
        // Type 0 is handled as a successful own join, type 1 as leaving, and any other type is
        // ignored.
        if (type == 0) {
            doAfterConnectedCall(true);
        } else if (1 == type) {
            isEmailAccountBound();
        }
    }

    public void onEventMainThread(EventOtherCallReceive callReceive) {
        LogUtils.d("ConferenceChatActivity", "EBOtherCallReceive isSelfInMeeting = " + isSelfInMeeting);
        // An incoming call while in the meeting makes this user leave the conference and run the
        // teardown.
        if (callReceive.isIncoming() && isSelfInMeeting) {
            showDelayProgressDialog(R.string.exit_meeting_ing,1500);
            conferencePresenter.leaveConference();
            isEmailAccountBound();
        }
    }

    public void onEventMainThread(EventChangeToBluetoothPlay eventChangeToBluetoothPlay) {
        LogUtils.d("ConferenceChatActivity", "EBChangeToBluetoothPlay ");
        // The event chooses only between Bluetooth (3) and speaker (1); it never picks the
        // earpiece.
        voiceState = eventChangeToBluetoothPlay.isBluetooth() ? 3 : 1;
        ensureChatBackground();
    }

    /**
     * 监听联系人会议呼叫状态返回.
     *
     * @param confStateEvent 产生事件
     */
    public void onEventMainThread(ConfStateEvent confStateEvent) {
        // Applies a batch of member state messages for this group; messages for other groups are
        // dropped. In each entry a non-empty call state takes priority over a mute state. When
        // this user is muted and someone turns ACTIVE, MUTE is sent again so the newcomer sees it.
        // Mute messages about this user are skipped, since setMute already set that state locally.
        // Afterwards the room-wide meeting state is recomputed.
        LogUtils.d("ConferenceChatActivity", "onEventMainThread EBConfState");
        if (!groupCode.equals(confStateEvent.getGroupCode())) {
            return;
        }
        List<ChatMsg.Body.DataList> dataList = confStateEvent.getDataList();
        if (dataList == null || dataList.size() == 0) {
            LogUtils.d("ConferenceChatActivity", "onEventMainThread dataList为空");
            return;
        }
        for (ChatMsg.Body.DataList data : dataList) {
            String code = data.getCode();
            String relateState = data.getState();
            String relateMuteState = data.getMstate();
            LogUtils.d("ConferenceChatActivity", "onEventMainThread EBConfState："
                    + "code=" + code + " state=" + relateState + " muteState=" + relateMuteState);
            if (!TextUtils.isEmpty(relateState)) {
                if (isMuted && "ACTIVE".equals(relateState)) {
                    sendFileMsg("MUTE");
                }
                sendAtMessage(code, relateState);
                updateMemberCallState(code, relateState);
            } else if (!TextUtils.isEmpty(relateMuteState)) {

                if (TextUtils.isEmpty(code) || !code.equals(saveDraftToDb())) {
                    updateMemberMuteState(code, relateMuteState);
                } else {
                    LogUtils.d("ConferenceChatActivity", "receiver muteState state is self, no need to update > warn!");
                }
            } else {
                LogUtils.d("ConferenceChatActivity", "onEventMainThread EBConfState not support > error!");
            }
        }
        checkRoomIsInMeeting();
    }

    /**
     * 登录状态失效时退出当前群会议.
     *
     * @param event
     */
    public void onEventMainThread(EventPhoneLoginStateChanged event) {
        LogUtils.d("ConferenceChatActivity", "onEventMainThread EBPhoneNumberLoginStateChanged");
        // When login is lost, the group is exited through the exit presenter's exit method; the
        // success callback then leaves any call and closes the window.
        if (!event.isLoggedIn()) {
            getProgressPresenter();
            if (exitPresenter != null) {
                exitPresenter.exit(groupCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        // The title bar is styled first, then the conference bar is inflated and wired.
        super.initViews();
        requestChatRoomStatus();
        hideVideoCallEntry();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells ConferenceManager that the meeting window is no longer in the foreground.
        ConferenceManager.getInstance().setForeground(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Audio routing is reset through the Bluetooth manager only when no conference is active,
        // so leaving the window during a call keeps its output.
        if (!ConferenceManager.getInstance().isInConference()) {
            BluetoothManager.getInstance().resetAudio(true);
        }
    }

    @Override
    public void hideSelectionBar() {
        // Restores the left title text to the quit label when the selection bar goes away.
        setLeftTvText(R.string.conference_quit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-back is turned off, so the window closes only through the exit path.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These layout flags and the group code and type are set before super.onCreate, so they
        // are in place for the base class set-up that it starts.
        mIsFullScreen = true;
        mTitleBarColor = R.color.conference_background_color;
        mPingBarShow = false;
        groupCode = getIntent().getStringExtra("remote_code");
        displayMode = getIntent().getIntExtra("group_type", 0);
        super.onCreate(savedInstanceState);
        com.pellaro.commonlib.utils.StatusBarUtils.setColor(this, getResources().getColor(R.color.conference_background_color),
                Color.BLACK);
    }

    @Override
    protected void initPresenters() {
        // Only runs the invite action from updateRoomStatusUi; no presenter is built here, since
        // conferencePresenter is created in initChatPage.
        updateRoomStatusUi();
    }

    @Override
    protected void initAdapter(List<GroupUserRelate> result) {
        // Handles a loaded member list. An empty result returns after the base class has run and
        // keeps the old rows. Otherwise it copies the states onto the rows, sets the title and
        // conference id subtitle, puts this user first, and swaps the rows in place. It also
        // restores saved mute states, hands the list to the bar, answers a pending conference, and
        // sends pending invites.
        super.initAdapter(result);
        if (memberList == null) {
            memberList = new ArrayList<>();
        }
        if (result == null || result.size() == 0) {
            LogUtils.d("ConferenceChatActivity", "getGroupMemberListSucc groupUserRelateList 为空");
            return;
        }
        updateConferenceMemberStatus(result);
        setMidText(setInputText(initChatData()));
        if (!TextUtils.isEmpty(conferenceId)) {
            setUnderMidText("ID: " + conferenceId);
        } else {
            LogUtils.e("ConferenceChatActivity", "getGroupMemberListSucc mConferenceId is null>error!");
        }
        //将自己置于list集合的第一个
        moveSelfToFirst(result);
        // Clearing and refilling keeps the same list object that the bar and updateMemberCallState
        // index into.
        memberList.clear();
        memberList.addAll(result);
        //刷新member信息时，直接将保存的mute信息复制到member信息里面.
        for (GroupUserRelate r : result) {
            String code = r.getCode();
            ConferenceState conferenceState = memberStatusMap.get(code);
            if (conferenceState != null) {
                String muteState = conferenceState.getMuteState();
                if (!TextUtils.isEmpty(muteState)) {
                    r.setConferenceMuteStatus(muteState);
                }
            }
        }
        conferenceView.setRecyclerViewData(memberList);
        // An answer that waits for the member list runs here, once the rows exist.
        onInitExtra();
        // On the first list load the user joins the conference automatically if not already in it;
        // later reloads do not join again.
        if (isFirstLoad) {
            checkCanSend();
            isFirstLoad = false;
        }

        hideCalendarEventEntry();
    }

    @Override
    protected void setScreenShotDisabled(boolean bg) {
        // Adds only a log of the background flag to the base behaviour.
        super.setScreenShotDisabled(bg);
        LogUtils.d("ConferenceChatActivity", "switchToBackground isBg = " + bg);
    }


    @Override
    protected void onTitleClick() {
    }
    @Override
    public void onPanelPopped() {
        super.onPanelPopped();
        // When a bottom panel opens, the member list in the bar collapses to make room.
        conferenceView.collapseMembers();
    }
}
