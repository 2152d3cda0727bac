/*
 * Searches the topics of one channel by keyword and lets the user open, pin, unpin or delete a
 * result. The channel id arrives in the launch extras and is handed to both presenters. The search
 * box's IME search action starts a query, and the list presenter answers through
 * onGetTopicListSuccess or onGetTopicListFailed, which merge pages into topicList and rebind the
 * wrapped adapter. Further pages come from either the pull-up handler or the scroll-to-end
 * listener, both gated by isLastPage. Pin and delete go through action sheets to the operate
 * presenter, and their success callbacks close the page through finishWithRefresh.
 */
package com.nordevan.pellaro.activity.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.adapter.HeaderFooterAdapter;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.activity.channel.adapter.TopicAdapter;
import com.nordevan.pellaro.channel.ChannelDialogUtils;
import com.nordevan.pellaro.channel.ChannelInputChecker;
import com.nordevan.pellaro.channel.entity.Topic;
import com.nordevan.pellaro.event.moment.MomentListRefreshEvent;
import com.nordevan.pellaro.presenter.channel.TopicOperatePresenter;
import com.nordevan.pellaro.presenter.channel.TopicPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.recyclerview.RecyclerViewScrollListener;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.EmptyRecyclerView;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.pellaro.view.inputlimit.DealPasteListener;
import com.nordevan.pellaro.view.inputlimit.InputOverLimitClearEditText;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道-话题搜索
 */
