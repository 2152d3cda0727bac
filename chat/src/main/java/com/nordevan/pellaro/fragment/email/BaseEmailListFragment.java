package com.nordevan.pellaro.fragment.email;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.email.EmailBoxActivity;
import com.nordevan.pellaro.activity.email.EmailWriteActivity;
import com.nordevan.pellaro.adapter.HeaderFooterAdapter;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.delete.EmailDeleteCallback;
import com.nordevan.pellaro.email.detail.EmailDetailCallback;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.event.EmailDeleteEvent;
import com.nordevan.pellaro.event.EmailSetReadEvent;
import com.nordevan.pellaro.event.email.EmailRefreshEvent;
import com.nordevan.pellaro.event.email.SyncDeletedEmailEvent;
import com.nordevan.pellaro.event.email.SyncReadEmailEvent;
import com.nordevan.pellaro.fragment.adapter.email.BaseEmailListAdapter;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.presenter.email.EmailListPresenter;
import com.nordevan.pellaro.presenter.email.FolderUnreadPresenter;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.CommonDialog;
import com.nordevan.pellaro.view.DividerItemDecoration;
import com.nordevan.pellaro.view.RecyclerViewNoBugLinearLayoutManager;
import com.nordevan.email.util.EmailFlagUtil;
import com.photoselector.util.AnimationHelper;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 邮箱文件夹界面基类
 *
 */
public abstract class BaseEmailListFragment extends BaseEmailFragment {
    protected static final String TAG = "BaseEmailListFragment";


    /**
     * 遍历邮件结果回调
     */
    public interface TraverseCallback {
        /**
         * 遍历邮件失败
         */
        void onTraverseFailed(String errorMsg);

        /**
         * 遍历邮件成功
         */
        void onTraverseSuccess(List<EmailInfoPojo> emailInfoPojoList);
    }

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    protected PtrClassicFrameLayout ptrFrame;

    protected LinearLayout noEmailLayout;//无邮件

    /**
     * 邮箱邮件列表适配器
     */
    protected BaseEmailListAdapter emailAdapter;

    protected HeaderFooterAdapter headerFooterAdapter;

    /**
     * 未选择状态下的布局
     */
    RelativeLayout selectNormalLayout;

    /**
     * 多选状态下的布局
     */
    LinearLayout selectMultipleLayout;

    /**
     * 底部布局
     */
    FrameLayout bottomLayout;

    /**
     * 打开左侧抽屉的视图
     */
    protected ImageView drawerLeftView;

    /**
     * 信箱更新时间
     */
    protected TextView updateTimeView;

    /**
     * 用户名
     */
    protected TextView accountNameView;

    /**
     * 写邮件视图
     */
    protected ImageView writeEmailView;

    /**
     * 删除邮件视图
     */
    protected TextView deleteEmailView;

    /**
     * 邮箱文件列表presenter
     */
    protected EmailListPresenter emailListPresenter;

    /**
     * 邮箱文件夹统计状态查询
     */
    FolderUnreadPresenter folderUnreadPresenter;

    /**
     * 邮箱账号数据
     */
    protected MailAccount mailAccount;
    /**
     * 当前邮箱文件夹
     */
    protected EmailFolderInfo folderInfo;

    /**
     * 当前列表状态 0，普通模式，1，选择模式
     */
    public int listState = 0;

    /**
     * Holds zero or a negative change in the unread count, built up while removing deleted mails
     * and reset to zero once reported.
     */
    private int unreadDeleteCount; //列表中本地更新的删除邮件的未读邮件数量

    /**
     * 邮箱的boxType
     */
    protected String mailBoxType;

    /**
     * 当书签邮箱的customType
     */
    protected String customBoxType;

    /**
     * 是否需要联网请求
     */
    protected boolean shouldFetch = true;

