/*
 * Holds one chat message, one-to-one or group, and converts it between server JSON, a database
 * cursor row and in-memory payload objects for images, audio and files. Outgoing messages go
 * through a type-specific *ContentToJson method. Each one starts from a shared header
 * (troopCommonContentToJson for groups, c2cCommenContentToJson otherwise) and then adds the
 * content and a key, encrypted on request: with an AES key derived from the room id in groups, or
 * with the receiver's RSA public key one-to-one. Incoming JSON is read by initizlize(Context,
 * JSONObject), and stored rows by readC2CFromCursor or readTroopFromCursor. For storage, the
 * save*ToMsgContent methods pack a payload object into msgContent as a JSON string and the
 * matching load* methods unpack it, so each save/load pair must use the same keys. Transient
 * fields hold UI state such as playback and the burn countdown, which neither Java serialization
 * nor Gson writes.
 */
package com.nordevan.pellaro.db.tableEnity;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.core.entity.BaseChatMsg;
import com.nordevan.pellaro.model.JsonSerializable;
import com.nordevan.pellaro.utils.AesUtils;
import com.nordevan.pellaro.utils.FileSizeFormatter;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.EncryptUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.RsaUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsg_ implements java.io.Serializable, Cloneable, JsonSerializable {
    private static final long serialVersionUID = -832040186784127757L;
    /**
     * Integer form of isComMsg (1 received, 0 otherwise), read from the is_com_msg column;
     * setComMsg and the cursor readers keep it in step with the boolean.
     */
    private int isComMsgInt;
    /**
     * These are the wire values of MessageType. The value 7 is not assigned, and 100 and 1000 sit
     * apart from the small consecutive values.
     */
    public static final int MSG_TYPE_TEXT = 0;//文本消息
    public static final int MSG_TYPE_IMG = 1;//图片消息
    public static final int MSG_TYPE_AUDIO = 2;//語音消息
    public static final int MSG_TYPE_GROUP_INVITE = 3;//群添加成员
    public static final int MSG_TYPE_REMOVE_GROUP = 4;//被移除群
    public static final int MSG_TYPE_BG_REFRUSH = 5;//直接刷新当前聊天界面简单的background message
    public static final int MSG_TYPE_FILE = 6;//文件消息
    public static final int MSG_TYPE_CONFERENCE = 8;//音视频消息
    public static final int MSG_TYPE_APPLY_FRIEND = 9; //申请好友
    public static final int MSG_TYPE_AGREE_APPLY = 10; //同意申请好友
    public static final int MSG_TYPE_REFUCE_APPLY = 11; //拒绝申请好友
    public static final int MSG_TYPE_REMOVE_FRIEND = 12; // 删除申请好友
    public static final int MSG_TYPE_SYS_MSG = 100;//系统内置消息
    public static final int MSG_TYPE_SET_GROUP_ADMIN = 13; //设置管理员
    public static final int MSG_TYPE_SET_GROUP_MUTE = 14; //设置禁言
    public static final int MSG_TYPE_REFRESH_SPECIFIC_GROUP_INFO = 15; //刷新群信息

    public static final int MSG_TYPE_UN_DEFINED = 1000;//未定义消息

    /**
     * isInDefineMsgType tests membership here, so a new type constant must also be added to this
     * array or it tests as undefined; MSG_TYPE_UN_DEFINED is not listed and tests false.
     */
    public static final Integer[] DEFINE_MSG_TYPE = {
            MSG_TYPE_TEXT,
            MSG_TYPE_IMG,
            MSG_TYPE_AUDIO,
            MSG_TYPE_GROUP_INVITE,
            MSG_TYPE_REMOVE_GROUP,
            MSG_TYPE_BG_REFRUSH,
            MSG_TYPE_FILE,
            MSG_TYPE_CONFERENCE,
            MSG_TYPE_APPLY_FRIEND,
            MSG_TYPE_AGREE_APPLY,
            MSG_TYPE_REFUCE_APPLY,
            MSG_TYPE_REMOVE_FRIEND,
            MSG_TYPE_SYS_MSG,
            MSG_TYPE_SET_GROUP_MUTE,
            MSG_TYPE_REFRESH_SPECIFIC_GROUP_INFO,
            MSG_TYPE_SET_GROUP_ADMIN
    };

    /**
     * The four content-bearing types: text plus the three that have a payload object, and the only
     * types getMsgType names.
     */
    public static final Integer[] USER_SEND_MSG = {
            MSG_TYPE_TEXT,
            MSG_TYPE_IMG,
            MSG_TYPE_AUDIO,
            MSG_TYPE_FILE,
    };

    //所有显示在消息列表界面的消息的类型
    public static final Integer[] SHOW_NOTIFICATION = {
            MSG_TYPE_TEXT,
            MSG_TYPE_IMG,
            MSG_TYPE_AUDIO,
            MSG_TYPE_FILE,
            MSG_TYPE_GROUP_INVITE,
            MSG_TYPE_REMOVE_GROUP
    };

    //消息发送状态
    public static final int SEND_STATE_SUCC = 1;
    /**
     * Values for sendState; initizlize sets SEND_STATE_SUCC on every parsed message, while the
     * cursor readers restore whatever the row holds.
     */
    public static final int SEND_STATE_ING = 2;
    public static final int SEND_STATE_FAIL = 3;

    private String msgContent; //内容
    private String timeval; //显示在聊天时间界面的时间值
    private boolean isComMsg; //是否为收到的消息
    private int sendState; //发送状态
    /**
     * Gson maps this field to "MessageType", the same key that the hand-built JSON in this class
     * reads and writes.
     */
    @SerializedName("MessageType")
    private int msgType; //消息类型
    /**
     * Combined local and remote code; for group rows readTroopFromCursor derives roomId from it by
     * removing the local user's code.
     */
    private String selfIdRemoteId;//自身号码与远端号码的组合 做唯一标示
    /**
     * Set only for image messages, by initizlize or loadMsgContentToImage; imageContentToJson and
     * saveImageToMsgContent read it without a null check, so it must be present whenever msgType
     * is MSG_TYPE_IMG.
     */
    public Image image; //图片实体
    /**
     * Set only for audio messages; audioContentToJson and saveAudioToMsgContent dereference it
     * directly.
     */
    private Audio audio;//语音实体
    /**
     * Set only for file messages; fileContentToJson and saveFileToMsgContent dereference it
     * directly.
     */
    private FileModel fileModel; //文件实体
    private String remoteName;//远端姓名(聊天列表名称)
    private List<BaseChatMsg.Body.BurnRead> burnReadList;//阅后即焚已读列表

    //群聊属性
    private boolean isGroupMessage;//是否是群消息
    /**
     * Parsed without the "group" prefix, but troopCommonContentToJson rewrites this field with the
     * prefix. Code that reads it must therefore accept both forms, as the key derivation in
     * textContentToJson and encryptMessageKey does.
     */
    private String roomId; //群号
    /**
     * Codes of mentioned members; sent as "remindcodes" only with group text, and left null when
     * incoming JSON has no such array.
     */
    private String[] RemindCodes; //提醒@的人

    //音视频会议自定义属性
    private transient String confState;  //会议状态

    //消息是否已读
    private boolean markRead;

    //iOS的id
    private String iosId;
    //级别
    private int level;
    /**
     * These Gson names differ from the "SenderCode"/"SenderName" keys used by the hand-built JSON,
     * so which key applies depends on the path the message took.
     */
    @SerializedName("sender_code")
    private String senderCode; //发送端号码
    @SerializedName("sender_name")
    private String senderName; //发送端名称

    //消息发送的时间戳
    @SerializedName("date")
    private long timestamp;

    //消息版本号
    private int version;

    /**
     * Copied from "key_md5" of incoming JSON; outgoing JSON does not read this field but hashes
     * receiverPublicKey afresh with EncryptUtils.md5Key.
     */
    @SerializedName("key_md5")
    private String keyMd5;

    /**
     * Read from "is_encrypt" on receive; the outgoing methods take encryption as a parameter
     * instead of reading this field.
     */
    private boolean isEncrypt;

    //接收方公钥
    private String receiverPublicKey;

    //密钥
    private transient String messageKey;

    /**
     * Written into the one-to-one header as "ReceiveCode" and read back from the same key.
     */
    private String receiveCode;
    /**
     * Read from "SendtoCode" on receive; Gson uses the same name. None of the outgoing methods
     * here write it.
     */
    @SerializedName("SendtoCode")
    private String sendtoCode;

    /**
     * Audio playback flags for the UI, transient so they start false after deserialization.
     */
    transient boolean isPlaying;
    transient boolean readyToPlay;

    /**
     * -1 means no countdown has been set; secondMax holds the full length it counts from.
     */
    private transient int secondCountDown = -1;//剩余的焚烧数
    private transient int secondMax;//总焚烧数
    /**
     * -1 means the message has not been placed in an adapter position.
     */
    private transient int postionInListView = -1;//所在adapter的位置
    private transient boolean burning;//是否正在烧
    transient boolean resetCountDown;//这条消息是否重置了倒计时

    public ChatMsg_() {
    }

    /**
     * Maps the four content types to short names; every other type, including group and friend
     * control types, gives null, so callers must handle null. Each call writes a debug log line.
     */
    public static String getMsgType(int msgType) {
        LogUtils.d("ChatMsg_", "getMsgType");
        if (msgType == MSG_TYPE_TEXT) {
            return "txt";
        }

        if (msgType == MSG_TYPE_IMG) {
            return "img";
        }

        if (msgType == MSG_TYPE_AUDIO) {
            return "audio";
        }

        if (msgType == MSG_TYPE_FILE) {
            return "file";
        }

        return null;
    }

    /** 判断当前消息的类型是否是已定义的消息类型 */
    public static boolean isInDefineMsgType(Integer msgType) {
        // Arrays.asList gives a list view of the array, and contains compares with equals, so any
        // boxed Integer with the same value matches; null is never found and gives false.
        return Arrays.asList(DEFINE_MSG_TYPE).contains(msgType);
    }

    /** 判断当前消息的类型是否是用户发送消息的类型 */
    public static boolean isUserSendMsg(Integer msgType) {
        // Only text, image, audio and file pass.
        return Arrays.asList(USER_SEND_MSG).contains(msgType);
    }

    /** 判断当前消息是否需要显示到消息通知界面 */
    public static boolean showNotification(Integer msgType) {
        // Group invite and removal pass along with the four content types; friend and other group
        // control types do not.
        return Arrays.asList(SHOW_NOTIFICATION).contains(msgType);
    }

    /** 是否群管理操作 */
    public static final Integer[] GROUP_MEMBER_OPERATE = new Integer[]{
            MSG_TYPE_GROUP_INVITE,
            MSG_TYPE_REMOVE_GROUP,
            MSG_TYPE_BG_REFRUSH};

    /**
     * A narrower set than GROUP_MEM_OPERATE: admin, mute and group-info refresh types pass
     * isGroupMemOperate but fail this check.
     */
    public static boolean isGroupMemberOperate(Integer msgType) {
        return Arrays.asList(GROUP_MEMBER_OPERATE).contains(msgType);
    }

    /** 群成员消息 */
    public static final Integer[] GROUP_MEM_OPERATE = new Integer[]{
            MSG_TYPE_GROUP_INVITE,
            MSG_TYPE_REMOVE_GROUP,
            MSG_TYPE_BG_REFRUSH,
            MSG_TYPE_SET_GROUP_ADMIN,
            MSG_TYPE_SET_GROUP_MUTE,
            MSG_TYPE_REFRESH_SPECIFIC_GROUP_INFO};

    public static boolean isGroupMemOperate(Integer msgType) {
        return Arrays.asList(GROUP_MEM_OPERATE).contains(msgType);
    }

    /**
     * The key constants are shared by the wire form and the stored form. Because IMAGE_URL is
     * "MessageContent", an image message carries its URL in the content field. IMAGE_LOCAL_PATH
     * appears only in the stored form.
     */
    public static class Image implements Serializable {
        public static final String IMAGE_HEIGHT = "ImageHeight";
        public static final String IMAGE_LOCAL_PATH = "image_local_path";
        public static final String IMAGE_URL = "MessageContent";
        public static final String IMAGE_WIDTH = "ImageWidth";
        public static final String KEY = "MessageKey";
        private static final long serialVersionUID = 6480592143828448188L;
        /** 原始图片地址 **/
        String imageUrl;
        /** 图片宽度 **/
        int imageWidth;
        /** 图片高度 **/
        int imageHeight;
        /** 压缩图本地路径 **/
        String compressLocalPath;
        /** 原图加密密钥 **/
        String key;
        /** 标示是否传输原图 **/
        boolean sptOrg;

        /** 原图本地路径 **/
        String originalImagePath;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }

        public String getCompressLocalPath() {
            return compressLocalPath;
        }

        public void setCompressLocalPath(String compressLocalPath) {
            this.compressLocalPath = compressLocalPath;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Set from "spt_org" on receive. When sending, imageContentToJson does not read this flag;
         * it sends spt_org only when originalImagePath is non-empty.
         */
        public boolean isSptOrg() {
            return sptOrg;
        }

        public void setSptOrg(boolean sptOrg) {
            this.sptOrg = sptOrg;
        }

        public String getOriginalImagePath() {
            return originalImagePath;
        }

        public void setOriginalImagePath(String originalImagePath) {
            this.originalImagePath = originalImagePath;
        }
    }

    /**
     * The stored form reuses the wire keys "MessageContent" for the URL and "MessageKey", and adds
     * unRead and localFilePath, which only exist in storage.
     */
    public static class Audio implements Serializable {
        private static final long serialVersionUID = -5650994841561286868L;
        /** 语音文件网络地址 **/
        String audioUrl;
        /** 语音文件秒数 **/
        int duration;
        /** 语音密钥 **/
        String key;
        /** 语音本地路径 **/
        String localPath;

        /**
         * Every audio parsed by initizlize starts as true; after storage the value is restored
         * from the "unRead" key.
         */
        boolean unRead;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isUnRead() {
            return unRead;
        }

        public void setUnRead(boolean unRead) {
            this.unRead = unRead;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }


    /**
     * Yields no JSON; outgoing messages are built by the type-specific *ContentToJson methods
     * instead.
     */
    @Override
    public JSONObject toJson() {
        return null;
    }

    /**
     * 构建audio类型发送参数
     *
     * @param isGroupMessage 是否是群聊
     * @param isEncrypt      是否是加密传输
     */
    public JSONObject audioContentToJson(boolean isGroupMessage, boolean isEncrypt) throws JSONException {
        JSONObject jsonObject;
        // In a group, encryption needs only the flag: encryptMessageKey AES-encrypts the audio key
        // with a room-derived key. One-to-one, it also needs a usable receiver key. An empty
        // receiverPublicKey, or one equal to the "invalidate_public_key" marker, sends the plain
        // key with is_encrypt false even when encryption was requested.
        if (isGroupMessage) {
            jsonObject = troopCommonContentToJson();
            if (isEncrypt) {
                jsonObject.put("MessageKey", encryptMessageKey());
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put("MessageKey", audio.key);
                jsonObject.put("is_encrypt", false);
            }
        } else {
            jsonObject = c2cCommenContentToJson();
            if (isEncrypt && !TextUtils.isEmpty(receiverPublicKey) && !receiverPublicKey.equals("invalidate_public_key")) {
                jsonObject.put("MessageKey", encryptMessageKeyWithPublicKey(jsonObject));
                // Alongside the RSA-encrypted key, sends a hash of the public key that was used.
                jsonObject.put("key_md5", EncryptUtils.md5Key(receiverPublicKey));
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put("MessageKey", audio.key);
                jsonObject.put("is_encrypt", false);
            }
        }
        // URL and duration go out in every branch, unencrypted; only the key differs between
        // branches.
        jsonObject.put("MessageContent", audio.audioUrl);
        jsonObject.put("Duration", audio.duration);
        return jsonObject;
    }

    /**
     * 构建file类型发送参数
     *
     * @param isGroupMessage 是否是群聊
     * @param isEncrypt      是否是加密传输
     */
    public JSONObject fileContentToJson(boolean isGroupMessage, boolean isEncrypt) throws JSONException {
        JSONObject jsonObject;
        if (isGroupMessage) {
            jsonObject = troopCommonContentToJson();
            // Same branching as audioContentToJson, using the file key.
            if (isEncrypt) {
                jsonObject.put("MessageKey", encryptMessageKey());
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put("MessageKey", fileModel.key);
                jsonObject.put("is_encrypt", false);
            }
        } else {
            jsonObject = c2cCommenContentToJson();
            if (isEncrypt && !TextUtils.isEmpty(receiverPublicKey) && !receiverPublicKey.equals("invalidate_public_key")) {
                jsonObject.put("MessageKey", encryptMessageKeyWithPublicKey(jsonObject));
                jsonObject.put("key_md5", EncryptUtils.md5Key(receiverPublicKey));
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put("MessageKey", fileModel.key);
                jsonObject.put("is_encrypt", false);
            }
        }
        // MessageContent holds a nested JSON string with FileName and FileURL. initizlize parses
        // it back with new JSONObject, so both sides must keep this nesting; size and local path
        // are not sent.
        JSONObject closeJson = new JSONObject();
        closeJson.put("FileName", fileModel.fileName);
        closeJson.put("FileURL", fileModel.fileUrl);
        jsonObject.put("MessageContent", closeJson.toString());
        return jsonObject;
    }

    /**
     * 构建image类型发送参数
     *
     * @param isGroupMessage 是否是群聊
     * @param isEncrypt      是否是加密传输
     */
    public JSONObject imageContentToJson(boolean isGroupMessage, boolean isEncrypt) throws JSONException {
        JSONObject jsonObject;
        if (isGroupMessage) {
            jsonObject = troopCommonContentToJson();
            // Same branching as audioContentToJson, using the image key under Image.KEY.
            if (isEncrypt) {
                jsonObject.put(Image.KEY, encryptMessageKey());
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put(Image.KEY, image.getKey());
                jsonObject.put("is_encrypt", false);
            }
        } else {
            jsonObject = c2cCommenContentToJson();
            if (isEncrypt && !TextUtils.isEmpty(receiverPublicKey) && !receiverPublicKey.equals("invalidate_public_key")) {
                jsonObject.put(Image.KEY, encryptMessageKeyWithPublicKey(jsonObject));
                jsonObject.put("key_md5", EncryptUtils.md5Key(receiverPublicKey));
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put(Image.KEY, image.getKey());
                jsonObject.put("is_encrypt", false);
            }
        }
        // Width and height travel with the URL so the receiver has the image size, which
        // initizlize copies into its Image.
        jsonObject.put(Image.IMAGE_URL, image.getImageUrl());
        jsonObject.put(Image.IMAGE_WIDTH, image.getImageWidth());
        jsonObject.put(Image.IMAGE_HEIGHT, image.getImageHeight());
        // spt_org is present only when an original image path exists. When it is absent, the
        // receiver's optBoolean reads false.
        if (!TextUtils.isEmpty(image.originalImagePath)) {
            jsonObject.put("spt_org", true);
        }
        return jsonObject;
    }

    //使用接收端公钥加密发送的密钥
    private String encryptMessageKeyWithPublicKey(JSONObject jsonObject) {
        // Picks the payload key by msgType. For any type other than image, audio or file it stays
        // "", and that empty string is what gets passed to RsaUtil.encrypt.
        String encryptKey = "";
        if (msgType == MSG_TYPE_IMG) {
            encryptKey = image.key;
        } else if (msgType == MSG_TYPE_AUDIO) {
            encryptKey = audio.key;
        } else if (msgType == MSG_TYPE_FILE) {
            encryptKey = fileModel.key;
        }
        try {
            encryptKey = RsaUtil.encrypt(encryptKey, receiverPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
            encryptKey = "";
        }
        return encryptKey;
    }

    /**
     * 构建text类型发送参数
     *
     * @param isGroupMessage 是否是群聊
     * @param isEncrypt      是否是加密传输
     */
    public JSONObject textContentToJson(boolean isGroupMessage, boolean isEncrypt) throws JSONException {
        JSONObject jsonObject;
        if (isGroupMessage) {
            // Group text: the content itself is encrypted, not a separate key, so no MessageKey is
            // sent on this path.
            jsonObject = troopCommonContentToJson();
            String msgContent = this.msgContent;
            if (isEncrypt) {
                String content;
                try {
                    // The "group" prefix is stripped, so a prefixed and an unprefixed room id
                    // derive the same key. For example, "group88" and "88" both hash "88" with the
                    // fixed suffix appended, and that MD5 is the AES key.
                    String keyRandom = roomId;
                    if (!TextUtils.isEmpty(roomId)) {
                        if (keyRandom.startsWith("group")) {
                            keyRandom = roomId.replace("group", "");
                        }
                        String key = EncryptUtils.md5(keyRandom + "YOUR_GROUP_KEY_SALT");
                        content = AesUtils.encrypt(key, msgContent);
                    } else {
                        content = msgContent;
                    }
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    content = msgContent;
                }
                // key_md5 is sent with group text too, computed from receiverPublicKey as on the
                // one-to-one path.
                jsonObject.put("key_md5", EncryptUtils.md5Key(receiverPublicKey));
                jsonObject.put("MessageContent", content);
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put("MessageContent", msgContent);
                jsonObject.put("is_encrypt", false);
            }
            // Gson renders the array as JSON text and JSONArray parses it back, giving a JSON
            // array of codes; only group text carries mentions.
            if (RemindCodes != null) {
                jsonObject.put("remindcodes", new JSONArray(GsonHelper.getInstance().getGson().toJson(getRemindCodes())));
            }
        } else {
            jsonObject = c2cCommenContentToJson();
            if (isEncrypt && !TextUtils.isEmpty(receiverPublicKey) && !receiverPublicKey.equals("invalidate_public_key")) {
                jsonObject.put("key_md5", EncryptUtils.md5Key(receiverPublicKey));
                // A fresh 32-character hex key per message: a random UUID with its four dashes
                // removed. The text is AES-encrypted with it, then the key itself is RSA-encrypted
                // with the receiver's public key.
                String messageKey = UUID.randomUUID().toString().replaceAll("-", "");
                String content;
                try {
                    content = AesUtils.encrypt(messageKey, this.msgContent);
                    jsonObject.put("MessageContent", content);
                    // The local variable is reused to hold the RSA ciphertext; the messageKey
                    // field is not changed here.
                    messageKey = RsaUtil.encrypt(messageKey, receiverPublicKey);
                    jsonObject.put("MessageKey", messageKey);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                    // Security failures are rethrown as JSONException, so callers handle the one
                    // declared exception, and no partly built object is returned.
                    throw new JSONException(e.getMessage());
                }
                jsonObject.put("is_encrypt", true);
            } else {
                jsonObject.put("MessageContent", this.msgContent);
                jsonObject.put("is_encrypt", false);
            }
        }
        return jsonObject;
    }

    /**
     * The stored form keeps totalSpace and localFilePath; the wire form carries only name and URL,
     * nested inside MessageContent.
     */
    public static class FileModel implements Serializable {
        private static final long serialVersionUID = 7749885756841403065L;
        private String fileName; //文件名称
        private String fileUrl;//文件路径
        private long totalSpace;
        private String totalSpaceStr;
        private String key;//文件密钥
        private String localFilePath;//发送的filePath

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public void setTotalSpace(long totalSpace) {
            this.totalSpace = totalSpace;
        }

        public String getTotalSpaceStr() {
            // Recomputed from totalSpace on every call, so a value set through setTotalSpaceStr is
            // replaced on the next read.
            totalSpaceStr = FileSizeFormatter.format(totalSpace);
            return totalSpaceStr;
        }

        public void setTotalSpaceStr(String totalSpaceStr) {
            this.totalSpaceStr = totalSpaceStr;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getLocalFilePath() {
            return localFilePath;
        }

        public void setLocalFilePath(String localFilePath) {
            this.localFilePath = localFilePath;
        }
    }

    /**
     * Does nothing; parsing is done by the overload that takes a Context, which needs the local
     * user code.
     */
    @Override
    public void initizlize(JSONObject J) {
    }

    /**
     * optString gives "", and optInt/optLong/optBoolean give 0 or false, for missing keys. Scalar
     * fields therefore get defaults instead of failing; only the nested file content can throw.
     */
    public void initizlize(Context context, JSONObject J) throws JSONException {
        iosId = J.optString("id");
        level = J.optInt("level");
        senderCode = J.optString("SenderCode");
        senderName = J.optString("SenderName");

        msgContent = J.optString("MessageContent");
        timestamp = J.optLong("MessageDate");
        version = J.optInt("version");
        setKeyMd5(J.optString("key_md5"));
        messageKey = J.optString(Image.KEY);
        isEncrypt = J.optBoolean("is_encrypt");

        timeval = J.optString("timeval");
        receiveCode = J.optString("ReceiveCode");
        sendtoCode = J.optString("SendtoCode");

        // Marks the message as received unless its sender code equals the local user's code; since
        // optString never returns null, the equals call has a non-null receiver.
        String mCode = AppConfig.getUserCode(context);
        setComMsg(true);
        if (senderCode.equals(mCode)) {
            setComMsg(false);
        }
        sendState = SEND_STATE_SUCC;
        msgType = J.optInt("MessageType");
        String isGroupMessageStr = J.optString("isGroupMessage");
        // Accepts either a JSON boolean true or the string "1". The flag is only ever switched on
        // here, never reset to false.
        if (J.optBoolean("isGroupMessage") || (!TextUtils.isEmpty(isGroupMessageStr) && isGroupMessageStr.equals("1"))) {
            isGroupMessage = true;
        }
        //roomId group+id 对外带group 对内去除group
        roomId = J.optString("RoomID").replaceAll("group", "");

        // Without a "remindcodes" array, RemindCodes keeps its previous value.
        JSONArray remindArray = J.optJSONArray("remindcodes");
        if (remindArray != null) {
            RemindCodes = new String[remindArray.length()];
            for (int i = 0; i < remindArray.length(); i++) {
                RemindCodes[i] = remindArray.getString(i);
            }
        }

        // Each payload object is built only for its own type; other types leave image, audio and
        // fileModel as they were.
        if (msgType == MSG_TYPE_IMG) {
            image = new Image();
            image.setImageWidth(J.optInt(Image.IMAGE_WIDTH));
            image.setImageHeight(J.optInt(Image.IMAGE_HEIGHT));
            image.setImageUrl(J.optString(Image.IMAGE_URL));
            image.setKey(J.optString(Image.KEY));
            image.setSptOrg(J.optBoolean("spt_org"));
        }
        if (msgType == MSG_TYPE_AUDIO) {
            audio = new Audio();
            audio.setAudioUrl(J.optString("MessageContent"));
            audio.setDuration(J.optInt("Duration"));
            audio.setKey(J.optString("MessageKey"));
            // Every audio message parsed from the network starts unread.
            audio.setUnRead(true);
        }

        if (msgType == MSG_TYPE_FILE) {
            fileModel = new FileModel();
            fileModel.setKey(J.optString("MessageKey"));
            msgContent = J.optString("MessageContent");
            // The content must be a JSON object string. Otherwise the JSONException propagates to
            // the caller, with fileModel already created but its name and URL unset.
            JSONObject contentJson = new JSONObject(msgContent);
            fileModel.setFileName(contentJson.optString("FileName"));
            fileModel.setFileUrl(contentJson.optString("FileURL"));
        }
        // Conference messages store only their state string; confState is transient, so it is not
        // serialized.
        if (msgType == MSG_TYPE_CONFERENCE) {
            confState = J.optString("State");
        }
    }

    /**
     * Side effect: adds the "group" prefix to the roomId field itself, so "88" becomes "group88"
     * in both the JSON and the field, while an already prefixed id is left alone. version is
     * always sent as 1, whatever the version field holds.
     */
    public JSONObject troopCommonContentToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", iosId);
        jsonObject.put("level", level);
        jsonObject.put("MessageType", msgType);
        jsonObject.put("MessageDate", timestamp);
        jsonObject.put("SenderName", senderName);
        jsonObject.put("SenderCode", senderCode);
        jsonObject.put("isGroupMessage", isGroupMessage);
        if (!TextUtils.isEmpty(roomId) && !roomId.startsWith("group")) {
            roomId = "group" + roomId;
        }
        jsonObject.put("RoomID", roomId);
        jsonObject.put("version", 1); //当前版本号1
        return jsonObject;
    }

    /**
     * Same first six keys as the group header, plus ReceiveCode, and no RoomID or isGroupMessage;
     * version is likewise fixed at 1.
     */
    public JSONObject c2cCommenContentToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", iosId);
        jsonObject.put("level", level);
        jsonObject.put("MessageType", msgType);
        jsonObject.put("MessageDate", timestamp);
        jsonObject.put("SenderName", senderName);
        jsonObject.put("SenderCode", senderCode);
        jsonObject.put("ReceiveCode", receiveCode);
        jsonObject.put("version", 1); //当前版本号1
        return jsonObject;
    }

    /**
     * A plain group form with msgContent as is and no encryption fields; RoomID is sent as stored,
     * without adding the prefix.
     */
    public JSONObject groupChatToJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("MessageType", msgType);
        jsonObject.put("MessageDate", timestamp);
        jsonObject.put("SenderName", senderName);
        jsonObject.put("SenderCode", senderCode);
        jsonObject.put("isGroupMessage", isGroupMessage);
        jsonObject.put("RoomID", roomId);
        jsonObject.put("MessageContent", msgContent);
        return jsonObject;
    }

    /**
     * Object.clone is shallow: image, audio, fileModel, RemindCodes and burnReadList are shared
     * with the copy, so mutating them affects both messages.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

    /** 保存语音消息体 */
    public void saveAudioToMsgContent() throws JSONException {
        // Replaces msgContent with the packed audio, so the URL moves under a nested
        // "MessageContent" key; audio must be non-null.
        JSONObject audioJson = new JSONObject();
        audioJson.put("MessageContent", audio.audioUrl);
        audioJson.put("Duration", audio.duration);
        audioJson.put("MessageKey", audio.key);
        audioJson.put("unRead", audio.unRead);
        audioJson.put("localFilePath", audio.getLocalPath());
        msgContent = audioJson.toString();
    }

    /** 提取语音消息体 */
    public void loadMsgContentToAudio() throws JSONException {
        // The JSON is parsed before the new Audio is created, so invalid content throws and leaves
        // the previous audio object in place.
        JSONObject audioJson = new JSONObject(msgContent);
        audio = new Audio();
        audio.setAudioUrl(audioJson.optString("MessageContent"));
        audio.setDuration(audioJson.optInt("Duration"));
        audio.setKey(audioJson.optString("MessageKey"));
        audio.setUnRead(audioJson.optBoolean("unRead"));
        audio.setLocalPath(audioJson.optString("localFilePath"));
    }

    /**  保存文件消息体 */
    public void saveFileToMsgContent() throws JSONException {
        // Replaces msgContent with the packed file, including the size and local path that the
        // wire form omits; fileModel must be non-null.
        JSONObject fileJson = new JSONObject();
        fileJson.put("FileName", fileModel.fileName);
        fileJson.put("FileURL", fileModel.fileUrl);
        fileJson.put("totalSpace", fileModel.totalSpace);
        fileJson.put("MessageKey", fileModel.key);
        fileJson.put("localFilePath", fileModel.localFilePath);
        msgContent = fileJson.toString();
    }

    /** 提取文件消息体 */
    public void loadMsgContentToFile() throws JSONException {
        // Invalid content throws before fileModel is replaced. totalSpaceStr is not stored,
        // because its getter recomputes it.
        JSONObject fileJson = new JSONObject(msgContent);
        fileModel = new FileModel();
        fileModel.setFileName(fileJson.optString("FileName"));
        fileModel.setFileUrl(fileJson.optString("FileURL"));
        fileModel.setKey(fileJson.optString("MessageKey"));
        fileModel.setLocalFilePath(fileJson.optString("localFilePath"));
        fileModel.setTotalSpace(fileJson.optLong("totalSpace"));
    }

    /** 保存图片消息体 */
    public void saveImageToMsgContent() throws JSONException {
        // Replaces msgContent with the packed image, including both local paths, which the wire
        // form never carries.
        JSONObject imageJson = new JSONObject();
        imageJson.put(Image.IMAGE_WIDTH, image.imageWidth);
        imageJson.put(Image.IMAGE_HEIGHT, image.imageHeight);
        imageJson.put(Image.IMAGE_URL, image.imageUrl);
        imageJson.put(Image.KEY, image.key);
        imageJson.put(Image.IMAGE_LOCAL_PATH, image.compressLocalPath);
        imageJson.put("spt_org", image.sptOrg);
        imageJson.put("original_image_path", image.originalImagePath);
        msgContent = imageJson.toString();
    }

    /** 提取图片消息体 */
    public void loadMsgContentToImage() throws JSONException {
        // Reads back the seven keys written by saveImageToMsgContent; missing ones become 0, false
        // or "".
        JSONObject imageJson = new JSONObject(msgContent);
        image = new Image();
        image.setImageWidth(imageJson.optInt(Image.IMAGE_WIDTH));
        image.setImageHeight(imageJson.optInt(Image.IMAGE_HEIGHT));
        image.setImageUrl(imageJson.optString(Image.IMAGE_URL));
        image.setKey(imageJson.optString(Image.KEY));
        image.setCompressLocalPath(imageJson.optString(Image.IMAGE_LOCAL_PATH));
        image.setSptOrg(imageJson.optBoolean("spt_org"));
        image.setOriginalImagePath(imageJson.optString("original_image_path"));
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSendState() {
        return sendState;
    }

    public int getIsComMsgInt() {
        return isComMsgInt;
    }

    /**
     * Reads one row of the one-to-one table by column name. The payload is unpacked only for
     * image, audio or file rows with non-empty content; JSON errors are logged and leave the
     * payload field as it was.
     */
    public void readC2CFromCursor(Cursor cursor) {
        iosId = cursor.getString(cursor.getColumnIndex("msg_id"));
        senderCode = cursor.getString(cursor.getColumnIndex("sender_code"));
        senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        msgContent = cursor.getString(cursor.getColumnIndex("msg_content"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        timeval = cursor.getString(cursor.getColumnIndex("timeval"));
        // Any stored value other than 1 counts as not received.
        isComMsgInt = cursor.getInt(cursor.getColumnIndex("is_com_msg"));
        if (isComMsgInt == 1) {
            isComMsg = true;
        } else {
            isComMsg = false;
        }
        sendState = cursor.getInt(cursor.getColumnIndex("send_state"));
        msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        selfIdRemoteId = cursor.getString(cursor.getColumnIndex("self_id_c2c_id"));
        if (msgType == MSG_TYPE_IMG && !TextUtils.isEmpty(msgContent)) {
            try {
                loadMsgContentToImage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == MSG_TYPE_AUDIO && !TextUtils.isEmpty(msgContent)) {
            try {
                loadMsgContentToAudio();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == MSG_TYPE_FILE && !TextUtils.isEmpty(msgContent)) {
            try {
                loadMsgContentToFile();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like readC2CFromCursor, but always marks the message as a group message and derives roomId
     * from the row's combined id.
     */
    public void readTroopFromCursor(Cursor cursor) {
        // This local variable shadows the field and holds the current user's code; the field is
        // assigned through this.senderCode below.
        String senderCode = AppConfig.getUserCode(VanishApplication.getAppContext());
        iosId = cursor.getString(cursor.getColumnIndex("msg_id"));
        this.senderCode = cursor.getString(cursor.getColumnIndex("sender_code"));
        senderName = cursor.getString(cursor.getColumnIndex("sender_name"));
        msgContent = cursor.getString(cursor.getColumnIndex("msg_content"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        timeval = cursor.getString(cursor.getColumnIndex("timeval"));
        isComMsgInt = cursor.getInt(cursor.getColumnIndex("is_com_msg"));
        isGroupMessage = true;
        if (isComMsgInt == 1) {
            isComMsg = true;
        } else {
            isComMsg = false;
        }
        sendState = cursor.getInt(cursor.getColumnIndex("send_state"));
        msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
        selfIdRemoteId = cursor.getString(cursor.getColumnIndex("self_id_troop_id"));
        // For example, self_id_troop_id "100200" with user code "100" gives room "200"; replace
        // removes every occurrence of the code.
        roomId = selfIdRemoteId.replace(senderCode, "");
        if (msgType == MSG_TYPE_IMG && !TextUtils.isEmpty(msgContent)) {
            try {
                loadMsgContentToImage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == MSG_TYPE_AUDIO && !TextUtils.isEmpty(msgContent)) {
            try {
                loadMsgContentToAudio();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == MSG_TYPE_FILE && !TextUtils.isEmpty(msgContent)) {
            try {
                loadMsgContentToFile();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////  Getter And Setter ///////////////////

    public String getSenderCode() {
        return senderCode;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public boolean isComMsg() {
        return isComMsg;
    }

    /**
     * Updates the integer mirror too, so the value written to is_com_msg matches the boolean.
     */
    public void setComMsg(boolean comMsg) {
        isComMsg = comMsg;
        isComMsgInt = isComMsg ? 1 : 0;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimeval() {
        return timeval;
    }

    public void setTimeval(String timeval) {
        this.timeval = timeval;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public String getSelfIdRemoteId() {
        return selfIdRemoteId;
    }

    public void setSelfIdRemoteId(String selfIdRemoteId) {
        this.selfIdRemoteId = selfIdRemoteId;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getIosId() {
        return iosId;
    }

    public void setIosId(String iosId) {
        this.iosId = iosId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isGroupMessage() {
        return isGroupMessage;
    }

    public void setGroupMessage(boolean groupMessage) {
        isGroupMessage = groupMessage;
    }

    public boolean isMarkRead() {
        return markRead;
    }

    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }

    public String getKeyMd5() {
        return keyMd5;
    }

    public void setKeyMd5(String keyMd5) {
        this.keyMd5 = keyMd5;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(FileModel fileModel) {
        this.fileModel = fileModel;
    }

    public void setReceiveCode(String receiveCode) {
        this.receiveCode = receiveCode;
    }

    public void setSendtoCode(String sendtoCode) {
        this.sendtoCode = sendtoCode;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getReceiveCode() {
        return receiveCode;
    }

    public String getSendtoCode() {
        return sendtoCode;
    }

    public void setReceiverPublicKey(String receiverPublicKey) {
        this.receiverPublicKey = receiverPublicKey;
    }

    public String getReceiverPublicKey() {
        return receiverPublicKey;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isReadyToPlay() {
        return readyToPlay;
    }

    public void setReadyToPlay(boolean readyToPlay) {
        this.readyToPlay = readyToPlay;
    }

    public String[] getRemindCodes() {
        return RemindCodes;
    }

    public void setRemindCodes(String[] remindCodes) {
        RemindCodes = remindCodes;
    }

    public int getSecondCountDown() {
        return secondCountDown;
    }

    public void setSecondCountDown(int secondCountDown) {
        this.secondCountDown = secondCountDown;
    }

    public int getSecondMax() {
        return secondMax;
    }

    public void setSecondMax(int secondMax) {
        this.secondMax = secondMax;
    }

    public boolean isBurning() {
        return burning;
    }

    public void setBurning(boolean burning) {
        this.burning = burning;
    }

    public boolean isResetCountDown() {
        return resetCountDown;
    }

    public void setResetCountDown(boolean resetCountDown) {
        this.resetCountDown = resetCountDown;
    }

    public List<BaseChatMsg.Body.BurnRead> getBurnReadList() {
        return burnReadList;
    }

    public void setBurnReadList(List<BaseChatMsg.Body.BurnRead> burnReadList) {
        this.burnReadList = burnReadList;
    }

    public String getConfState() {
        return confState;
    }

    public void setConfState(String confState) {
        this.confState = confState;
    }

    public void setIsComMsgInt(int isComMsgInt) {
        this.isComMsgInt = isComMsgInt;
    }

    //使用群标识生成的md5对发送的密钥进行aes加密
    private String encryptMessageKey() {
        // The payload key is copied into the messageKey field as a side effect. It is then
        // AES-encrypted with the same room-derived key that group text uses, so "group88" and "88"
        // encrypt alike. With an empty roomId, nothing is encrypted and the result is "".
        String encryptKey = "";
        if (msgType == MSG_TYPE_IMG) {
            messageKey = image.key;
        } else if (msgType == MSG_TYPE_AUDIO) {
            messageKey = audio.key;
        } else if (msgType == MSG_TYPE_FILE) {
            messageKey = fileModel.key;
        }

        if (!TextUtils.isEmpty(roomId)) {
            try {
                String keyRandom = roomId;
                if (keyRandom.startsWith("group")) {
                    keyRandom = roomId.replace("group", "");
                }
                String key = EncryptUtils.md5(keyRandom + "YOUR_GROUP_KEY_SALT");
                encryptKey = AesUtils.encrypt(key, messageKey);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return encryptKey;
    }

    /**
     * -1 until set; the value comes from the list adapter, not from any stored or wire form.
     */
    public int getPostionInListView() {
        return postionInListView;
    }

    public void setPostionInListView(int postionInListView) {
        this.postionInListView = postionInListView;
    }
}
