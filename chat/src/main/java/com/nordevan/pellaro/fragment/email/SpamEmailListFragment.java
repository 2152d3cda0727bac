/*
 * Shows spam, reading the "INBOX" box with custom type "spam" and no fetch of its own. Like the
 * inbox list, it marks a refresh as needed and posts RefreshChatEvent before the base setup. It
 * also filters each EmailListRefreshEvent's list in the background and hands it to setAdapter on
 * the UI thread. An EmailMoveToNormalEvent removes the moved mail's id from the adapter's current
 * mails and rebuilds the list. After each adapter refresh the list scrolls smoothly to the stored
 * position.
 */
package com.nordevan.pellaro.fragment.email;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.event.EmailListRefreshEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.event.email.EmailMoveToNormalEvent;
import com.nordevan.pellaro.fragment.adapter.email.BaseEmailListAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailListAdapter;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 邮件垃圾邮件列表Fragment.
 */
public class SpamEmailListFragment extends BaseEmailListFragment {

    /**
     * 标记需要刷新并发送刷新事件.
     */
    private void initView() {
        EmailManager.setNeedRefresh(true);
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    @Override
    protected List<EmailInfoPojo> filterEmailList(List<EmailInfoPojo> emailInfoList) {        //过滤出垃圾邮件
        // The base filter's return value is not used; the list is rebuilt here.
        super.filterEmailList(emailInfoList);
        List<EmailInfoPojo> inboxList = new ArrayList<>();
        if (emailInfoList == null || emailInfoList.size() == 0) {
            LogUtils.log(tag, "filterFetchEmailList emailInfoList is null>error!");
            // Null or empty input gives null rather than an empty list.
            return null;
        }
        for (EmailInfoPojo emailInfoPojo : emailInfoList) {
            String customBoxType = emailInfoPojo.getCustom_box_type();
            // Only an exact "spam" match is kept, so mails with a null or empty custom type never
            // show here.
            if ("spam".equals(customBoxType)) {
                inboxList.add(emailInfoPojo);
            }
        }
        return inboxList;
    }

    @Override
    protected void initData() {
        // shouldFetch is false even though the box is "INBOX", so this list takes mails from
        // refresh events rather than fetching them itself.
        shouldFetch = false;
        mailBoxType = "INBOX";
        customBoxType = "spam";
        //标记刷新
        initView();
        super.initData();
    }

    public void onEventMainThread(final EmailListRefreshEvent event) {
        //发起拉取
        onFetchRefresh();
        LogUtils.log(tag, "onEventMainThread >EBEmailListRefresh");
        if ("INBOX".equals(mailBoxType)) {
            final List<EmailInfoPojo> emailList = event.getEmailList();
            final int position = event.getPosition();
            //筛选出需要显示的邮件
            Task.call(new Callable<List<EmailInfoPojo>>() {
                @Override
                public List<EmailInfoPojo> call() {
                    return filterEmailList(emailList);
                }
            }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
                @Override
                public Void then(Task<List<EmailInfoPojo>> task) {
                    List<EmailInfoPojo> emailInfoPojos = task.getResult();
                    setAdapter(emailInfoPojos, position);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void onEventMainThread(EmailMoveToNormalEvent event) {
        // The refresh is posted before the id is checked, so it happens even when the id is empty.
        postEventRefresh();
        LogUtils.log(tag, "onEventMainThread >EBEmailMoveToNormal");
        final String moveToNormalEmailId = event.getEmailId();
        if (TextUtils.isEmpty(moveToNormalEmailId)) {
            LogUtils.log(tag, "onEventMainThread >EBEmailMoveToNormal moveToNormalEmailId=" + moveToNormalEmailId);
            return;
        }
        //重新设置适配器，过滤被移动的邮件
        Task.call(new Callable<List<EmailInfoPojo>>() {
            @Override
            public List<EmailInfoPojo> call() {
                // The adapter's current list is read on the background thread and copied, so the
                // adapter's own list is not changed here.
                List<EmailInfoPojo> allEmailInfoPojos = emailAdapter.getEmails();
                List<EmailInfoPojo> emailInfoPojos = new ArrayList<>();
                //过滤出不是要移动的邮件
                for (EmailInfoPojo pojo : allEmailInfoPojos) {
                    String emailId = pojo.getMail_id();
                    // The id is known to be non-empty, so calling equals on it is fine. Mails with
                    // a null id are kept.
                    if (!moveToNormalEmailId.equals(emailId)) {
                        emailInfoPojos.add(pojo);
                    }
                }
                return emailInfoPojos;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<EmailInfoPojo>, Void>() {
            @Override
            public Void then(Task<List<EmailInfoPojo>> task) {
                List<EmailInfoPojo> emailInfoPojos = task.getResult();
                // Passes the fixed value 3 to setAdapter rather than a position taken from the
                // event.
                int position = 3;
                setAdapter(emailInfoPojos, position);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    protected BaseEmailListAdapter createEmailAdapter() {
        return new EmailListAdapter(getActivity(), mailBoxType);
    }

    @Override
    protected void onAdapterRefreshed() {
        super.onAdapterRefreshed();
        int scrollToPosition = headerFooterAdapter.getScrollPosition();
        LogUtils.log(tag, "dealAfterFirstLoadedAdapter scrollToPosition=" + scrollToPosition);
        if (scrollToPosition > 0) {
            // A stored position of 0 or below means no scroll.
            scrollToPositionSmooth(recyclerView, scrollToPosition);
        }
    }
}
