/*
 * Holds one mail message in memory and converts it into the two shapes other code uses. The data
 * covers ids, folder, sender and recipient arrays, subject, body, regular and cid-keyed inline
 * attachments, and timing and flag values. buildEmailInfo flattens it into an EmailInfo row for
 * storage, and buildMailSenderMessage copies it into a MailSenderMessage for sending.
 * addAttachment and addInlineAttachment create their containers on first use, so callers can add
 * items without calling the setters first. saveDBUsersToContent fills separate User recipient
 * lists from stored JSON, and neither builder reads those lists; the nested Address and Attachment
 * types are Serializable like the outer class.
 */
package com.nordevan.pellaro.email.model;

import android.text.TextUtils;

import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.sender.MailSenderMessage;
import com.nordevan.pellaro.utils.ArrayUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件描述：邮件内容数据实体类
 * EmailContent
 */
public class EmailContent implements Serializable {
    private static final String TAG = "EmailContent";
    /**
     * Each flag constant is a single distinct bit, so several can be combined with OR in one int,
     * e.g. ANSWERED | SEEN = 0x21; USER is the top bit, which makes its int value negative.
     */
    public static final int USER = 0x80000000;
    public static final int ANSWERED = 0x01;
    public static final int DELETED = 0x02;
    // use for drafts
    public static final int DRAFT = 0x04;
    public static final int FLAGGED = 0x08;
    public static final int RECENT = 0x10;
    public static final int SEEN = 0x20;

    /**
     * Local id; buildEmailInfo does not pass it on, and it otherwise only appears in toString.
     */
    private long id = 0;

    /** 唯一id */
    private String uid = "";

    /** message id */
    private String mid = "";

    private String folder = "";

    /**
     * Starts as an empty Address, so both builders see a non-null sender unless
     * setFromAddress(null) was called.
     */
    private Address fromAddress = new Address();

    /**
     * Starts as an empty array; joinToAddresses and convertToUsers treat empty the same as null.
     */
    private Address[] toAddress = {};

    /**
     * Cc and bcc start null, so convertToUsers hands the sender message null lists for them until
     * they are set.
     */
    private Address[] ccAddress;

    private Address[] bccAddress;

    private String subject = "";

    private String content = "";


    /**
     * Stays null until addAttachment or setAttachments; buildEmailInfo counts null as zero
     * attachments.
     */
    private List<Attachment> attachments;

    //文件路径地址
    private String local_path;

    /**
     * Passed unchanged into the EmailInfo row, as are custom_box_type and folder_path below.
     */
    private String encrypt_key;

    private String custom_box_type;

    private String folder_path;

    //内嵌附件，以cid为键
    private Map<String, Attachment> inlineAttachmentsMap;

    private boolean unread = false;

    private int size = 0;

    /**
     * The send time goes into the EmailInfo row; size and receivedTime are only read by their
     * getters and toString here.
     */
    private long sendTime = 0;

    private long receivedTime = 0;

    private int messageNumber = 0;

    private String sendTimeFormat;

    /**
     * Filled by saveDBUsersToContent from stored JSON; the builders use the Address arrays instead
     * of these lists.
     */
    private List<User> toUserAddressList;
    private List<User> toUserCarbonCopyAddressList;
    /**
     * buildMailSenderMessage only checks whether this is nonzero, while EmailInfo receives the raw
     * value.
     */
    private int encryptType;
    private int flag;


    /*ccAddress的展示字符*/
    private String ccAddressDisplayString;

    /*toAddress的展示字符*/
    private String toAddressDisplayString;

    /**
     * Collects the address string of each non-null entry in toAddress and hands the list to
     * ArrayUtils.join with a comma separator; a null or empty array returns "" without calling
     * join.
     */
    private String joinToAddresses() {
        if (toAddress == null || toAddress.length == 0) {
            return "";
        }
        List<String> toAddressList = new ArrayList<>();
        for (Address address : toAddress) {
            if (address == null) {
                continue;
            }
            toAddressList.add(address.address);
        }
        return ArrayUtils.join(toAddressList, ",");
    }

    /**
     * Makes one User per Address with only the email set; a null or empty array yields null rather
     * than an empty list.
     */
    private List<User> convertToUsers(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        List<User> userList = new ArrayList<>();
        for (int i = 0; i < addresses.length; i++) {
            User user = new User();
            user.setEmail(addresses[i].getAddress());
            userList.add(user);
        }
        return userList;
    }


    /**
     * Creates the list on first use, so a message that never gets attachments keeps the field
     * null.
     */
    public void addAttachment(Attachment attachment) {

        if (attachments == null) {
            attachments = new ArrayList<Attachment>();
        }
        attachments.add(attachment);
    }