public class TopicSearchActivity extends ChannelBaseActivity implements TopicPresenter.TopicListView,
        TopicOperatePresenter.TopicOperateView {

    private InputOverLimitClearEditText searchEditText;//搜索框
    private PtrClassicFrameLayout refreshLayout;//刷新
    private EmptyRecyclerView recyclerView;
    private View emptyView;
    private TextView noRelatedText;
    private TopicAdapter topicAdapter;//话题列表适配器
    private HeaderFooterAdapter wrapperAdapter;
    private String teamId;//频道ID
    private String noRelatedHint;//提示
    private TopicPresenter topicListPresenter;//话题列表P
    private TopicOperatePresenter topicOperatePresenter;//设置置顶/取消置顶/删除P
    private View footerView;//列表尾部
    private ActionSheetDialog operatingDialog;
    private ActionSheetDialog cancelTopDialog;
    private ActionSheetDialog deleteDialog;
    /**
     * Built lazily on the first over-long paste and then reused, so its message text is fixed when
     * it is first created.
     */
    CommonDialog messageDialog;//输入框长度超长提示弹框

    /**
     * Set only by the pin and delete success callbacks; finishWithRefresh reads it to decide
     * whether to post the moment list refresh event.
     */
    private boolean hasChanged = false;//列表是否有数据变化
    private boolean loadMoreEnabled = true;
    /**
     * Starts true so the scroll-to-end listener cannot request more pages before the first search
     * response; searchTopics and loadMoreTopics set it and stopRefreshing clears it.
     */
    private boolean isRequesting = true;//是否在请求列表
    /**
     * Starts true, which keeps both load-more paths idle until a response sets it from
     * lastPageIndex.
     */
    private boolean isLastPage = true;//是否是最后一页
    /**
     * Last keyword submitted through the IME search action; later pages reuse it, and responses
     * that echo any other keyword are dropped.
     */
    private String searchKey = "";//搜索关键字
    /**
     * Accumulates every page of the current search; a response with offset 0 clears it before
     * appending.
     */
    List<Topic> topicList = new ArrayList<>();//话题列表
    /**
     * Holds the value returned by the last addFooterView call; 0 is treated as no footer recorded
     * yet.
     */
    private int footerPosition = 0;//底线footer的位置

    public static void launch(Context context, String teamId) {
        Bundle bundle = new Bundle();
        // Stored under "team_id", the same key exitChannel reads back in onCreate.
        bundle.putString("team_id", teamId);
        ActivityUtils.startActivity(context, TopicSearchActivity.class, bundle);
    }

    /**
     * 处理item点击
     *
     * @param topic 话题实体
     */
    private void dealClickItem(Topic topic) {
        LogUtils.log(TAG, "dealClickItemOperating");
        if (topic == null) {
            LogUtils.log(TAG, "dealClickItemOperating topic is null>error!");
            return;
        }
        // Each permission flag is an int, and only the value 1 counts as true; any other value
        // counts as false.
        int canSetTop = topic.getCanSetTop();
        boolean canSetTopBoolean = canSetTop == 1;
        int canDelete = topic.getCanDelete();
        boolean canDeleteBoolean = canDelete == 1;
        int isSetTop = topic.getIsSetTop();
        boolean isSetTopBoolean = isSetTop == 1;
        // With neither permission the sheet is not shown, so even the creator entry is unreachable
        // for such a topic.
        if (!canSetTopBoolean && !canDeleteBoolean) {
            LogUtils.log(TAG, "dealClickItemOperating no auth to Operate>warn!");
            return;
        }
        showOperatingDialog(topic, canSetTopBoolean, canDeleteBoolean, isSetTopBoolean);
    }

    /**
     * 显示操作选项弹框
     *
     * @param topic
     */
    private void showOperatingDialog(final Topic topic, boolean canSetTop, boolean canDelete, boolean isSetTop) {
        LogUtils.log(TAG, "showOperatingDialog canSetTop=" + canSetTop + ",canDelete=" + canDelete + ",isSetTop=" + isSetTop);
        // One sheet is created once and reused for every topic; clearItems below empties it so
        // entries from an earlier topic do not remain.
        if (operatingDialog == null) {
            operatingDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
        }
        final String creatorCode = topic.getCreatorCode();//创建者code
        // A creator code of "0" is shown as "system" instead of the creator name.
        String creatorName = "0".equals(creatorCode) ? "system" : topic.getCreatorName();//创建者名称
        String createByTitle = String.format(getString(R.string.created_by), creatorName);//Creator: xxx
        operatingDialog.clearItems();
        //Creator: xxx
        operatingDialog.addItem(createByTitle, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // The captured code is checked again on click, so the entry for a system-created
                // topic does nothing, while any other opens that user's profile.
                if ("0".equals(creatorCode)) {//如果是system就不跳转
                    LogUtils.log(TAG, "creator is system can not jump to profile>warn!");
                    return;
                }
                PersonageInfoActi.start(TopicSearchActivity.this, topic.getCreatorCode(), topic.getCreatorName(), null, true);
            }
        });
        // Example order: for a topic that can be pinned, is already pinned and cannot be deleted,
        // the sheet lists Creator, Stick on top, Remove from top.
        if (canSetTop) {//如果可以置顶
            //Stick on top
            operatingDialog.addItem(getString(R.string.stick_on_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    // The loading dialog is kept in loadingDialog so onSetTopSuccess or
                    // onSetTopFailed can replace or close it; the value 1 requests pinning.
                    loadingDialog = ChannelDialogUtils.showLoading(TopicSearchActivity.this, null, null);
                    topicOperatePresenter.setTop(topic.getId(), 1);
                }
            });
            // Remove from top is offered only when the topic may be pinned and already is, and it
            // passes through a confirmation sheet before reaching the presenter.
            if (isSetTop) {
                //Remove from Top
                operatingDialog.addItem(getString(R.string.remove_from_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        showCancelTopDialog(topic);
                    }
                });
            }
        }
        // Delete also passes through a confirmation sheet first and is drawn in red.
        if (canDelete) {
            //Delete
            operatingDialog.addItem(getString(R.string.delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick(int which) {
                    showDeleteDialog(topic);
                }
            });
        }
        operatingDialog.show();
    }

    /**
     * 设置话题列表适配器
     *
     * @param topics
     */
    private void setTopicListAdapter(List<Topic> topics) {
        // The inner adapter and its two click listeners are created once; later calls only swap
        // its data.
        if (topicAdapter == null) {
            topicAdapter = new TopicAdapter(this);
            recyclerView.setAdapter(topicAdapter);
            //item点击
            topicAdapter.setOnTopicClickListener(new TopicAdapter.TopicClickListener() {
                @Override
                public void onTopicClick(Topic topic, int position) {
                    LogUtils.log(TAG, "setTopicListAdapter clickItem");
                    // Opening a topic also closes the search page through finishWithRefresh.
                    DiscussListActivity.start(TopicSearchActivity.this, teamId, topic.getId(), topic.getTopicName());
                    finishWithRefresh();
                }
            });
            //点击更多进入操作项
            topicAdapter.setOnTopicOperateListener(new TopicAdapter.TopicOperateListener() {
                @Override
                public void onTopicOperate(Topic topic, int position) {
                    dealClickItem(topic);
                }
            });
        }
        if (wrapperAdapter == null) {
            // The header/footer wrapper replaces topicAdapter as the list's adapter, so the
            // end-line footer can follow the topics.
            wrapperAdapter = new HeaderFooterAdapter(topicAdapter);
            recyclerView.setAdapter(wrapperAdapter);
        }
        //最后一页且有数据时显示end_line_footer
        updateEndLineFooter(isLastPage & ListUtils.isNotEmpty(topics));
        // The footer is updated before the data is set, and the single notifyDataSetChanged on the
        // wrapper then covers both changes.
        topicAdapter.setData(topics);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * 更新底部底线
     *
     * @param showFooter 是否显示
     */
    private void updateEndLineFooter(boolean showFooter) {
        // To show the footer, any footer recorded in footerPosition is removed before it is added
        // again, so successive pages do not stack several end lines.
        if (showFooter) {
            if (footerPosition != 0) {
                wrapperAdapter.removeFooterView(footerPosition);
            }
            if (footerView == null) {
                // Inflated once and reused across updates, without attaching it to the list, since
                // the wrapper adapter places it.
                footerView = LayoutInflater.from(this).inflate(R.layout.view_end_line_footer, recyclerView, false);
            }
            // The returned position is kept so the next update can remove this footer.
            footerPosition = wrapperAdapter.addFooterView(footerView);
        } else {
            // Hiding removes whatever position was last recorded.
            wrapperAdapter.removeFooterView(footerPosition);
        }
    }

    /**
     * 显示取消置顶弹框
     *
     * @param topic
     */
    private void showCancelTopDialog(final Topic topic) {
        if (topic == null) {
            //数据有误
            LogUtils.log(TAG, "cancleSetTopConfirmDialog topic is null>error!");
            return;
        }
        if (cancelTopDialog == null) {
            // Created lazily and cleared each time, so its single confirm entry always refers to
            // the current topic.
            cancelTopDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
        }
        cancelTopDialog.clearItems();
        //Confirm to remove from top
        cancelTopDialog.addItem(getString(R.string.confirm_to_remove_from_top), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                loadingDialog = ChannelDialogUtils.showLoading(TopicSearchActivity.this, null, null);
                // The value 0 asks the presenter to unpin; the result comes back through
                // onSetTopSuccess or onSetTopFailed.
                topicOperatePresenter.setTop(topic.getId(), 0);
            }
        });
        cancelTopDialog.show();
    }

    /**
     * 显示删除弹框
     *
     * @param topic
     */
    private void showDeleteDialog(final Topic topic) {
        if (topic == null) {
            //数据有误
            LogUtils.log(TAG, "deleteConfirmDialog topic is null>error!");
            return;
        }
        if (deleteDialog == null) {
            deleteDialog = new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
        }
        deleteDialog.clearItems();
        //Confirm to delete
        deleteDialog.addItem(getString(R.string.confirm_to_delete), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                loadingDialog = ChannelDialogUtils.showLoading(TopicSearchActivity.this, null, null);
                // The result arrives through onDeleteSuccess or onDeleteFailed, which close or
                // replace the loading dialog stored here.
                topicOperatePresenter.delete(topic.getId());
            }
        });
        deleteDialog.show();
    }

    private void exitChannel() {
        // Without extras teamId stays null and is passed as is to both presenters created in
        // initData.
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        teamId = bundle.getString("team_id");
    }

    /**
     * Left empty: this page has no reload behaviour of its own.
     */
    @Override
    protected void reload() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: teamId must be read before initData builds the presenters with it, and
        // the views must exist before initData binds the adapter and focuses the search box.
        exitChannel();
        hasTopicListActivity();
        initData();
    }

    /**
     * 初始化界面
     */
    private void hasTopicListActivity() {
        // bindViews installs the search title bar; the later steps look up views of
        // page_topic_search after setContentView, and setupLoadMoreScroll needs the recyclerView
        // found by initRecyclerView.
        bindViews();
        setContentView(R.layout.page_topic_search);
        initPullToRefresh();
        initRecyclerView();
        setupLoadMoreScroll();
    }

    private void initData() {
        noRelatedHint = getString(R.string.no_related_channels_click_to_create_a_new_channel);
        createTopicListPresenter();
        createTopicOperatePresenter();
        // Binding with no topics installs the wrapped adapter before any search, so the empty view
        // and footer logic have an adapter to act on.
        setTopicListAdapter((List<Topic>) null);
        showSoftKeyBoard(searchEditText);
    }

    //设置置顶成功
    @Override
    public void onSetTopSuccess(int isTop, String topId) {
        LogUtils.log(TAG, "setTopSuccess");
        // Marks the list as changed so finishWithRefresh posts the refresh event once the success
        // dialog is dismissed.
        hasChanged = true;
        // The success dialog takes over loadingDialog, and the page closes only from its dismiss
        // callback.
        ChannelDialogUtils.showSuccess(this, loadingDialog,
                topId,
                R.drawable.ic_channel_operate_success, new ChannelDialogUtils.ChannelDialogCallback() {
                    @Override
                    public void onDismiss() {
                        finishWithRefresh();
                    }
                });
    }

    //设置置顶失败
    @Override
    public void onSetTopFailed(String errMsg) {
        LogUtils.log(TAG, "setTopFailed");
        // On failure the page stays open with its current list.
        ChannelDialogUtils.showFailure(this, loadingDialog,
                errMsg,
                R.drawable.ic_channel_operate_failed);
    }

    @Override
    public void onDeleteSuccess(String topicId) {
        LogUtils.log(TAG, "deleteSuccess");
        hasChanged = true;
        // Unlike pinning, deletion closes the loading dialog and finishes at once, with no success
        // dialog.
        ChannelDialogUtils.dismiss(this, loadingDialog);
        finishWithRefresh();
    }

    @Override
    public void onDeleteFailed(String errMsg) {
        LogUtils.log(TAG, "deleteFailed");
        ChannelDialogUtils.showFailure(this, loadingDialog,
                errMsg,
                R.drawable.ic_channel_operate_failed);
    }

    private void finishWithRefresh() {
        // Only the pin and delete success callbacks set hasChanged, so opening a topic or
        // cancelling posts no event.
        if (hasChanged) {
            //通知动态列表进行改变
            EventBus.getDefault().post(new MomentListRefreshEvent(1));
        }
        hideSoftKeyBoard();
        ActivityUtils.finishActivity(this);
    }

    /**
     * 弹出输入框长度超出限制对话框
     */
    private void showLengthExceededDialog() {
        // The text is formatted with 40 once, the same limit as the LengthFilter and the paste
        // check in bindViews.
        if (messageDialog == null) {
            //最多输入%s个字符，请检查输入
            String messageContent = String.format(getString(R.string.numbers_must_be_shorter_than_characters_please_check_the_comment), "40");
            // The OK listener does no work of its own.
            messageDialog = new CommonDialog(this).build().setMessage(messageContent).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        messageDialog.show();
    }

    /**
     * 初始化下拉刷新框架
     */
    private void initPullToRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        // 设置下拉刷新上次更新时间Key
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // 设置刷新控件
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            // Pull-down refresh is disabled, so onRefreshBegin only logs.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
                return false; // 直接返回false，不实现下拉刷新
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LogUtils.log(TAG, "onLoadMoreBegin");
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) { // 开始加载更多
                // Pull-up requests the next page of the current searchKey, and it is reached only
                // when checkCanDoLoadMore below allows it.
                LogUtils.log(TAG, "onLoadMoreBegin");
                loadMoreTopics(searchKey);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View header) {
                // On the last page this returns false. Otherwise whether the list is at its end is returned
                // unchanged.
                if (hasMorePages()) { // 如果有更多分页，进行加载更多回调
                    // The list itself is passed as the content view to test whether it has reached
                    // its end.
                    return checkContentCanBePulledUp(frame, recyclerView, header);
                } else {
                    return false;
                }

            }
        });
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recycler_view);
        // 设置单行列表
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 设置固定大小
        recyclerView.setHasFixedSize(true);
        // 关闭item动画
        recyclerView.setItemAnimator(null);
        // 设置分隔线
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this,
                1, R.drawable.divider_recycler);
        dividerDecoration.setDrawEdges(false);
        recyclerView.addItemDecoration(dividerDecoration);
        // 设置空布局

        View emptyLayout = initEmptyView();
        recyclerView.setEmptyView(emptyLayout);
        recyclerView.setOnEmptyViewShowListener(new EmptyRecyclerView.OnEmptyViewShowListener() {
            @Override
            public void onEmptyViewShow(boolean isEmpty) {
                // Hidden on every change and shown again only when the list is empty and the
                // search box holds a keyword.
                noRelatedText.setVisibility(View.GONE);
                if (isEmpty) {
                    // Reads the current box text rather than searchKey, so edits made after the
                    // last search appear in the hint.
                    String inputKey = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(inputKey)) {
                        String content = noRelatedHint + "\"" + inputKey + "\"";
                        // Only the quoted keyword is coloured: for a 10-character hint and the
                        // keyword abc, content has 15 characters and the span covers 10 to 15,
                        // which is the two quotes plus abc.
                        int hintStart = noRelatedHint.length();
                        int hintEnd = content.length();
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
                        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search_cancel_color)), hintStart, hintEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        noRelatedText.setText(stringBuilder);
                        noRelatedText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 初始化emptyView
     *
     * @return
     */
    private View initEmptyView() {
        emptyView = findViewById(R.id.include_empty_view);
        noRelatedText = (TextView) emptyView.findViewById(R.id.tv_no_related_channels);
        noRelatedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the hint opens topic creation for this channel, prefilled with the
                // trimmed box text.
                CreateTopicActivity.launch(TopicSearchActivity.this, teamId, searchEditText.getText().toString().trim());
            }
        });
        return emptyView;
    }

    /**
     * 搜索话题圈列表
     *
     * @param keyWord
     */
    private void searchTopics(String keyWord) {
        // Set before the call so the scroll listener cannot start a page request while this search
        // is pending.
        isRequesting = true;
        topicListPresenter.search(keyWord);
    }

    /**
     * 创建presenter
     */
    private void createTopicListPresenter() {
        // Needs teamId, so it must run after exitChannel has read it.
        topicListPresenter = new TopicPresenter(teamId, this);
    }

    /**
     * 加载更多话题列表
     *
     * @param keyWord 关键词
     */
    private void loadMoreTopics(String keyWord) {
        isRequesting = true;
        // The same keyword goes to loadMore; the response reports its offset, which
        // onGetTopicListSuccess uses to append instead of replacing.
        topicListPresenter.loadMore(keyWord);
    }

    /**
     * 结束刷新
     */
    private void stopRefreshing() {
        // Called on both success and failure, so load-more can trigger again and the pull-up
        // indicator is reset.
        isRequesting = false;
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * 是否有更多的页
     *
     * @return true有更多页，false无更多页
     */
    private boolean hasMorePages() {
        return !isLastPage;
    }

    /**
     * 创建presenter
     */
    private void createTopicOperatePresenter() {
        topicOperatePresenter = new TopicOperatePresenter(teamId, this);
    }

    /**
     * 上拉监听加载更多
     */
    private void setupLoadMoreScroll() {
        // The listener attaches itself to recyclerView; only its end-of-list callback is used
        // here.
        new RecyclerViewScrollListener(recyclerView, 5, 5).setOnScrollToEndListener(new RecyclerViewScrollListener.ScrollToEndListener() {
            @Override
            public void onScrollToEnd(int itemCount, int totalCount) {
                LogUtils.log(TAG, "onScrollerToEnd:itemCount=" + itemCount + " totalCount=" + totalCount);
                super.onScrollToEnd(itemCount, totalCount);
                // Both guards must pass: more pages remain and no request is pending; since both
                // flags start true, scrolling does nothing before the first response.
                if (isLastPage) {
                    LogUtils.log(TAG, "onScrollerToEnd:now in last page!");
                    return;
                }
                if (isRequesting) {
                    LogUtils.log(TAG, "onScrollerToEnd:now in request!");
                    return;
                }
                loadMoreTopics(searchKey);
            }
        });

    }

    //获取话题列表成功
    @Override
    public void onGetTopicListSuccess(List<Topic> topicList, int lastPageIndex, String orderBy, long offset) {
        LogUtils.log(TAG, "initTopicListPresenter getTopicListSuccess");
        // Runs first, so isRequesting clears even when the response is discarded below.
        stopRefreshing();
        //返回的关键字和当前搜索关键字一致
        if (orderBy == null || !orderBy.equals(searchKey)) {
            //数据有误
            LogUtils.log(TAG, "getTopicListSuccess:keyWord error! keyWord=" + orderBy + " mSearchKey=" + searchKey);
            // The orderBy parameter carries the keyword the request was made with; a mismatch
            // means the user has searched again since, so this page is dropped.
            return;
        }
        //是否为最后页，会影响底线footer的显示
        isLastPage = lastPageIndex == 1;
        // Example: a first page of 20 topics with offset 0 replaces the list, and a following page
        // of 20 with a nonzero offset is appended, giving 40.
        if (offset == 0) {
            this.topicList.clear();
        }
        if (ListUtils.isNotEmpty(topicList)) {
            this.topicList.addAll(topicList);
        }
        ChannelDialogUtils.dismiss(this, loadingDialog);
        // The same accumulated list instance is handed to the adapter on each response.
        setTopicListAdapter(this.topicList);
    }

    /**
     * 获取话题列表失败
     *
     * @param errMsg 返回值
     */
    @Override
    public void onGetTopicListFailed(String errMsg) {
        LogUtils.log(TAG, "initTopicListPresenter getTopicListFailed");
        // The list and every flag other than isRequesting stay unchanged, and errMsg is shown in
        // place of the loading dialog.
        stopRefreshing();
        ChannelDialogUtils.showFailure(this, loadingDialog,
                errMsg,
                R.drawable.ic_channel_operate_failed);
    }

    protected void bindViews() {
        // The title bar is inflated without a parent and handed to replaceTitleBar, which puts it
        // in place.
        View titleBarLayout = LayoutInflater.from(this).inflate(R.layout.view_search_title_bar, null);
        replaceTitleBar(titleBarLayout);
        searchEditText = titleBarLayout.findViewById(R.id.edit_filter);
        searchEditText.setHint(getString(R.string.hint_please_input_search_key));
        // The right-side layout routes clicks to this activity's onClick, which treats it as
        // Cancel.
        titleBarLayout.findViewById(R.id.rightLayout).setOnClickListener(this);
        TextView rightTextView = titleBarLayout.findViewById(R.id.rightTextView);
        rightTextView.setText(getString(R.string.cancel));
        // Typed input is capped at 40 characters; pasted text is checked separately below.
        searchEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(40)
        });
        //粘贴内容超长时弹框提示
        searchEditText.setDealPasteListener(new DealPasteListener() {
            @Override
            public boolean dealPaste() {
                // The listener returns true whether or not the paste was over the limit; only the
                // dialog depends on the check.
                boolean isPasteContentLengthOverLimit = ChannelInputChecker.isPasteContentLengthOverLimit(TopicSearchActivity.this, searchEditText, 40);
                LogUtils.log(TAG, "dealPaste isPasteContentLengthOverLimit="
                        + isPasteContentLengthOverLimit);
                if (isPasteContentLengthOverLimit) {
                    showLengthExceededDialog();
                }
                return true;
            }
        });
        // The keyboard shows a search action, which the listener below handles.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = searchEditText.getText().toString().trim();
                    // Blank input, including spaces only since the text is trimmed, starts no
                    // search.
                    if (TextUtils.isEmpty(keyWord)) {
                        LogUtils.log(TAG, "mFilterEditText search key is empty>warn!");
                        return false;
                    }
                    searchKey = keyWord;
                    // The keyboard is hidden before the loading dialog appears.
                    hideSoftInputFromWindow();
                    //Loading
                    loadingDialog = ChannelDialogUtils.showLoading(TopicSearchActivity.this, null, getString(R.string.loading));
                    searchTopics(searchKey);
                }
                // Returns false even after starting a search, so the action is not reported as
                // consumed.
                return false;
            }
        });
    }

    @Override
    protected void clickBack(){
        // Both the back path and the Cancel button end in finishWithRefresh.
        finishWithRefresh();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only the right-side layout is handled here.
        super.onClick(v);
        if (v.getId() == R.id.rightLayout) {
            clickBack();
        }
    }
}
