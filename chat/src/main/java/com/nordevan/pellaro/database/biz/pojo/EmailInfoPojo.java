/*
 * Holds one mail message as a flat, mutable view model copied from an EmailInfo record. It also
 * carries display-only state that callers fill through setters: cached sender and first-receiver
 * User objects, a formatted show time, a checked flag, and contact names for the subject. The copy
 * constructor stores the path-replaced local path, and buildEmailInfo turns the fields back into a
 * new EmailInfo. Code that needs the folder should call getActual_folder_path, which falls back to
 * box_type when no real folder path was saved.
 */
package com.nordevan.pellaro.database.biz.pojo;

import android.text.TextUtils;

import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.model.BaseSortData;
import com.nordevan.pellaro.utils.EmotionImagePathUtil;

public class EmailInfoPojo extends BaseSortData {
    /*保存邮件主题中的联系人*/
    private String includeConstactReceiverNames;
    private String sender_name;
    private String mail_id;
    private int messageNumber;
    // 文件夹名称, 如 INBOX
    private String box_type;
    // 自定义的文件夹类型
    private String custom_box_type = "normal";
    private String title;
    private String content;
    private long send_time;
    private int encrypt_type;
    private int with_attachment;
    private int flag;
    private String local_path;
    private String encrypt_key;
    private String receiver_names;
    private int send_state; // 当前邮件的发送状态
    private String sender;
    private String receivers;
    private String receiverCCs;
    /*实际的文件夹路径*/
    private String folder_path;
    /**
     * Stays null until a caller sets it. It is not read from EmailInfo and not passed on by
     * buildEmailInfo, so it never reaches the stored record.
     */
    private User senderUserCache;
    private User receiverFirstUserCache;
    private String showTime;
    private boolean isChecked;

    /**
     * Copies each persistent field from emailInfo, which must be non-null. The display-only fields
     * keep their defaults, and includeConstactReceiverNames stays null.
     */
    public EmailInfoPojo(EmailInfo emailInfo) {
        this.sender_name = emailInfo.getSender_name();
        this.mail_id = emailInfo.getMail_id();
        this.messageNumber = emailInfo.getMessageNumber();
        this.box_type = emailInfo.getBox_type();
        this.title = emailInfo.getTitle();
        this.content = emailInfo.getContent();
        this.send_time = emailInfo.getSend_time();
        this.encrypt_type = emailInfo.getEncrypt_type();
        this.with_attachment = emailInfo.getWith_attachment();
        this.flag = emailInfo.getFlag();
        // Stores the already replaced path, not the raw one. Calling getReplacedLocal_path on this
        // object therefore applies replaceLocalPath a second time, and buildEmailInfo hands the
        // replaced path back to EmailInfo.
        this.local_path = emailInfo.getReplacedLocal_path();
        this.encrypt_key = emailInfo.getEncrypt_key();
        this.receiver_names = emailInfo.getReceiver_names();
        this.send_state = emailInfo.getSend_state();
        this.custom_box_type = emailInfo.getCustom_box_type();
        this.sender = emailInfo.getSender();
        this.receivers = emailInfo.getReceivers();
        this.receiverCCs = emailInfo.getReceiverCCs();
        this.folder_path = emailInfo.getFolder_path();
    }

    /**
     * Leaves sender, receivers, receiverCCs, receiver_names, folder_path and send_state at null or
     * 0, and custom_box_type at "normal". local_path is stored exactly as given, with no
     * replacement.
     */
    public EmailInfoPojo(
            String sender_name,
            String mail_id,
            int messageNumber,
            String box_type,
            String title,
            String content,
            long send_time,
            int encrypt_type,
            int with_attachment,
            int flag,
            String local_path,
            String encrypt_key) {

        this.sender_name = sender_name;
        this.mail_id = mail_id;
        this.messageNumber = messageNumber;
        this.box_type = box_type;
        this.title = title;
        this.content = content;
        this.send_time = send_time;
        this.encrypt_type = encrypt_type;
        this.with_attachment = with_attachment;
        this.flag = flag;
        this.local_path = local_path;
        this.encrypt_key = encrypt_key;
    }

