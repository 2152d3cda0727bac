/*
 * Shows the Sent box, which never fetches and is keyed "Sent". It adds newly sent mails from
 * EmailSendResultEvent. Only a result of 1 is handled: the mail gets a display time from its send
 * time and is passed through addEmailTraverseRemoveDuplicates, and the returned list is appended
 * to the adapter. Any other result is ignored.
 */
package com.nordevan.pellaro.fragment.email;

import android.view.View;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.event.email.EmailSendResultEvent;
import com.nordevan.pellaro.fragment.adapter.email.BaseEmailListAdapter;
import com.nordevan.pellaro.fragment.adapter.email.EmailListAdapter;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件已发信箱列表Fragment.
 */
public class SentEmaiListFragment extends BaseEmailListFragment {

    @Override
    protected void initData() {
        shouldFetch = false;
        mailBoxType = "Sent";
        super.initData();
    }

    @Override
    public void onEventMainThread(EmailSendResultEvent event) {
        LogUtils.log(tag, "onEventMainThread > EBSendEmailResult");
        EmailInfoPojo emailInfoPojo = event.getEmailInfo();
        int sendResult = event.getResult();
        // Results other than 1 fall through with no change to this list.
        if (sendResult == 1) {
            //发送成功，添加到已发送列表中显示
            if (emailInfoPojo == null) {
                LogUtils.log(tag, "onEventMainThread EBSendEmailResult emailInfoPojo is null>error!");
                return;
            }
            //手动设定邮件时间
            String showTime = DateUtils.formatShowTime(emailInfoPojo.getSend_time());
            emailInfoPojo.setShowTime(showTime);
            List<EmailInfoPojo> emailList = new ArrayList<>();
            emailList.add(emailInfoPojo);
            // Goes through the duplicate-removing path, so a mail the list already holds is not
            // expected to appear twice.
            addEmailTraverseRemoveDuplicates(emailList, new TraverseCallback() {
                @Override
                public void onTraverseFailed(String errorMsg) {
                    LogUtils.log(tag, "onTraversEmailFailed errorMsg=" + errorMsg);

                }

                @Override
                public void onTraverseSuccess(List<EmailInfoPojo> emailInfoPojoList) {
                    LogUtils.log(tag, "onTraversEmailSuccess emailInfoPojoList");
                    if (emailInfoPojoList != null && emailInfoPojoList.size() > 0) {
                        //邮件列表不为空
                        emailAdapter.addEmails(emailInfoPojoList);
                        refreshAdapter();
                        noEmailLayout.setVisibility(View.GONE);
                        ptrFrame.setVisibility(View.VISIBLE);
                    } else {
                        // An empty or null result shows the empty layout and hides the
                        // pull-to-refresh frame.
                        noEmailLayout.setVisibility(View.VISIBLE);
                        ptrFrame.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected BaseEmailListAdapter createEmailAdapter() {
        return new EmailListAdapter(getActivity(), mailBoxType);
    }

}
