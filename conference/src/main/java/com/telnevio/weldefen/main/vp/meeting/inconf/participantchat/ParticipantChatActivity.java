/*
 * Full-screen page hosting the participant list and the meeting chat as two ViewPager pages under
 * a TabLayout with custom tab views. onCreate keeps the screen on and subscribes to EventBus. It
 * then reads the starting tab from the intent and builds views, listeners and tabs, in that order.
 * Any CallEvent, MuteEvent or HangUpEvent closes the page, and the subscription ends in onDestroy.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.event.payload.HangUpEvent;
import com.telnevio.weldefen.main.event.payload.MuteEvent;
import com.telnevio.weldefen.main.vp.meeting.inconf.BaseConfActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.chat.ConfChatFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant.ParticipantFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 参会人员与聊天页面
 */
public class ParticipantChatActivity extends BaseConfActivity {

    private RelativeLayout backLayout;
    private TabLayout tabLayout;
    /**
     * These are package-private so TabSelectionListener can switch their typeface. Both are set in
     * initViews, before any tab is selected.
     */
    TextView participantTabText;
    TextView chatTabText;
    private ViewPager viewPager;

    private ChatPagerAdapter pagerAdapter;

    /**
     * Shared by reference with ChatPagerAdapter, so addFragments must fill it before the adapter
     * is attached.
     */
    private List<Fragment> fragments;
    // 前往Tab页
    private int gotoTabIndex;

    private View participantTabView;

    private View chatTabView;

    public ParticipantChatActivity() {
        fragments = new ArrayList<>();
    }

    private void setupViewPager() {
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    private void readGotoTabIndex() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the key is missing, so the participant tab at index 0 is the
            // default.
            Integer tabIndex = bundle.getInt("goto_tab_index");
            if (tabIndex != null && tabIndex instanceof Integer) {
                gotoTabIndex = tabIndex;
            }
        }
    }

    private void initChatTab() {
        // Inflated without a parent; the view is attached later as the custom view of tab 1.
        chatTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_chat, null);
        chatTabText = chatTabView.findViewById(R.id.tv_chat_tab);
    }

    private void initTabs() {
        // Order matters: the adapter reads the filled fragment list, and setupWithViewPager
        // creates one tab per page. attachTabViews needs tabs 0 and 1 to exist, and the starting
        // page is selected last.
        addFragments();
        setupViewPager();
        attachTabViews();
        selectInitialTab();
    }

    private void addFragments() {
        fragments.add(ParticipantFragment.newInstance());
        fragments.add(ConfChatFragment.newInstance());
    }

    private void setListeners() {
        backLayout.setOnClickListener(new BackClickListener(this));
        // Added before initTabs runs, so tab selections made while the tabs are set up already
        // reach the listener.
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
    }

    private void initParticipantTab() {
        participantTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_participaint, null);
        participantTabText = participantTabView.findViewById(R.id.tv_participant_tab);
    }

    private void selectInitialTab() {
        viewPager.setCurrentItem(gotoTabIndex);
    }

    private void initViews() {
        setContentView(R.layout.page_participant_chat);

        backLayout = findViewById(R.id.layout_back);
        tabLayout = findViewById(R.id.tab_layout);
        initParticipantTab();
        initChatTab();

        viewPager = findViewById(R.id.viewpager);

    }

    private void attachTabViews() {
        tabLayout.getTabAt(0).setCustomView(participantTabView);
        tabLayout.getTabAt(1).setCustomView(chatTabView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered before super.onCreate, and guarded because EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onCreate(savedInstanceState);
        readGotoTabIndex();
        initViews();
        setListeners();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips unregistering when this instance is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * No thread mode is given here or on the HangUpEvent handler, so EventBus calls both on the
     * posting thread. The MuteEvent handler is delivered on the main thread.
     */
    @Subscribe
    public void onEventMainThread(CallEvent event) {
        Logger.info(TAG, "onEventMainThread EBConfDismiss");
        finish();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEventMainThread(MuteEvent event) {
        Logger.info(TAG, "onEventMainThread EBFinishConfPage");
        finish();
    }

    @Subscribe
    public void onEventMainThread(HangUpEvent event) {
        Logger.info(TAG, "onEventMainThread EBKickedOut");
        finish();
    }
}
