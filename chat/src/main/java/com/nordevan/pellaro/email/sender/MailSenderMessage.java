/*
 * Holds one outgoing mail as plain fields with getters and setters. MailSender.build reads from it
 * the from account and sender name, subject, body, the TO, CC and BCC user lists, the file
 * attachments and the inline attachments. Several accessor names differ from the fields they read
 * and write, such as getToUsers and getCcUsers, so the fields keep their stored names while
 * callers use the shorter ones.
 */
package com.nordevan.pellaro.email.sender;

import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.model.EmailContent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A mail to be sent (or kept as the unfinished draft). The field names subject, content, mid,
 * attachments, inlineAttachmentsMap and the recipient lists match EmailContent, so a draft kept
 * as JSON reads back as EmailContent.
 */
public class MailSenderMessage implements Serializable {

    private String mid;
    private String draftEmailId;
    /**
     * Display name of the From address; MailSender encodes it as UTF-8 and drops it if encoding
     * fails.
     */
    private String senderName;
    private String senderId;
    /**
     * Used by MailSender as the From address; when it is empty, the account user name is used
     * instead.
     */
    private String fromAccount;
    /** Not named fromAddress: EmailContent.fromAddress is an Address object, and a draft reads back as EmailContent. */
    private String fromMailAddress;
    private String fromPersonal;
    private String subject;
    private String content;
    /**
     * When non-empty, MailSender sends this as text/html and ignores content; otherwise content
     * goes out as text/plain.
     */
    private String htmlContent;
    private boolean encrypt;
    /**
     * A separate list from toUserAddressList; getToUsers never returns it.
     */
    private List<User> users;
    /** Named as in EmailContent, so the recipients of a draft read back. */
    private List<User> toUserAddressList;
    private List<User> toUserCarbonCopyAddressList;
    private List<User> bccUsers;
    /**
     * Each entry becomes an attachment part only if its path names an existing regular file.
     */
    private List<EmailContent.Attachment> attachments;
    /**
     * MailSender reads only the values and places each as an inline part with its cid; the keys
     * are not read there.
     */
    private Map<String, EmailContent.Attachment> inlineAttachmentsMap;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setDraftEmailId(String draftEmailId) {
        this.draftEmailId = draftEmailId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getFromAddress() {
        return fromMailAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromMailAddress = fromAddress;
    }

    public void setFromPersonal(String fromPersonal) {
        this.fromPersonal = fromPersonal;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    /**
     * Because content is overwritten too, a later setContent changes only the plain field while
     * htmlContent still wins in build, and setHtmlContent(null) clears both.
     */
    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
        // The draft keeps the body under "content" (read back as EmailContent.content).
        this.content = htmlContent;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<User> getToUsers() {
        return toUserAddressList;
    }

    public void setToUsers(List<User> toUsers) {
        this.toUserAddressList = toUsers;
    }

    public List<User> getCcUsers() {
        return toUserCarbonCopyAddressList;
    }

    public void setCcUsers(List<User> ccUsers) {
        this.toUserCarbonCopyAddressList = ccUsers;
    }

    public List<User> getBccUsers() {
        return bccUsers;
    }

    public void setBccUsers(List<User> bccUsers) {
        this.bccUsers = bccUsers;
    }

    public List<EmailContent.Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EmailContent.Attachment> attachments) {
        this.attachments = attachments;
    }

    public Map<String, EmailContent.Attachment> getInlineAttachments() {
        return inlineAttachmentsMap;
    }

    public void setInlineAttachments(Map<String, EmailContent.Attachment> inlineAttachments) {
        this.inlineAttachmentsMap = inlineAttachments;
    }
}
