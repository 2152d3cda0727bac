/*
 * Prefills the shared write screen to reply to all parties of a received email. initPresenters
 * sets the prefixed subject and a body quoting the original, always listing attachments by name
 * only. It then fills To via getToUsers and Cc via getCcUsers, showing the cc/bcc area only when
 * some cc entry remains. initEvents copies the encryption flag. Both hooks do nothing when
 * emailContent is null.
 */
package com.nordevan.pellaro.fragment.email;

import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.utils.EmailHtmlUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 回复收到的邮件
 */
public class EmailReplyAllFragment extends BaseEmailWriteFragment {

    @Override
    protected void updateTouchArea() {
        setMidTextRes(R.string.reply_mail);
    }

    @Override
    protected void initPresenters() {
        LogUtils.log(tag, "initReplyMailContent");
        if (emailContent == null) {
            LogUtils.log(tag, "initReplyMailContent mEmailContent is null>!");
            return;
        }
        // 获取邮件内容，然后填充界面显示
        String subject = emailContent.getSubject();
        String content = emailContent.getContent();
        Map<String, EmailContent.Attachment> inlineAttachmentsMap = emailContent.getInlineAttachmentsMap();
        List<EmailContent.Attachment> attachmentList = emailContent.getAttachments();
        EmailContent.Address fromReplyAddress = emailContent.getFromAddress();
        EmailContent.Address toAddressArray[] = emailContent.getToAddress();
        EmailContent.Address ccAddressArray[] = emailContent.getCcAddress();

        String replyString = getString(R.string.email_reply_short);
        subjectEditText.setText(replyString + subject);

        String signatureStr = toHtmlBreaks(getSignatureText());

        String originalString = getString(R.string.email_original);
        String htmlContentToReply = originalString + "</br>" + content;

        if (attachmentList != null && attachmentList.size() > 0) {
            StringBuffer buff = new StringBuffer();
            String name;
            for (EmailContent.Attachment attach : attachmentList) {
                name = attach.getFileName();
                // Each attachment name is HTML-encoded and shown as blue escaped text on its own
                // line; no attachment is carried into the reply.
                buff.append("<font color=\"#62ADFF\">" + "&lt;" + htmlEncodeName(name) + "&gt;" + "</font>");
                buff.append("</br>");
            }
            htmlContentToReply = htmlContentToReply + buff.toString();
        }

        String htmlContent = EmailHtmlUtils.buildHtml(signatureStr,
                htmlContentToReply, inlineAttachmentsMap);

        //设置toAddress
        List<User> toAddrsList = getToUsers(fromReplyAddress, toAddressArray);
        // toAddrsList may be null when getToUsers finds no account, no sender, or an own message
        // without recipients.
        toAddressView.setUsers(toAddrsList);
        //设置ccAddress
        List<User> ccAddrsList = getCcUsers(ccAddressArray, toAddrsList);
        //显示抄送密送view
        boolean isShowCcBcc = false;
        if (ccAddrsList != null && ccAddrsList.size() > 0) {
            isShowCcBcc = true;
        }
        //设置抄送密送view是否显示
        showCcBcc(isShowCcBcc);

        if (isShowCcBcc) {
            ccAddressView.setUsers(ccAddrsList);
        }

        //显示内容
        webView.loadDataWithBaseURL(null, htmlContent, "text/html",
                "utf-8", null);

        // Focus moves to the web view so it holds focus once the body is shown.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();

        webView.loadDataWithBaseURL(null, htmlContent, "text/html",
                "utf-8", null);
    }

    @Override
    protected void initEvents() {
        if (emailContent == null) {
            LogUtils.log(tag, "initEncrypt mEmailContent is null>!");
            return;
        }
        // Only encrypt type 1 turns encryption on.
        setEncryptState(emailContent.getEncryptType() == 1);
    }

    private static String htmlEncodeName(String name) {
        return name == null ? null : TextUtils.htmlEncode(name);
    }

