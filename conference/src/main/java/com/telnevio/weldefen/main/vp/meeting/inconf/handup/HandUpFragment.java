package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.ListDividerDecoration;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.event.payload.CallEvent;
import com.telnevio.weldefen.main.event.payload.HangUpEvent;
import com.telnevio.weldefen.main.event.payload.JoinEvent;
import com.telnevio.weldefen.main.event.payload.StringPairEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Raised-hand list shown during a conference, where each hand can be accepted or refused, or all
 * refused at once. The page closes itself when the host changes and on each event handled below.
 */
public class HandUpFragment extends BaseFragment {

    private RecyclerView recyclerView;
    HandUpListAdapter adapter;

    private HandUpPresenter presenter;

    /**
     * The adapter is built on the first update only, so the item listener is attached once. Later
     * updates replace the whole list and redraw all rows.
     */
    void updateHandUpList(List<ParticipantPojo> pojoList) {
        if (adapter == null) {
            adapter = new HandUpListAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            adapter.setListener(new HandUpAdapterListener(this));
        }

        adapter.setPojoList(pojoList);
        adapter.notifyDataSetChanged();
    }

    public static HandUpFragment newInstance() {
        return new HandUpFragment();
    }

    /**
     * Created on first use and reused after that.
     */
    final HandUpPresenter getPresenter() {
        if (presenter == null) {
            presenter = new HandUpPresenter(new HandUpFragmentView(this));
        }
        return presenter;
    }

    private void loadHandUpList() {
        getPresenter().onStartLoad();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The divider is 1 dip high and drawn in the edging line color.
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(getActivity(), 1, getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip), getResources().getColor(R.color.edging_line));
        // The divider margin is set to 188 dip.
        dividerDecoration.setDividerMargin((int) getResources().getDimension(R.dimen.dimen_188_dip));

        recyclerView.addItemDecoration(dividerDecoration);
    }

    private void initViews() {
        setMidTitleRes(R.string.handup_list);
        setRightTextRes(R.string.refuse_all);
        setRightTextColor(getActivity().getResources().getColor(R.color.refuse_all_text_color));
        addContentView(R.layout.page_handup_list);
        initRecyclerView();
    }

    /**
     * Views are built before loading, so the recycler view exists when the first list arrives.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initViews();
        loadHandUpList();
    }

    /**
     * 全部拒绝 click
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Fast repeated taps are dropped. With no adapter yet, there is no shown list to refuse.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (adapter == null) {
            Logger.error(tag, "clickRight mHandupListAdapter is null>error!");
            return;
        }
        // This is the adapter's own live list, so refuseAll later removes exactly the rows shown.
        // Removing a list from itself empties it.
        getPresenter().refuseAll(adapter.getPojoList());
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(presenter);
        return presenters;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPairEvent event) {
        Logger.info(tag, "onEventMainThread EBChangeHost");
        // The second value of the pair is taken as the new host code. If myCode is empty or differs
        // from it, this account is no longer host and the page closes.
        String newHostCode = event.getSecond();
        String myCode = AccountMemory.getInstance().getCode();
        if (TextUtils.isEmpty(myCode) || !myCode.equals(newHostCode)) {
            Logger.info(tag, "onEventMainThread EBChangeHost host is changed to newHostCode =" + newHostCode);
            getActivity().finish();
        }
    }

    /**
     * A CallEvent, a HangUpEvent and a JoinEvent each close the page.
     */
    @Subscribe
    public void onEventMainThread(CallEvent event) {
        Logger.info(tag, "onEventMainThread EBConfDismiss");
        getActivity().finish();
    }

    @Subscribe
    public void onEventMainThread(HangUpEvent event) {
        Logger.info(tag, "onEventMainThread EBKickedOut");
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(JoinEvent event) {
        Logger.info(tag, "onEventMainThread EBReceiveGsmCall");
        getActivity().finish();
    }
}
