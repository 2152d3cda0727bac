/*
 * Runs the in-conference main screen: on view ready it registers for EventBus, reads the
 * conference parameters from its arguments, builds the layout, attaches click handlers, then loads
 * the title and participants, disables the audio switches and starts the voice conference.
 * Presenters are created lazily by getters, and their callbacks write back into the title bar,
 * host name and avatar, participant row and speaker switch. Main-thread EventBus handlers reload
 * participants, enable or disable the mute and speaker switches as the own call state changes, and
 * forward conference states. Leaving goes from back press through the exit-group presenter, which
 * leaves the call and finishes the activity on success.
 */
package com.weldefen.vp.meeting.inconf.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.event.GroupChangeEvent;
import com.nordevan.pellaro.event.CallStateEvent;
import com.nordevan.pellaro.event.ConfStateEvent;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.ConfCallPresenter;
import com.nordevan.pellaro.presenter.group.ExitGroupPresenter;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.retorfit.entity.IsMeeting;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchButton;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.entity.GoConfPageParams;
import com.weldefen.vp.meeting.inconf.participantchat.participant.ParticipantListPresenter;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组会页面fragment
 */
public class InConfMainFragment extends BaseFragment {

    /**
     * Read from the "go_conf_page_params" argument; stays null, as do the four strings below, when
     * that argument is missing or of another type.
     */
    private GoConfPageParams pageParams;
    /**
     * Serves as the group chat id, as the suffix of the call group id, and as the filter for
     * GroupChangeEvent and ConfStateEvent.
     */
    private String confId;
    /**
     * Passed to ConfCallPresenter both to start the call and to check whether the user is
     * currently in it.
     */
    private String conference;
    private String confName;
    /**
     * Only used by the invite dialog opened from the title bar's right button.
     */
    private String confInviteId;

    private RecyclerView recyclerView;
    private Button participantButton;
    private Button confChatButton;
    /**
     * Both switches start unclickable in initData and become clickable only after a CallStateEvent
     * of type 0.
     */
    private SwitchButton muteSwitch;
    /**
     * Its tag holds the last voiceState reported by onSpeakerStateChanged, which the click handler
     * reads back.
     */
    private SwitchButton speakerSwitch;


    private AvatarImageView hostAvatar;
    private TextView hostName;

    /**
     * The presenters below stay null until their getter first runs, so code should go through the
     * getters rather than the fields.
     */
    private TitleBarPresenter titleBarPresenter;
    private ParticipantListPresenter participantPresenter;
    private ExitGroupPresenter exitGroupPresenter;
    private ConfCallPresenter confCallPresenter;
    /**
     * Built with a null argument and only used for setMute on the own user.
     */
    private BurnMsgPresenter muteController;
    /**
     * Created with the first participant list result, so mute state updates arriving before then
     * are dropped.
     */
    private ParticipantAdapter participantAdapter;

    /**
     * Returns a fragment with no arguments; the caller has to supply the GoConfPageParams bundle
     * before the view is ready, or all conference fields stay null.
     */
    public static InConfMainFragment newInstance() {
        return new InConfMainFragment();
    }

    @Override
    public void onViewReady(View root, Bundle savedInstanceState) {
        // The guard avoids registering the same subscriber twice when the view is rebuilt while
        // the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: arguments fill confId and the other strings used by listeners and
        // initData, and views must exist before listeners attach and data binds.
        loadArguments();
        initViews();
        setListeners();
        initData();
    }

    /**
     * The adapter is created and attached only on the first result; later results reuse it and
     * just swap the data and refresh.
     */
    private void updateParticipants(List<GroupUserRelate> datas) {
        if (participantAdapter == null) {
            participantAdapter = new ParticipantAdapter(getActivity());
            recyclerView.setAdapter(participantAdapter);
        }
        participantAdapter.setData(datas);
        participantAdapter.refresh();
    }

    /**
     * 加载页面参数
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable object = bundle.getSerializable("go_conf_page_params");
            // 加载会议参数
            if (object != null && object instanceof GoConfPageParams) {
                pageParams = (GoConfPageParams) object;
                confId = pageParams.getConfId();    // 会议id
                confInviteId = pageParams.getConfInviteId();    // 会议邀请id
                conference = pageParams.getConference();
                confName = pageParams.getConfName();    // 会议名称
            }
        }
    }

    /**
     * Changes only whether the switch can be tapped, not its checked state.
     */
    private void setMuteEnabled(boolean enabled) {
        if (enabled) {
            muteSwitch.setClickableState();
        } else {
            muteSwitch.setUnClickableState();
        }
    }

