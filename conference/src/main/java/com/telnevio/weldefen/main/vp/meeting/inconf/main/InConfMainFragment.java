package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.DensityUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.event.StringEvent;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.event.payload.ConferenceState;
import com.telnevio.weldefen.main.event.payload.HangUpEvent;
import com.telnevio.weldefen.main.event.payload.IndexEvent;
import com.telnevio.weldefen.main.event.payload.JoinEvent;
import com.telnevio.weldefen.main.event.payload.LeaveEvent;
import com.telnevio.weldefen.main.event.payload.MuteEvent;
import com.telnevio.weldefen.main.event.payload.StringPairEvent;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.meeting.inconf.BaseInConfFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participant.ParticipantPresenterImpl;
import com.telnevio.weldefen.main.widget.RoundImageViewByXfermode;
import com.telnevio.weldefen.main.widget.SurfaceViewRendererWrapper;
import com.telnevio.weldefen.main.widget.SwitchButton;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zendanex.droid.lib.PeerConnectionUtils;

/**
 * Main in-conference page: builds the title bar, video area and action bar, wires click handlers,
 * and reacts to conference events from EventBus.
 */
public class InConfMainFragment extends BaseInConfFragment {

    ImageView netQualityLevelIcon;
    EmojiconTextView midTitleText;
    TextView underMidText;
    RelativeLayout inviteLayout;
    RelativeLayout switchCameraLayout;
    // video render
    SurfaceViewRendererWrapper videoRenderer;
    private FrameLayout videoHeadLayout;
    LinearLayout noVideoLayout;
    RoundImageViewByXfermode hostAvatar;
    TextView hostNameText;
    TextView timeText;
    // bottom bar
    View bottomBar;
    View belowArrowLayout;
    FrameLayout showHideParticipantLayout;
    ImageView showHideParticipantIcon;
    // action bar
    View actionBar;
    RecyclerView participantRecyclerView;
    SwitchButton muteButton;
    ImageView speakerButton;
    SwitchButton videoOpenButton;
    private Button participantButton;
    private Button chatButton;
    LinearLayout handUpLayout;
    TextView handUpCountText;
    private ViewStub resolutionStub;
    ScrollView resolutionScrollView;
    private TextView resolutionText;
    private RelativeLayout titleLayout;
    private LinearLayout midInfoLayout;
    private RelativeLayout exitLayout;
    InConfPresenter controller;
    private ParticipantPresenterImpl presenter;
    ParticipantAdapter participantAdapter;
    View titleBar;

    /**
     * 更新与会人数
     */
    void updateParticipants(List<ParticipantPojo> participants) {
        // The adapter and its listeners are created once, on the first update; later calls only
        // replace the list.
        if (participantAdapter == null) {
            participantAdapter = new ParticipantAdapter(getActivity(), participantRecyclerView);
            participantRecyclerView.setAdapter(participantAdapter);
            participantRecyclerView.addOnScrollListener(new RecyclerScrollListener(this));
            participantAdapter.setOnParticipantClickListener(new ParticipantClickListener(this));
        }
        participantAdapter.setParticipants(participants);
        participantAdapter.notifyDataSetChanged();
        // Posted so the loader runs after this call returns, on a later main-loop pass.
        participantRecyclerView.post(new ParticipantsLoader(this));
        // An empty participant list hides the show/hide toggle.
        showHideParticipantLayout.setVisibility(CollectionUtil.isListNotEmpty(participants) ? View.VISIBLE : View.GONE);
    }

    public static InConfMainFragment newInstance() {
        return new InConfMainFragment();
    }

    /**
     * Created lazily, so event handlers and onDestroy get the same controller whether or not
     * initData has run.
     */
    final InConfPresenter getController() {
        if (controller == null) {
            controller = new InConfPresenter(new InConfMainViewImpl(this));
        }
        return controller;
    }

    final ParticipantPresenterImpl getParticipantPresenter() {
        if (presenter == null) {
            presenter = new ParticipantPresenterImpl(new ParticipantListListener(this));
        }
        return presenter;
    }

    /**
     * Presenters are started first, then the media state is refreshed once with true.
     */
    private void initData() {
        getController().startAll();
        getParticipantPresenter().onStart();
        startConference();
    }

