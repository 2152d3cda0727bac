/*
 * Shows the mail fetch interval choices as a list and lets the user pick one. onCreate builds the
 * views first, because the presenter callbacks draw into the recycler view. initData then creates
 * the presenter and asks it for the list, passing the interval type that EmailFetchManager
 * currently holds. It passes 0 instead when there is no mail account or no stored interval.
 * Presenter callbacks feed showFetchIntervals, and a successful selection also posts a
 * FetchIntervalChangedEvent on the default EventBus.
 */
package com.nordevan.pellaro.activity.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.adapter.email.FetchIntervalAdapter;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.FetchTimeInterval;
import com.nordevan.pellaro.event.FetchIntervalChangedEvent;
import com.nordevan.pellaro.model.EmailFetchInterval;
import com.nordevan.pellaro.presenter.email.FetchIntervalPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.RecyclerDividerDecoration;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class EmailFetchIntervalActivity extends BaseActivity {

  private FetchIntervalAdapter intervalAdapter;
  private RecyclerView recyclerView;
  /**
   * Created in initPresenter during onCreate; the adapter's click listener calls it, so it must
   * exist before any row can be clicked.
   */
  private FetchIntervalPresenter fetchIntervalPresenter;

  /**
   * 初始化视图.
   */
  private void initViews() {
    setMidText(R.string.fetch_new_data);
    setContentView(R.layout.page_email_fetch_interval);
    initRecyclerView();
  }

  public static void start(Context context) {
    ActivityUtils.startActivity(context, EmailFetchIntervalActivity.class);
  }

  /**
   * The first call creates the adapter, wires row clicks and attaches it to recyclerView, which
   * initRecyclerView must already have set. Later calls reuse the adapter and swap its contents:
   * clear, add the new list, then redraw.
   */
  private void showFetchIntervals(List<EmailFetchInterval> fetchIntervals) {
    if (intervalAdapter == null) {
      intervalAdapter = new FetchIntervalAdapter(this);
      intervalAdapter.setOnFetchIntervalClickListener(new FetchIntervalAdapter.OnFetchIntervalClickListener() {
        @Override
        public void onFetchIntervalClick(EmailFetchInterval fetchInterval, List<EmailFetchInterval> emailFetchIntervalList, int position) {
          LogUtils.log(TAG, "setOnFetchIntervalItemOnClickListener onClick");
          // The presenter reports the result back through onSelectFetchIntervalSuccess or
          // onFetchIntervalFailed.
          fetchIntervalPresenter.selectFetchInterval(fetchInterval, emailFetchIntervalList, position);
        }
      });
      recyclerView.setAdapter(intervalAdapter);
    }
    intervalAdapter.clearData();
    intervalAdapter.addData(fetchIntervals);
    intervalAdapter.notifyDataSetChanged();
  }

  /**
   * 数据初始化.
   */
  private void initData() {
    initPresenter();
    loadCurrentInterval();
  }

  private void initRecyclerView() {
    recyclerView = findViewById(R.id.recycler_view);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new RecyclerDividerDecoration(this, 1, R.drawable.divider_recycler));
  }

  private void initPresenter() {
    fetchIntervalPresenter = new FetchIntervalPresenter(new FetchIntervalPresenter.FetchIntervalView() {

      @Override
      public void onFetchIntervalFailed(String error) {
        toast(error);
      }

      @Override
      public void onGetFetchIntervalListSuccess(List<EmailFetchInterval> emailFetchIntervalList) {
        LogUtils.log(TAG, "onGetFetchIntervalListSuccess");
        showFetchIntervals(emailFetchIntervalList);
      }

      @Override
      public void onSelectFetchIntervalSuccess(List<EmailFetchInterval> emailFetchIntervalList) {
        // On a null or empty result no change event is posted and the list on screen is left as it
        // was.
        if (emailFetchIntervalList == null || emailFetchIntervalList.size() == 0) {
          LogUtils.log(TAG, "onSelectFetchIntervalSuccess emailFetchIntervalList is null");
          return;
        }
        // Other screens are told of the change before this list is redrawn with the returned
        // entries.
        EventBus.getDefault().post(new FetchIntervalChangedEvent());
        showFetchIntervals(emailFetchIntervalList);
      }
    });
  }

  private void loadCurrentInterval() {
    int fetchTimeIntervalType;
    // Without a mail account, EmailFetchManager is not asked and type 0 is sent.
    if (!EmailManager.hasMailAccount()) {
      LogUtils.log(TAG, "getFetchIntervalList mailAccount is null");
      fetchTimeIntervalType = 0;
    } else {
      FetchTimeInterval fetchTimeInterval = EmailFetchManager.getInstance().getFetchTimeInterval();
      if (fetchTimeInterval != null) {
        fetchTimeIntervalType = fetchTimeInterval.getFetchTimeIntervalType();
      } else {
        fetchTimeIntervalType = 0;
      }
    }
    fetchIntervalPresenter.getFetchIntervalList(fetchTimeIntervalType);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views come before data, since showFetchIntervals needs recyclerView from initRecyclerView.
    initViews();
    initData();
  }

}