    /**
     * The map is created before the null check, so even a rejected call leaves a non-null empty
     * map. An attachment whose cid is null is logged and dropped, and one reusing an earlier cid
     * replaces it because cid is the key.
     */
    public void addInlineAttachment(Attachment inLineAttachment) {
        if (inlineAttachmentsMap == null) {
            inlineAttachmentsMap = new HashMap<>();
        }
        if (inLineAttachment == null || inLineAttachment.getCid() == null) {
            LogUtils.e("EmailContent", "addInlineAttachment:inLineAttachment is null>error!");
            return;
        }
        inlineAttachmentsMap.put(inLineAttachment.getCid(), inLineAttachment);
    }

    /**
     * Reduces attachments to a 0/1 marker, e.g. three attachments give 1 and null or empty give 0;
     * recipients enter as the comma-joined to addresses, and cc and bcc are not included.
     */
    public EmailInfo buildEmailInfo() {
        int ccFileCount = attachments == null ? 0 : attachments.size();
        // With no sender the stored string is a single space, the value of "" + " ".
        String fromString = fromAddress == null ? "" + " " : fromAddress.address;
        return new EmailInfo(mid, messageNumber, folder, fromString, subject,
                getContent(), sendTime, encryptType, ccFileCount > 0 ? 1 : 0, flag, local_path, encrypt_key, custom_box_type, folder_path, joinToAddresses());
    }

    /**
     * Sender fields are set only when fromAddress is non-null, and any nonzero encryptType becomes
     * true. To, cc and bcc go through convertToUsers, so absent or empty groups arrive as null.
     * The attachment list and the inline map are passed as this object holds them, and either may
     * be null.
     */
    public MailSenderMessage buildMailSenderMessage() {
        MailSenderMessage mailSenderMessage = new MailSenderMessage();
        mailSenderMessage.setMid(mid);
        if (fromAddress != null) {
            mailSenderMessage.setFromPersonal(fromAddress.getPersonal());
            mailSenderMessage.setFromAddress(fromAddress.getAddress());
        }
        mailSenderMessage.setEncrypt(encryptType != 0);
        mailSenderMessage.setToUsers(convertToUsers(toAddress));
        mailSenderMessage.setCcUsers(convertToUsers(ccAddress));
        mailSenderMessage.setBccUsers(convertToUsers(bccAddress));
        mailSenderMessage.setSubject(subject);
        mailSenderMessage.setContent(content);
        mailSenderMessage.setAttachments(attachments);
        mailSenderMessage.setInlineAttachments(inlineAttachmentsMap);
        return mailSenderMessage;
    }


    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Address[] getBccAddress() {
        return bccAddress;
    }

    public Address[] getCcAddress() {
        return ccAddress;
    }

    public String getCcAddressDisplayString() {
        return ccAddressDisplayString;
    }

    public String getContent() {
        return content;
    }