    /**
     * 初始化View控件
     */
    private void initViews() {
        setTitleBackgroundColor(getResources().getColor(R.color.conf_main_bg));
        setContentBackgroundResource(R.color.conf_main_bg);
        setLeftImage(R.drawable.ic_conf_titlebar_exit);
        setRightImage(R.drawable.ic_conf_titlebar_invite);
        setMidTextColor(getResources().getColor(R.color.white));
        setUnderMidTextColor(getResources().getColor(R.color.white));
        addContentView(R.layout.page_in_conf_main);

        hostAvatar = findView(R.id.iv_host_avatar);
        hostName = findView(R.id.tv_host_name);

        // Runs after addContentView so the recycler view exists in the inflated layout.
        initRecyclerView();

        muteSwitch = findView(R.id.btn_mute);
        speakerSwitch = findView(R.id.btn_speaker);
        participantButton = findView(R.id.btn_participant);
        confChatButton = findView(R.id.btn_conf_chat);

    }

    private void setSpeakerEnabled(boolean enabled) {
        if (enabled) {
            speakerSwitch.setClickableState();
        } else {
            speakerSwitch.setUnClickableState();
        }
    }

    private void initRecyclerView(){
        recyclerView = findView(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Participants are laid out in one horizontally scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Tells RecyclerView its size does not depend on adapter contents, so data changes need
        // not relayout the list itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * 初始化点击响应
     */
    private void setListeners() {
        participantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps within the debounce window of isFastClick are ignored.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                getTitleBarPresenter().showParticipants(getActivity());
            }
        });

        confChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Opens the group chat for confId with confName; the other arguments are the
                // literal 1 and null.
                GroupChatActivity.start(getActivity(), 1, confId, confName, null);
            }
        });

        muteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // When the user is not in the conference the tap is refused with only a log entry,
                // and the switch keeps its state.
                if (!getConfCallPresenter().isSelfInConference(conference)) {
                    LogUtils.e(tag, "self not in call can not switch mute>warn!");
                    return;
                }
                // Toggle first, then read getChecked: the same checked value goes to
                // setCallActive, to the mute controller as "MUTE" or "UNMUTE" for the current user
                // in confId, and to the participant presenter so the own entry matches.
                muteSwitch.toggle();
                getConfCallPresenter().setCallActive(muteSwitch.getChecked());
                getMuteController().setMute(confId, AccountManager.getInstance().getUserId(), muteSwitch.getChecked() ? "MUTE" : "UNMUTE", true);
                getParticipantPresenter().updateMuteState(muteSwitch.getChecked() ? "MUTE" : "UNMUTE");
            }
        });
        speakerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (!getConfCallPresenter().isSelfInConference(conference)) {
                    LogUtils.e(tag, "self not in call can not switch speaker>warn!");
                    return;
                }
                // The tap does not switch devices itself: the stored voiceState, 0 when no tag was
                // set yet, is handed to setSpeakerMode, and the presenter answers through
                // onShowSpeakerMenu or onSpeakerStateChanged.
                Object tag = speakerSwitch.getTag();
                int voiceState = 0;
                if (tag != null && tag instanceof Integer) {
                    voiceState = (int) tag;
                }
                getConfCallPresenter().setSpeakerMode(voiceState);
            }
        });
    }

    /**
     * 初始化塞入数据
     */
    private void initData() {
        // pageParams may be null here when the arguments were missing.
        getTitleBarPresenter().bindPageParams(pageParams);  // 加载头部标题栏信息
        getParticipantPresenter().loadParticipants(getActivity(), pageParams);   // 加载参会人员
        // Audio switches stay disabled until the own call is established, see the CallStateEvent
        // handler.
        setMuteEnabled(false);
        setSpeakerEnabled(false);
        joinConference();
    }

    private void joinConference() {
        // The call group id is confId prefixed with "group"; for example confId "42" gives
        // "group42".
        String groupId = "group" + confId;
        // The cast requires the hosting activity to extend BaseActivity.
        getConfCallPresenter().startConference((BaseActivity) getActivity(), confId, conference, groupId);
    }


    /**
     * 获取会议标题表现层
     */
    private TitleBarPresenter getTitleBarPresenter() {
        // Callbacks put the invite id under the title, rebuild the title from name and count
        // through updateGroupName, and set the host name text.
        if (titleBarPresenter == null) {
            titleBarPresenter = new TitleBarPresenter(new TitleBarPresenter.TitleBarCallback() {
                @Override
                public void onInviteIdChanged(String inviteId) {
                    LogUtils.i(tag, "showTitleBarInviteId inviteId=" + inviteId);
                    setUnderMidText(inviteId);
                }

                @Override
                public void onTitleChanged(String confName, int participantCount) {
                    LogUtils.i(tag, "showTitleBarTitle confName=" + confName + ",participantCount=" + participantCount);
                    updateGroupName(confName, participantCount);
                }

                @Override
                public void onHostNameChanged(String hostName) {
                    LogUtils.i(tag, "showHostName name=" + hostName);
                    InConfMainFragment.this.hostName.setText(hostName);
                }
            });
        }
        return titleBarPresenter;
    }

    /**
     * 获取参会者展示表现层
     */
    private ParticipantListPresenter getParticipantPresenter() {
        if (participantPresenter == null) {
            participantPresenter = new ParticipantListPresenter(new ParticipantListPresenter.ParticipantListCallback() {
                @Override
                public void onParticipantListSuccess(int requestMode, List<GroupUserRelate> datas) {
                    LogUtils.i(tag, "getParticipantListSuccess requestMode=" + requestMode);
                    // The title count is the list size, for example five users gives count 5 with
                    // the name from pageParams; the title is skipped if either is null, but
                    // updateParticipants still receives the list.
                    if(datas != null && pageParams != null) {
                        updateGroupName(pageParams.getConfName(), datas.size());
                    }
                    updateParticipants(datas);
                }

                @Override
                public void onParticipantListFailed(int requestMode, String errorMsg) {
                    LogUtils.i(tag, "getParticipantListFailed requestMode=" + requestMode + ",errorMsg=" + errorMsg);
                }

                @Override
                public void onHostNameChanged(String hostName) {
                    LogUtils.i(tag, "showHostName hostName=" + hostName);
                    InConfMainFragment.this.hostName.setText(hostName);
                }

                @Override
                public void onHostHeadUrlChanged(String hostHeadUrl) {
                    LogUtils.i(tag, "showHostHeadUrl headUrl=" + hostHeadUrl);
                    AvatarLoader.display(getActivity(), hostAvatar, hostHeadUrl, R.drawable.ic_account_default_head);
                }

                @Override
                public void onMuteStatesUpdated(List<ConferenceState> stateList) {
                    LogUtils.i(tag, "updateConfMuteState");
                    // States that arrive before any participant list has created the adapter are
                    // not stored.
                    if(participantAdapter != null) {
                        participantAdapter.updateMuteStates(stateList);
                    }
                }
            });
        }
        return participantPresenter;
    }


    /**
     * 获取离开组会表现层
     */
    private ExitGroupPresenter getExitGroupPresenter() {
        // On success the voice call is left only if the user is still in it, the call is marked
        // inactive, and the page finishes; on error only the progress dialog is dismissed and the
        // page stays.
        if (exitGroupPresenter == null) {
            exitGroupPresenter = new ExitGroupPresenter(new ExitGroupPresenter.ExitGroupCallback() {
                @Override
                public void onProgressChanged(boolean isShow) {
                    LogUtils.i(tag, "showProgress isShow=" + isShow);
                    if (isShow) {
                        // The progress dialog is shown with an empty message.
                        showProgressDialogIfAlive("");
                    } else {
                        dismissProgressDialog();
                    }
                }

                @Override
                public void onExitGroupSuccess(String confId) {
                    LogUtils.i(tag, "exitGroupSuccess id=" + confId);
                    // 结束语音会议
                    if (getConfCallPresenter().isSelfInConference(conference)) {
                        getConfCallPresenter().leaveConference();
                    }
                    getConfCallPresenter().setCallActive(false);
                    // 销毁页面
                    dismissProgressDialog();
                    getActivity().finish();
                }

                @Override
                public void onExitGroupError(String errorMsg) {
                    LogUtils.i(tag, "exitGroupError msg=" + errorMsg);
                    dismissProgressDialog();
                }
            });
        }
        return exitGroupPresenter;
    }

    /**
     * 获取语音会议表现层
     */
    private ConfCallPresenter getConfCallPresenter() {
        if (confCallPresenter == null) {
            confCallPresenter = new ConfCallPresenter(new ConfCallPresenter.ConfCallCallback() {
                @Override
                public void onSelfJoinResult(boolean isSuccess) {
                    LogUtils.i(tag, "onSelfJoinConferenceResult isSuccess=" + isSuccess);
                    // A failed self-join closes the page at once; success is only logged.
                    if (!isSuccess) {
                        LogUtils.e(tag, "onSelfJoinConferenceResult join self failed and finish page>warn!");
                        getActivity().finish();
                    }
                }

                @Override
                public void onSelfMuteChanged(boolean isMuted) {

                }

                @Override
                public void onShowSpeakerMenu(int voiceState) {
                    showSpeakerMenu(voiceState);
                }

                @Override
                public void onSpeakerStateChanged(int voiceState) {
                    LogUtils.i(tag, "changeSpeakerSwitch voiceState=" + voiceState);
                    // The tag is stored before the look changes, so the next tap sends this state
                    // to setSpeakerMode.
                    speakerSwitch.setTag(voiceState);
                    // 2: 听筒, 3: 蓝牙
                    if(voiceState == 2 || voiceState == 3) {
                        speakerSwitch.setUnCheckedState();
                    } else {
                        speakerSwitch.setCheckedState();
                    }
                }

                @Override
                public void onMeetingLoaded(IsMeeting meeting) {

                }
            });
        }
        return confCallPresenter;
    }

    private BurnMsgPresenter getMuteController() {
        if (muteController == null) {
            muteController = new BurnMsgPresenter(null);
        }
        return muteController;
    }

    /**
     * 显示音频输出设备选择弹窗
     */
    private void showSpeakerMenu(int voiceState) {
        // A grid-style sheet that closes on back or outside touch, offering bluetooth, earpiece
        // and speaker.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity())
                .build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .useGridStyle();
        // Marked as selected when voiceState is 3; a resource of 0 means no mark.
        dialog.addItemWithImages(getResources().getString(R.string.blue_tooth_device),
                ActionSheetDialog.SheetItemColor.BLACK,
                R.drawable.speaker_bluetooth,
                voiceState == 3 ? R.drawable.speaker_select : 0,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getConfCallPresenter().switchToBluetooth();
                    }
                });
        // Marked as selected when voiceState is 2.
        dialog.addItemWithImages(getResources().getString(R.string.earpiece_device),
                ActionSheetDialog.SheetItemColor.BLACK,
                R.drawable.speaker_phone,
                voiceState == 2 ? R.drawable.speaker_select : 0,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getConfCallPresenter().switchToEarpiece();
                    }
                });
        // Marked as selected when voiceState is 1.
        dialog.addItemWithImages(getResources().getString(R.string.speaker_device),
                ActionSheetDialog.SheetItemColor.BLACK,
                R.drawable.speaker_speaker,
                voiceState == 1 ? R.drawable.speaker_select : 0,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getConfCallPresenter().switchToSpeaker();
                    }
                });
        dialog.show();
    }

    @Override
    public boolean handleBackPressed() {
        // Back is always consumed, even when the tap is debounced; the page finishes only once the
        // exit presenter reports success.
        if (ClickUtils.isFastClick()) {
            return true;
        }
        getExitGroupPresenter().exitGroup(getActivity(), confId);
        return true;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; only the right title bar layout, which shows the
        // invite icon, is handled here.
        super.onClick(view);
        if (view.getId() == R.id.rightLayout) {
            // 右侧邀请按钮
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Uses confName and confInviteId from the arguments, not an invite id later reported
            // by onInviteIdChanged.
            getTitleBarPresenter().showInviteDialog(getActivity(), confName, confInviteId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onViewReady so no events reach a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Releases the shared ConferenceDataManager instance together with this page.
        ConferenceDataManager.getInstance().release();
    }

    /**
     * EventBus 群组信息变更事件
     */
    public void onEventMainThread(GroupChangeEvent event) {
        // Only changes to this conference's group trigger a participant reload.
        if (confId.equals(event.groupId)) {
            getParticipantPresenter().refreshParticipants(getActivity(), confId);
        }
    }

    /**
     * 自己通话状态变更
     */
    public void onEventMainThread(CallStateEvent event) {
        int type = event.getType();
        LogUtils.i(tag, "onEventMainThread EBSelfConfCallState type=" + type);
        // Type 0 enables both switches and starts the own call, type 1 disables them, and any
        // other type is ignored.
        if (type == 0) {
            setMuteEnabled(true);
            setSpeakerEnabled(true);
            getConfCallPresenter().startSelfCall();
        } else if(1 == type) {
            setMuteEnabled(false);
            setSpeakerEnabled(false);
        }
    }

    /**
     * 会议状态变更
     */
    public void onEventMainThread(final ConfStateEvent confStateEvent) {
        LogUtils.i(tag, "onEventMainThread EBConfState");
        // States for other conferences are ignored; matching compares the event's group code with
        // confId.
        if (!confId.equals(confStateEvent.getGroupCode())) {
            return;
        }
         ArrayList<ChatMsg.Body.DataList> states = confStateEvent.getStates();
         // The raw state list is handed to the participant presenter unchanged.
         getParticipantPresenter().updateStates(states);
    }

}
