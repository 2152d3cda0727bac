package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.LineDividerDecoration;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.event.payload.CountEvent;
import com.telnevio.weldefen.main.event.payload.IndexEvent;
import com.telnevio.weldefen.main.event.payload.StringPairEvent;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;
import com.telnevio.weldefen.main.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 参会成员操作栏及触发动作
public class ParticipantFragment extends BaseFragment {

    // 生命周期及其方法
    public static ParticipantFragment newInstance() {
        // The participant page and its operate bar. The bar moves and fades as the bottom sheet
        // slides.
        return new ParticipantFragment();
    }

    private void initLayout() {
        setTitleBarVisibility(View.GONE);
        // The content view must be added before the findView calls in the init methods below.
        addContentView(R.layout.page_participant);
        initRecyclerView();
        initOperateBar();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        LineDividerDecoration divider = new LineDividerDecoration(getActivity(), 1,
                getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip),
                getResources().getColor(R.color.edging_line));
        recyclerView.addItemDecoration(divider);
    }

    private void initOperateBar() {
        operateBar = (FrameLayout) findView(R.id.layout_operate_bar);
        hostOperateBar = (LinearLayout) findView(R.id.layout_host_operate_bar);
        ordinaryOperateBar = (LinearLayout) findView(R.id.layout_ordinary_participant_operate_bar);

        muteEveryoneSwitch = (SwitchButton) findView(R.id.btn_mute_everyone);
        unmuteEveryoneSwitch = (SwitchButton) findView(R.id.btn_unmute_everyone);
        handUpToSpeakSwitch = (SwitchButton) findView(R.id.btn_hand_up_to_speak);
        lockRoomSwitch = (SwitchButton) findView(R.id.btn_lock_room);

        // The runnable is posted, so it runs after this initialisation pass instead of inline.
        operateBar.post(new ParticipantScrollRunnable(this));
    }

    private void bindClickListeners() {
        muteEveryoneSwitch.setOnClickListener(new MuteEveryoneSwitchClickListener(this));
        unmuteEveryoneSwitch.setOnClickListener(new UnmuteEveryoneSwitchClickListener(this));
        handUpToSpeakSwitch.setOnClickListener(new HandUpToSpeakSwitchClickListener(this));
        lockRoomSwitch.setOnClickListener(new LockRoomSwitchClickListener(this));
    }

    private void initPresenters() {
        getPresenter().start();
        getOperatePresenter().refreshOperateBar();
    }

    private ParticipantListPresenter getPresenter() {
        if (presenter == null) {
            // Created on first use with a view adapter wrapping this fragment, and kept for the
            // fragment's lifetime.
            presenter = new ParticipantListPresenter(new ParticipantListViewAdapter(this));
        }
        return presenter;
    }

    private OperatePresenter operatePresenter;

    final OperatePresenter getOperatePresenter() {
        if (operatePresenter == null) {
            // Created on first use, so click handlers and event handlers can reach it before or
            // after initPresenters.
            operatePresenter = new OperatePresenter(new OperateBarCallback(this));
        }
        return operatePresenter;
    }

    private ParticipantListPresenter presenter;

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);
        presenters.add(operatePresenter);
        return presenters;
    }

    // 参会人相关属性
    private RecyclerView recyclerView;

    /**
     * Null until the first participant list arrives.
     */
    ParticipantAdapter adapter;
    private FrameLayout operateBar;

    LinearLayout hostOperateBar, ordinaryOperateBar;
    SwitchButton muteEveryoneSwitch, unmuteEveryoneSwitch, handUpToSpeakSwitch, lockRoomSwitch;

    /**
     * A value of 0 in any of these caches means "not known yet". The getter retries the lookup on
     * every call until it gets a non-zero value.
     */
    private int minPeekHeight, bottomBarHeight, parentHeight, peekHeight;

    void setAdapterShowOperate(boolean ifShowOperateMore) {
        if (adapter != null) {
            adapter.setOperable(ifShowOperateMore, true);
        }
    }

    void updateParticipants(List<ParticipantPojo> participants, boolean resetUpdate) {
        if (adapter == null) {
            // The adapter is created on the first update and attaches the row click listener once.
            // recyclerView must already be initialised.
            adapter = new ParticipantAdapter(getActivity(), recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setOnParticipantClickListener(new ParticipantItemClickListener(this));
        }
        adapter.setParticipants(participants);
        adapter.setOperable(resetUpdate, false);
        adapter.notifyDataSetChanged();
    }

    private int computeTranslation(float slideOffset) {
        int translationY;
        // Above collapsed, offset scales the travel from peek height up to full height. Below it,
        // offset scales the peek height. Example: parent 1000 and peek 800 give 100 at offset 0.5,
        // and -200 at offset -0.25.
        if (slideOffset > 0) {
            translationY = (int) ((getParentHeight() - getPeekHeight()) * slideOffset);
        } else {
            translationY = (int) (getPeekHeight() * slideOffset);
        }
        return translationY;
    }

    private float computeSlideOffset(float slideOffset) {
        // Alpha stays 1 at or above collapsed. Below that it fades linearly until the sheet has
        // dropped peek minus bottom bar minus min peek, and it is clamped to 0 past that point.
        // Example: peek 800, bottom bar 100, min peek 200 gives 500, so moving 250 gives 0.5.
        float result = 1f;
        if (slideOffset < 0) {
            final int maxMoveValueY = getPeekHeight() - getBottomBarHeight() - getMinPeekHeight();
            result = 1 - Math.abs(slideOffset * getPeekHeight()) / maxMoveValueY;
            if (result < 0) {
                result = 0;
            }
        }
        return result;
    }

    final int getPeekHeight() {
        if (peekHeight == 0) {
            // Example: a parent height of 1000 gives a peek height of 800. While the parent height
            // is still 0, this stays 0 and is computed again on the next call.
            peekHeight = (int) (getParentHeight() * 0.8);
        }
        return peekHeight;
    }

    private int getParentHeight() {
        if (parentHeight == 0) {
            Fragment parentFragment = getParentFragment();
            // The height is only known when the parent is a ParticipantChatFragment. Otherwise it
            // stays 0.
            if (parentFragment != null && parentFragment instanceof ParticipantChatFragment) {
                parentHeight = ((ParticipantChatFragment) parentFragment).getContentHeight();
            }
        }
        return parentHeight;
    }

    private int getBottomBarHeight() {
        if (bottomBarHeight == 0) {
            bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.dimen_104_dip);
        }
        return bottomBarHeight;
    }

    private int getMinPeekHeight() {
        if (minPeekHeight == 0) {
            minPeekHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_144_dip);
        }
        return minPeekHeight;
    }

    final void moveOperateBar(int peekHeight, int translationY, float alpha) {
        // Example: peek 800, min peek 200, bottom bar 100 and translation 50 put the bar at 550.
        int targetPeekHeight = peekHeight - getMinPeekHeight();
        int translationTargetY = targetPeekHeight - getBottomBarHeight() + translationY;
        operateBar.setTranslationY(translationTargetY);
        operateBar.setAlpha(alpha);
    }

    public void hideLoading() {
        // Clears the cached parent height, so the next lookup asks the parent fragment again.
        parentHeight = 0;
    }

    public void onBottomSheetSlide(View bottomSheet, float slideOffset) {
        int translationY = computeTranslation(slideOffset);
        float alpha = computeSlideOffset(slideOffset);
        moveOperateBar(getPeekHeight(), translationY, alpha);
    }

    public void onBottomSheetStateChanged(View bottomSheet, int newState) {
        int peekHeight;
        switch (newState) {
            // Only the settled expanded and collapsed states snap the bar. Dragging, settling and
            // other states return here, and the slide callback handles them.
            case BottomSheetBehavior.STATE_EXPANDED:
                peekHeight = getParentHeight();
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                peekHeight = getPeekHeight();
                break;
            default:
                return;
        }
        // A settled sheet leaves the bar with no extra offset and fully opaque.
        moveOperateBar(peekHeight, 0, 1f);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        registerOnStart = false;
        // The layout comes before the presenters, because presenter callbacks write into the
        // views. Clicks are bound last, once the switches exist.
        initLayout();
        initPresenters();
        bindClickListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the session listeners, so they stop writing into a destroyed view.
        getPresenter().release();
    }

    /**
     * EventBus监听，主持人变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        // Main thread delivery is required because the host change updates views.
        Logger.debug(tag, "onEventMainThread EBChangeHost");
        getOperatePresenter().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountEvent event) {
        int muteState = event.getCount();
        Logger.debug(tag, "onEventMainThread EBScropAllChangeMuteState muteState=" + muteState);
        // Here the flag is false. LockRoomClickListener passes true for the same kind of update
        // when the change comes from a local click.
        getOperatePresenter().updateMuteState(muteState, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexEvent event) {
        int lockRoom = event.getIndex();
        Logger.debug(tag, "onEventMainThread EBScropAllLockRoom lockRoom=" + lockRoom);
        getOperatePresenter().updateRoomState(event.getIndex(), false);
    }

}
