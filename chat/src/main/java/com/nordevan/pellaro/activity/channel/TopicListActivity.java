/*
 * Shows one team's topics in a pull-to-refresh list that loads page by page through
 * TopicPresenter, and lets the user open, pin, unpin or delete a topic through
 * TopicOperatePresenter. onCreate reads the team id, builds the views, creates both presenters
 * with that id, and then starts the first refresh; the refresh and load-more callbacks turn into
 * presenter requests. The presenter's list callbacks clear the shared loading flag and store
 * isLastPage, and both flags decide whether a pull-up or a scroll to the end may ask for another
 * page. Each pin, unpin or delete request stores the inherited loadingDialog, which the matching
 * result callback then passes to showResult.
 */
package com.nordevan.pellaro.activity.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.adapter.HeaderFooterAdapter;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.channel.adapter.TopicAdapter;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.channel.entity.Topic;
import com.nordevan.pellaro.event.channel.MomentListRefreshEvent;
import com.nordevan.pellaro.presenter.channel.TopicOperatePresenter;
import com.nordevan.pellaro.presenter.channel.TopicPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.recycler.RecyclerViewScrollListener;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.EmptyRecyclerView;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

/**
 * 功能说明：话题列表页面
 */
public class TopicListActivity extends ChannelBaseActivity implements TopicPresenter.TopicView,
        TopicOperatePresenter.TopicOperateView {

    private RelativeLayout searchLayout;
    private PtrClassicFrameLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private View emptyView;

    private HeaderFooterAdapter wrapperAdapter;
    private View footerView;
    /**
     * Position returned by the last addFooterView call, and 0 until the end line has been added
     * once; updateEndLine removes the footer at this position before adding it again.
     */
    private int footerPosition = 0;
    private TopicAdapter topicAdapter;

    private TopicPresenter topicPresenter;
    private TopicOperatePresenter topicOperatePresenter;

    private ActionSheetDialog operateDialog;
    private ActionSheetDialog deleteDialog;
    private ActionSheetDialog cancelTopDialog;

    private String teamId;
    /**
     * The first onRefreshBegin (the one started by autoRefresh) loads the first page, and every
     * later pull reloads it.
     */
    private boolean firstLoad = true;

    /**
     * True while a list request is pending. It starts true, so scrolling to the end cannot request
     * a page before the first response arrives; the request methods set it and only stopRefreshing
     * clears it.
     */
    private boolean loading = true;
    /**
     * Starts true, so load-more stays off until a response reports that more pages exist.
     */
    private boolean isLastPage = true;

    /**
     * Stores the id under "team_id", the same key bindViews reads back.
     */
    public static void start(Context context, String teamId) {
        Bundle bundle = new Bundle();
        bundle.putString("team_id", teamId);
        ActivityUtils.startActivity(context, TopicListActivity.class, bundle);
    }

    /**
     * Permissions arrive as ints, and only the value 1 counts as granted. The action sheet opens
     * when the user may pin, delete or both; with neither, the tap is only logged.
     */
    private void handleClickItem(final Topic topic) {
        LogUtils.i(TAG, "dealClickItemOperating");
        if (topic == null) {
            LogUtils.i(TAG, "dealClickItemOperating topic is null>error!");
            return;
        }
        boolean canSetTopAuth = topic.getCanSetTop() == 1;
        boolean canDeleteAuth = topic.getCanDelete() == 1;
        boolean isSetTop = topic.getIsSetTop() == 1;
        if (!canSetTopAuth && !canDeleteAuth) {
            LogUtils.i(TAG, "dealClickItemOperating no auth to Operate>warn!");
        } else {
            showOperatingDialog(topic, canSetTopAuth, canDeleteAuth, isSetTop);
        }
    }

    /**
     * One sheet is reused for every topic. clearItems runs before the items are added, so items
     * from a previously tapped topic do not pile up. The order is: the creator title, stick on
     * top, remove from top, delete.
     */
    private void showOperatingDialog(final Topic topic, boolean canSetTop, boolean canDelete, boolean isSetTop) {
        LogUtils.i(TAG, "showOperatingDialog canSetTop=" + canSetTop + ",canDelete=" + canDelete + ",isSetTop=" + isSetTop);
        if (operateDialog == null) {
            operateDialog = new ActionSheetDialog(TopicListActivity.this)
                    .build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
        }
        String creatorCode = topic.getCreatorCode();
        // A creator code of "0" is shown as "system". The click handler below checks the same code
        // so it does not open a profile for it.
        String systemCode = "0";
        String createName = systemCode.equals(creatorCode) ? "system" : topic.getCreatorName();
        final String title = String.format(getString(R.string.created_by), createName);
        operateDialog.clearItems();
        operateDialog.addItem(title, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Returning here closes nothing extra; the title item just does nothing for
                // system-created topics.
                if (systemCode.equals(creatorCode)) {
                    LogUtils.i(TAG, "creator is system can not jump to profile>warn!");
                    return;
                }
                PersonageInfoActi.start(TopicListActivity.this, topic.getCreatorCode(), topic.getCreatorName(), null, true);
            }
        });
        if (canSetTop) {
            operateDialog.addItem(getString(R.string.stick_on_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The dialog is kept in the inherited field so that onSetTopSuccess or
                    // onSetTopFailed can pass it to showResult.
                    loadingDialog = ChannelDialogUtils.createLoadingDialog(TopicListActivity.this, null, null);
                    topicOperatePresenter.setTop(topic.getId(), 1);
                }
            });
            // The unpin item appears only when the user may pin and the topic is already pinned
            // (isSetTop 1). It opens a confirmation sheet instead of acting at once.
            if (isSetTop) {
                operateDialog.addItem(getString(R.string.remove_from_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        showCancelTopDialog(topic);
                    }
                });
            }
        }
        if (canDelete) {
            operateDialog.addItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    showDeleteDialog(topic);
                }
            });
        }
        operateDialog.show();
    }

    /**
     * Creates the topic adapter and its header/footer wrapper on the first response only, then
     * swaps the data in on every later call. A row tap opens DiscussListActivity for that topic;
     * the operate action goes to handleClickItem.
     */
    private void setTopicList(List<Topic> topicList) {
        if (topicAdapter == null) {
            topicAdapter = new TopicAdapter(TopicListActivity.this);
            topicAdapter.setOnTopicClickListener(new TopicAdapter.TopicClickListener() {
                @Override
                public void onItemClick(Topic clickTopic, int position) {
                    LogUtils.i(TAG, "setTopicListAdapter clickItem");
                    DiscussListActivity.start(TopicListActivity.this, teamId, clickTopic.getId(), clickTopic.getTopicName());
                }
            });
            topicAdapter.setOperateListener(new TopicAdapter.TopicOperateListener() {
                @Override
                public void onOperate(Topic clickTopic, int position) {
                    handleClickItem(clickTopic);
                }
            });
        }
        if (wrapperAdapter == null) {
            wrapperAdapter = new HeaderFooterAdapter<>(topicAdapter);
            recyclerView.setAdapter(wrapperAdapter);
        }
        // The end line shows only on the last page when at least one topic exists. For example, a
        // last page with an empty list adds no footer, so the empty view stands alone; a full page
        // with isLastPage false removes the footer.
        boolean hasEndLine = isLastPage & ListUtils.hasItems(topicList);
        // The footer is updated before notifyDataSetChanged, so one notify covers both the footer
        // change and the new data.
        updateEndLine(hasEndLine);
        topicAdapter.setData(topicList);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * When the end line is needed, any footer at the stored position is removed before the view is
     * added again, so repeated refreshes keep a single end line. The footer view is inflated once
     * and reused.
     */
    private void updateEndLine(boolean hasEndLine) {
        if (hasEndLine) {
            if (footerPosition != 0) {
                wrapperAdapter.removeFooter(footerPosition);
            }
            if (footerView == null) {
                footerView = LayoutInflater.from(TopicListActivity.this).inflate(R.layout.view_end_line_footer, recyclerView, false);
            }
            footerPosition = wrapperAdapter.addFooterView(footerView);
        } else {
            wrapperAdapter.removeFooter(footerPosition);
        }
    }


    /**
     * Confirmation step for unpinning. Confirming sends setTop with 0, and its result comes back
     * through onSetTopSuccess or onSetTopFailed.
     */
    private void showCancelTopDialog(final Topic topic) {
        if (topic == null) {
            LogUtils.i(TAG, "cancleSetTopConfirmDialog topic is null>error!");
            return;
        }
        if (cancelTopDialog == null) {
            cancelTopDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
        }
        cancelTopDialog.clearItems();
        cancelTopDialog.addItem(getString(R.string.confirm_to_remove_from_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                loadingDialog = ChannelDialogUtils.createLoadingDialog(TopicListActivity.this, null, null);
                topicOperatePresenter.setTop(topic.getId(), 0);
            }
        });
        cancelTopDialog.show();
    }

    @Override
    protected void reload() {
        LogUtils.i(TAG, "refreshPage");
        requestRefresh();
    }

    @Override
    public void onSetTopSuccess(int isSetTop, String report) {
        LogUtils.i(TAG, "setTopSuccess");
        ChannelDialogUtils.showResult(this, loadingDialog, report, R.drawable.ic_channel_operate_success);
        if (isSetTop == 1) {
            refreshTopicList();
        } else {
            requestRefresh();
        }
    }

    @Override
    public void onGetTopicListSuccess(List<Topic> topicList, int isLastPage, String report, long sucTime) {
        stopRefreshing();
        this.isLastPage = isLastPage == 1;
        setTopicList(topicList);
    }

    @Override
    public void onGetTopicListFailed(String errorMsg) {
        stopRefreshing();
    }

    @Override
    public void onSetTopFailed(String report) {
        LogUtils.i(TAG, "setTopFailed");
        ChannelDialogUtils.showResult(this, loadingDialog, report, R.drawable.ic_channel_operate_failed);
    }

    /**
     * Only reads the team id from the launch extras. teamId stays null when there are no extras.
     * It runs before the presenters are built, because they receive teamId.
     */
    private void bindViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            teamId = extras.getString("team_id");
        }
    }

    /**
     * Confirmation step for deleting. Confirming shows a loading dialog and asks the operate
     * presenter to delete the topic by id; onDeleteSuccess or onDeleteFailed closes the dialog.
     */
    private void showDeleteDialog(final Topic topic) {
        if (topic == null) {
            LogUtils.i(TAG, "deleteConfirmDialog topic is null>error!");
            return;
        }
        if (deleteDialog == null) {
            deleteDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
        }
        deleteDialog.clearItems();
        deleteDialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                loadingDialog = ChannelDialogUtils.createLoadingDialog(TopicListActivity.this, null, null);
                topicOperatePresenter.deleteTopic(topic.getId());
            }
        });
        deleteDialog.show();
    }

    @Override
    public void onDeleteSuccess(String report) {
        LogUtils.i(TAG, "deleteSuccess");
        ChannelDialogUtils.showResult(this, loadingDialog, report, R.drawable.ic_channel_operate_success);
        refreshTopicList();
    }

    @Override
    public void onDeleteFailed(String report) {
        LogUtils.i(TAG, "deleteFailed");
        ChannelDialogUtils.showResult(this, loadingDialog, report, R.drawable.ic_channel_operate_failed);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rightLayout) {
            CreateTopicActivity.launch(this, teamId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        exitChannel();
        hasTopicListActivity();
    }

    /**
     * Sets the title texts and inflates page_topic_list. The init methods below all call
     * findViewById, so they have to run after setContentView.
     */
    private void exitChannel() {
        setMidText(R.string.channel);
        setRightTvText(R.string.create);
        setContentView(R.layout.page_topic_list);
        initRefreshLayout();
        initSearchLayout();
        initRecyclerView();
    }

    /**
     * Both presenters are created before autoRefresh, because its onRefreshBegin callback calls
     * topicPresenter right away. The scroll listener is attached last.
     */
    private void hasTopicListActivity() {
        initTopicPresenter();
        initTopicOperatePresenter();
        // start the first refresh
        refreshLayout.autoRefresh();
        initLoadMoreListener();
    }

    /**
     * Pull-down and pull-up on this frame both map to presenter requests: pull-down loads or
     * reloads the first page, and pull-up loads the next one.
     */
    private void initRefreshLayout() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {

            // pull down: first load or refresh
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LogUtils.i(TAG, "onLoadMoreBegin");
                if (firstLoad) {
                    firstLoad = false;
                    requestFirstPage();
                } else {
                    requestRefresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        recyclerView, header);
            }

            // pull up: load the next page
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                LogUtils.i(TAG, "onLoadMoreBegin");
                requestNextPage();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
                             View footer) {
                if (canLoadMore()) {
                    return PtrDefaultHandler.checkContentCanBePulledUp(frame,
                            recyclerView, footer);
                } else return false;
            }
        });
    }

    /**
     * Tapping the search bar opens TopicSearchActivity for the same team.
     */
    private void initSearchLayout() {
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicSearchActivity.launch(TopicListActivity.this, teamId);
            }
        });
    }

    /**
     * Item animations are switched off and no divider is drawn after the last row. The empty view
     * is shown by EmptyRecyclerView when the adapter has no items.
     */
    private void initRecyclerView() {
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recycler_view);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(TopicListActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, R.drawable.divider_recycler);
        dividerItemDecoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(dividerItemDecoration);
        View emptyView = initEmptyView();
        recyclerView.setEmptyView(emptyView);
    }

    /*
    * Init empty view and set image,text;
    * */
    private View initEmptyView() {
        emptyView = findViewById(R.id.include_empty_view);
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_tip);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.iv_empty);
        textView.setText(R.string.no_channel);
        emptyImg.setBackgroundResource(R.drawable.ic_no_vote);
        return emptyView;
    }

    private void initTopicPresenter() {
        topicPresenter = new TopicPresenter(teamId, this);
    }

    private void initTopicOperatePresenter() {
        topicOperatePresenter = new TopicOperatePresenter(teamId, this);
    }

    /**
     * Second path to the next page besides pull-up: once the scroll reaches the end, a request is
     * made only when this is not the last page and no request is pending.
     */
    private void initLoadMoreListener() {
        RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener(recyclerView, 5, 5);
        scrollListener.setScrollToEndListener(new RecyclerViewScrollListener.ScrollToEndListener() {
            @Override
            public void onScrollToEnd(int adapterItemCount, int totalItemCount) {
                LogUtils.i(TAG, "onScrollerToEnd:itemCount=" + adapterItemCount + " totalCount=" + totalItemCount);
                super.onScrollToEnd(adapterItemCount, totalItemCount);
                if (isLastPage) {
                    LogUtils.i(TAG, "onScrollerToEnd:now in last page!");
                    return;
                }
                if (loading) {
                    LogUtils.i(TAG, "onScrollerToEnd:now in request!");
                    return;
                }
                requestNextPage();
            }
        });
    }

    /**
     * Calls the presenter's refresh without setting loading, unlike the three request methods
     * below.
     */
    private void refreshTopicList() {
        topicPresenter.refresh();
    }

    /**
     * loading is set before the call, so a scroll to the end during the request cannot start a
     * second one.
     */
    private void requestFirstPage() {
        loading = true;
        topicPresenter.loadFirstPage();
    }

    /**
     * Reloads the first page, and is used for pulls after the first one, for reload, for unpinning
     * and for event type 1.
     */
    private void requestRefresh() {
        loading = true;
        topicPresenter.reloadFirstPage();
    }

    private void requestNextPage() {
        loading = true;
        topicPresenter.loadNextPage();
    }

    /**
     * Clears loading, then ends the pull animation if the frame has been found.
     */
    private void stopRefreshing() {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Used only by checkCanDoLoadMore; the scroll listener tests isLastPage directly.
     */
    private boolean canLoadMore() {
        return !isLastPage;
    }

    /**
     * Event type 1 reloads the first page, and type 2 calls the presenter's refresh. Any other
     * type is ignored.
     */
    public void onEventMainThread(MomentListRefreshEvent event) {
        LogUtils.i(TAG, "onEventMainThread EBRefreshTopicList");
        int type = event.getType();
        if (type == 1) {
            requestRefresh();
        } else if (type == 2) {
            refreshTopicList();
        }
    }

}
