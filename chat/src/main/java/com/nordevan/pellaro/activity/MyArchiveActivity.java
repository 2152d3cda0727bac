/*
 * Shows the user's saved messages in a pull-to-refresh XListView and, depending on the select_mode
 * extra, lets a tap open a detail screen (0), forward the message to a chat room passed in the
 * extras (1), or hand it back to the caller as a result (2). onCreate reads the extras before
 * building views and presenters, because both the adapter setup and the title buttons branch on
 * selectMode. ArchivePresenter answers through the ArchiveView callbacks: the first page and each
 * refresh request 30 items and replace the list in showArchiveList, while later pages request 10
 * and are appended in showLoadMore. Scroll depth, counted in blocks of 10 rows, decides when more
 * is loaded, and EBArchiveReceive events add, update or remove single items in place.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.ArchiveListAdapter;
import com.nordevan.pellaro.event.EBArchiveReceive;
import com.nordevan.pellaro.event.EBHideSoftkeyboard;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.presenter.archive.ArchivePresenter;
import com.nordevan.pellaro.presenter.callback.GroupCallback;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PreviewModes;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.utils.ScreenUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.ArchivePopupMenu;
import com.nordevan.pellaro.view.ChatSelectDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 我的收藏.
 */
public class MyArchiveActivity extends BaseActivity implements
        AbsListView.OnScrollListener, ArchiveListAdapter.ItemListener,
        ArchiveListAdapter.ButtonListener, ArchivePresenter.ArchiveView,
        XListView.XListViewListener, ArchivePopupMenu.PopupListener {

    //在加载更多的时候标志
    private boolean isLoadingMore = false;
    //最大的滚动位置
    private int maxScrollIndex = 0;
    //加载更多的次数
    private int loadMoreCount = 0;
    //数据源
    private ArchiveListAdapter adapter;
    /**
     * 默认是0 列表展示模式，1转发模式，2收藏模式.
     */
    private int selectMode;
    /**
     * Target chat room for forward mode, read from the extras only when select_mode is 1;
     * showForwardDialog builds its single recipient from these three fields.
     */
    private String chatRoomCode;
    private String chatRoomName;
    private boolean isGroup;
    //转发功能的用户列表
    private List<User> users;
    /**
     * Source of archive pages; loadArchive results come back through showArchiveList for (30,
     * true) and through showLoadMore for (10, false).
     */
    private ArchivePresenter archivePresenter;
    /**
     * Sends forwards; its GroupCallback reports recipients that cannot receive, which brings up
     * showNotViewableTip.
     */
    private BurnMsgPresenter msgPresenter;
    private XListView listView;
    private TextView emptyView;
    private ActionSheetDialog deleteDialog;

    /**
     * Long-press menu currently on screen; set in showPopupMenu and reset to null when it loses
     * focus or when onItemButtonClick handles one of its buttons.
     */
    private ArchivePopupMenu popupWindow;

    /**
     * Time of the last pull-to-refresh in milliseconds, used by stopRefreshing to keep the refresh
     * header up for a short minimum; it starts at 0, so the initial page load stops the header at
     * once.
     */
    private long lastRefreshTime = 0l;

    /**
     * 启动方法.
     */
    public static void startWithMode(Context context, int selectMode) {
        // Only select_mode is passed, so in mode 1 the chat room fields read in readIntentExtras
        // come back null.
        final Bundle bd = new Bundle();
        bd.putInt("select_mode", selectMode);
        ActivityUtils.startActivityWithBundle(context, MyArchiveActivity.class, bd);
    }

    public static void start(Context context, int selectMode, String chatRoomCode, String chatRoomName,
                             boolean isGroup) {
        // Delegates unchanged to startWithChatRoom.
        startWithChatRoom(context, selectMode, chatRoomCode, chatRoomName, isGroup);
    }

    /**
     * 进入转发的一个类型.
     */
    public static void startWithChatRoom(Context context, int selectMode,
                                         String chatRoomCode,
                                         String chatRoomName,
                                         boolean isGroup) {
        // These keys must match those read in readIntentExtras; the chat room values are only read
        // back when selectMode is 1.
        final Bundle bd = new Bundle();
        bd.putInt("select_mode", selectMode);
        bd.putString("chatroom_code", chatRoomCode);
        bd.putString("chatroom_name", chatRoomName);
        bd.putBoolean("is_group", isGroup);
        ActivityUtils.startActivityWithBundle(context, MyArchiveActivity.class, bd);
    }

    /**
     * Select-mode path: confirming puts the message in the result Intent under "archive" with
     * RESULT_OK and closes this screen, while cancel only dismisses the dialog.
     */
    private void showSelectDialog(final ChatMsg msg) {
        if (msg == null) {
            return;
        }
        final ChatSelectDialog dialog = new ChatSelectDialog(
                MyArchiveActivity.this).build()
                .setTitle(getString(R.string.single_setting_add)).
                        setActivity(this);
        dialog.setMsg(msg);
        dialog.addButton(getString(R.string.single_setting_add), new
                View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("archive", msg);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        dialog.addCancelButton(getString(R.string.cancel), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Anchors the forward/delete menu to the long-pressed row: the menu view is measured first so
     * its height can be checked against the screen edges, then the popup is shown as a drop-down
     * shifted by x and -y from the row's bottom-left corner.
     */
    private void showPopupMenu(View longClickView,
                               final ChatMsg chatMsg, int index) {
        //1.创建bar
        final ArchivePopupMenu popupMenu = new ArchivePopupMenu(this, this,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Kept in the field so the focus listener below and onItemButtonClick can dismiss it.
        popupWindow = popupMenu;
        popupMenu.getContentView().setOnFocusChangeListener(new View
                .OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus dismisses and forgets the menu, so the next long press builds a
                // fresh one.
                if (!hasFocus) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        //参数为true，表示点击PopMenu以外区域时，PopMenu会自动dismiss
        popupMenu.setFocusable(true);
        popupMenu.setChatMsg(chatMsg);
        popupMenu.setPosition(index);

        View mView = popupMenu.getMenuView();
        int popViewHeight = 0;
        int popViewWidth = 0;
        if (mView != null) {
            // The view must be measured because it has not been laid out yet; without a menu view
            // both sizes stay 0 and the bottom check uses only the row.
            mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popViewWidth = mView.getMeasuredWidth();    //获取测量后的宽度
            popViewHeight = mView.getMeasuredHeight();    //获取测量后的高度
        }
        LogUtils.d(TAG, "showPopWinClickArchiveMenu: popViewHeight="
                + popViewHeight + "  popViewWidth=" + popViewWidth);

        //获取需要在其上方显示PopupWindow的View的位置信息
        int[] location = new int[2];
        // Screen coordinates of the row; location[1] is its top edge and is what the edge checks
        // below compare.
        longClickView.getLocationOnScreen(location);

        int longClickViewHeight = longClickView.getHeight();
        int longClickViewWidth = longClickView.getWidth();
        LogUtils.d(TAG, "showPopWinClickArchiveMenu: longClickViewHeight="
                + longClickViewHeight + "  longClickViewWidth=" +
                longClickViewWidth);
        LogUtils.d(TAG, "showPopWinClickArchiveMenu: location[0]="
                + location[0]
                + "  location[1]=" + location[1]);

        final int screenHeight = ScreenUtils.getScreenHeight(this);
        final int screenWideth = ScreenUtils.getScreenWidth(this);
        LogUtils.d(TAG, "showPopWinClickArchiveMenu: screenHeight=" +
                screenHeight + "  screenWideth=" + screenWideth);

        //设置PopupWindow显示的位置
        int x = 0;  //x,y:PopupWindow的左上角坐标
        int y = 0;

        //状态栏以下标题栏以上的高度
        int statusLayoutHeight = ScreenUtils.getStatusBarHeight(this);
        int titleLayoutHeight = mTitleLayout.getHeight();

        // Unadjusted, the menu starts half a row width in and, since the y offset is negated, half
        // a row height above the row's bottom, which places its top at the row's middle.
        x = longClickViewWidth / 2;
        int halfHeight = longClickViewHeight / 2;
        y = halfHeight;
        // Bottom overflow, e.g. row top 1700, height 200, menu 300, screen 1920: 1700+100+300 =
        // 2100 > 1920, so y = 1700+200+300-1920 = 280, the menu's top lands at 1900-280 = 1620 and
        // its bottom exactly at 1920.
        if (location[1] + halfHeight + popViewHeight > screenHeight) {
            y = location[1] + longClickViewHeight + popViewHeight - screenHeight;
        }
        // Top overflow is checked second, so it overrides the bottom adjustment: with a status bar
        // of 60 and a title bar of 140, a row at top 50 and height 200 has its middle at 150 <
        // 200, so y = 50+200-200 = 50 and the menu's top sits at 250-50 = 200, right under the
        // title bar.
        if (location[1] + halfHeight < (statusLayoutHeight +
                titleLayoutHeight)) {
            y = location[1] + longClickViewHeight - (statusLayoutHeight +
                    titleLayoutHeight);
        }
        popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupMenu.setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        popupMenu.showAsDropDown(longClickView, x, -y);
        popupMenu.update();
    }

    /**
     * Forward-mode path: the chat room from the extras becomes the only recipient, added only
     * while users is empty so repeated taps do not duplicate it, and nothing is shown if
     * BurnMsgPresenter.canSend rejects the room.
     */
    private void showForwardDialog(final ChatMsg msg) {

        final User user = new User();
        user.isGroup = isGroup ? 1 : 0;
        user.setCode(chatRoomCode);
        user.setUsername(chatRoomName);
        if (users == null) {
            users = new ArrayList<>();
        }
        if (users.isEmpty()) {
            users.add(user);
        }
        // The recipient is added before this check, so it stays in users even when sending is
        // refused.
        if (!BurnMsgPresenter.canSend(isGroup, chatRoomCode)) {
            return;
        }
        final ChatSelectDialog dialog = new ChatSelectDialog(
                MyArchiveActivity.this).build()
                .setTitle(getString(R.string.forwad)).setUsers(users);
        if (msg != null) {
            dialog.setMsg(msg);
        }
        // Send forwards the tapped message to every user in the list; SendCallback gets the
        // recipient count, and the completion work is posted to Task.UI_THREAD_EXECUTOR because it
        // dismisses a dialog and may finish the activity.
        dialog.addButton(getString(R.string.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getString(R.string.committing));
                msgPresenter.forwardToUsers(users, msg, true, new
                        BurnMsgPresenter.SendCallback(users.size()) {
                            @Override
                            public void onAllFinished(List<String> successList,
                                                      List<String> failList) {
                                super.onAllFinished(successList, failList);
                                LogUtils.d(TAG, "onAllFinished ");
                                Task.call(new Callable<Object>() {
                                    @Override
                                    public Object call() throws Exception {
                                        dismissProgressDialog();
                                        // Only both lists being null counts as failure and keeps
                                        // the screen open; any other outcome, including a
                                        // non-empty fail list, closes the activity.
                                        if (successList == null && failList ==
                                                null) {
                                            ToastUtils.show(getString(R.string
                                                    .send_fail));
                                        } else {
                                            MyArchiveActivity.this.finish();
                                        }
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                        });
            }
        });
        dialog.addCancelButton(getString(R.string.cancel), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the list here lets the next showForwardDialog call rebuild the single
                // recipient from the extras.
                users.clear();
            }
        });
        // A message picked inside the dialog is forwarded like Send, but only after the dialog and
        // keyboard are closed, and wrapped in a one-item list for the list overload of
        // forwardToUsers.
        dialog.setForwardListener(new ChatSelectDialog.ForwardListener() {
            @Override
            public void onMsgSelected(final ChatMsg msg) {
                dialog.dismiss();
                //关闭键盘
                hideSoftInputFromWindow();
                showProgressDialog(getString(R.string.committing));
                List<ChatMsg> chatMsgList =
                        new ArrayList<ChatMsg>();
                chatMsgList.add(msg);
                msgPresenter.forwardToUsers(users, chatMsgList,
                        true, new BurnMsgPresenter.SendCallback(users.size()) {
                            @Override
                            public void onAllFinished(List<String> successList,
                                                      List<String> failList) {
                                super.onAllFinished(successList, failList);
                                LogUtils.d(TAG, "onAllFinished ");
                                Task.call(new Callable<Object>() {
                                    @Override
                                    public Object call() throws Exception {
                                        dismissProgressDialog();
                                        if (successList == null && failList ==
                                                null) {
                                            ToastUtils.show(getString(R.string
                                                    .send_fail));
                                        } else {
                                            MyArchiveActivity.this.finish();
                                        }
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * 过滤出可发送消息.
     *
     * @param list 收藏数据列表
     * @return 可发送消息列表
     */
    private List<ChatMsg> filterSendable(List<ChatMsg> list) {
        if (!ListUtils.isNotEmpty(list)) {
            return null;
        }
        List<ChatMsg> sendAbleList = new ArrayList<ChatMsg>();
        sendAbleList.addAll(list);
        Iterator<ChatMsg> iterator = sendAbleList.iterator();
        while (iterator.hasNext()) {
            ChatMsg item = iterator.next();
            if (adapter != null && adapter.getSendableType(item) == 0) {
                iterator.remove();
            }
        }
        return sendAbleList;
    }

    /**
     * Without extras, selectMode stays 0 (browse); a missing select_mode key also yields 0. Only
     * mode 1 reads the chat room values and gets a fresh recipient list; other modes leave users
     * null until showForwardDialog creates it.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.d(TAG, "getBundle bundle->error");
            return;
        }
        selectMode = bundle.getInt("select_mode");
        if (selectMode == 1) {
            chatRoomCode = bundle.getString("chatroom_code");
            chatRoomName = bundle.getString("chatroom_name");
            isGroup = bundle.getBoolean("is_group");
            users = new ArrayList<>();
        }
    }

    /**
     * 显示删除dialog.
     */
    private void showDeleteSheet(final ChatMsg chatMsg, final int index) {
        deleteDialog = new ActionSheetDialog(this).build()
                .setTitle(getString(R.string.archive_delete_tip))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        deleteDialog.addItem(getString(R.string.delete),
                ActionSheetDialog
                        .SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        archivePresenter.deleteArchive(chatMsg);
                    }
                }
        );
        deleteDialog.setCancelTextColor(getResources().
                getColor(R.color.text_blue));
        deleteDialog.show();
    }

    /**
     * 显示列表.
     *
     * @param archiveList 数据列表
     */
    private void updateArchiveList(List<ChatMsg> archiveList) {
        if (archiveList == null) {
            archiveList = new ArrayList<>();
        }
        //收藏数据量问题
        if (!ListUtils.isNotEmpty(archiveList)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            if (archiveList.size() < 30) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
        adapter.clear();
        adapter.addData(archiveList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化view.
     */
    private void initViews() {
        setMidText(R.string.mine_my_archive);
        setContentView(R.layout.page_my_archive);

        //右侧按钮设置
        setRightTvBackground(R.drawable.ic_group_setting);
        //右侧按钮设置隐藏
        setRightLayoutVisible(View.GONE);
        listView = (XListView) findViewById(R.id.xlv_my_archive);
        emptyView = (TextView) findViewById(R.id.tv_archive_list_empty);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnScrollListener(this);
        //设置适配器
        initAdapter();
        //设置left按钮

        if (selectMode == 1 || selectMode == 2) {
            setLeftTvBackground(R.drawable.ic_butn_cancel);
            setRightLayoutVisible(View.GONE);
        }
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        initPresenters();
        loadFirstPage();
    }

    /**
     * 加载第一页数据.
     */
    private void loadFirstPage() {
        // The progress dialog is dismissed in showArchiveList when the page arrives.
        showProgressDialog("");
        // Same request as onRefresh; 30 is also the full-page threshold in updateArchiveList.
        archivePresenter.loadArchive(30, true);
    }


    /**
     * 初始化.
     */
    private void initPresenters() {
        archivePresenter = new ArchivePresenter(this);
        // Only onCanSendUsers acts: any recipient that cannot receive brings up the not-viewable
        // tip, and progress updates are ignored.
        msgPresenter = new BurnMsgPresenter(new GroupCallback() {
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onCanSendUsers(List<User> canSendUserList,
                                       List<String> notCanSendUserList) {
                LogUtils.d(TAG, "getCanSendUserCodeListResult");
                if (ListUtils.isNotEmpty(notCanSendUserList)) {
                    showNotViewableTip();
                }
            }
        });
    }

    /**
     * 列表初始化.
     */
    private void initAdapter() {
        adapter = new ArchiveListAdapter(listView, this);
        adapter.setItemListener(this);
        adapter.setButtonListener(this);
        // Rows are not checkable in forward and select modes.
        if (selectMode == 1 || selectMode == 2) {
            adapter.setCheckable(false);
        }
        listView.setAdapter(adapter);
    }

    //消息发送失败提示
    private void showNotViewableTip() {
        // Shown with cancel disabled, and the OK handler adds no action of its own.
        new CommonDialog(this)
                .build()
                .setCancelable(false)
                .setMessage(getString(R.string.not_viewable_send_msg_tip))
                .setPositiveButton(getString(R.string.ok), new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: extras set selectMode, views and the adapter depend on it, and the first
        // load in initData needs the list, adapter and empty view already in place.
        readIntentExtras();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新EmptyView.
     */
    private void updateEmptyView() {
        int count = adapter.getCount();
        emptyView.setVisibility((count == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the scroll-paging counters so load-more starts over from the new first page, and
     * records the time stopRefreshing uses for its minimum display.
     */
    @Override
    public void onRefresh() {
        LogUtils.d(TAG, "onRefresh");
        lastRefreshTime = System.currentTimeMillis();
        loadMoreCount = 0;
        maxScrollIndex = 0;
        archivePresenter.loadArchive(30, true);
    }

    @Override
    public void onItemButtonClick(View view, final ChatMsg chatMsg, int index) {
        popupWindow.dismiss();
        popupWindow = null;
        switch (view.getId()) {
            case R.id.btn_transpont:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgPresenter.forward(MyArchiveActivity.this, chatMsg);
                    }
                }, 20);
                break;
            case R.id.btn_delete:
                showDeleteSheet(chatMsg, index);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final ChatMsg chatMsg, int index) {
        if (chatMsg == null) {
            LogUtils.d(TAG, "itemOnClick chatMsg->error");
            return;
        }
        switch (selectMode) {
            case 0:
                if (ClickUtils.isFastDoubleClick()) {
                    return;
                }
                //进入查看收藏详情界面
                ArchiveDetailActivity.start(MyArchiveActivity.this, chatMsg,
                        PreviewModes.getDefaultMode());
                break;
            case 1:
                showForwardDialog(chatMsg);
                break;
            case 2:
                showSelectDialog(chatMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(final ChatMsg chatMsg, int index, View longView) {
        if (selectMode == 1 || selectMode == 2) {
            return;
        }

        if (chatMsg == null) {
            LogUtils.d(TAG, "itemOnLongClick chatMsg->error");
            return;
        }
        //长按显示popup选择转发/删除
        showPopupMenu(longView, chatMsg, index);
    }


    @Override
    public void showArchiveList(List<ChatMsg> chatMsgList) {
        dismissProgressDialog();
        LogUtils.d(TAG, "showArchiveList");
        if (selectMode != 2) {
            updateArchiveList(chatMsgList);
        } else {
            List<ChatMsg> chatMsgsFilter = filterSendable(chatMsgList);
            updateArchiveList(chatMsgsFilter);
        }
        stopRefreshing();
    }

    @Override
    public void onLoadMore() {
        LogUtils.d(TAG, "onLoadMore");
        if (isLoadingMore) {
            LogUtils.d(TAG, "onLoadMore state-> Loading more");
            return;
        }
        isLoadingMore = true;
        archivePresenter.loadArchive(10, false);
    }

    @Override
    public void onLeftDelete(ChatMsg chatMsg,
                             final int position) {
        if (chatMsg == null) {
            LogUtils.d(TAG, "onLeftDelete chatMsg->error");
            return;
        }
        showDeleteSheet(chatMsg, position);
    }

    @Override
    public void showLoadMore(List<ChatMsg> chatMsgList) {
        LogUtils.d(TAG, "showLoadMore");
        isLoadingMore = false;
        listView.stopLoadMore();
        if (chatMsgList != null && chatMsgList.size() > 0) {
            if (adapter != null) {
                adapter.getData().addAll(adapter.getData().size(),
                        selectMode == 2 ? filterSendable(chatMsgList) : chatMsgList);
                adapter.notifyDataSetChanged();
                // Counts appended pages since the last refresh, even when filtering left nothing;
                // onScrollStateChanged compares it with maxScrollIndex.
                loadMoreCount++;
            }
        } else {
            LogUtils.d(TAG, "showLoadMore chatMsgList为空");
            listView.showNoMore();
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onLeftForward(final ChatMsg chatMsg, int index) {
        if (chatMsg == null) {
            LogUtils.d(TAG, "onLeftForward chatMsg ->error");
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgPresenter.forward(MyArchiveActivity.this, chatMsg);
            }
        }, 20);
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rightLayout:
                MyArchiveSettingActivity.launchArchiveSettings(this);
                break;
            default:
                break;
        }
    }

    /**
     * If a pull-to-refresh started less than 500 ms ago, the header stops 500 ms from now rather
     * than from the pull, e.g. data back after 200 ms keeps it up about 700 ms in total; otherwise
     * it stops at once. The load-more footer is stopped in both cases.
     */
    public void stopRefreshing() {
        long current = System.currentTimeMillis();
        if (current - lastRefreshTime < 500l) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, 500l);// 刷新成功显示的时间
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }


    /**
     * 隐藏键盘的事件.
     */
    public void onEventMainThread(final EBHideSoftkeyboard
                                          ebHideSoftkeyboard) {
        LogUtils.d(TAG, "EBHideSoftkeyboard");
        if (ebHideSoftkeyboard.getView() != null) {
            hideSoftInputFromWindow(ebHideSoftkeyboard.getView());
        }
    }

    /**
     * 收藏事件.
     */
    public void onEventMainThread(final EBArchiveReceive ebArchiveReceive) {
        LogUtils.d(TAG, "receive EBArchiveReceive");
        int type = ebArchiveReceive.getType();
        final ChatMsg chatMsg = ebArchiveReceive.getChatMsg();
        if (chatMsg == null) {
            LogUtils.d(TAG, "EBArchiveReceive chatMsg->error");
            return;
        }
        if (type == 1) {
            adapter.addMsg(chatMsg);
            updateEmptyView();
        } else if (type == 3) {
            adapter.remove(ebArchiveReceive.getChatMsg().getId());
            // Adding and removal change the item count, so the empty view is rechecked for both.
            updateEmptyView();
        } else if (type == 2) {
            adapter.updateMsg(chatMsg);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        LogUtils.d(TAG, "onScroll firstVisibleItem = " + firstVisibleItem +
                " visibleItemCount = " + visibleItemCount +
                " totalItemCount" + totalItemCount);
        if (!archivePresenter.hasMore()) {
            LogUtils.d(TAG, "onScroll not load more");
            return;
        }
        int index = (firstVisibleItem + visibleItemCount) / 10;

        //最大的滚到index
        if (index > maxScrollIndex) {
            maxScrollIndex = index;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d(TAG, "onScrollStateChanged scrollState = " + scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            if (archivePresenter.hasMore() && maxScrollIndex > loadMoreCount) {
                LogUtils.d(TAG, "加载更多");
                onLoadMore();
            }
        }
    }
}
