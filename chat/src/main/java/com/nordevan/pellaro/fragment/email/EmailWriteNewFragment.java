/*
 * Composes a new email in one of two modes, chosen in initPresenters by whether chatroomUser is
 * set. With a preset user, the body gets only the signature and that user is added to the To
 * field. Without one, EmailManager is asked for a draft: on success its recipients, subject, body
 * and attachments fill the screen, and on failure the signature-only body is loaded instead. The
 * encrypted field links the draft callback to initEvents, which applies it through
 * setEncryptState. initData also shows a one-time encryption tip whose button clears the account's
 * first-sent flag.
 */
package com.nordevan.pellaro.fragment.email;

import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.callback.EmailDetailCallback;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EmailHtmlUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.CommonDialog;

import java.util.List;
import java.util.Map;

/**
 * 邮件撰写（新邮件）的Fragment.
 */
public class EmailWriteNewFragment extends BaseEmailWriteFragment {

    /**
     * 是否加密的标志.
     */
    private boolean encrypted = false;

    /** The draft was read back into the fields. */
    private boolean draftLoaded;

    /** Told of the preset recipient (none is set here). */
    interface PresetUserListener {
        /**
         * Called from initPresenters with the preset chatroom user.
         */
        void setPresetUser(User user);
    }

    /**
     * initPresenters skips the callback when this is null.
     */
    private PresetUserListener listener;

    /**
     * 加载草稿中的邮件.
     */
    private void loadActivityArguments() {
        // The draft arrives through a callback. Each failure path, an error or a success with null
        // content, falls back to initViews so the body still shows the signature.
        LogUtils.log(tag, "setDraftValues");
        //从草稿中获取邮件
        EmailManager.getEmailDetail(getActivity(), new EmailDetailCallback() {
            @Override
            public void onGetDetailFailed(int errorCode, String errorMsg) {
                LogUtils.log(tag, "getEmailDetailFailed errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                //加载本地草稿失败，直接加载视图
                initViews();
            }

            @Override
            public void onGetDetailSuccess(String emailId, EmailContent mEmailContent) {
                LogUtils.log(tag, "getEmailDetailSuccess emailId=" + emailId);
                if (mEmailContent == null) {
                    //加载本地草稿失败，直接加载视图
                    LogUtils.log(tag, "getEmailDetailSuccess no emailContent");
                    initViews();
                    return;
                }
                draftLoaded = true; //设定Draft加载完成
                // Stores the draft's id in draftEmailId so the draft being edited can be
                // identified.
                draftEmailId = mEmailContent.getMid();
                // Any non-zero encrypt type counts as encrypted. initEvents only reads this field,
                // so calling it again is how the new value reaches setEncryptState.
                encrypted = (mEmailContent.getEncryptType() != 0);
                //更新加密状态
                initEvents();
                //加载草稿邮件内容到编辑界面.
                String subject = mEmailContent.getSubject();
                String html = mEmailContent.getContent();
                Map<String, EmailContent.Attachment> inlineFileMap = mEmailContent.getInlineAttachmentsMap();
                List<EmailContent.Attachment> attachmentList = mEmailContent.getAttachments();
                List<User> toUsers = mEmailContent.getToUserAddressList();
                List<User> ccUsers = mEmailContent.getToUserCarbonCopyAddressList();
                //有抄送收件人时显示抄送密送栏
                if (ccUsers != null && ccUsers.size() > 0) {
                    // The Cc/Bcc row is only ever shown here, never hidden. A draft without cc
                    // users leaves the row as it was.
                    showCcBcc(true);
                }
                toAddressView.setUsers(toUsers);
                ccAddressView.setUsers(ccUsers);
                subjectEditText.setText(subject);
                //不需要拼接签名
                html = EmailHtmlUtils.buildHtml("", html, inlineFileMap, false);
                // The body is loaded first, and the draft's attachments are then added to the
                // attachment list.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                //添加附件
                addAttachments(attachmentList);
            }
        });
    }

    /**
     * 加载只带签名的邮件正文.
     */
    private void initViews() {
        // Builds a page that holds only the signature, with its line breaks turned into HTML, and
        // no content or inline files.
        String html = EmailHtmlUtils.buildHtml(toHtmlBreaks(getSignatureText()), null, null);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * 第一次发送邮件时弹出加密提示.
     */
    private void initAttachmentRecyclerView() {
        // The tip shows only while the account is still marked as never having sent. The dialog is
        // made non-cancelable, and the flag is cleared and saved only when the button is pressed.
        if (initForwardRecyclerView()) {
            new CommonDialog(getActivity())
                    .init()
                    .setCancelable(false)
                    .setMessage(getString(R.string.email_encrypt_first_tip))
                    .setPositiveButton(getString(R.string.i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //将第一次发送邮件的标志设为false
                            MailAccount mailAccount = EmailManager.getMailAccount(false);
                            // If the account is missing when the button is pressed, nothing is
                            // saved and the flag stays true, so the tip shows again later.
                            if (mailAccount == null) {
                                LogUtils.log(tag, "showFirstEncryptEmailTipDialog mailAccount is null>error!");
                                return;
                            }
                            mailAccount.setFirstSentEmail(false);
                            EmailManager.saveMailAccount(mailAccount, true);
                        }
                    })
                    .show();
        }
    }

    /**
     * 判断是否第一次发送邮件.
     */
    private boolean initForwardRecyclerView() {
        LogUtils.log(tag, "checkIsFirstSentEmail");
        MailAccount mailAccount = EmailManager.getMailAccount(false);
        if (mailAccount == null) {
            LogUtils.log(tag, "checkIsFirstSentEmail mailAccount is null>error!");
            // No account means the tip is not shown.
            return false;
        }
        return mailAccount.isFirstSentEmail();
    }

    /**
     * 是否带有预设收件人.
     */
    private boolean initAddressViews() {
        // The same test picks the compose mode in initPresenters and the analytics event name in
        // onPreSend.
        return chatroomUser != null;
    }

    @Override
    protected void updateTouchArea() {
        setMidTextRes(R.string.new_mail);
    }

    @Override
    protected void initData() {
        // The base setup runs before the first-send tip is checked.
        super.initData();
        //判断是否第一次发送邮件并展示弹窗
        initAttachmentRecyclerView();
    }

    @Override
    protected void initPresenters() {
        LogUtils.log(tag, "initMailContent no need to someting>!");
        if (initAddressViews()) {
            initViews();
            // The user is added later, through the view's message queue, while the listener below
            // is called at once. The listener therefore hears of the user before the To field
            // shows it.
            toAddressView.post(new Runnable() {  //延后到视图的消息队列中执行
                @Override
                public void run() {
                    toAddressView.addUser(chatroomUser);
                }
            });
            if (listener != null) {
                listener.setPresetUser(chatroomUser);
            }
        } else { //加载草稿
            loadActivityArguments();
        }
    }

    @Override
    protected void initEvents() {
        // encrypted starts false, so the state stays off until a draft with a non-zero encrypt
        // type has loaded.
        setEncryptState(encrypted);
    }

    @Override
    protected void onPreSend() {
        super.onPreSend();
        // Tracks "cChatEmailSend" when a preset recipient exists and "cPlugEmailSend" otherwise,
        // after the base pre-send step.
        AnalyticsUtils.track(initAddressViews() ? "cChatEmailSend" : "cPlugEmailSend");
    }
}
