/*
 * Builds a reply from the email held in emailContent and fills the compose screen with it.
 * initPresenters puts the reply prefix before the subject and builds an HTML body from the
 * signature, a quoted copy of the original and a list of attachment names. It then fills the To
 * field through setToAddress and loads the HTML into the web view. setToAddress decides who
 * receives the reply; when the user sent the original, it converts the original To list with
 * convertToUserList. initEvents copies the original's encryption flag into the screen's encrypt
 * state, and both it and initPresenters do nothing when emailContent is null.
 */
package com.nordevan.pellaro.fragment.email;

import android.text.TextUtils;

import com.nordevan.pellaro.R;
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
 * 邮件回复界面的Fragment.
 */
public class EmailReplyFragment extends BaseEmailWriteFragment {

    /**
     * Turns each address into a User built from its personal name and address, in array order,
     * with no filtering. A null or empty array gives null rather than an empty list.
     */
    private List<User> convertToUserList(EmailContent.Address[] addressArray) {
        if (addressArray == null || addressArray.length == 0) {
            LogUtils.log(tag, "addressArrayToUserList addressArray is null");
            return null;
        }

        List<User> users = new ArrayList<>();
        for (EmailContent.Address address : addressArray) {
            String name = address.getPersonal();
            String email = address.getAddress();
            User user = new User(name, email);
            users.add(user);
        }
        return users;
    }

    private void setToAddress(EmailContent.Address fromAddress, EmailContent.Address[] toAddressArray) {
        LogUtils.log(tag, "setToAddress");
        // Without the account the sender cannot be compared with the user, so the method returns
        // and adds no recipient.
        MailAccount mailAccount = EmailManager.getMailAccount(false);
        if (mailAccount == null) {
            LogUtils.log(tag, "setToAddress mailAccount is null>error!");
            return;
        }
        if (fromAddress == null) {
            LogUtils.log(tag, "setToAddress fromAddress is null>error!");
            return;
        }
        String username = mailAccount.getUserName();
        String fromEmail = fromAddress.getAddress();
        // The comparison ignores letter case, so a sender address that differs only in
        // letter case is treated as the account itself.
        if (!TextUtils.isEmpty(username) && username.equalsIgnoreCase(fromEmail)) {
            //发件人是自己，则回复收件人列表中的人
            if (toAddressArray == null || toAddressArray.length == 0) {
                // The user sent the original but it had no To addresses, so the reply starts with
                // an empty To field.
                LogUtils.log(tag, "setToAddress toAddressArray is null>error!");
                return;
            }
            List<User> users = convertToUserList(toAddressArray);
            // setUsers gets every original recipient. No address is removed, so the user's own
            // address stays in the list if the original To list held it.
            toAddressView.setUsers(users);
        } else {
            //回复发件人
            String fromName = fromAddress.getPersonal();
            String fromEmailAddress = fromAddress.getAddress();
            User user = new User(fromName, fromEmailAddress);
            toAddressView.addUser(user);
        }
    }

    @Override
    protected void updateTouchArea() {
        setMidTextRes(R.string.reply_mail);
    }

    @Override
    protected void initPresenters() {
        LogUtils.log(tag, "initReplyMailContent");
        // With no source email, the subject, body, recipients and web view are all left as they
        // were.
        if (emailContent == null) {
            LogUtils.log(tag, "initReplyMailContent mEmailContent is null>!");
            return;
        }

        String subject = emailContent.getSubject();
        String html = emailContent.getContent();
        Map<String, EmailContent.Attachment> inlineFileMap = emailContent.getInlineAttachmentsMap();
        List<EmailContent.Attachment> attachmentList = emailContent.getAttachments();
        EmailContent.Address fromAddress = emailContent.getFromAddress();
        EmailContent.Address[] toAddressArray = emailContent.getToAddress();

        //设置回复主题
        String tag = getString(R.string.email_reply_short);
        // The local tag hides the log tag field and holds the reply prefix text. The subject is
        // appended with no separator, and a null subject would add the text "null".
        subjectEditText.setText(tag + subject);

        //添加签名
        String signature = toHtmlBreaks(getSignatureText());

        //拼接回复的邮件内容
        String content = getString(R.string.email_original) + "</br>" + html;
        //添加附件信息
        if (attachmentList != null && attachmentList.size() > 0) {
            // Each attachment name is HTML-escaped, wrapped in escaped angle brackets inside a
            // coloured font tag, and placed on its own line after the quoted body. A null file
            // name becomes "null" before it is escaped.
            StringBuffer sb = new StringBuffer();
            for (EmailContent.Attachment attachment : attachmentList) {
                sb.append("<font color=\"#62ADFF\">&lt;" + TextUtils.htmlEncode(String.valueOf(attachment.getFileName())) + "&gt;</font>");
                sb.append("</br>");
            }
            content += sb.toString();
        }
        // The signature goes in separately from the quoted content, together with the inline
        // attachment map. From here on html holds the full page, and the original body survives
        // only inside content.
        html = EmailHtmlUtils.buildHtml(signature, content, inlineFileMap);

        setToAddress(fromAddress, toAddressArray);

        // The base URL and history URL are null, and the string is rendered as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Focus moves to the body after the subject has been filled.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
    }

    @Override
    protected void initEvents() {
        if (emailContent == null) {
            LogUtils.log(tag, "initEncrypt mEmailContent is null>!");
            return;
        }
        boolean encrypted = false;
        // Only encrypt type 1 turns encryption on; every other value leaves it off.
        if (emailContent.getEncryptType() == 1) {
            encrypted = true;
        }
        setEncryptState(encrypted);
    }

}
