/*
 * Shows the paged discussions of one topic in a team, with pull-to-refresh, pull-up and
 * scroll-to-end paging, plus per-item like, pin, unpin, delete, copy, share and navigation
 * actions. onCreate reads the team id, topic id and topic name from the launch bundle, builds the
 * refresh layout and recycler, then creates the presenters and starts the first refresh.
 * Presenters answer through the DiscussListView, DiscussOperateView and TopicDetailView callbacks.
 * Those callbacks update the shared adapters and the isLoading and isLastPage flags, which decide
 * whether more pages may be requested. Pin, unpin and delete go through action sheets and show a
 * loading dialog, and a successful pin or delete reloads the list. Bus events of type 1, 2 or 3
 * start a newer-page load, a full reload or a single-item refresh.
 */
package com.nordevan.pellaro.activity.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.adapter.HeaderFooterAdapter;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.channel.adapter.DiscussListAdapter;
import com.nordevan.pellaro.activity.channel.adapter.holder.DiscussViewHolder;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.channel.entity.Discuss;
import com.nordevan.pellaro.channel.entity.Topic;
import com.nordevan.pellaro.event.channel.MomentCreatedEvent;
import com.nordevan.pellaro.presenter.channel.DiscussCreatePresenter;
import com.nordevan.pellaro.presenter.channel.DiscussLikePresenter;
import com.nordevan.pellaro.presenter.channel.DiscussListPresenter;
import com.nordevan.pellaro.presenter.channel.TopicDetailPresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ClipboardUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.utils.recycler.RecyclerViewScrollListener;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.EmptyRecyclerView;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.pellaro.view.channel.CopyDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

/**
 * Description : 话题下基本信息列表
 */