    public String getCustom_box_type() {
        return custom_box_type;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public String getEncrypt_key() {
        return encrypt_key;
    }

    public int getFlag() {
        return flag;
    }

    public String getFolder() {
        return folder;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public long getId() {
        return id;
    }

    public Map<String, Attachment> getInlineAttachmentsMap() {
        return inlineAttachmentsMap;
    }

    public String getLocal_path() {
        return local_path;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public String getMid() {
        return mid;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getSendTimeFormat() {
        return sendTimeFormat;
    }

    public int getSize() {
        return size;
    }

    public String getSubject() {
        return subject;
    }

    public Address[] getToAddress() {
        return toAddress;
    }

    public String getToAddressDisplayString() {
        return toAddressDisplayString;
    }

    public List<User> getToUserAddressList() {
        return toUserAddressList;
    }

    public List<User> getToUserCarbonCopyAddressList() {
        return toUserCarbonCopyAddressList;
    }

    public String getUid() {
        return uid;
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * 从emailInfo发送的邮件，将数据由数据库中恢复到toUserAddressList、toUserCarbonCopyAddressList中
     */
    public void saveDBUsersToContent(EmailInfoPojo emailInfoPojo) {
        if (emailInfoPojo == null) {
            LogUtils.e(TAG, "saveDBUsersToEitherFromEmailFile:emailInfoPojo is null>error!");
            return;
        }
        String toAddressListJson = emailInfoPojo.getReceivers();
        String ccAddressListJson = emailInfoPojo.getReceiverCCs();
        if (!TextUtils.isEmpty(toAddressListJson)) {
            toUserAddressList = GsonHelper.getInstance().fromJsonList(toAddressListJson, User.class);
        }
        if (!TextUtils.isEmpty(ccAddressListJson)) {
            toUserCarbonCopyAddressList = GsonHelper.getInstance().fromJsonList(ccAddressListJson, User.class);
        }
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setBccAddress(Address[] bccAddress) {
        this.bccAddress = bccAddress;
    }

    public void setCcAddress(Address[] ccAddress) {
        this.ccAddress = ccAddress;
    }

    public void setCcAddressDisplayString(String ccAddressDisplayString) {
        this.ccAddressDisplayString = ccAddressDisplayString;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCustom_box_type(String custom_box_type) {
        this.custom_box_type = custom_box_type;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setEncrypt_key(String encrypt_key) {
        this.encrypt_key = encrypt_key;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }

    public void setFromAddress(Address fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInlineAttachmentsMap(Map<String, Attachment> inlineAttachmentsMap) {
        this.inlineAttachmentsMap = inlineAttachmentsMap;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendTimeFormat(String sendTimeFormat) {
        this.sendTimeFormat = sendTimeFormat;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Null is ignored, so the subject keeps its previous value and cannot become null through this
     * setter.
     */
    public void setSubject(String subject) {
        if (subject == null) {
            return;
        }
        this.subject = subject;
    }

    public void setToAddress(Address[] toAddress) {
        this.toAddress = toAddress;
    }

    public void setToAddressDisplayString(String toAddressDisplayString) {
        this.toAddressDisplayString = toAddressDisplayString;
    }

    public void setToUserAddressList(List<User> toUserAddressList) {
        this.toUserAddressList = toUserAddressList;
    }

    public void setToUserCarbonCopyAddressList(List<User> toUserCarbonCopyAddressList) {
        this.toUserCarbonCopyAddressList = toUserCarbonCopyAddressList;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Labelled MailContent; it leaves out paths, key, flag, encryption and inline attachments, and
     * prints the address arrays element by element through Arrays.toString.
     */
    @Override
    public String toString() {
        return "MailContent{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", mid='" + mid + '\'' +
                ", folder='" + folder + '\'' +
                ", fromAddress=" + fromAddress +
                ", toAddress=" + Arrays.toString(toAddress) +
                ", ccAddress=" + Arrays.toString(ccAddress) +
                ", bccAddress=" + Arrays.toString(bccAddress) +
                ", subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", attachments=" + attachments +
                ", unread=" + unread +
                ", size=" + size +
                ", sendTime=" + sendTime +
                ", receivedTime=" + receivedTime +
                '}';
    }

    /**
     * 文件描述：地址实体类
     * Address
     */
    public static class Address implements Serializable {

        /**
         * Both fields default to "", so the no-argument and one-argument constructors leave no
         * null fields.
         */
        private String address = "";

        private String personal = "";

        public Address() {
        }


        public Address(String address) {

            this.address = address;
        }

        public Address(String address, String personal) {

            this.address = address;
            this.personal = personal;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Shows the personal name with the address in parentheses only when the name has non-blank
         * text, e.g. "Ann" and "a@x" give "Ann(a@x)"; a null or whitespace-only name gives the
         * bare address.
         */
        public String getDisplay() {
            if (getPersonal() != null && getPersonal().trim().length() > 0) {
                return getPersonal() + "(" + getAddress() + ")";
            }
            return getAddress();
        }

        public String getPersonal() {
            return personal;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPersonal(String personal) {
            this.personal = personal;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "address='" + address + '\'' +
                    ", personal='" + personal + '\'' +
                    '}';
        }
    }

    /**
     * 文件描述：附件实体类
     * Attachment
     */
    public static class Attachment implements Serializable {

        private String path = "";
        /**
         * The cid is the key under which addInlineAttachment stores an inline attachment.
         */
        private String cid = "";

        private String fileName = "";

        private String group_id;

        private String mfile_id;

        private String msg_id;

        private int source;

        private long fileSize;

        private String fileSizeString;

        public String getCid() {
            return cid;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getFileSizeString() {
            return fileSizeString;
        }

        /**
         * The file id lives in the mfile_id field; this getter and setFile_id are the only
         * accessors.
         */
        public String getFile_id() {
            return mfile_id;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public String getPath() {
            return path;
        }

        public int getSource() {
            return source;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileSizeString(String fileSizeString) {
            this.fileSizeString = fileSizeString;
        }

        public void setFile_id(String localId) {
            this.mfile_id = localId;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setSource(int source) {
            this.source = source;
        }

        @Override
        public String toString() {
            // Prints only path, cid and fileName; ids, source and sizes are omitted.
            return "Attachment{" +
                    "path='" + path + '\'' +
                    ", cid='" + cid + '\'' +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }
}
