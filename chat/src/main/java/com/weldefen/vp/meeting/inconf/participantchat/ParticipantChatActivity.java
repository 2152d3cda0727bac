/*
 * Hosts two swipeable pages, the participant list and the conference chat, under a tab strip whose
 * labels are custom views. onCreate reads the page parameters from the launch extras, builds the
 * views and registers the listeners before it fills the pager. As a result, the tab listener
 * already exists when the pager is connected and the start tab is chosen. Both pages receive the
 * same launch extras. Each fragment's index in the list is its tab position, and the selection
 * listener bolds the matching label by that index.
 */
package com.weldefen.vp.meeting.inconf.participantchat;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.entity.GoConfPageParams;
import com.weldefen.vp.meeting.inconf.BaseConfActivity;
import com.weldefen.vp.meeting.inconf.participantchat.chat.ConfChatFragment;
import com.weldefen.vp.meeting.inconf.participantchat.participant.ParticipantFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：参会人员/聊天 实体容器（包含 参会人员/聊天 两个fragment）
 */
public class ParticipantChatActivity extends BaseConfActivity {
    /**
     * 会议页面参数请求实体
     */
    private GoConfPageParams goConfPageParams;
    private RelativeLayout layoutBack;
    private TabLayout tabLayout;
    private TextView participantTab;
    private TextView chatTab;
    private ViewPager viewPager;
    /**
     * Page order is fixed: index 0 is participants and index 1 is chat, and both setupTabViews and
     * the selection listener rely on these positions.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View participantTabView;
    private View chatTabView;
    private ParticipantPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentParams();
        initViews();
        setListeners();
        initTabsAndPages();
    }

    /**
     * 1)初始化intent参数
     */
    private void parseIntentParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This is the same key that ParticipantActivity.start writes under; when the extra is
            // missing or of another type, the field stays null and the first tab is shown.
            Serializable serializable = bundle.getSerializable("go_conf_page_params");
            if (serializable != null && serializable instanceof GoConfPageParams) {
                this.goConfPageParams = (GoConfPageParams) serializable;
            }
        }
    }

    /**
     * 2）1）初始化Views
     */
    private void initViews() {
        setTitleBarVisiable(View.GONE);
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.page_participant_chat);
        layoutBack = findViewById(R.id.layout_back);
        tabLayout = findViewById(R.id.tab_layout);
        initParticipantTab();
        initChatTab();
        viewPager = findViewById(R.id.viewpager);
    }

    /**
     * 2）1）初始化参会人tab
     */
    private void initParticipantTab() {
        // Inflated without a parent; the view is attached later, when setupTabViews makes it the
        // custom view of tab 0.
        participantTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_participaint, null);
        participantTab = participantTabView.findViewById(R.id.tv_participant_tab);
    }

    /**
     * 2）1）初始化聊天tab
     */
    private void initChatTab() {
        chatTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_chat, null);
        chatTab = chatTabView.findViewById(R.id.tv_chat_tab);
    }

    /**
     * 2）2）初始化tab和页面
     */
    private void initTabsAndPages() {
        addFragments();
        setupViewPager();
        setupTabViews();
        selectInitialTab();
    }

    /**
     * 2）2）1）添加tab页面
     */
    private void addFragments() {
        Bundle bundle = getIntent().getExtras();
        fragments.add(ParticipantFragment.newInstance(bundle));
        fragments.add(ConfChatFragment.newInstance(bundle));
    }

    /**
     * 2）2）2）配置ViewPager
     */
    private void setupViewPager() {
        adapter = new ParticipantPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // This call rebuilds the tabs from the adapter, one per fragment, so custom tab views can
        // only be set after it.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 2）2）4）配置TabView
     */
    private void setupTabViews() {
        // getTabAt returns null for an index with no tab, so this needs both fragments added by
        // addFragments.
        tabLayout.getTabAt(0).setCustomView(participantTabView);
        tabLayout.getTabAt(1).setCustomView(chatTabView);
    }

    /**
     * 2）2）5）选中初始tab
     */
    private void selectInitialTab() {
        // Without parameters the participant tab at index 0 is shown; ViewPager clamps an
        // out-of-range index, so a stored index of 5 opens the chat page at index 1.
        int tabIndex = goConfPageParams != null ? goConfPageParams.getGotoTabIndex() : 0;
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * 3）设置监听器
     */
    private void setListeners() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.info(TAG, "onTabSelected");
                if (tab == null) {
                    LogUtils.error(TAG, "onTabSelected tab is null>error!");
                    return;
                }
                int position = tab.getPosition();
                // Only one label is bold at a time: position 0 bolds participants and position 1
                // bolds chat, while any other position is logged and leaves both labels unchanged.
                if (position == 0) {
                    participantTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    chatTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else if (position == 1) {
                    participantTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    chatTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    LogUtils.error(TAG, "onTabSelected position =" + position + " not support>error!");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.info(TAG, "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.info(TAG, "onTabReselected");
            }
        });
    }
}
