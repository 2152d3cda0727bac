/*
 * Shows the inbox list. initData sets fetching on, the box to "INBOX" and the custom type to
 * "normal", marks a refresh as needed and posts RefreshChatEvent, all before the base setup. Each
 * EmailListRefreshEvent starts a fetch refresh and filters the event's list on a background
 * thread, keeping mails whose custom type is "normal" or empty. The filtered list and the event's
 * position then go to setAdapter on the UI thread. After each adapter refresh the list scrolls
 * smoothly to the position stored in the header-footer adapter, and onResume asks
 * ResumeRefreshManager to refresh.
 */
package com.nordevan.pellaro.fragment.email;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.event.EmailListRefreshEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.fragment.adapter.email.BaseEmailListAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailListAdapter;
import com.nordevan.pellaro.manager.ResumeRefreshManager;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 邮件收件箱列表Fragment.
 */
public class InboxEmailListFragment extends BaseEmailListFragment {

    /**
     * 标记需要刷新并发送刷新事件.
     */
    private void initView() {
        // Sets EmailManager's global refresh flag and tells chat listeners through the event bus.
        EmailManager.setNeedRefresh(true);
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    @Override
    protected List<EmailInfoPojo> filterEmailList(List<EmailInfoPojo> emailInfoList) {     //过滤出收件箱中的普通邮件
        // The base filter's return value is not used; this method builds its own list.
        super.filterEmailList(emailInfoList);
        List<EmailInfoPojo> inboxList = new ArrayList<>();
        if (emailInfoList == null || emailInfoList.size() == 0) {
            LogUtils.log(tag, "filterFetchEmailList emailInfoList is null>error!");
            // Null or empty input gives null, not an empty list, and that null reaches setAdapter.
            return null;
        }
        for (EmailInfoPojo emailInfoPojo : emailInfoList) {
            String customBoxType = emailInfoPojo.getCustom_box_type();
            boolean toAdd = false;
            // Example: custom types "normal", null and "" are kept, and "spam" is dropped.
            // TextUtils.isEmpty covers both null and "".
            if ("normal".equals(customBoxType)) {
                toAdd = true;
            } else if (TextUtils.isEmpty(customBoxType)) {
                toAdd = true;
            }
            if (toAdd) {
                inboxList.add(emailInfoPojo);
            }
        }
        return inboxList;
    }

    @Override
    protected void initData() {
        shouldFetch = true;
        mailBoxType = "INBOX";
        customBoxType = "normal";
        //标记刷新
        initView();
        super.initData();
    }

    public void onEventMainThread(final EmailListRefreshEvent event) {
        LogUtils.log(tag, "onEventMainThread >EBEmailListRefresh");
        //发起拉取
        onFetchRefresh();
        // The event's position is captured now and carried to setAdapter once the background
        // filtering ends.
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
                    // continueWith runs even if the filter task failed, and getResult is then
                    // null.
                    List<EmailInfoPojo> emailInfoPojos = task.getResult();
                    setAdapter(emailInfoPojos, position);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeRefreshManager.getInstance().refresh();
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
        // A stored position of 0 or below means no scroll.
        if (scrollToPosition > 0) {
            scrollToPositionSmooth(recyclerView, scrollToPosition);
        }
    }
}
