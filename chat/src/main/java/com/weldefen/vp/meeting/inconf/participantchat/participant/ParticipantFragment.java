/*
 * Shows the participants of a conference, with a count above the list. onViewReady reads the page
 * parameters from the arguments, builds the list view and then asks a lazily created presenter for
 * the participants. Results come back through a callback that updates the count and fills the
 * adapter. The adapter is created on the first successful result, and later conference state
 * updates reach it only once it exists. Back navigation finishes whichever activity hosts the
 * fragment.
 */
package com.weldefen.vp.meeting.inconf.participantchat.participant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.fragment.BaseFragment;
import com.nordevan.pellaro.retorfit.entity.ConferenceState;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.weldefen.data.entity.GoConfPageParams;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：会议参会人页面
 */
public class ParticipantFragment extends BaseFragment {


    /**
     * RecyclerView 视图
     */
    private RecyclerView recyclerView;
    /**
     * 视频界面参数
     */
    private GoConfPageParams goConfPageParams;
    /**
     * 参会人数 view
     */
    private TextView participantCountView;
    /**
     * 参会人列表适配器
     */
    private ParticipantListAdapter participantAdapter;
    /**
     * 参会人列表presenter
     */
    private ParticipantListPresenter presenter;

    public static ParticipantFragment newInstance(Bundle bundle) {
        ParticipantFragment fragment = new ParticipantFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onViewReady(View contentView, Bundle savedInstanceState) {
        // Order matters: loadData needs the parsed parameters, and the callbacks need recyclerView
        // and participantCountView from initViews.
        parseArguments();
        initViews();
        loadData();
    }

    /**
     * 1）解析参数
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("go_conf_page_params");
            // Missing or wrongly typed parameters leave the field null, and loadData then stops
            // without making a request.
            if (serializable != null && serializable instanceof GoConfPageParams) {
                this.goConfPageParams = (GoConfPageParams) serializable;
            }
        }
    }

    /**
     * 显示参会人列表
     *
     * @param groupUserRelateList GroupUserRelate 列表
     */
    private void showParticipants(List<GroupUserRelate> groupUserRelateList) {
        // The adapter is attached on the first result only; later results reuse it, replace its
        // data and redraw every row.
        if (null == participantAdapter) {
            participantAdapter = new ParticipantListAdapter(getActivity());
            recyclerView.setAdapter(participantAdapter);
            participantAdapter.setParticipantListListener(new ParticipantListAdapter.ParticipantListListener() {
            });
        }
        participantAdapter.setData(groupUserRelateList);
        participantAdapter.notifyDataSetChanged();
    }

    /**
     * 2）初始化views
     */
    private void initViews() {
        setMidTextRes(R.string.conf_participant);
        // findView can only locate the count and list views after this layout has been added.
        addContentView(R.layout.page_participant);
        participantCountView = findView(R.id.tv_participant_count);
        initRecyclerView();
    }

    /**
     * 3）初始化RecyclerView
     */
    private void initRecyclerView() {
        //获取Recyclerview实例
        recyclerView = findView(R.id.recycler_view);
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        //设置分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.divider_recycler));
    }


    private void loadData() {
        // Without parameters nothing is requested, so the list stays empty and the count text
        // stays as the layout defines it.
        if (goConfPageParams == null) {
            LogUtils.error(tag, "initData mGoConfPageParams is null>error!");
            return;
        }
        getPresenter().getParticipantList(getActivity(), goConfPageParams);
    }

    private ParticipantListPresenter getPresenter() {
        // The presenter is created on first use and kept in the field, so repeated loads reuse the
        // same presenter and the callback bound to it.
        if (presenter == null) {
            ParticipantListPresenter.ParticipantListCallback callback = new ParticipantListPresenter.ParticipantListCallback() {
                @Override
                public void onGetParticipantListSuccess(int requestMode, List<GroupUserRelate> groupUserRelateList) {
                    LogUtils.info(tag, "getParticipantListSuccess requestMode=" + requestMode);
                    // A list that fails the isNotEmpty check counts as 0 without touching size, so
                    // an empty result shows 0, while a list of 12 entries shows 12.
                    int participantCount = ListUtils.isNotEmpty(groupUserRelateList) ? groupUserRelateList.size() : 0;
                    updateParticipantCount(participantCount);
                    showParticipants(groupUserRelateList);
                }

                @Override
                public void onGetParticipantListFailed(int requestMode, String errorMsg) {
                    LogUtils.info(tag, "getParticipantListFailed requestMode=" + requestMode + ",errorMsg=" + errorMsg);
                }


                @Override
                public void showLoading(String msg) {

                }

                @Override
                public void onConferenceStatesChanged(List<ConferenceState> conferenceStates) {
                    // State updates that arrive before the first participant list have no adapter
                    // to go to and are dropped.
                    if (participantAdapter != null) {
                        participantAdapter.updateConferenceStates(conferenceStates);
                    }
                }

                @Override
                public void showToast(String msg) {

                }
            };
            presenter = new ParticipantListPresenter(callback);
        }
        return presenter;
    }

    private void updateParticipantCount(int participantCount) {
        if (participantCountView != null) {
            // The count is passed as a String into the participant_count format, so 12 is inserted
            // as "12".
            String countText = String.format(getString(R.string.participant_count), "" + participantCount);
            participantCountView.setText(countText);
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // Finishes the host activity as well, so back leaves ParticipantActivity or the whole
        // ParticipantChatActivity, not just this page.
        getActivity().finish();
    }


}