    public EmailInfoPojo() {

    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getReceiverCCs() {
        return receiverCCs;
    }

    public void setReceiverCCs(String receiverCCs) {
        this.receiverCCs = receiverCCs;
    }

    public String getSender() {
        return sender;
    }

    public User getSenderUserCache() {
        return senderUserCache;
    }

    public void setSenderUserCache(User senderUserCache) {
        this.senderUserCache = senderUserCache;
    }

    public User getReceiverFirstUserCache() {
        return receiverFirstUserCache;
    }

    public void setReceiverFirstUserCache(User receiverFirstUserCache) {
        this.receiverFirstUserCache = receiverFirstUserCache;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCustom_box_type() {
        return custom_box_type;
    }

    public void setCustom_box_type(String custom_box_type) {
        this.custom_box_type = custom_box_type;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getMail_id() {
        return mail_id;
    }

    public void setMail_id(String mail_id) {
        this.mail_id = mail_id;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public String getBox_type() {
        return box_type;
    }

    public void setBox_type(String box_type) {
        this.box_type = box_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public int getEncrypt_type() {
        return encrypt_type;
    }

    public void setEncrypt_type(int encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public int getWith_attachment() {
        return with_attachment;
    }

    public void setWith_attachment(int with_attachment) {
        this.with_attachment = with_attachment;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    /**
     * 替换后的本地路径
     * @return
     */
    public String getReplacedLocal_path() {
        // Recomputed from the current local_path on each call and not cached, so a later
        // setLocal_path is reflected in the next call.
        return EmotionImagePathUtil.replaceLocalPath(local_path);
    }

    public String getEncrypt_key() {
        return encrypt_key;
    }

    public void setEncrypt_key(String encrypt_key) {
        this.encrypt_key = encrypt_key;
    }

    public String getReceiver_names() {
        return receiver_names;
    }

    public void setReceiver_names(String receiver_names) {
        this.receiver_names = receiver_names;
    }

    public int getSend_state() {
        return send_state;
    }

    public void setSend_state(int send_state) {
        this.send_state = send_state;
    }

    /**
     * Returns true only for an exact, case-sensitive match. For example, "INBOX" and "All" give
     * true, "inbox" gives false, and null or "" give false through the TextUtils.isEmpty guard
     * before equals is called.
     */
    public static boolean isMailFromNet(String mailBoxType) {
        if (TextUtils.isEmpty(mailBoxType)) {
            return false;
        }
        return mailBoxType.equals("INBOX") ||
                mailBoxType.equals("All");
    }

    /**
     * The argument order here (mail_id before messageNumber, box_type before sender_name, then
     * custom_box_type, folder_path and receiver_names at the end) differs from the field order and
     * must match EmailInfo's constructor. Sender, receivers, receiverCCs and send_state are not
     * passed, so a round trip through this method drops them.
     */
    public EmailInfo buildEmailInfo() {
        return new EmailInfo(mail_id, messageNumber, box_type, sender_name, title,
                content, send_time, encrypt_type, with_attachment, flag, local_path,
                encrypt_key, custom_box_type, folder_path, receiver_names);
    }

    public String getFolder_path() {
        return folder_path;
    }

    /**
     * An empty folder_path counts as missing, just like null. For example, folder_path "" with
     * box_type "INBOX" returns "INBOX", and folder_path "Work/Sub" returns "Work/Sub" whatever
     * box_type holds.
     */
    public String getActual_folder_path() {
        if (TextUtils.isEmpty(folder_path)) {
            return box_type;
        }
        return folder_path;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }

    public String getIncludeConstactReceiverNames() {
        return includeConstactReceiverNames;
    }

    public void setIncludeConstactReceiverNames(String includeConstactReceiverNames) {
        this.includeConstactReceiverNames = includeConstactReceiverNames;
    }
}
