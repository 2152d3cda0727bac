package com.telnevio.weldefen.main.vp.home.logged;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.grouprecyclerview.GroupRecyclerView;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferenceGroup;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.event.ConferenceEvent;
import com.telnevio.weldefen.main.event.ConfStateChangedEvent;
import com.telnevio.weldefen.main.event.ModifyUserInfoEvent;
import com.telnevio.weldefen.main.event.RefreshEvent;
import com.telnevio.weldefen.main.vp.home.BaseHomeFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页已登录时显示的内容
 */
public class LoggedHomeFragment extends BaseHomeFragment {

    /**
     * Created lazily on first use, so the event handlers, onResume and initView all share one
     * presenter.
     */
    final ConferenceListPresenter getPresenter() {
        if (conferenceListPresenter == null) {
            conferenceListPresenter = new ConferenceListPresenter(new LoggedHomeViewImpl(this));
        }

        return conferenceListPresenter;
    }

    private ConferenceListPresenter conferenceListPresenter;

    ConferenceListAdapter adapter;

    boolean isFirstLoad = true;

    public static LoggedHomeFragment newInstance() {
        return new LoggedHomeFragment();
    }

    protected AvatarImageView avatarView;

    private LinearLayout avatarNameLayout;

    private TextView nicknameView;

    private LinearLayout joinConfLayout;

    private LinearLayout createConfLayout;

    private LinearLayout emptyLayout;

    PtrClassicFrameLayout ptrFrame;

    GroupRecyclerView recyclerView;


    private void initAvatarView() {
        avatarNameLayout = findView(R.id.layout_avatar_name);
        avatarView = findView(R.id.iv_avatar);
        nicknameView = findView(R.id.tv_nickname);

        avatarNameLayout.setOnClickListener(new PullDownClickListener(this));
    }

    /**
     * 绑定加入会议和创建会议的点击事件
     */
    private void bindClickListeners() {
        joinConfLayout.setOnClickListener(new RefreshClickListener(this));
        createConfLayout.setOnClickListener(new ConfStateClickListener(this));
    }

    /**
     * 加载会议列表
     */
    private void loadConferences() {
        getPresenter().refresh(getActivity());
    }

    private void initPtrFrame() {
        ptrFrame = findView(R.id.ptr_frame);

        // Ties the pull-to-refresh header's last-update time to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new ConferenceListPtrHandler(this));
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ConferenceGroupItemDecoration());
    }

    /**
     * 初始化所有的视图布局
     */
    private void initViews() {
        // The page layout must be added before any findView call below, because every view is
        // looked up inside it.
        setTitleBarVisibility(View.GONE);
        addContentView(R.layout.page_logged_home);
        initAvatarView();

        joinConfLayout = findView(R.id.layout_join_conf);
        createConfLayout = findView(R.id.layout_create_conf);

        emptyLayout = findView(R.id.layout_empty_view);

        initRecyclerView();
        initPtrFrame();
    }

    /**
     * 更新会议列表
     * @param conferences 会议列表
     */
    boolean updateConferenceList(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferences) {
        // Returns true whenever the map has entries and the list is shown. For a null or empty map
        // it returns false and shows the empty layout instead.
        boolean positionFound = false;

        if (CollectionUtil.isMapNotEmpty(conferences)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            showConferenceList(conferences);

            positionFound = true;
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        return positionFound;
    }

    private void showConferenceList(final LinkedHashMap<ConferenceGroup, List<ConferencePojo>> conferences) {
        // The adapter and its click listener are set up only once. Later calls only replace the
        // data and regroup.
        if (adapter == null) {
            adapter = new ConferenceListAdapter(getActivity());
            recyclerView.setAdapter(adapter);

            adapter.setActionListener(new ConferenceItemClickListener(this));
        }

        adapter.setConferenceMap(conferences);

        // Runs after setConferenceMap so that the grouped list is rebuilt from the new map.
        recyclerView.refreshGroups();
    }

    void setNickname(String username) {
        // A null or empty name falls back to the app name plus the user suffix, in a different
        // gray from a real nickname.
        if (TextUtils.isEmpty(username)) {
            String name = getString(R.string.app_name);
            String suffix = getString(R.string.user);

            nicknameView.setText(name + suffix);

            nicknameView.setTextColor(getResources().getColor(R.color.gray_8));
        } else {
            nicknameView.setText(username);

            nicknameView.setTextColor(getResources().getColor(R.color.gray_9));
        }
    }

    /**
     * Order matters: the views must exist before the listeners are bound to them, and before
     * loading fills the list.
     */
    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        initViews();
        bindClickListeners();

        loadConferences();
    }

    /**
     * conferenceListPresenter stays null until getPresenter() has run. initView triggers that through
     * loadConferences.
     */
    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);
        presenters.add(conferenceListPresenter);

        return presenters;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(ConfStateChangedEvent e) {
        Logger.debug(tag, "onEventMainThread EBConfStateChanged");

        // Passes only the id and the new state. The presenter updates its in-memory list and
        // scrolls to that item.
        getPresenter().changeConfState(e.getConfId(), e.getNewConfState());
    }

    @Subscribe
    public void onEventMainThread(ConferenceEvent e) {
        Logger.debug(tag, "onEventMainThread EBInsertConference");
        getPresenter().insertConference(e.getConference());
    }

    @Subscribe
    public void onEventMainThread(ModifyUserInfoEvent e) {
        Logger.debug(tag, "onEventMainThread EBModifyUserInfo");
        setNickname(e.nickname);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent e) {
        Logger.debug(tag, "onEventMainThread EBRefreshAvatar");
        getPresenter().loadAvatar();
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so avatar, name and conference states changed
        // elsewhere show up here.
        super.onResume();

        getPresenter().loadAvatar();
        getPresenter().loadUsername();
        getPresenter().refreshConfState(getActivity());
    }
}
