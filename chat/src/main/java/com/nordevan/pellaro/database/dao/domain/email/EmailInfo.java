/*
 * Carries one mail message in memory with no ORM annotations, in one of two shapes. The
 * fifteen-argument constructor builds a list row and sets messageNumber, custom_box_type and
 * folder_path; the other builds an outgoing mail and sets send_state, receivers and receiverCCs
 * instead. Fields the chosen constructor skips keep Java defaults (null or 0), and sender and
 * bind_msg_state are set by neither constructor, only by their setters. getReplacedLocal_path runs
 * the stored local_path through EmotionImagePathUtil.replacePath on each call and leaves the field
 * itself unchanged.
 */
package com.nordevan.pellaro.database.dao.domain.email;

import com.nordevan.pellaro.utils.EmotionImagePathUtil;

public class EmailInfo {
    /**
     * 所属邮箱帐号
     */
    private String sender;
    /**
     * 消息ID
     */
    private String mail_id;
    /**
     * 消息序列号
     */
    private int messageNumber = 0;
    /**
     * 邮箱类型
     */
    private String box_type;
    /**
     * 人名字
     */
    private String sender_name;
    /**
     * 邮件主题
     */
    private String title;
    /**
     * 邮件内容
     */
    private String content;
    /**
     * 发送时间
     */
    private long send_time;
    /**
     * 加密方式
     */
    private int encrypt_type;
    /**
     * 邮件是否带附件（0 不带附件 1 带附件）
     */
    private int with_attachment;
    /**
     * 阅读情况
     */
    private int flag;
    /**
     * html嵌入图片的地址
     */
    private String local_path;
    /**
     * 邮件的加密key
     */
    private String encrypt_key;
    /**
     * 自定义文件夹
     */
    private String custom_box_type;
    /**
     * 文件夹路径
     */
    private String folder_path;
    /**
     * 显示真实收件人的名字
     */
    private String receiver_names;
    /**
     * 发件状态
     */
    private int send_state;
    /**
     * 收件人
     */
    private String receivers;
    /**
     * 抄送人
     */
    private String receiverCCs;
    /**
     * 邮件回复、转发 与 邮件绑定的消息状态
     */
    private int bind_msg_state;

    /**
     * Leaves every field null or 0; messageNumber is 0 here through its initializer.
     */
    public EmailInfo() {

    }

    /**
     * 邮件列表数据，包含序列号、自定义文件夹与文件夹路径
     */
    public EmailInfo(String mail_id, int messageNumber, String box_type,
                     String sender_name, String title, String content, long send_time,
                     int encrypt_type, int with_attachment, int flag, String local_path, String encrypt_key,
                     String custom_box_type, String folder_path, String receiver_names) {
        // List-row shape: send_state stays 0 and receivers, receiverCCs and sender stay null until
        // their setters are called.
        this.mail_id = mail_id;
        this.messageNumber = messageNumber;
        this.box_type = box_type;
        this.sender_name = sender_name;
        this.title = title;
        this.content = content;
        this.send_time = send_time;
        this.encrypt_type = encrypt_type;
        this.with_attachment = with_attachment;
        this.flag = flag;
        this.local_path = local_path;
        this.encrypt_key = encrypt_key;
        this.custom_box_type = custom_box_type;
        this.folder_path = folder_path;
        this.receiver_names = receiver_names;
    }

    //发送邮件使用
    public EmailInfo(String mail_id, String box_type,
                     String sender_name, String title, String content, long send_time,
                     int encrypt_type, int with_attachment, int flag, String local_path, String encrypt_key,
                     String receiver_names, int send_state, String receivers, String receiverCCs) {
        // Sending shape: messageNumber keeps its initial 0, and custom_box_type and folder_path
        // stay null, so code that reads them must not assume a list row.
        this.mail_id = mail_id;
        this.box_type = box_type;
        this.sender_name = sender_name;
        this.title = title;
        this.content = content;
        this.send_time = send_time;
        this.encrypt_type = encrypt_type;
        this.with_attachment = with_attachment;
        this.flag = flag;
        this.local_path = local_path;
        this.encrypt_key = encrypt_key;
        this.receiver_names = receiver_names;
        this.send_state = send_state;
        this.receivers = receivers;
        this.receiverCCs = receiverCCs;
    }

    /**
     * Only setBind_msg_state writes this value, so it is 0 on every freshly built instance.
     */
    public int getBind_msg_state() {
        return bind_msg_state;
    }

    public String getBox_type() {
        return box_type;
    }

    public String getContent() {
        return content;
    }

    public String getCustom_box_type() {
        return custom_box_type;
    }

    public String getEncrypt_key() {
        return encrypt_key;
    }

    public int getEncrypt_type() {
        return encrypt_type;
    }

    /**
     * Holds the read state as an int, with no mapping of its values defined in this class.
     */
    public int getFlag() {
        return flag;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public String getLocal_path() {
        return local_path;
    }

    public String getMail_id() {
        return mail_id;
    }

    /**
     * Reads 0 for mail built with the sending constructor or the no-argument one.
     */
    public int getMessageNumber() {
        return messageNumber;
    }

    public String getReceiverCCs() {
        return receiverCCs;
    }

    public String getReceiver_names() {
        return receiver_names;
    }

    public String getReceivers() {
        return receivers;
    }

    /**
     * Converts the path again on every call; getLocal_path still returns the unconverted value, so
     * setLocal_path followed by getLocal_path round-trips exactly.
     */
    public String getReplacedLocal_path() {
        return EmotionImagePathUtil.replacePath(local_path);
    }

    public int getSend_state() {
        return send_state;
    }

    public long getSend_time() {
        return send_time;
    }

    /**
     * Null unless setSender has been called, because no constructor assigns it.
     */
    public String getSender() {
        return sender;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Per its field comment, 0 means no attachment and 1 means at least one attachment; no other
     * value is checked here.
     */
    public int getWith_attachment() {
        return with_attachment;
    }

    public void setBind_msg_state(int bind_msg_state) {
        this.bind_msg_state = bind_msg_state;
    }

    public void setBox_type(String box_type) {
        this.box_type = box_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCustom_box_type(String custom_box_type) {
        this.custom_box_type = custom_box_type;
    }

    public void setEncrypt_key(String encrypt_key) {
        this.encrypt_key = encrypt_key;
    }

    public void setEncrypt_type(int encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public void setMail_id(String mail_id) {
        this.mail_id = mail_id;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public void setReceiverCCs(String receiverCCs) {
        this.receiverCCs = receiverCCs;
    }

    public void setReceiver_names(String receiver_names) {
        this.receiver_names = receiver_names;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public void setSend_state(int send_state) {
        this.send_state = send_state;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWith_attachment(int with_attachment) {
        this.with_attachment = with_attachment;
    }

}
