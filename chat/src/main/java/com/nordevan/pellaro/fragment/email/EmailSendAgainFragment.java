/*
 * Rebuilds an earlier mail for sending again. initPresenters copies its subject, To, Cc and Bcc
 * recipients, body and attachments into the write screen's fields, and initEvents sets the
 * encryption switch from its encrypt type. Both methods read the inherited emailContent and stop
 * at once when it is null, which leaves the fields untouched. Mails from the outbox also carry
 * their id over into draftEmailId.
 */
package com.nordevan.pellaro.fragment.email;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.utils.EmailHtmlUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邮件重新发送的Fragment.
 */
public class EmailSendAgainFragment extends BaseEmailWriteFragment {

    /**
     * Maps each address to a User. Returns null for a null or empty array, so setUsers receives
     * null for an empty field.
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

    @Override
    protected void updateTouchArea() {
        setMidTextRes(R.string.new_mail);
    }

    @Override
    protected void initPresenters() {
        LogUtils.log(tag, "initMailContent");
        if (emailContent == null) {
            //无可用邮件，不继续执行
            LogUtils.log(tag, "initMailContent mEmailContent is null>!");
            return;
        }

        // Only mails opened from the outbox reuse their original id; for other boxes mailId is
        // left unchanged.
        if ("outbox".equals(emailBoxType)) {
            //发件箱中的邮件沿用原邮件ID
            draftEmailId = emailContent.getMid();
        }

        String subject = emailContent.getSubject();
        String html = emailContent.getContent();
        Map<String, EmailContent.Attachment> inlineFileMap = emailContent.getInlineAttachmentsMap();
        List<EmailContent.Attachment> attachmentList = emailContent.getAttachments();
        EmailContent.Address[] toAddressArray = emailContent.getToAddress();
        EmailContent.Address[] ccAddressArray = emailContent.getCcAddress();
        EmailContent.Address[] bccAddressArray = emailContent.getBccAddress();
        //有抄送或密送收件人时显示抄送密送栏
        if (ccAddressArray != null && ccAddressArray.length > 0 || bccAddressArray != null && bccAddressArray.length > 0) {
            showCcBcc(true);
        }
        // All three fields are set even when empty, so setUsers receives null for an empty field
        // and anything it held before is replaced.
        List<User> toUsers = convertToUserList(toAddressArray);
        toAddressView.setUsers(toUsers);
        List<User> ccUsers = convertToUserList(ccAddressArray);
        ccAddressView.setUsers(ccUsers);
        List<User> bccUsers = convertToUserList(bccAddressArray);
        bccAddressView.setUsers(bccUsers);
        // The subject is copied as it is, with no prefix, unlike the reply screen.
        subjectEditText.setText(subject);
        //不需要拼接签名
        html = EmailHtmlUtils.buildHtml("", html, inlineFileMap, false);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        //添加附件
        addAttachments(attachmentList);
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