    /**
     * If the original was sent from the account itself (case-insensitive match), the original To
     * list is reused unchanged. Otherwise the sender is placed first, then the original To
     * entries, and every entry exactly equal to the account's address is dropped. Example: account
     * me@x, from a@y, To [me@x, b@y] gives [a@y, b@y]. Returns null when there is no account or no
     * sender, or when an own message had no recipients.
     */
    private List<User> getToUsers(EmailContent.Address replyAddress, EmailContent.Address toAddressArray[]){
        LogUtils.log(tag, "setToAddress");
        //获取邮箱账号
        MailAccount account = EmailManager.getMailAccount(false);
        if (account == null) {
            LogUtils.log(tag, "setToAddress mailAccount is null>error!");
            return null;
        }
        if (replyAddress == null) {
            LogUtils.log(tag, "setToAddress fromAddress is null>error!");
            return null;
        }
        String email = account.getUserName();
        String fromEmail = replyAddress.getAddress();
        if (!TextUtils.isEmpty(email) && email.equalsIgnoreCase(fromEmail)) {
            if (toAddressArray == null || toAddressArray.length == 0) {
                LogUtils.log(tag, "setToAddress toAddressArray is null>error!");
                return null;
            }
            //直接输出邮件收件人,用toAddressArray赋值
            return addressArrayToUsers(toAddressArray);
        }
        //如果不是自己则用发件人
        List<User> ls = new ArrayList<>();
        User u = new User(replyAddress.getPersonal(), replyAddress.getAddress());
        ls.add(u);
        //加上之前的toArray
        List<User> toUsers = addressArrayToUsers(toAddressArray);
        // Duplicates between the sender and the To list are not removed.
        if (toUsers != null && toUsers.size() > 0)
            ls.addAll(toUsers);

        List<User> resLs = new ArrayList<>();
        for (User temp : ls) {
            if (!TextUtils.isEmpty(email) && email.equals(temp.getEmail()))
                continue;
            resLs.add(temp);
        }
        return resLs;
    }

    /**
     * Returns null, not an empty list, for a null or empty array; a non-empty array gives one User
     * per entry, in order.
     */
    private List<User> addressArrayToUsers(EmailContent.Address addressArray[]) {
        if (addressArray == null || addressArray.length == 0) {
            LogUtils.log(tag, "addressArrayToUserList addressArray is null");
            return null;
        }
        List<User> ls = new ArrayList<>();
        String name;
        String email;
        for (EmailContent.Address temp : addressArray) {
            name = temp.getPersonal();
            email = temp.getAddress();
            User u = new User(name, email);
            ls.add(u);
        }
        return ls;
    }

    /**
     * With a non-empty To list, cc entries are dropped when their email is empty, equals the
     * account saved in SessionConfig, or is already in To. Example: To [b@y], cc [own, b@y, d@w]
     * gives [d@w]. With an empty or null To list, cc is returned unfiltered.
     */
    private List<User> getCcUsers(EmailContent.Address ccAddressArray[], List<User> toAddrsList){
        // A null result makes initPresenters hide the cc/bcc area.
        if (ccAddressArray == null || ccAddressArray.length == 0) {
            LogUtils.log(tag, "setCCAddress ccAddressArray is null>warn!");
            return null;
        }

        List<User> ccUsers = addressArrayToUsers(ccAddressArray);

        if (toAddrsList != null && toAddrsList.size() != 0) {
            //prepare to filter
            String magAccount = SessionConfig.getEmailAccount(VanishApplication.getAppContext());
            List<User> tmpUsersList = new ArrayList<>();
            for (User user : ccUsers) {
                String u_email = user.getEmail();
                if (TextUtils.isEmpty(u_email))
                    continue;
                //non-mag-account
                if (!TextUtils.isEmpty(magAccount) && magAccount.equals(u_email))
                    continue;
                //deduplication
                boolean flag = false;
                for (User toUser : toAddrsList) {
                    // Exact, case-sensitive comparison of the email strings.
                    if (u_email.equals(toUser.getEmail())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag)
                    tmpUsersList.add(user);
            }
            return tmpUsersList;
        } else {
            return ccUsers;
        }
    }
}