public class DiscussListActivity extends ChannelBaseActivity
        implements DiscussListPresenter.DiscussListView,
        DiscussLikePresenter.DiscussOperateView, TopicDetailPresenter.TopicDetailView {
    /**
     * Bundle keys written by start and read back by parseIntent; both sides must use these same
     * constants or the fields stay null.
     */
    private static final String TEAM_ID = "team_id";
    private static final String TOPIC_ID = "topic_id";
    private static final String TOPIC_NAME = "topic_name";
    private String teamId;
    private String topicId;
    private String topicName;
    private DiscussListPresenter listPresenter;
    private PtrClassicFrameLayout ptrFrame;
    private DiscussListAdapter discussAdapter;
    private ActionSheetDialog operateDialog;
    private ActionSheetDialog cancelTopDialog;
    private ActionSheetDialog deleteDialog;
    private DiscussLikePresenter operatePresenter;
    private DiscussCreatePresenter sharePresenter;
    /**
     * True only until the first refresh callback runs; that refresh is started by autoRefresh in
     * initData and loads the first page, and every later pull-down loads newer items instead.
     */
    private boolean isFirstLoad = true;
    /**
     * Starts true so the scroll-to-end listener cannot request a page before the first response;
     * each load method sets it and finishRefresh clears it on both success and failure.
     */
    private boolean isLoading = true;
    /**
     * Also starts true, which blocks both pull-up and scroll-to-end paging until a list response
     * sets it from the lastPage value.
     */
    private boolean isLastPage = true;
    private View emptyView;
    private HeaderFooterAdapter wrapperAdapter;
    private EmptyRecyclerView recyclerView;
    private View footerView;
    /**
     * Position returned by the wrapper's last addFooterView; 0 means no footer has been recorded
     * yet.
     */
    private int footerPosition = 0;

    /**
     * Packs the team id, topic id and topic name into the extras that parseIntent reads; the topic
     * name may be empty, in which case the title is fetched later.
     */
    public static void start(Context context, String teamId, String topicId, String topicName) {
        Bundle bundle = new Bundle();
        bundle.putString(TEAM_ID, teamId);
        bundle.putString(TOPIC_ID, topicId);
        bundle.putString(TOPIC_NAME, topicName);
        ActivityUtils.startActivity(context, DiscussListActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        initView();
        initData();
    }

    /**
     * Without extras all three fields stay null, so the title keeps its default and
     * initTopicPresenter requests topic detail because the name is empty.
     */
    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            teamId = bundle.getString(TEAM_ID);
            topicId = bundle.getString(TOPIC_ID);
            topicName = bundle.getString(TOPIC_NAME);
        }
    }

    private void initView() {
        setRightTvBackground(R.drawable.icon_new);
        updateTitle();
        setContentView(R.layout.page_discuss_list);
        initRefreshLayout();
        initRecyclerView();
    }

    /**
     * Order matters: listPresenter and operatePresenter must exist before autoRefresh, because the
     * refresh callback goes straight to listPresenter; the load-more listener needs the
     * recyclerView built in initView.
     */
    private void initData() {
        initListPresenter();
        //初始化讨论操作的Presenter
        initOperatePresenter();
        ptrFrame.autoRefresh();
        initLoadMoreListener();
        initTopicPresenter();
    }

    /**
     * Description : 根据话题名更新标题
     */
    private void updateTitle() {
        // Wraps the name in hash marks, so "news" is shown as "#news#"; a null or empty name
        // leaves the current title unchanged.
        if (!TextUtils.isEmpty(topicName)) {
            setMidText("#" + topicName + "#");
        }
    }

    private void initRefreshLayout() {
        ptrFrame = findViewById(R.id.ptr_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LogUtils.d(TAG, "onLoadMoreBegin");
                // The first refresh, from autoRefresh, loads page one; every later manual
                // pull-down asks only for items newer than those already shown.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    loadFirstPage();
                } else {
                    loadNewer();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the recyclerView rather than the content view passed in, so pull-down only
                // starts when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                LogUtils.d(TAG, "onLoadMoreBegin");
                loadMore();
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // Pull-up is refused outright on the last page; otherwise it is allowed only when
                // the list cannot scroll further down.
                if (canLoadMore()) {
                    return PtrDefaultHandler.checkContentCanBePulledUp(frame, recyclerView, header);
                }
                return false;
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        RecyclerViewNoBugLinearLayoutManager mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyItemChanged after a like or a single-item refresh redraws
        // the row directly instead of cross-fading it.
        recyclerView.setItemAnimator(null);
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1, 40,
                getResources().getColor(R.color.qr_code_page_color));
        decoration.setShowLastDivider(false);
        recyclerView.addItemDecoration(decoration);
        View emptyView = initEmptyView();
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Fills the included empty layout with its tip text and image, stores it in the field and
     * hands it to the recycler as its empty view.
     */
    private View initEmptyView() {
        emptyView = findViewById(R.id.include_empty_view);
        TextView tvTip = emptyView.findViewById(R.id.tv_tip);
        ImageView ivEmpty = emptyView.findViewById(R.id.iv_empty);
        tvTip.setText(R.string.no_posts_click_the_button_to_add);
        ivEmpty.setBackgroundResource(R.drawable.ic_no_review);
        return emptyView;
    }

    private void initListPresenter() {
        listPresenter = new DiscussListPresenter(teamId, this);
    }

    private void refreshOnEvent(String discussId) {
        // Fetches one discussion by id with index -1; the result comes back in onGetOneDiscuss,
        // where the adapter resolves the real row from that index and the id.
        listPresenter.getOneDiscuss(this.topicId, discussId, -1);
    }

    private void initOperatePresenter() {
        operatePresenter = new DiscussLikePresenter(teamId, this);
    }

    /**
     * Topic detail is requested only when no name came with the intent; onGetTopicDetailSuccess
     * then stores the fetched name and refreshes the title. The presenter is not kept in a field.
     */
    private void initTopicPresenter() {
        if (!TextUtils.isEmpty(topicName)) {
            return;
        }
        TopicDetailPresenter presenter = new TopicDetailPresenter(teamId, this);
        presenter.getTopicDetail(topicId);
    }

    private void initLoadMoreListener() {
        RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener(
                recyclerView, 5, 5);
        scrollListener.setOnScrollToEndListener(new RecyclerViewScrollListener.ScrollToEndListener() {
            @Override
            public void onScrollToEnd(int itemCount, int totalCount) {
                LogUtils.d(TAG, "onScrollerToEnd:"
                        + "itemCount=" + itemCount
                        + " totalCount=" + totalCount);
                super.onScrollToEnd(itemCount, totalCount);
                // Reaching the end of the final page does nothing. While a request is running,
                // further scroll events are ignored, so the same page is not requested twice.
                if (isLastPage) {
                    LogUtils.d(TAG, "onScrollerToEnd:now in last page!");
                    return;
                }
                if (isLoading) {
                    LogUtils.d(TAG, "onScrollerToEnd:now in request!");
                    return;
                }
                loadMore();
            }
        });
    }

    /**
     * Full reload used after a pin, after a delete and for event type 2; unlike the three load
     * methods below it does not set isLoading.
     */
    private void reloadDiscussList() {
        listPresenter.loadDiscussList(topicId);
    }

    private void loadFirstPage() {
        // Each load method sets isLoading before asking the presenter; the flag is cleared again
        // only when a list success or failure callback reaches finishRefresh.
        isLoading = true;
        listPresenter.loadFirstPage(topicId);
    }

    private void loadNewer() {
        isLoading = true;
        listPresenter.loadNewer(topicId);
    }

    private void loadMore() {
        isLoading = true;
        listPresenter.loadMore(topicId);
    }

    private void finishRefresh() {
        isLoading = false;
        // The null check covers a call made before initRefreshLayout has assigned ptrFrame.
        if (null != ptrFrame) {
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void onGetDiscussListSuccess(List<Discuss> discusses, int lastPage) {
        LogUtils.d(TAG, "initDiscussListPresenter getDiscussListSuccess");
        finishRefresh();
        // A lastPage of 1 marks the final page and any other value allows more paging. For
        // example, 0 sets isLastPage false, so pull-up and scroll-to-end may call loadMore.
        isLastPage = lastPage == 1;
        showDiscussList(discusses);
    }

    @Override
    public void onGetDiscussListFailed(String msg) {
        LogUtils.d(TAG, "initDiscussListPresenter getDiscussListFailed");
        // On failure the current list and isLastPage stay as they were; only the loading state is
        // reset.
        finishRefresh();
    }

    @Override
    public void onGetOneDiscuss(String discussId, int index, Discuss discuss) {
        LogUtils.d(TAG, "getOnDiscuss discussId=" + discussId + ",index=" + index);
        dealRefreshOneDiscuss(discussId, index, discuss);
    }

    @Override
    public void onGetTopicDetailFailed(String msg) {
        //空实现
    }

    /**
     * Description : 是否可以加载更多
     *
     * @return true：不是最后一页
     */
    private boolean canLoadMore() {
        return !isLastPage;
    }

    @Override
    protected void reload() {
        // The base class reload hook loads newer items rather than restarting from the first page.
        loadNewer();
    }

    /**
     * 长按的复制弹框
     */
    private CopyDialog longClickDialog;

    private void showLongClickDialog(final Discuss discuss, final int position) {
        LogUtils.d(TAG, "discussLongClick");
        // The dialog is built once and reused. The copy listener is replaced on every call so it
        // copies the text of the discussion that was just long-pressed.
        if (null == longClickDialog) {
            longClickDialog = new CopyDialog(DiscussListActivity.this).builder();
        }
        longClickDialog.setOnCopyClickListener(view -> {
            if (null == discuss) {
                LogUtils.d(TAG, "discussLongClick discuss is null>error!");
                return;
            }
            ClipboardUtils.copyText(DiscussListActivity.this, discuss.getDiscussContent());
            ToastUtils.show(R.string.copy_already);
            longClickDialog.dismiss();
        });
        longClickDialog.show();
    }

    /**
     * Description : 处理点赞逻辑
     *
     * @param isLiked 是否点赞
     */
    private void dealClickLike(Discuss discuss, int position, boolean isLiked) {
        //点击点赞
        LogUtils.d(TAG, "dealClickLike position=" + position + ",isLiked=" + isLiked);
        if (null == discuss) {
            LogUtils.d(TAG, "dealClickLike discuss is null>error!");
            return;
        }
        // Maps the liked flag to an operate value of 1 or 0. onLikeSuccess and onLikeFailed pass
        // back a position, id and operate, which dealLikeResult uses to find and update the row.
        int operate = isLiked ? 1 : 0;
        operatePresenter.likeDiscuss(discuss, discuss.getTopicId(), discuss.getId(), operate, position);
    }

    /**
     * Description : 某条讨论操作的Dialog弹出
     *
     * @param discuss 当前操作的讨论
     */
    private void showOperatingDialog(final Discuss discuss, final int position,
                                     boolean canSetTop, boolean canDelete, boolean isSetTop) {
        LogUtils.d(TAG, "showOperatingDialog position=" + position
                + "canSetTop=" + canSetTop + ",canDelete=" + canDelete + ",isSetTop=" + isSetTop);
        // The sheet is built once and reused; clearSheetItems on the next line is needed because
        // the items capture this discussion and position and would otherwise pile up across calls.
        if (null == operateDialog) {
            operateDialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true);
        }
        operateDialog.clearSheetItems();
        if (canSetTop) {
            operateDialog.addSheetItem(getString(R.string.stick_on_top), ActionSheetDialog.SheetItemColor.Blue,
                    index -> {
                        // The loading dialog goes into loadingDialog so onSetTopSuccess or
                        // onSetTopFailed can pass it to showResult; operate 1 requests pinning.
                        loadingDialog = ChannelDialogUtils.showLoading(DiscussListActivity.this, null, null);
                        operatePresenter.setTopDiscuss(discuss.getTopicId(), discuss.getId(), 1, position);
                    });
            // The unpin entry appears only inside the canSetTop branch and only for an already
            // pinned item, and it opens a confirmation sheet instead of acting at once.
            if (isSetTop) {
                operateDialog.addSheetItem(getString(R.string.remove_from_top), ActionSheetDialog.SheetItemColor.Blue,
                        index -> {
                            showCancelTopDialog(discuss, position);
                        });
            }
        }
        if (canDelete) {
            // Delete does not act directly either; it opens showDeleteDialog for confirmation.
            operateDialog.addSheetItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Red,
                    (index) -> {
                        showDeleteDialog(discuss, position);
                    });
        }
        operateDialog.show();
    }

    /**
     * Description : 显示讨论列表
     *
     * @param discussList 讨论列表数据
     */
    private void showDiscussList(List<Discuss> discussList) {
        // The adapter and all its listeners are created on the first list response only; later
        // responses just replace its data further down.
        if (null == discussAdapter) {
            discussAdapter = new DiscussListAdapter(this);
            discussAdapter.setOnDiscussClickListener(new DiscussViewHolder.OnDiscussClickListener() {
                @Override
                public void onItemClick(Discuss discuss, int position) {
                    // Item, comment and content clicks all open the detail page, while avatar and
                    // name clicks open the poster's profile.
                    gotoDiscussDetailPage(discuss);
                }

                @Override
                public void onItemLongClick(Discuss discuss, int position) {
                    showLongClickDialog(discuss, position);
                }
            });
            discussAdapter.setOnDiscussOperateListener(new DiscussViewHolder.OnDiscussOperateListener() {
                @Override
                public void onOperateClick(Discuss discuss, int position) {
                    dealClickItemOperating(discuss, position);
                }

                @Override
                public void onLikeClick(Discuss discuss, int position, boolean isLiked) {
                    dealClickLike(discuss, position, isLiked);
                }

                @Override
                public void onCommentClick(Discuss discuss, int position) {
                    gotoDiscussDetailPage(discuss);
                }

                @Override
                public void onShareClick(Discuss discuss, int position) {
                    shareDiscuss(discuss);
                }

                @Override
                public void onContentClick(Discuss discuss, int position) {
                    gotoDiscussDetailPage(discuss);
                }

                @Override
                public void onAvatarClick(Discuss discuss, int position) {
                    gotoPersonagePage(discuss);
                }

                @Override
                public void onNameClick(Discuss discuss, int position) {
                    gotoPersonagePage(discuss);
                }
            });
            discussAdapter.setChannelGalleryListener(new DiscussViewHolder.ChannelGalleryListener() {
                @Override
                public void onImageShown(int firstItem, Discuss discuss) {

                }

                @Override
                public void onImageClick(int position, Discuss discuss, View imgView) {
                    // A tap passes the tapped image view to the gallery, while onImageOpen starts
                    // it with a null view.
                    ChannelGalleryActivity.start(DiscussListActivity.this, position, discuss, imgView);
                }

                @Override
                public void onImageOpen(int position, Discuss discuss) {
                    ChannelGalleryActivity.start(DiscussListActivity.this, position, discuss, null);
                }
            });
        }
        // The wrapper is attached to the recycler once; every later change notification goes
        // through it because it is the adapter the recycler holds.
        if (null == wrapperAdapter) {
            wrapperAdapter = new HeaderFooterAdapter<>(discussAdapter);
            recyclerView.setAdapter(wrapperAdapter);
        }
        //显示时判断是否需要加尾部View
        boolean needShowFooter = isLastPage & ListUtils.isNotEmpty(discussList);
        setFooterVisible(needShowFooter);
        // Data is replaced before the wrapper is notified so the redraw sees the new list.
        discussAdapter.setData(discussList);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Description : 设置Footer是否显示
     *
     * @param visible true：显示
     */
    private void setFooterVisible(boolean visible) {
        // When shown, the footer recorded by the last add is removed first and then added again;
        // the footer view is inflated only once and reused.
        if (visible) {
            if (0 != footerPosition) {
                wrapperAdapter.removeFooterView(footerPosition);
            }
            if (null == footerView) {
                footerView = LayoutInflater.from(this).inflate(R.layout.view_end_line_footer,
                        recyclerView, false);
            }
            footerPosition = wrapperAdapter.addFooterView(footerView);
        } else {
            // Hiding removes whatever footer position was last recorded.
            wrapperAdapter.removeFooterView(footerPosition);
        }
    }

    /**
     * Description : 根据点赞的结果，更新讨论的点赞状态和点赞数量
     *
     * @param isSuccess 是否点赞成功
     */
    private void dealLikeResult(boolean isSuccess, int position, String id,
                                int operate, String reason) {
        LogUtils.d(TAG, "dealLikeResult index=" + position + ",discussId=" + id
                + ",isLike=" + operate + ",msg=" + reason);
        if (null == discussAdapter) {
            LogUtils.d(TAG, "dealLikeResult mDiscussListAdapter is null>error!");
            return;
        }
        // The row is resolved through the adapter from the reported position and the id; -1 means
        // no match, and the method returns without changing anything.
        int realPostion = discussAdapter.getRealIndex(position, id);
        if (-1 == realPostion) {
            LogUtils.d(TAG, "dealLikeResult realIndex is -1>error!");
            return;
        }
        Discuss likeDiscuss = discussAdapter.getItem(realPostion);
        if (null == likeDiscuss) {
            LogUtils.d(TAG, "dealLikeResult discuss is null>error!");
            return;
        }
        // Success stores operate as the like status. Failure stores the opposite status and moves
        // the count the other way: operate 1 with count 10 gives status 0 and count 9; operate 0
        // with count 10 gives status 1 and count 11.
        if (isSuccess) {
            likeDiscuss.setLikeStatus(operate);
        } else {
            likeDiscuss.setLikeStatus(operate == 1 ? 0 : 1);
        }
        if (!isSuccess) {
            int likeNumber = likeDiscuss.getLikeCount();
            likeDiscuss.setLikeCount(operate == 1 ? likeNumber - 1 : likeNumber + 1);
        }
        wrapperAdapter.notifyItemChanged(realPostion);
    }

    /**
     * Description : 用获取到的讨论刷新列表中对应的一条
     */
    private void dealRefreshOneDiscuss(String discussId, int index, Discuss discuss) {
        LogUtils.d(TAG, "dealRefreshOneDiscuss discussId=" + discussId + ",index=" + index);
        // A null result or an adapter not yet created leaves the list untouched; a fetched item
        // can only replace a row that is already shown.
        if (null == discuss) {
            LogUtils.d(TAG, "dealRefreshOneDiscuss is null>error!");
            return;
        }
        if (null == discussAdapter) {
            LogUtils.d(TAG, "dealRefreshOneDiscuss mDiscussListAdapter is null>error!");
            return;
        }
        int realIndex = discussAdapter.getRealIndex(index, discussId);
        if (-1 == realIndex) {
            LogUtils.d(TAG, "dealRefreshOneDiscuss realIndex is -1>error!");
            return;
        }
        // Replaces just that row and redraws only it, so the scroll position and other rows stay
        // as they are.
        discussAdapter.setItem(realIndex, discuss);
        wrapperAdapter.notifyItemChanged(realIndex);
    }

    @Override
    public void onLikeSuccess(int position, String id, int operate, String reason) {
        //点赞成功
        dealLikeResult(true, position, id, operate, reason);
        // The like event is logged with 1 here and with 0 in onLikeFailed, so success and failure
        // are counted under one event name.
        AnalyticsUtils.logEvent("aCnlLike", EventParams.build(1));
    }

    @Override
    public void onLikeFailed(int position, String id, int operate, String reason) {
        //点赞失败
        dealLikeResult(false, position, id, operate, reason);
        AnalyticsUtils.logEvent("aCnlLike", EventParams.build(0));
    }

    /**
     * Description : 跳转到某条动态的详情页面
     *
     * @param discuss 当前操作的讨论
     */
    private void gotoDiscussDetailPage(Discuss discuss) {
        LogUtils.d(TAG, "gotoDiscussDetailPage");
        DiscussDetailActivity.start(this, teamId, discuss.getTopicId(), discuss.getId(), discuss);
    }

    /**
     * Description : 跳转到发布人的信息页面
     *
     * @param discuss 当前操作的讨论
     */
    private void gotoPersonagePage(Discuss discuss) {
        LogUtils.d(TAG, "gotoPersonagePage");
        // The profile opens only for a non-null discussion with a non-empty creator code; the
        // creator name is passed along with it.
        if (null == discuss) {
            LogUtils.d(TAG, "gotoPersonagePage discuss is null>error!");
            return;
        }
        String senderId = discuss.getCreatorCode();
        if (TextUtils.isEmpty(senderId)) {
            LogUtils.d(TAG, "gotoPersonagePage creatorCode is null>error!");
            return;
        }
        PersonageInfoActi.start(this, senderId, discuss.getCreatorName(), null, true);
    }

    /**
     * Description : 操作某条讨论的dialog弹出
     *
     * @param discuss 当前操作的讨论
     */
    private void dealClickItemOperating(final Discuss discuss, final int position) {
        LogUtils.d(TAG, "dealClickItemOperating");
        if (null == discuss) {
            LogUtils.d(TAG, "dealClickItemOperating discuss is null>error!");
            return;
        }
        //是否可以置顶
        boolean canSetTop = discuss.getCanSetTop() == 1;
        //是否可以删除
        boolean canDelete = discuss.getCanDelete() == 1;
        //是否被置顶
        boolean isSetTop = discuss.getIsSetTop() == 1;
        // With neither pin nor delete rights no sheet opens, so an item that is pinned but cannot
        // be pinned gets no unpin entry either.
        if (!canSetTop && !canDelete) {
            LogUtils.d(TAG, "dealClickItemOperating no auth to Operate>warn!");
            return;
        }
        //显示操作dialog
        showOperatingDialog(discuss, position, canSetTop, canDelete, isSetTop);
    }

    @Override
    public void onSetTopSuccess(int operate, String msg) {
        LogUtils.d(TAG, "setTopSuccess");
        //处理画面展示
        ChannelDialogUtils.showResult(DiscussListActivity.this, loadingDialog,
                msg, R.drawable.ic_channel_operate_success);
        // An operate value of 1 (pin) triggers a full reload; any other value (unpin) loads only
        // newer items.
        if (operate == 1) {
            //置顶成功,刷新讨论列表
            reloadDiscussList();
        } else {
            //取消置顶，刷新落地数据
            loadNewer();
        }
    }

    @Override
    public void onSetTopFailed(String msg) {
        LogUtils.d(TAG, "setTopFailed");
        //处理画面展示
        ChannelDialogUtils.showResult(DiscussListActivity.this, loadingDialog,
                msg, R.drawable.ic_channel_operate_failed);
    }

    @Override
    public void onDeleteSuccess(int position, String msg) {
        LogUtils.d(TAG, "deleteSuccess");
        //处理画面展示
        ChannelDialogUtils.showResult(DiscussListActivity.this, loadingDialog,
                msg, R.drawable.ic_channel_operate_success);
        //刷新讨论列表
        reloadDiscussList();
    }

    @Override
    public void onDeleteFailed(int position, String msg) {
        LogUtils.d(TAG, "deleteFailed");
        //处理画面展示
        ChannelDialogUtils.showResult(DiscussListActivity.this, loadingDialog,
                msg, R.drawable.ic_channel_operate_failed);
    }

    @Override
    public void onGetTopicDetailSuccess(Topic detailTopic) {
        // A null topic keeps the existing title and name.
        if (null == detailTopic) {
            LogUtils.e(TAG, "getDetailSuccess:discuss is null>error!");
            return;
        }
        topicName = detailTopic.getTopicName();
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right header button, whose icon is set in initView, logs an event and opens the
            // create page for this team and topic.
            case R.id.rightLayout:
                AnalyticsUtils.logEvent("cCnlMoment");
                CreateDiscussActivity.start(this, teamId, topicId);
                break;
            default:
                break;
        }
    }

    /**
     * Description : 分享讨论
     *
     * @param discuss 当前操作的讨论
     */
    private void shareDiscuss(Discuss discuss) {
        // The share presenter is created once; its view callbacks show a toast and map show or
        // hide loading to the base progress dialog.
        if (null == sharePresenter) {
            sharePresenter = new DiscussCreatePresenter(teamId, new DiscussCreatePresenter.DiscussShareView() {
                @Override
                public void onShowToast(String message) {
                    toast(message);
                }

                @Override
                public void onShowLoading(boolean isShow) {
                    if (isShow) {
                        showProgressDialog("");
                    } else {
                        dismissProgressDialog();
                    }
                }
            });
        }
        sharePresenter.shareDiscuss(this, discuss.getTopicId(), discuss.getId(), discuss.getDiscussContent());
    }

    /**
     * Description : 取消置顶的确认dialog
     *
     * @param discuss 当前操作的讨论
     */
    private void showCancelTopDialog(final Discuss discuss, final int position) {
        LogUtils.d(TAG, "cancelSetTopConfirmDialog");
        if (null == discuss) {
            LogUtils.d(TAG, "cancelSetTopConfirmDialog discuss is null>error!");
            return;
        }
        if (null == cancelTopDialog) {
            cancelTopDialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true);
        }
        // Items are cleared and re-added on each call because the confirm action captures the
        // current discussion and position.
        cancelTopDialog.clearSheetItems();
        cancelTopDialog.addSheetItem(getString(R.string.confirm_to_remove_from_top),
                ActionSheetDialog.SheetItemColor.Blue,
                index -> {
                    loadingDialog = ChannelDialogUtils.showLoading(DiscussListActivity.this, null, null);
                    // Confirming sends operate 0 to remove the pin; onSetTopSuccess then takes the
                    // loadNewer branch.
                    operatePresenter.setTopDiscuss(discuss.getTopicId(), discuss.getId(), 0, position);
                });
        cancelTopDialog.show();
    }

    private void showDeleteDialog(final Discuss discuss, final int position) {
        LogUtils.d(TAG, "deleteConfirmDialog");
        if (null == discuss) {
            LogUtils.d(TAG, "deleteConfirmDialog discuss is null>error!");
            return;
        }
        if (null == deleteDialog) {
            deleteDialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true).setCanceledOnTouchOutside(true);
        }
        // Cleared and rebuilt each time like the unpin sheet; confirming shows the loading dialog
        // and asks the presenter to delete this discussion.
        deleteDialog.clearSheetItems();
        deleteDialog.addSheetItem(getString(R.string.confirm_to_delete),
                ActionSheetDialog.SheetItemColor.Red,
                index -> {
                    loadingDialog = ChannelDialogUtils.showLoading(DiscussListActivity.this, null, null);
                    operatePresenter.deleteDiscuss(discuss.getTopicId(), discuss.getId(), position);
                });
        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Description : 监听刷新讨论列表的事件
     */
    public void onEventMainThread(MomentCreatedEvent event) {
        LogUtils.d(TAG, "onEventMainThread EBRefreshDiscussList");
        // Event type 1 loads newer items, 2 reloads the whole list, 3 refreshes the single
        // discussion named by the event, and any other type is ignored.
        switch (event.getType()) {
            case 1:
                loadNewer();
                break;
            case 2:
                reloadDiscussList();
                break;
            case 3:
                refreshOnEvent(event.getDiscussId());
                break;
            default:
                break;
        }
    }
}
