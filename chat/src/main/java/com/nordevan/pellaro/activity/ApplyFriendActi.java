/*
 * Screen listing incoming requests (friend, team, join-team and join-group) in a pull-to-refresh
 * list. InviteListPresenter loads the items into the invites list, which the adapter shares, and
 * the adapter reports accept and ignore taps back here. Accept is routed by invitee type to the
 * matching API call; a success marks the stored request status as 1 and then refreshes the list or
 * returns to the page given by fromType. A server error code of 2 becomes an ApplyItemDeleteEvent,
 * whose handler deletes the item from the database on a background thread and from the adapter. On
 * finish the newest request is saved through GroupNameBiz, or the "newInvite" key removed when the
 * list is empty.
 */
package com.nordevan.pellaro.activity;

import retrofit2.Response;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.adapter.InviteListAdapter;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.dao.impl.InviteDao;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.event.ApplyFriendRefreshEvent;
import com.nordevan.pellaro.event.ApplyListChangedEvent;
import com.nordevan.pellaro.event.ContactListChangedEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.apply.ApplyItemDeleteEvent;
import com.nordevan.pellaro.presenter.CompanyPresenter;
import com.nordevan.pellaro.presenter.InviteActionPresenter;
import com.nordevan.pellaro.presenter.InviteListPresenter;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.RefreshTimeStore;
import com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview.XListView;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class ApplyFriendActi extends BaseActivity
    implements InviteListAdapter.OnInviteActionListener, XListView.XListViewListener {
    private XListView listView;
    /**
     * Loads the request list; it is released and set to null in onDestroy, which is why every use
     * checks for null.
     */
    private InviteListPresenter invitePresenter;

    /**
     * Handles ignore actions that have a request id; its callback closes the progress dialog and,
     * on success, posts ApplyFriendRefreshEvent so the list reloads.
     */
    private InviteActionPresenter actionPresenter;

    /**
     * Created on the first load and bound to the same invites object, so later loads refill that
     * list in place and only call notifyDataSetChanged.
     */
    private InviteListAdapter adapter;
    /** 所有的请求集合 */
    private List<Invite> invites;
    /** 来源页类型 */
    private int fromType = 2;

    /**
     * 打开该页面
     * @param context 上下文
     * @param fromType 来源页类型
     */
    public static void start(Context context, int fromType) {
        // Stored under "from_type", the key readIntentExtras reads back.
        Bundle extras = new Bundle();
        extras.putInt("from_type", fromType);
        ActivityUtils.startActivityWithBundle(context, ApplyFriendActi.class, extras);
    }

    /**
     * 服务端返回状态为2时通知删除该申请项
     */
    private void postInviteEvent(Invite invite, int status) {
        // Only status 2 acts here; any other code does nothing in this method.
        switch (status) {
            case 2:
                // A null invite is only logged, so no delete event is posted.
                if (invite == null) {
                    LogUtils.info(TAG, "checkApplyItemNotExist applyItem->error");
                    return;
                }
                EventBus.getDefault().post(new ApplyItemDeleteEvent(invite));
                break;
        }
    }

    private void readIntentExtras() {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            return;
        }
        // With no extras fromType keeps its default of 2, which reloads the list after an accept;
        // extras that lack the key give Bundle.getInt's default of 0, which matches no branch in
        // returnToSource.
        fromType = intentExtras.getInt("from_type");
    }

    /**
     * 同意好友请求
     */
    private void acceptFriendRequest(Invite invite) {
        String requestId = invite.getRequest_id();
        showProgressDialog("");
        // On status 0 the local record's status becomes 1 and both the request list and the
        // contact list are told to refresh; any other status only shows the server's message. The
        // progress dialog is closed on success, on a non-zero status and in onFail.
        InviteApi.accept(requestId,
                new ApiCallback<BaseEntity<Map<String, String>>>(this, true, false) {

                    @Override
                    public void onServerFail(int errorCode) {
                        super.onServerFail(errorCode);
                        // Lets error code 2 remove the stale request from the list and the
                        // database.
                        postInviteEvent(invite, errorCode);
                    }

                    @Override
                    public void onNetworkSuccess(BaseEntity<Map<String, String>> resp,
                                               Response<BaseEntity<Map<String, String>>> response) {
                        int status = resp.getStatus();
                        String msg = resp.getMsg();
                        if (status == 0) {
                            toast(msg);
                            String userId = invite.getInviteeCode();
                            DatabaseManager.getDao(InviteDao.class).updateStatus(invite.getRequest_id(),
                                    1);
                            EventBus.getDefault().post(new ApplyFriendRefreshEvent());
                            EventBus.getDefault().post(new ContactListChangedEvent(true));
                        } else {
                            toast(msg);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }
                });
    }

    private void initViews() {
        setMidText(R.string.apply_friend);
        setContentView(R.layout.page_apply_friend);
        listView = (XListView) findViewById(R.id.listView);
        TextView emptyView = (TextView) findViewById(R.id.tv_apply_msg_empty);
        listView.setFooterDividersEnabled(false);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the raw position, is used as the index into invites, and
                // ListUtils.isValidIndex checks it against the list before the detail page is
                // opened.
                int pos = (int) id;
                if (ListUtils.isValidIndex(pos, invites)) {
                    //打开申请请求的详细页
                    NewRequestDetailActivity.start(ApplyFriendActi.this, invites.get(pos),
                            fromType);
                }
            }
        });
    }

    /**
     * 同意公司请求
     */
    private void acceptCompanyRequest(Invite invite) {
        // The team id, not the request id, is sent to the server, but the local status update
        // still uses the request id. After success the screen returns to its source, and the
        // team's data is synced through a new CompanyPresenter.
        String requestId = invite.getCompany_id();
        showProgressDialog("");
        InviteApi.acceptCompany(requestId,
                new ApiCallback<BaseEntity<Map<String, String>>>(this, true, false) {

                    @Override
                    public void onServerFail(int errorCode) {
                        super.onServerFail(errorCode);
                        postInviteEvent(invite, errorCode);
                    }

                    @Override
                    public void onNetworkSuccess(BaseEntity<Map<String, String>> resp,
                                               Response<BaseEntity<Map<String, String>>> response) {
                        int status = resp.getStatus();
                        String msg = resp.getMsg();
                        if (status == 0) {
                            toast(msg);
                            String userId = invite.getInviteeCode();
                            DatabaseManager.getDao(InviteDao.class).updateStatus(invite.getRequest_id(),
                                    1);
                            returnToSource();
                            CompanyPresenter companyPresenter = new CompanyPresenter(null);
                            companyPresenter.syncCompany(invite.getCompany_id());
                        } else {
                            toast(msg);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 初始化Presenter
     */
    private void initPresenters() {
        InviteListPresenter.Callback listPresenterCallback = new InviteListPresenter.Callback() {
            // Stops the refresh indicator, then refills invites in place so the adapter keeps
            // pointing at the same list. A null result leaves the list empty, so the list view
            // shows its empty view.
            @Override
            public void onInvitesLoaded(List<Invite> lstInvites) {
                LogUtils.info(TAG, "showNewRequest:callback");
                if (isProgressIng()) {
                    dismissProgressDialog();
                }
                refreshListView();
                //加载成功后 list数据回传
                if (invites == null) {
                    invites = new ArrayList<Invite>();
                }
                invites.clear();
                if (lstInvites != null) {
                    invites.addAll(lstInvites);
                }
                refreshAdapter();
            }

            // On failure the current items stay on screen; only the indicators are stopped and the
            // message is shown.
            @Override
            public void onLoadFailed(String msg) {
                if (isProgressIng()) {
                    dismissProgressDialog();
                }
                refreshListView();
                toast(msg);
            }
        };
        invitePresenter = new InviteListPresenter(listPresenterCallback);
        actionPresenter = new InviteActionPresenter(new InviteActionPresenter.ActionCallback() {
            @Override
            public void onActionSuccess(String msg) {
                dismissProgressDialog();
                EventBus.getDefault().post(new ApplyFriendRefreshEvent());
            }

            @Override
            public void onActionFail(String msg) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 同意部门的加入
     */
    private void acceptDeptRequest(Invite invite) {
        String requestId = invite.getRequest_id();
        showProgressDialog("");
        // Sends the request id rather than the team id. On status 0 it marks the request handled,
        // returns to the source page and syncs the team by its id; this callback also runs
        // super.onNetworkSuccess before checking the status.
        InviteApi.acceptDept(requestId,
                new ApiCallback<BaseEntity<Map<String, String>>>(this, false, false) {

                    @Override
                    public void onServerFail(int errorCode) {
                        super.onServerFail(errorCode);
                        postInviteEvent(invite, errorCode);
                    }

                    @Override
                    public void onNetworkSuccess(BaseEntity<Map<String, String>> resp,
                                               Response<BaseEntity<Map<String, String>>> response) {
                        super.onNetworkSuccess(resp, response);
                        int status = resp.getStatus();
                        String msg = resp.getMsg();
                        if (status == 0) {
                            toast(msg);
                            DatabaseManager.getDao(InviteDao.class).updateStatus(invite.getRequest_id(),
                                    1);
                            returnToSource();
                            CompanyPresenter companyPresenter = new CompanyPresenter(null);
                            companyPresenter.syncCompany(invite.getCompany_id());
                        } else {
                            toast(msg);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 请求好友列表
     */
    private void loadList() {
        // load() is started first; the GroupNameBiz data is then cleared and ApplyListChangedEvent
        // posted straight away, without waiting for the load result.
        showLoadingPager(R.string.req_apply_friend_list_ing);
        invitePresenter.load();
        clearInviteDb();
    }

    /**
     * 加入群的请求同意
     */
    private void joinGroupRequest(Invite invite) {
        LogUtils.info(TAG, "doJoinGroupPromise");
        String requestId = invite.getRequest_id();
        showProgressDialog("");
        // Success is handled in onSuccess rather than by checking a status: it closes the dialog,
        // marks the request handled and returns to the source page.
        GroupApi.joinGroup(requestId,
                new ApiCallback<BaseEntity<String>>(this, true, false) {
                    @Override
                    public void onServerFail(int errorCode) {
                        super.onServerFail(errorCode);
                        postInviteEvent(invite, errorCode);
                    }

                    @Override
                    public void onSuccess(BaseEntity<String> resp) {
                        super.onSuccess(resp);
                        dismissProgressDialog();
                        //更新请求状态
                        DatabaseManager.getDao(InviteDao.class).updateStatus(invite.getRequest_id(),
                                1);
                        returnToSource();
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * The first call builds the adapter and registers this activity for its accept and ignore
     * callbacks; later calls only notify it, which works because invites is refilled in place.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new InviteListAdapter(this, invites);
            adapter.setOnInviteActionListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Saving the time before loading means refreshListView, which runs once the load reports
        // back, shows the time of this refresh.
        saveRefreshTime();
        if (invitePresenter != null) {
            invitePresenter.load();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onAccept(Invite invite) {
        // Types other than these four fall through, and nothing happens.
        if (invite.getInviteeType() == Invite.INVITEE_TYPE_PERSONAL) {
            acceptFriendRequest(invite);
        } else if (invite.getInviteeType() == Invite.INVITEE_TYPE_TEAM) {
            acceptCompanyRequest(invite);
        } else if (invite.getInviteeType() == Invite.INVITEE_TYPE_APPLY_JOIN_TEAM) {
            acceptDeptRequest(invite);
        } else if (invite.getInviteeType() == Invite.INVITEE_TYPE_APPLY_JOIN_GROUP) {
            joinGroupRequest(invite);
        }
    }

    @Override
    public void onIgnore(Invite invite) {
        if (actionPresenter != null) {
            String inviteId = invite.getRequest_id();
            // StringUtils.isEmpty covers both null and "", so either kind of missing id takes the
            // local path. That path updates the record by invitee code and department and reloads
            // the list, with no server call.
            if (StringUtils.isEmpty(inviteId)) {
                // 在没有请求ID的情况下直接忽略该Item
                InviteDao inviteDao = DatabaseManager.getDao(InviteDao.class);
                inviteDao.updateByCodeAndDept(invite.getInviteeCode(), invite.getDept_id());
                EventBus.getDefault().post(new ApplyFriendRefreshEvent());
            } else {
                showProgressDialog("");
                // The progress dialog is closed by actionPresenter's callback, whether the action
                // succeeds or fails.
                actionPresenter.handle(inviteId);
            }
        }
    }

    /**
     * 删除InviteItem
     */
    private void removeFromAdapter(final Invite invite) {
        adapter.remove(invite);
    }


    @Override
    protected void clickReload() {
        super.clickReload();
        if (invitePresenter != null) {
            invitePresenter.refresh();
        }
    }

    private void refreshListView() {
        listView.setRefreshTime(RefreshTimeStore.load(this, "apply_friend_list_refresh_time"));
        listView.stopRefresh();
    }

    /**
     * 返回来源页
     */
    private void returnToSource() {
        // fromType 1 opens tab 1 through MainActivity.startMainTab and asks mActiMgr to finish
        // MainActivity; fromType 2 reloads this list; any other value does nothing.
        if (fromType == 1) {
            // 回到主页面
            MainActivity.startMainTab(this, 1);
            mActiMgr.finishActivity(MainActivity.class);
        } else if (fromType == 2) {
            if (invitePresenter != null) {
                invitePresenter.refresh();
            }
        }
    }

    private void deleteInviteFromDb(final Invite invite) {
        if (invite == null) {
            LogUtils.info(TAG, "deleteApplyItemFromDb invite ->error");
            return;
        }
        // The delete runs on Bolts' background executor, so the main thread does not wait on the
        // database; the returned Task is not kept.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                InviteDao inviteDao = DatabaseManager.getDao(InviteDao.class);
                inviteDao.delete(invite.getRequest_id());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private void clearInviteDb() {
        GroupNameBiz biz = DatabaseManager.getBiz(GroupNameBiz.class);
        biz.clear();
        EventBus.getDefault().post(new ApplyListChangedEvent());
    }

    private void saveNewInviteState() {
        // The newest entry is the first element, read here on the calling thread before the
        // background task starts; a null or empty list gives null.
        final Invite newestInvite = (invites == null || invites.size() == 0) ? null : invites.get(0);
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                GroupNameBiz biz = DatabaseManager.getBiz(GroupNameBiz.class);
                if (newestInvite == null) {
                    // With no requests left, the stored "newInvite" entry is removed instead of
                    // saved.
                    biz.removeByKey("newInvite");
                } else {
                    biz.saveInvite(newestInvite, false);
                }
                // Posted from the background thread; subscribers using onEventMainThread still
                // receive these events on the main thread.
                EventBus.getDefault().post(new RefreshChatEvent());
                EventBus.getDefault().post(new ApplyFriendRefreshEvent());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private void saveRefreshTime() {
        // Stored as text in the pattern yyyy-MM-dd HH:mm:ss in the device's default locale;
        // refreshListView reads it back under the same key.
        RefreshTimeStore.save(this, "apply_friend_list_refresh_time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the extras set fromType, the views must exist before presenter callbacks
        // touch listView, and the presenters must exist before loadList calls load().
        readIntentExtras();
        initViews();
        initPresenters();
        loadList();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, after super.finish, so the saved newest request reflects the list
        // as it was last loaded.
        saveNewInviteState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (invitePresenter != null) {
            invitePresenter.release();
            // Nulling the field makes later onRefresh, clickReload, returnToSource or event calls
            // skip the presenter instead of using a released one.
            invitePresenter = null;
        }
    }

    /**
     * 删除ItemFriend相关界面
     */
    public void onEventMainThread(ApplyItemDeleteEvent event) {
        LogUtils.info(TAG, "EBApplyItemDelete ");
        Invite invite = event.getInvite();
        if (invite == null) {
            LogUtils.info(TAG, "EBApplyItemDelete invite->error");
            return;
        }
        // Both the database row and the adapter entry are removed; the database delete runs in the
        // background while the adapter is updated at once.
        deleteInviteFromDb(invite);
        removeFromAdapter(invite);
    }

    /**
     * 刷新好友申请列表
     */
    public void onEventMainThread(ApplyFriendRefreshEvent event) {
        LogUtils.info(TAG, "EBRefreshApplyFriend");
        // saveNewInviteState posts this event after finish(); this check stops the closing screen
        // from reloading in response to it.
        if (isFinishing()) {
            return;
        }
        if (invitePresenter != null) {
            invitePresenter.refresh();
        }
    }
}