    private void bindListeners() {
        participantButton.setOnClickListener(new ParticipantsMenuClickListener(this));
        chatButton.setOnClickListener(new GuardedClickListener(this));
        muteButton.setOnClickListener(new TagPositionClickListener(this));
        speakerButton.setOnClickListener(new TagPositionMenuClickListener(this));
        videoOpenButton.setOnClickListener(new CheckedToggleClickListener(this));
        videoHeadLayout.setOnTouchListener(new VideoHeadTouchListener(this));
        exitLayout.setOnClickListener(new RefreshClickListener(this));
        inviteLayout.setOnClickListener(new InviteClickListener(this));
        switchCameraLayout.setOnClickListener(new FullScreenClickListener(this));
        handUpLayout.setOnClickListener(new HandUpActivityClickListener(this));
        showHideParticipantLayout.setOnClickListener(new DefaultActionClickListener(this));
        midInfoLayout.setOnClickListener(new SpeakerSwitchClickListener(this));
        netQualityLevelIcon.setOnClickListener(new NetQualityClickListener(this));
    }

    /**
     * Runs during initViews, before any participant update attaches an adapter to this
     * RecyclerView.
     */
    private void initRecycler() {
        participantRecyclerView = findView(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        participantRecyclerView.setLayoutManager(layoutManager);
        participantRecyclerView.setHasFixedSize(true);
    }

    private void initResolutionView() {
        // The resolution panel is inflated only while the screen sharing flag set by the activity
        // is on, and only once, since a non-null resolutionText skips it.
        if (MediaSessionManager.getInstance().isScreenSharing() && resolutionText == null) {
            View view = resolutionStub.inflate();
            resolutionScrollView = view.findViewById(R.id.scrollview);
            resolutionText = view.findViewById(R.id.tv_resolution);
            resolutionScrollView.setOnTouchListener(new ResolutionTouchListener(this));
        }
    }

    private void initTitleBar() {
        titleBar = findView(R.id.layout_title_bar);
        titleLayout = titleBar.findViewById(R.id.layout_title);
        // The top margin falls back from status bar height to notch height to a fixed 72 when each
        // lookup returns 0, keeping the title below the status area.
        int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity()); // 状态栏高度
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtils.getNotchHeight(getActivity());
        }
        if (statusBarHeight == 0) {
            statusBarHeight = 72;
        }
        Logger.info(tag, "initTitleBar statusBarHeight=" + statusBarHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        titleLayout.setLayoutParams(layoutParams);

        midInfoLayout = titleBar.findViewById(R.id.layout_mid_info);
        exitLayout = titleBar.findViewById(R.id.layout_exit);
        netQualityLevelIcon = titleBar.findViewById(R.id.iv_net_quality_level);
        midTitleText = titleBar.findViewById(R.id.tv_mid_title);
        underMidText = titleBar.findViewById(R.id.tv_under_mid_txt);
        inviteLayout = titleBar.findViewById(R.id.layout_invite);
        switchCameraLayout = titleBar.findViewById(R.id.layout_switch_camera);
    }

    private void initViews() {
        // title bar
        setTitleBarVisibility(View.GONE);
        // The page layout is added first; every findView below depends on it.
        addContentView(R.layout.page_in_conf_main);
        initTitleBar();
        // video render
        videoHeadLayout = findView(R.id.layout_video_head);
        videoRenderer = findView(R.id.video_renderer);
        noVideoLayout = findView(R.id.layout_no_video);
        hostAvatar = findView(R.id.iv_host_avatar);
        hostNameText = findView(R.id.tv_host_name);
        timeText = findView(R.id.tv_time);
        // bottom bar
        bottomBar = findView(R.id.layout_bottom_bar);
        belowArrowLayout = findView(R.id.layout_below_arrow);
        showHideParticipantLayout = findView(R.id.layout_show_hide_participant);
        showHideParticipantIcon = findView(R.id.iv_show_hide_participant);
        // action bar
        actionBar = findView(R.id.layout_action_bar);
        initRecycler();
        muteButton = findView(R.id.btn_mute);
        speakerButton = findView(R.id.btn_speaker);
        videoOpenButton = findView(R.id.btn_video_open);
        participantButton = findView(R.id.btn_participant);
        chatButton = findView(R.id.btn_conf_chat);
        handUpLayout = findView(R.id.layout_handup);
        handUpCountText = findView(R.id.tv_handup_count);

        // The renderer uses the shared peer connection EGL context and is released in onDestroy.
        videoRenderer.init(PeerConnectionUtils.getEglContext(), null);
        videoRenderer.setNeedCheckBufferSizeMatchSurfaceViewSize(true);

        resolutionStub = findView(R.id.vs_resolution_layout);
        initResolutionView();
    }