    /**
     * 用户是否有滑动
     */
    protected boolean userScrolled;


    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Registration is checked first so a repeated onViewReady does not register twice. It is
        // undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Arguments must be read before initData, which uses mailAccount to show the account name.
        // Click listeners come last because initView finds their views.
        readArguments();
        initView();
        initData();
        initClickListeners();
    }

    /**
     * 读取参数
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        // With no bundle, or a value of another type, mailAccount and folderInfo stay null. The
        // account name is then hidden and remote refresh stops early.
        if (bundle == null) {
            LogUtils.log(TAG, "getBundleExtra bundle is null>error!");
            return;
        }
        Serializable mailAccountSerial = bundle.getSerializable("mail_account");
        if (mailAccountSerial != null && mailAccountSerial instanceof MailAccount) {
            mailAccount = (MailAccount) mailAccountSerial;
        }
        Serializable emailFolderInfoSerial = bundle.getSerializable("folder");
        if (emailFolderInfoSerial != null && emailFolderInfoSerial instanceof EmailFolderInfo) {
            folderInfo = (EmailFolderInfo) emailFolderInfoSerial;
        }
    }

    /**
     * 设置邮箱账号参数
     * @param fragment  添加参数到此fragment
     * @param mailAccount   邮箱账号数据
     * @param emailFolderInfo   当前邮箱文件夹
     */
    public static void setArguments(Fragment fragment, MailAccount mailAccount, EmailFolderInfo emailFolderInfo) {
        if (fragment == null) {
            LogUtils.log("BaseEmailListFragment", "setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("mail_account", mailAccount);
        bundle.putSerializable("folder", emailFolderInfo);
        fragment.setArguments(bundle);
    }

    /**
     * 写邮件视图点击方法
     */
    private void clickWriteEmail() {
        LogUtils.log(TAG, "clickWriteEmailImageView");
        // A failed lookup or a null draft opens an empty editor. Only an existing draft leads to
        // the keep-or-delete prompt.
        EmailManager.getEmailDetail(new EmailDetailCallback() {
            @Override
            public void onDetailFailed(int errorCode, String errorMsg) {
                LogUtils.log(TAG, "getEmailDetailFailed errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                gotoEmailWriteActivity();
            }

            @Override
            public void onDetailSuccess(String emailId, EmailContent emailContent) {
                LogUtils.log(TAG, "getEmailDetailSuccess emailId=" + emailId);
                if (emailContent == null) {
                    gotoEmailWriteActivity();
                } else {
                    showUnfinishedEmailDialog(emailId);
                }
            }
        });
    }

    /**
     * 跳转到邮件编辑界面
     */
    private void gotoEmailWriteActivity() {
        LogUtils.log(TAG, "gotoEmailWriteActivity");
        EmailWriteActivity.start(getActivity(), null, mailBoxType, 1, null);
    }

    /**
     * 提示是否删除未完成的邮件
     */
    private void showUnfinishedEmailDialog(final String emailId) {
        LogUtils.log(TAG, "showIfUseUnfinishedEmailDialog emailId=" + emailId);
        // The prompt cannot be dismissed, so the user must choose. Both buttons open the editor;
        // delete first removes the draft.
        new CommonDialog(getActivity()).builder()
                .setTitle(getString(R.string.hint)).setMsg(getString(R.string.have_unfinished_email_tip))
                .setCancelable(false).setNegativeButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log(TAG, "showIfUseUnfinishedEmailDialog click delete");
                deleteEmail(emailId);
                gotoEmailWriteActivity();
            }
        }).setPositiveButton(getString(R.string._continue), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.log(TAG, "showIfUseUnfinishedEmailDialog click continue");
                gotoEmailWriteActivity();
            }
        }).show();
    }

    /**
     * 删除邮件接口
     */
    private void deleteEmail(String emailId) {
        EmailManager.deleteEmail(getActivity(), emailId);
    }




    /*-----------------------删除邮件功能开始----------------------*/

    /**
     * 删除视图点击方法
     */
    private void onDeleteClick() {
        LogUtils.log(TAG, "clickDeleteEmailTextView");
        if (emailAdapter == null) {
            LogUtils.log(TAG, "clickDeleteEmailTextView mBaseEmailListAdapter is null>error!");
            return;
        }
        Map<String, EmailInfoPojo> emailInfoPojoMap = emailAdapter.getSelectedEmails();
        // A null or empty selection shows a toast instead of the confirm dialog.
        if (emailInfoPojoMap == null || emailInfoPojoMap.size() == 0) {
            LogUtils.log(TAG, "clickDeleteEmailTextView emailInfoPojoMap is null>error!");
            showToastRes(R.string.at_least_one_email);
            return;
        }
        showConfirmDeleteDialog(emailInfoPojoMap);
    }

    /**
     * 点击邮件后进入选择模式
     */
    private void onSelectClick() {
        LogUtils.log(TAG, "clickSelectTextView");
        if (emailAdapter == null) {
            LogUtils.log(TAG, "clickSelectTextView mBaseEmailListAdapter is null>error!");
            return;
        }
        // Selection mode is entered only when the list has mails.
        if (emailAdapter.getEmailCount() == 0) {
            LogUtils.log(TAG, "clickSelectTextView no email list");
            return;
        }
        changeUIByEmailListState(1);
    }

    /**
     * 删除邮箱文件夹，提示是否删除dialog
     */
    private void showConfirmDeleteDialog(final Map<String, EmailInfoPojo> emailInfoPojoMap) {
        LogUtils.log(TAG, "showConfirmDeleteEmailDialog");
        if (emailInfoPojoMap == null || emailInfoPojoMap.size() == 0) {
            LogUtils.log(TAG, "showConfirmDeleteEmailDialog emailInfoPojoMap is null>error!");
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(getString(R.string.are_you_sure_to_delete));
        dialog.addSheetItem(getString(R.string.ok), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int which) {
                LogUtils.log(TAG, "emailInfoPojoMap size=" + emailInfoPojoMap.size());
                deleteEmailList(emailInfoPojoMap);
            }
        });
        dialog.show();
    }

    /**
     * 删除多选列表
     */
    private void deleteEmailList(Map<String, EmailInfoPojo> emailInfoPojoMap) {
        LogUtils.log(TAG, "deleteEmailList");
        if (emailInfoPojoMap == null || emailInfoPojoMap.size() == 0) {
            showToastRes(R.string.at_least_one_email);
            return;
        }
        List<String> mailIds = new ArrayList<>();
        for (Map.Entry entry : emailInfoPojoMap.entrySet()) {
            mailIds.add((String) entry.getKey());
        }
        ((BaseActivity) getActivity()).showProgressDialog(R.string.in_processing);
        EmailManager.deleteEmails(getActivity(), mailIds, mailBoxType, new EmailDeleteCallback() {

            @Override
            public void onDeleteSuccess(List<String> mailIds) {
                onDeleteResult(true, null, mailIds);
            }

            @Override
            public void onDeleteFailed(List<String> mailIds, int errorCode, String errorMsg) {
                onDeleteResult(false, errorMsg, mailIds);
            }
        });
        // Selection mode ends as soon as the request is sent. The result arrives later through the
        // callback or EmailDeleteEvent, and both call onDeleteResult.
        cancelSelectState();
    }

    /**
     * 删除结果
     *
     * @param mailIds  删除成功的id列表
     */
    private void onDeleteResult(boolean success, String errorMsg, final List<String> mailIds) {
        //界面更新
        if (success) {
            if (mailIds == null || mailIds.size() == 0) {
                LogUtils.log(TAG, "onEventMainThread");
                ((BaseActivity) getActivity()).dismissProgressDialog();
                return;
            }
            // Each deleted id removes at most one matching mail, and every unread mail removed
            // lowers unreadDeleteCount by one. Example: deleting 3 mails of which 2 are unread
            // reports -2 to onUnreadCountChanged.
            Task.call(new Callable<List<EmailInfoPojo>>() {
                @Override
                public List<EmailInfoPojo> call() {
                    List<EmailInfoPojo> adapterList = emailAdapter.getEmails();
                    if (adapterList != null && adapterList.size() == 0) {
                        LogUtils.log(TAG, "onEventMainThread adapterList is null>error!");
                        return null;
                    }
                    List<EmailInfoPojo> tempList = new ArrayList<>();
                    tempList.addAll(adapterList);
                    for (String rawMailId : mailIds) {
                        if (!TextUtils.isEmpty(rawMailId)) {
                            for (Iterator<EmailInfoPojo> iterator = tempList.iterator(); iterator.hasNext(); ) {
                                EmailInfoPojo emailInfoPojo = iterator.next();
                                String mailId = emailInfoPojo.getMail_id();
                                if (rawMailId.equals(mailId)) {
                                    if (!EmailFlagUtil.isRead(emailInfoPojo.getFlag())) {
                                        unreadDeleteCount--;
                                    }
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                    return tempList;
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
                @Override
                public Void then(Task<List<EmailInfoPojo>> task) {
                    List<EmailInfoPojo> emailInfoPojoList = task.getResult();
                    if (emailInfoPojoList != null && emailInfoPojoList.size() > 0) {
                        emailAdapter.replaceEmails(emailInfoPojoList);
                        refreshAdapter();
                        noEmailLayout.setVisibility(View.GONE);
                        ptrFrame.setVisibility(View.VISIBLE);
                    } else {
                        noEmailLayout.setVisibility(View.VISIBLE);
                        ptrFrame.setVisibility(View.GONE);
                    }
                    // The count is reported once per deletion and then reset, so the next deletion
                    // starts again from zero.
                    if (unreadDeleteCount != 0) { //需要更新未读邮件数量
                        onUnreadCountChanged(unreadDeleteCount);
                        unreadDeleteCount = 0;
                    }
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    showToastRes(R.string.email_delete_success);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            if (errorMsg != null) {
                showToast(errorMsg);
            }
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    /*-----------------------删除邮件功能结束----------------------*/

    /**
     * 过滤相同邮箱id的邮件
     *
     * @param remotelyEmailInfoPojoList 远端获取的邮件数据
     */
    private List<EmailInfoPojo> filterSameMailIdEmails(List<EmailInfoPojo> remotelyEmailInfoPojoList) {
        // Returns null for an empty input, and the input unchanged when the adapter has no list.
        // Mails with an empty id are dropped. Example: adapter [a, b] and remote [b, c, ""] give
        // [c].
        if (remotelyEmailInfoPojoList == null || remotelyEmailInfoPojoList.size() == 0) {
            return null;
        }
        List<EmailInfoPojo> adapterList = emailAdapter.getEmails(); //适配器中的邮件数据
        if (adapterList == null) {
            return remotelyEmailInfoPojoList;
        }
        List<EmailInfoPojo> removedList = new ArrayList<>(); //过滤掉相同id的的邮件数据
        for (EmailInfoPojo remoteEmailInfoPojo : remotelyEmailInfoPojoList) {
            String rawMailId = remoteEmailInfoPojo.getMail_id();
            if (TextUtils.isEmpty(rawMailId)) {
                LogUtils.log(TAG, "filterSameMailIdEmailInfoPojo rawMailId is null>error!");
                continue;
            }
            boolean sameMailId = false; //邮件id是否相同
            for (EmailInfoPojo adapterEmailInfoPojo : adapterList) {
                if (rawMailId.equals(adapterEmailInfoPojo.getMail_id())) {
                    sameMailId = true;
                    break;
                }
            }
            if (!sameMailId) {
                removedList.add(remoteEmailInfoPojo);
            }
        }
        return removedList;
    }

    /**
     * 过滤获取到的邮件列表，子类可重写
     */
    protected List<EmailInfoPojo> filterEmailList(List<EmailInfoPojo> emailInfoPojoList) {
        return emailInfoPojoList;
    }

    /**
     * 同步删除邮件和已读状态
     */
    private void syncDeleteAndReadFlag() {
        LogUtils.log(TAG, "syncDeleteEmailAndReadFlag");
        // The inbox sync runs at most once per fragment instance, the first time the inbox list is
        // filled, and never for other boxes.
        if ("INBOX".equals(mailBoxType)
                && !inboxSynced) {
            EmailManager.syncDeleteAndRead(getActivity());
            inboxSynced = true;
        }
    }

    /**
     * Set once and never cleared in this class.
     */
    private boolean inboxSynced; //收件箱是否已经同步

    /**
     * 根据布局状态改变各种视图,当上下切换视图时显隐部分界面
     *
     * @param listState 布局状态
     */
    private void changeUIByEmailListState(int listState) {
        LogUtils.log(TAG, "changeUIByEmailListState");
        // Asking for the current state does nothing. The layouts and the host activity are
        // switched even when the adapters do not exist yet.
        if (this.listState == listState) {
            return;
        }
        this.listState = listState;
        switchSelectLayout(listState);
        onBeforeAdapterSet();
        if (emailAdapter == null || headerFooterAdapter == null) {
            LogUtils.log(TAG, "changeUIByEmailListState mBaseEmailListAdapter or mHeaderAndFooterWrapper is null>error!");
            return;
        }
        emailAdapter.setListState(listState);
        refreshAdapter();
    }
    /*--------------------邮件列表底部选择视图功能开始---------------------*/

    /**
     * 底部布局切换，当上下切换视图时显隐部分界面
     */
    private void switchSelectLayout(int listState) {
        if (listState == 1) {
            selectNormalLayout.setAnimation(AnimationHelper.createHideAnimation());
            selectNormalLayout.setVisibility(View.GONE);
            selectMultipleLayout.setAnimation(AnimationHelper.createShowAnimation());
            selectMultipleLayout.setVisibility(View.VISIBLE);
            ((EmailBoxActivity)getActivity()).showMultipleSelectTitle();
        } else {
            selectNormalLayout.setAnimation(AnimationHelper.createShowAnimation());
            selectNormalLayout.setVisibility(View.VISIBLE);
            selectMultipleLayout.setAnimation(AnimationHelper.createHideAnimation());
            selectMultipleLayout.setVisibility(View.GONE);
            ((EmailBoxActivity)getActivity()).showNormalTitle();
        }
    }

    /**
     * 取消选择状态
     */
    public void cancelSelectState() {
        LogUtils.log(TAG, "clickCancelSelectStateButton");
        changeUIByEmailListState(0);
        // Leaving selection mode always posts a refresh event with 0, whether or not the state
        // changed.
        EventBus.getDefault().post(new EmailRefreshEvent(0, false));
    }

    /**
     * 全选
     */
    public void selectAll() {
        LogUtils.log(TAG, "makeAllToSelected");
        if (emailAdapter == null || headerFooterAdapter == null) {
            LogUtils.log(TAG, "changeUIByEmailListState mBaseEmailListAdapter or mHeaderAndFooterWrapper is null>error!");
            return;
        }
        emailAdapter.selectAll();
        refreshAdapter();
    }

    /**
     * 反选
     */
    public void unselectAll() {
        LogUtils.log(TAG, "makeAllToUnSelected");
        if (emailAdapter == null || headerFooterAdapter == null) {
            LogUtils.log(TAG, "changeUIByEmailListState mBaseEmailListAdapter or mHeaderAndFooterWrapper is null>error!");
            return;
        }
        emailAdapter.unselectAll();
        refreshAdapter();
    }

    /*--------------------邮件列表底部选择视图功能结束---------------------*/

    /*----------------------初始化开始------------------------*/
    private void initView() {
        addContentView(R.layout.fragment_email_folder);
        initPtrFrame();
        initRecyclerView();
        drawerLeftView = findView(R.id.tv_drawerleft);
        updateTimeView = findView(R.id.tv_update_time);
        accountNameView = findView(R.id.tv_account_name);
        writeEmailView = findView(R.id.iv_write_email);
        deleteEmailView = findView(R.id.tv_delete_email);
        noEmailLayout = findView(R.id.no_email_layout);
        bottomLayout = findView(R.id.bottom_layout);
        // The listener makes the bottom bar take taps itself, so they do not reach the list
        // underneath.
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 仅消费点击事件
            }
        });
        selectNormalLayout = findView(R.id.layout_select_normal);
        selectMultipleLayout = findView(R.id.layout_select_muliple);
        // The list starts in normal mode, with the multi-select bar hidden.
        selectNormalLayout.setVisibility(View.VISIBLE);
        selectMultipleLayout.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        initDivider();
        // Subclasses add their views here, after the divider and before the scroll listener.
        initExtraViews();
        setRecyclerScrollListener();
    }

    /**
     * 初始化分隔线
     */
    protected void initDivider() {
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1,
                getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip), getResources().getColor(R.color.gray_2));
        divider.setLeftMargin(getResources().getDimensionPixelOffset(R.dimen.dimen_130_dip));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * 初始化额外的view
     */
    protected void initExtraViews() {

    }

    private void setRecyclerScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: //滑动停止
                        // When the list comes to rest on a header row, the list is snapped so it
                        // does not stay half scrolled. A header whose top offset equals the top
                        // padding, or twice the top padding, is left as it is.
                        final int position = layoutManager.findFirstVisibleItemPosition();
                        if (headerFooterAdapter == null) {
                            LogUtils.log(TAG, "setRecyclerViewOnScrollListener mHeaderAndFooterWrapper is null>error!");
                            return;
                        }
                        if (!headerFooterAdapter.isHeaderView(position)) {
                            break;
                        }
                        View childView = layoutManager.findViewByPosition(position);
                        if (childView == null) {
                            LogUtils.log(TAG, "onScrollStateChanged childView is null>error!");
                            return;
                        }
                        int itemHeight = childView.getHeight();
                        int topDistance = childView.getTop();
                        if (Math.abs(topDistance) != recyclerView.getPaddingTop() && Math.abs(topDistance) != recyclerView.getPaddingTop() * 2) {
                            int targetIndex;
                            // If at least half of the header is hidden, the next row is moved to
                            // the top; otherwise the header is. Example: height 200 and top -120
                            // give position + 1; top -60 gives position.
                            if (Math.abs(topDistance) >= (float) itemHeight / 2) {
                                targetIndex = position + 1;
                            } else {
                                targetIndex = position;
                            }
                            scrollToPositionTop(recyclerView, targetIndex);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: //由于用户的操作，屏幕产生惯性滑动
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: //由于用户的操作，屏幕产生的是滚动的状态,这里记录用户是否有滑动
                        // This class never clears the flag, so after the first drag refreshAdapter
                        // stops calling onAdapterRefreshed.
                        userScrolled = true;
                        break;
                }
            }
        });
    }

    /**
     * 将指定目标index滑动到顶部
     */
    private void scrollToPositionTop(RecyclerView recyclerView, int targetIndex) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager; //LinearLayoutManager
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            // Targets outside the range firstItem to lastItem are handed to the RecyclerView
            // directly. Targets inside it are scrolled by their child's top offset, so they land
            // exactly at the top.
            if (targetIndex <= firstItem) {
                recyclerView.scrollToPosition(targetIndex);
            } else if (targetIndex > lastItem) {
                recyclerView.scrollToPosition(targetIndex);
            } else {
                // The child index is the adapter position minus firstItem. Example: firstItem 3
                // and target 5 give child 2.
                int movedLength = recyclerView.getChildAt(targetIndex - firstItem).getTop();
                recyclerView.smoothScrollBy(0, movedLength);
            }
        }
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initPtrFrame() {
        ptrFrame = findView(R.id.ptr_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新
                updateGroupNameMember(mailBoxType, 1);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                //加载更多
                fetchEmailListFromDB(mailBoxType, customBoxType, false, 2);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler.checkContentCanBePulledUp(frame, content, footer);
            }
        });
    }

    protected void scrollToPositionSmooth(RecyclerView recyclerView, int targetIndex) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager; //LinearLayoutManager
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            if (targetIndex <= firstItem) {
                recyclerView.smoothScrollToPosition(targetIndex);
            } else if (targetIndex > lastItem) {
                recyclerView.smoothScrollToPosition(targetIndex);
            } else {
                // Same child index rule as scrollToPositionTop, but the far targets go through a
                // different RecyclerView call.
                int movedLength = recyclerView.getChildAt(targetIndex - firstItem).getTop();
                recyclerView.scrollBy(0, movedLength);
            }
        }
    }

    private void initClickListeners() {
        // 写邮件点击事件
        writeEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWriteEmail();
            }
        });
        drawerLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EmailBoxActivity)getActivity()).toggleDrawer(false);
            }
        });
        // 删除邮件点击事件
        deleteEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
    }


    protected void initData() {
        LogUtils.log("EmailBoxActivity", "BaseListFragment initData");
        // Starting in state 0 also tells the host activity that selection mode is off.
        switchSelectLayout(0);
        initEmailListPresenter();
        initFolderUnreadPresenter();
        // Creates the adapters before any data arrives, so every later callback has an adapter to
        // fill.
        setAdapter(null, 4);
        showProgressDialogRes(R.string.loading);
        Task.call(new Callable<Void>() {
            @Override
            public Void call()  {
                loadExtraData();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Runs only after loadExtraData has finished. true lets an empty database fall
                // back to a network fetch.
                fetchEmailListFromDB(mailBoxType, customBoxType, true, 3);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        if (mailAccount != null) {
            accountNameView.setVisibility(View.VISIBLE);
            accountNameView.setText(mailAccount.getUserName());
        } else {
            accountNameView.setVisibility(View.GONE);
        }
    }

    // 初始化时异步调用，子类可重写以加载额外的数据，完成后再从数据库获取邮件列表
    protected  void  loadExtraData(){

    }


    private void initFolderUnreadPresenter() {
        folderUnreadPresenter = new FolderUnreadPresenter(new FolderUnreadPresenter.FolderUnreadCallback() {
            @Override
            public void onFolderInfoLoaded(EmailFolderInfo emailFolderInfoCache) {
                if (emailFolderInfoCache != null) {
                    ((EmailBoxActivity)getActivity()).updateUnreadCount(emailFolderInfoCache.getUnReadCount());
                }
            }
        });
    }

    /**
     * 初始化邮箱文件列表Presenter
     */
    private void initEmailListPresenter() {
        LogUtils.log(TAG, "initEmailFolderPresenter");
        emailListPresenter = new EmailListPresenter(new EmailListPresenter.EmailListCallback() {
            @Override
            public void onFetchSuccess(final List<EmailInfoPojo> emailInfoPojoList, final long fetchBefore,
                                       final long fetchAfter, String boxType, final int fetchDataType) {
                LogUtils.log(TAG, "initEmailFolderPresenter fetchEmailListSuccess");
                // Results for another box are dropped so a late reply cannot fill this folder.
                // When mailBoxType is empty, results for every box are accepted.
                if (!TextUtils.isEmpty(mailBoxType) && !mailBoxType.equals(boxType)) {
                    LogUtils.log(TAG, "fetchEmailListSuccess not in request mailBoxType>warn!" + " mEmailBoxType=" + mailBoxType + ",mailBoxType=" + boxType);
                    return;
                }
                Task.call(new Callable<List<EmailInfoPojo>>() {
                    @Override
                    public List<EmailInfoPojo> call() {
                        return filterEmailList(emailInfoPojoList);
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
                    @Override
                    public Void then(Task<List<EmailInfoPojo>> task) {
                        dismissProgressDialog();
                        onFetchRefresh();
                        setAdapter(task.getResult(), fetchDataType);
                        MailManager.getInstance().refresh();

                        ptrFrame.refreshComplete();
                        // The next incremental fetch starts from the upper bound of this one.
                        mailAccount.setLastFetchTime(fetchAfter);
                        long currentTime = System.currentTimeMillis();
                        updateUpdateTime(currentTime);
                        // Pending ticks are cleared before a new one is queued, so only one minute
                        // chain runs at a time; without this every fetch would start another chain
                        // and the label would be refreshed several times a minute.
                        if (refreshHandler != null) {
                            refreshHandler.removeCallbacksAndMessages(null);
                            Message message = new Message();
                            message.obj = currentTime;
                            refreshHandler.sendMessageDelayed(message, 60 * 1000);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }

            @Override
            public void onFetchFailed(String errorMsg) {
                LogUtils.log(TAG, "initEmailFolderPresenter fetchEmailListFailed");
                dismissProgressDialog();
                ((BaseActivity) getActivity()).toast(errorMsg);
                ptrFrame.refreshComplete();
                List<EmailInfoPojo> emailInfoPojoList = emailAdapter.getEmails();
                long currentTime = System.currentTimeMillis();
                updateUpdateTime(currentTime);
                refreshHandler.removeCallbacksAndMessages(null);
                Message message = new Message();
                message.obj = currentTime;
                refreshHandler.sendMessageDelayed(message, 60 * 1000);
                if (ListUtils.isNotEmpty(emailInfoPojoList)) {
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                } else {
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGetEmailListFromDBSuccess(final List<EmailInfoPojo> emailInfoPojoList, long fetchBefore,
                                                    String boxType, String customType, boolean isFetchSuccess, final int fetchDataType) {

                LogUtils.log(TAG, "initEmailFolderPresenter onGetEmailListFromDB Success");
                if (!TextUtils.isEmpty(mailBoxType) && !mailBoxType.equals(boxType)) {
                    LogUtils.log(TAG, "fetchEmailListSuccess not in request mailBoxType>warn!" + " mEmailBoxType=" + mailBoxType + ",mailBoxType=" + boxType);
                    return;
                }
                // An empty database result triggers a request only when this folder fetches at
                // all. Otherwise the empty list is shown.
                if ((emailInfoPojoList == null || emailInfoPojoList.size() == 0)
                        && shouldFetch) { // 没有数据且需要请求时获取邮件列表
                    getEmailListFromDB(boxType, 2);
                } else {
                    dismissProgressDialog();
                    setAdapter(emailInfoPojoList, fetchDataType);
                    if (isFetchSuccess) {
                        long lastFetchTime = 0;
                        List<EmailInfoPojo> emails = emailAdapter.getEmails();
                        if (emails != null && emails.size() > 0) {
                            // The first mail in the adapter supplies the lower bound for the
                            // incremental fetch that follows. With no mails the stored fetch time
                            // stays as it was.
                            EmailInfoPojo emailInfoPojo = emails.get(0);
                            lastFetchTime = emailInfoPojo.getSend_time();
                            mailAccount.setLastFetchTime(lastFetchTime);

                        }
                        updateGroupNameMember(boxType, 1);

                    } else {
                        ptrFrame.refreshComplete();
                    }
                }
            }

            @Override
            public void onGetEmailListFromDBFailed(String errorMsg) {
                LogUtils.log(TAG, "initEmailFolderPresenter onGetEmailListFromDB Failed");
                dismissProgressDialog();
                ((BaseActivity) getActivity()).toast(errorMsg);
                ptrFrame.refreshComplete();
                List<EmailInfoPojo> emailInfoPojoList = emailAdapter.getEmails();
                if (ListUtils.isNotEmpty(emailInfoPojoList)) {
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                } else {
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFetchCancel() {
                LogUtils.log(TAG, "initEmailFolderPresenter fetchCancel");
                dismissProgressDialog();
                ptrFrame.refreshComplete();
                if (ListUtils.isNotEmpty(emailAdapter.getEmails())) {
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                } else {
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * 从数据库中根据boxType获取邮件数据
     */
    protected void fetchEmailListFromDB(String boxType, String customType, boolean fetchFromNetWhenDBEmpty, int fetchDataType) {
        LogUtils.log(TAG, "getEmailListFromDB" + " mailBoxType=" + boxType + ",customBoxType=" + customType);
        long fetchBefore = System.currentTimeMillis();
        // Load more pages backwards. The send time of the last listed mail is the upper bound for
        // the next 30 mails. Other types start from the current time.
        if (fetchDataType == 2) { // 以列表中最后一封邮件的发送时间为参照
            if (emailAdapter != null) {
                List<EmailInfoPojo> emailInfoPojoList = emailAdapter.getEmails();
                if (emailInfoPojoList != null && emailInfoPojoList.size() > 0) {
                    EmailInfoPojo emailInfoPojo = emailInfoPojoList.get(emailInfoPojoList.size() - 1);
                    fetchBefore = emailInfoPojo.getSend_time();
                }
            }
        }
        emailListPresenter.fetchEmailListWithCustomBox(getActivity(), fetchBefore, 30,
                boxType, customType, fetchFromNetWhenDBEmpty, fetchDataType);
    }

    /**
     * 根据boxType获取邮件数据
     */
    private void getEmailListFromDB(String boxType, int fetchDataType) {
        LogUtils.log(TAG, "getEmailListFromDB" + " mailBoxType=" + boxType);
        long fetchBefore = System.currentTimeMillis();
        if (emailAdapter != null) {
            List<EmailInfoPojo> emailInfoPojoList = emailAdapter.getEmails();
            if (emailInfoPojoList != null && emailInfoPojoList.size() > 0) {
                EmailInfoPojo emailInfoPojo = emailInfoPojoList.get(emailInfoPojoList.size() - 1);
                fetchBefore = emailInfoPojo.getSend_time();
            }
        }
        // This always starts after the last listed mail, whatever fetchDataType is, and always
        // passes 0 as the lower bound.
        emailListPresenter.fetchEmailList(getActivity(), 0L, fetchBefore, 30, boxType, fetchDataType);
    }

    /**
     * 更新远程邮件数据到本地，并更新相关界面
     *
     * @param boxType 文件夹标识
     */
    private void updateGroupNameMember(String boxType, int fetchDataType) {
        if (!shouldFetch){
            LogUtils.log(TAG, "mailBoxType is not Need fetchEmail");
            ptrFrame.refreshComplete();
            return;
        }
        LogUtils.log(TAG, "fetchEmailInfoPojoList" + " mailBoxType=" + boxType);
        long currentFetchTime = System.currentTimeMillis();
        if (mailAccount == null) {
            LogUtils.log(TAG, "fetchEmailInfoPojoList mMailAccount is Null");
            ptrFrame.refreshComplete();
            return;
        }
        // Asks for up to 30 mails between the last fetch time and now. With no account, or when
        // shouldFetch is false, the pull refresh is ended without a request.
        emailListPresenter.fetchEmailList(getActivity(), mailAccount.getLastFetchTime(), currentFetchTime,
                30, boxType, fetchDataType);
    }

    /**
     * fetchDataType selects how new mails reach the list. 1 drops mails whose id is already
     * listed, then puts what is left among the listed ones by date. 2 appends. 3 clears first and shows the
     * empty view when nothing came back. 4 clears and appends without touching the empty view. Any
     * other value returns before the inbox sync.
     */
    protected void setAdapter(final List<EmailInfoPojo> emailInfoPojoList, int fetchDataType) {
        LogUtils.log(TAG, "setAdapter");
        // The adapters and the item click listener are created only once, on the first call. Later
        // calls reuse them and only change the data.
        if (headerFooterAdapter == null) {
            if (emailAdapter == null) {
                emailAdapter = createEmailAdapter();
            }
            headerFooterAdapter = createAdapter(emailAdapter);
            headerFooterAdapter.setItemClickListener(new BaseEmailListAdapter.OnEmailItemClickListener() {
                @Override
                public void onItemClick(View view, EmailInfoPojo emailInfoPojo, int position) {
                    // In selection mode a tap does not toggle the mail. onSelectClick then changes
                    // nothing because the list is already in state 1. In normal mode the tapped
                    // mail is checked first and the list then enters selection mode.
                    if (emailAdapter == null || listState == 1) {
                        onSelectClick();
                        return;
                    }
                    emailInfoPojo.setChecked(!emailInfoPojo.isChecked());
                    emailAdapter.refreshItem(position);
                    emailAdapter.updateSelected(emailInfoPojo);
                    onSelectClick();
                }
            });
            //邮箱文件列表视图
            recyclerView.setAdapter(headerFooterAdapter);
        }
        onBeforeAdapterSet();
        if (fetchDataType == 1) {
            Task.call(new Callable<List<EmailInfoPojo>>() {
                @Override
                public List<EmailInfoPojo> call() {
                    return filterSameMailIdEmails(emailInfoPojoList);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
                @Override
                public Void then(Task<List<EmailInfoPojo>> task) {
                    // The list is shown when either the current list or the filtered result has
                    // mails. The filtered mails, which can be null when the fetch returned nothing,
                    // go among the listed ones by date.
                    if (ListUtils.isNotEmpty(emailAdapter.getEmails()) || ListUtils.isNotEmpty(task.getResult())) {
                        emailAdapter.setEmails(task.getResult());
                        refreshAdapter();
                        noEmailLayout.setVisibility(View.GONE);
                        ptrFrame.setVisibility(View.VISIBLE);
                    } else {
                        noEmailLayout.setVisibility(View.VISIBLE);
                        ptrFrame.setVisibility(View.GONE);
                    }
                    syncDeleteAndReadFlag();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            if (fetchDataType == 2) {
                if (ListUtils.isNotEmpty(emailAdapter.getEmails())) { // 当前适配器有数据
                    emailAdapter.addEmails(emailInfoPojoList);
                    refreshAdapter();
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new EmailRefreshEvent(-1, false));
                } else if (!ListUtils.isNotEmpty(emailInfoPojoList)) { // 返回的集合为空
                    emailAdapter.addEmails(emailInfoPojoList);
                    refreshAdapter();
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                } else {
                    emailAdapter.addEmails(emailInfoPojoList);
                    refreshAdapter();
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new EmailRefreshEvent(-1, false));
                }
            } else if (fetchDataType == 3) {
                emailAdapter.clearEmails();
                if (ListUtils.isNotEmpty(emailInfoPojoList)) {
                    emailAdapter.addEmails(emailInfoPojoList);
                    refreshAdapter();
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                } else {
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                }
            } else if (fetchDataType == 4) {
                // initData uses this type with a null list to create the adapters and start from
                // an empty list before the first load.
                emailAdapter.clearEmails();
                emailAdapter.addEmails(emailInfoPojoList);
                refreshAdapter();
            } else {
                return;
            }
            // Runs after types 2, 3 and 4. Type 1 runs it in its own continuation once filtering
            // is done.
            syncDeleteAndReadFlag();
        }
    }

    //重新创建一个Adapter使其有HeadView和FootView
    private HeaderFooterAdapter createAdapter(BaseEmailListAdapter emailAdapter) {
        // Sets the field as well as returning it.
        headerFooterAdapter = new HeaderFooterAdapter<>(emailAdapter);
        return headerFooterAdapter;
    }

    /**
     * Minute ticker for the update-time label. Each message carries the fetch timestamp and
     * schedules the next tick 60 seconds later with that same timestamp, so the label is
     * recomputed once a minute. A message without a Long still schedules a next tick, but that
     * tick carries no timestamp, so the label stops changing from then on.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message message = new Message();
            if (msg.obj != null && msg.obj instanceof Long) {
                long currentTime = (Long) msg.obj;
                message.obj = currentTime;
                updateUpdateTime(currentTime);
            }
            refreshHandler.sendMessageDelayed(message, 60 * 1000);
        }
    };

    /**
     * 更新邮箱刷新时间，并显示在界面上
     */
    private void updateUpdateTime(final long currentTime) {
        Task.call(new Callable<String>() {
            @Override
            public String call() {
                String text;
                long intervalTime = System.currentTimeMillis() - currentTime;
                // For a timestamp 90 seconds old the label shows the formatted time; for one 30
                // seconds old it shows the "just now" text. The first tick is queued 60 seconds
                // after a fetch, so the label switches from "just now" to a time about a minute
                // later.
                if (intervalTime >= 60 * 1000) {
                    text = String.format(getString(R.string.data_updated_by_time), DateUtils.formatTime(currentTime));
                } else {
                    text = getString(R.string.data_update_just_now);
                }
                return text;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) {
                if (TextUtils.isEmpty(task.getResult())) {
                    updateTimeView.setVisibility(View.GONE);
                } else {
                    updateTimeView.setText(task.getResult());
                    updateTimeView.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 将新数据添加到适配器的数据中，同时去掉与之前相同id的邮件数据
     *
     * @param remotelyEmailInfoPojoList 增加到适配器中的邮件数据
     */
    protected void addEmailTraverseRemoveDuplicates(final List<EmailInfoPojo> remotelyEmailInfoPojoList, final TraverseCallback traverseCallback) {
        LogUtils.log(TAG, "addEmailTraversRemoveDuplicates");
        if (remotelyEmailInfoPojoList == null || remotelyEmailInfoPojoList.size() == 0) {
            LogUtils.log(TAG, "addEmailTraversRemoveDuplicates emailInfoPojoList is null>warn");
            if (traverseCallback != null) {
                traverseCallback.onTraverseFailed("addEmailTraversRemoveDuplicates emailInfoPojoList is null");
            }
            return;
        }
        // Each new mail is inserted at index 0 in turn, so new mails end up in reverse order.
        // Example: list [a], remote [x, y] gives [y, x, a]. Remote entries that are null, have an
        // empty id or repeat an id already present are skipped.
        Task.call(new Callable<List<EmailInfoPojo>>() {
            @Override
            public List<EmailInfoPojo> call() {
                List<EmailInfoPojo> adapterList = emailAdapter.getEmails();
                // An empty adapter list gives a null result rather than the remote mails, and
                // onTraverseSuccess then receives null.
                if (adapterList != null && adapterList.size() == 0) {
                    LogUtils.log(TAG, "addEmailTraversRemoveDuplicates adapterList is null>error!");
                    return null;
                }
                List<EmailInfoPojo> tempList = new ArrayList<>();
                tempList.addAll(adapterList);
                for (EmailInfoPojo remoteEmailInfoPojo : remotelyEmailInfoPojoList) { //遍历远端邮件数据
                    if (remoteEmailInfoPojo == null || TextUtils.isEmpty(remoteEmailInfoPojo.getMail_id())) {
                        continue;
                    }
                    String mailId = remoteEmailInfoPojo.getMail_id();
                    boolean findSameMailId = false; //传入的邮箱id之前是否存在
                    for (EmailInfoPojo adapterEmailInfoPojo : tempList) { //遍历适配器中的数据
                        if (mailId.equals(adapterEmailInfoPojo.getMail_id())) {
                            findSameMailId = true;
                            break;
                        }
                    }
                    if (!findSameMailId) {
                        tempList.add(0, remoteEmailInfoPojo); //从首部添加新纪录
                    }
                }
                return tempList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
            @Override
            public Void then(Task<List<EmailInfoPojo>> task) {
                List<EmailInfoPojo> adapterEmailList = task.getResult();
                if (traverseCallback != null) {
                    traverseCallback.onTraverseSuccess(adapterEmailList);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * 遍历邮件，移除已删除的邮件
     */
    protected void traverseDeleteEmail(final List<EmailInfoPojo> emailInfoPojoList, final TraverseCallback traverseCallback) {
        LogUtils.log(TAG, "traversDeleteEmail");
        if (emailInfoPojoList == null || emailInfoPojoList.size() == 0) {
            LogUtils.log(TAG, "traversDeleteEmail emailInfoPojoList is null>warn");
            if (traverseCallback != null) {
                traverseCallback.onTraverseFailed("traversDeleteEmail emailInfoPojoList is null");
            }
            return;
        }
        Task.call(new Callable<List<EmailInfoPojo>>() {
            @Override
            public List<EmailInfoPojo> call() {
                // Only the first adapter entry with a matching id is removed for each remote mail.
                // An empty adapter list gives null to the callback.
                List<EmailInfoPojo> adapterList = emailAdapter.getEmails();
                if (adapterList != null && adapterList.size() == 0) {
                    LogUtils.log(TAG, "traversDeleteEmail adapterList is null>error!");
                    return null;
                }
                List<EmailInfoPojo> tempList = new ArrayList<>();
                tempList.addAll(adapterList);
                for (EmailInfoPojo remoteEmailInfoPojo : emailInfoPojoList) { //遍历远端邮件数据
                    if (remoteEmailInfoPojo == null || TextUtils.isEmpty(remoteEmailInfoPojo.getMail_id())) {
                        continue;
                    }
                    String mailId = remoteEmailInfoPojo.getMail_id();
                    for (Iterator<EmailInfoPojo> iterator = tempList.iterator(); iterator.hasNext(); ) { //遍历适配器中的数据
                        EmailInfoPojo adapterEmailInfoPojo = iterator.next();
                        if (mailId.equals(adapterEmailInfoPojo.getMail_id())) { //当邮箱id相同时
                            iterator.remove(); //删除对应的数据
                            break;
                        }
                    }
                }
                return tempList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
            @Override
            public Void then(Task<List<EmailInfoPojo>> task) {
                List<EmailInfoPojo> adapterEmailList = task.getResult();
                if (traverseCallback != null) {
                    traverseCallback.onTraverseSuccess(adapterEmailList);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 遍历邮件设置成已读
     */
    private void traverseReadEmail(final List<EmailInfoPojo> emailInfoPojoList, final TraverseCallback traverseCallback) {
        if (emailInfoPojoList == null || emailInfoPojoList.size() == 0) {
            LogUtils.log(TAG, "traversReadEmail emailInfoPojoList is null>warn");
            if (traverseCallback != null) {
                traverseCallback.onTraverseFailed("traversReadEmail emailInfoPojoList is null");
            }
            return;
        }
        // The copied list holds the same objects as the adapter, so marking them read also changes
        // the adapter's mails before replaceEmails is called.
        Task.call(new Callable<List<EmailInfoPojo>>() {
            @Override
            public List<EmailInfoPojo> call() {
                List<EmailInfoPojo> adapterList = emailAdapter.getEmails();
                if (adapterList != null && adapterList.size() == 0) {
                    LogUtils.log(TAG, "traversReadEmail adapterList is null>error!");
                    return null;
                }
                List<EmailInfoPojo> tempList = new ArrayList<>();
                tempList.addAll(adapterList);
                for (EmailInfoPojo remoteEmailInfoPojo : emailInfoPojoList) { //遍历远端邮件数据
                    if (remoteEmailInfoPojo == null || TextUtils.isEmpty(remoteEmailInfoPojo.getMail_id())) {
                        continue;
                    }
                    String mailId = remoteEmailInfoPojo.getMail_id();
                    for (EmailInfoPojo adapterEmailInfoPojo : tempList) { //遍历适配器中的数据
                        if (mailId.equals(adapterEmailInfoPojo.getMail_id())) { //当邮箱id相同时
                            adapterEmailInfoPojo.setFlag(EmailFlagUtil.markRead(adapterEmailInfoPojo.getFlag()));
                            break;
                        }
                    }
                }
                return tempList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
            @Override
            public Void then(Task<List<EmailInfoPojo>> task) {
                List<EmailInfoPojo> adapterEmailList = task.getResult();
                if (traverseCallback != null) {
                    traverseCallback.onTraverseSuccess(adapterEmailList);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Called once, on the first setAdapter call; the same adapter is kept for the life of the
     * fragment.
     */
    protected abstract BaseEmailListAdapter createEmailAdapter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (folderUnreadPresenter != null) {
            folderUnreadPresenter.release();
            emailListPresenter.release();
        }
        // Unregisters and stops the minute ticker so no event or tick reaches a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        EmailManager.release();
    }

    /**
     * 删除邮件结果
     */
    public void onEventMainThread(EmailDeleteEvent emailDeleteEvent) {
        LogUtils.log(TAG, "onEventMainThread >EBDeleteEmail");
        onDeleteResult(emailDeleteEvent.isSuccess(), emailDeleteEvent.getErrorMsg(), emailDeleteEvent.getMailIds());
        postEventRefresh();
    }


    /**
     * 设置邮箱为已读状态
     */
    public void onEventMainThread(EmailSetReadEvent emailSetReadEvent) {
        LogUtils.log(TAG, "onEventMainThread >EBEmailSetRead");
        // The unread refresh is requested even when the event carries no id or box.
        postEventRefresh();
        String emailUid = emailSetReadEvent.getEmailId();
        String boxType = emailSetReadEvent.getBoxType();
        if (TextUtils.isEmpty(emailUid) || TextUtils.isEmpty(boxType)) {
            LogUtils.log(TAG, "onEventMainThread >EBEmailSetRead emailId=" + emailUid + ",boxType=" + boxType);
            return;
        }
        if (emailAdapter == null) {
            return;
        }
        List<EmailInfoPojo> emailInfoPojoList = emailAdapter.getEmails();
        if (emailInfoPojoList == null || emailInfoPojoList.size() <= 0) {
            return;
        }
        int isReadIndex = -1;
        for (int index = 0; index < emailInfoPojoList.size(); index++) {
            EmailInfoPojo emailInfoPojo = emailInfoPojoList.get(index);
            String mailId = emailInfoPojo.getMail_id();
            if (emailUid.equals(mailId)) { //设置指定消息为已读
                emailInfoPojo.setFlag(EmailFlagUtil.markRead(emailInfoPojo.getFlag()));
                isReadIndex = index;
                break;
            }
        }
        if (isReadIndex != -1) {
            // Adapter indexes are shifted by the header count. Example: index 0 with one header
            // refreshes row 1.
            headerFooterAdapter.refreshItem(isReadIndex + headerFooterAdapter.getHeadersCount());
            // Reports -1 whenever the id is found, whether or not the mail was unread before.
            onUnreadCountChanged(-1);
        }

    }


    /**
     * 同步删除邮件情况
     */
    public void onEventMainThread(SyncDeletedEmailEvent syncDeletedEmailEvent) {
        LogUtils.log(TAG, "onEventMainThread >EBSyncDeletedEmail");
        List<EmailInfoPojo> emailInfoPojoList = syncDeletedEmailEvent.getEmails();
        if (emailInfoPojoList == null || emailInfoPojoList.size() == 0) {
            LogUtils.log(TAG, "onEventMainThread >EBSyncDeletedEmail emailInfoPojoList is null>warn");
            return;
        }
        traverseDeleteEmail(emailInfoPojoList, new TraverseCallback() {
            @Override
            public void onTraverseFailed(String errorMsg) {
                LogUtils.log(TAG, "onTraversEmailFailed errorMsg=" + errorMsg);
            }

            @Override
            public void onTraverseSuccess(List<EmailInfoPojo> emailInfoPojoList) {
                LogUtils.log(TAG, "onTraversEmailSuccess emailInfoPojoList");
                if (emailInfoPojoList != null && emailInfoPojoList.size() > 0) {
                    emailAdapter.replaceEmails(emailInfoPojoList);
                    refreshAdapter();
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                } else {
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                }
            }
        });
        // Requested right after the traversal starts, not after it finishes.
        postEventRefresh();
    }


    /**
     * 同步已读邮件情况
     */
    public void onEventMainThread(SyncReadEmailEvent syncReadEmailEvent) {
        LogUtils.log(TAG, "onEventMainThread >EBSyncReadEmail");
        List<EmailInfoPojo> emailInfoPojoList = syncReadEmailEvent.getEmails();
        if (emailInfoPojoList == null || emailInfoPojoList.size() == 0) {
            LogUtils.log(TAG, "onEventMainThread >EBSyncReadEmail emailInfoPojoList is null>warn");
            return;
        }
        traverseReadEmail(emailInfoPojoList, new TraverseCallback() {
            @Override
            public void onTraverseFailed(String errorMsg) {
                LogUtils.log(TAG, "onTraversEmailFailed errorMsg=" + errorMsg);
            }

            @Override
            public void onTraverseSuccess(List<EmailInfoPojo> emailInfoPojoList) {
                LogUtils.log(TAG, "onTraversEmailSuccess emailInfoPojoList");
                if (emailInfoPojoList != null && emailInfoPojoList.size() > 0) {
                    emailAdapter.replaceEmails(emailInfoPojoList);
                    refreshAdapter();
                    noEmailLayout.setVisibility(View.GONE);
                    ptrFrame.setVisibility(View.VISIBLE);
                } else {
                    noEmailLayout.setVisibility(View.VISIBLE);
                    ptrFrame.setVisibility(View.GONE);
                }
            }
        });
        // Same order as for deletions: the unread refresh does not wait for the list update.
        postEventRefresh();
    }
    /*--------------------eventbus相关---------------------*/


    /**
     * 当操作类邮件的事件时刷新列表未读数量
     */
    protected void postEventRefresh() {
        // Does nothing until initData has created the presenter.
        if (folderUnreadPresenter != null) {
            folderUnreadPresenter.refreshUnread(mailAccount, folderInfo);
        }
    }

    protected void onFetchRefresh(){
        if (folderUnreadPresenter != null) {
            folderUnreadPresenter.loadCachedUnread(mailAccount, folderInfo);
        }
    }

    /**
     * 本地未读邮件数量变化时调用，由子类实现
     *
     * @param unreadCount 未读数量的变化值
     */
    protected void onUnreadCountChanged(int unreadCount) {
    }

    /**
     * 刷新列表数据
     */
    protected void refreshAdapter() {
        // Needs the adapters created by setAdapter; calling it earlier has no adapter to notify.
        headerFooterAdapter.notifyAdapterChanged();
        if (!userScrolled) {
            onAdapterRefreshed(); // 用户没有滑动时回调
        }
    }


    /**
     * 更新列表数据前的回调
     */
    protected void onBeforeAdapterSet(){

    }

    /**
     * 列表刷新且用户没有滑动过时调用
     */
    protected void onAdapterRefreshed() {

    }
}