    private void startConference() {
        getController().refreshMediaState(true);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // Views are found before bindListeners and initData, which use them without null checks.
        initViews();
        bindListeners();
        initData();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        // Uses the fields directly rather than the lazy getters, so no presenter is created here.
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(controller);
        presenters.add(presenter);
        return presenters;
    }

    @Override
    public boolean interceptBack() {
        final Context context = getActivity();
        // Back is always consumed; a fast repeat press is ignored, otherwise the controller
        // handles leaving.
        if (ClickUtils.isFastClick()) {
            return true;
        }
        getController().clickBackButton(context);
        return true;
    }

    /**
     * Called by the activity on touch up; tells the controller the finger left the screen.
     */
    public void fingerOffScreen() {
        getController().fingerOffScreen();
    }

    /**
     * Called by the activity on touch down; tells the controller a finger is on the screen.
     */
    public void fingerOnScreen() {
        getController().fingerOnScreen();
    }

    public void onRotationChanged(int rotation) {
        // The rotation value is not used; any change refreshes participant chat.
        getController().refreshParticipantChat();
    }

    void setMuteEnabled(boolean enabled) {
        muteButton.setEnabled(enabled);
    }

    void setSpeakerEnabled(boolean enabled) {
        speakerButton.setEnabled(enabled);
    }

    @Override
    public void onDestroy() {
        // Renderer and adapter are released before the presenters, and the base class is called
        // last.
        if (videoRenderer != null) {
            videoRenderer.release();
        }
        if (participantAdapter != null) {
            participantAdapter.release();
        }
        getController().releaseAll();
        getParticipantPresenter().onRelease();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        Logger.info(tag, "onEventMainThread EBChangeHost");
        // Every StringPairEvent reinitializes mute state from the current conference.
        getController().initMuteState(MediaSessionManager.getInstance().getConference());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceState event) {
        Logger.info(tag, "onEventMainThread EBChangeSelfMuteState");
        // Audio enable is switched only for enabled events; a non-empty title is shown as a toast
        // either way.
        if (event.isEnabled()) {
            getController().switchAudioEnableWithNewMute(event.getCount(), event.isLocked(), false);
        }
        final String title = event.getTitle();
        if (!android.text.TextUtils.isEmpty(title)) {
            ToastUtil.showToastText(title);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallEvent event) {
        Logger.info(tag, "onEventMainThread EBConfDismiss");
        getController().exitConference(getActivity(), MediaSessionManager.getInstance().getConference().getConfId(), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MuteEvent event) {
        Logger.info(tag, "onEventMainThread EBFinishConfPage");
        getActivity().finish();
    }

    /**
     * No thread mode is set, so EventBus runs this on the posting thread; it exits as the
     * CallEvent handler does, then posts LeaveEvent.
     */
    @Subscribe
    public void onEventMainThread(HangUpEvent event) {
        Logger.info(tag, "onEventMainThread EBKickedOut");
        getController().exitConference(getActivity(), MediaSessionManager.getInstance().getConference().getConfId(), 1);
        EventBus.getDefault().post(new LeaveEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinEvent event) {
        Logger.info(tag, "onEventMainThread EBReceiveGsmCall");
        // Shows the disconnected dialog with no message.
        getController().showConferenceDisconnectedDialog((Context) getActivity(), (String) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexEvent event) {
        Logger.info(tag, "onEventMainThread EBScropAllLockRoom");
        getController().initConfInviteVisible(MediaSessionManager.getInstance().getConference());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringEvent event) {
        Logger.info(tag, "onEventMainThread EBAppendResolution");
        String resolution = event.getText();
        // Each non-empty resolution is appended on a new line and then scrolled into view; it is
        // ignored if the panel was never inflated.
        if (resolutionText != null && !android.text.TextUtils.isEmpty(resolution)) {
            resolutionText.append("\n");
            resolutionText.append(resolution);
            if (resolutionScrollView != null) {
                resolutionScrollView.post(new ScrollDownTask(this));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
