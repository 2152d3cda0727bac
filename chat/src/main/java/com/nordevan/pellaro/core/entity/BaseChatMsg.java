package com.nordevan.pellaro.core.entity;

import android.text.TextUtils;

import com.nordevan.pellaro.db.tableEnity.ChatMsg_;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 基础消息
 */
public class BaseChatMsg extends ChatMsg_ implements Serializable {
    /**
     * Fixed version id; changing it stops earlier Java-serialized instances from deserializing.
     */
    private static final long serialVersionUID = -1583090072620989818L;

    /**
     * May be null; no getter here creates it.
     */
    private Body body;//基础消息body
    private String category;//消息类别
    private String id;//消息id
    /**
     * Gson reads and writes this field under receiver_code. Fields without the annotation use
     * their own names as JSON keys.
     */
    @SerializedName("receiver_code")
    private String receiverCode;//接收者的code
    private String remoteCode;//发送消息的code


    /**
     * 获取   基础消息body
     *
     * @return body 基础消息body.
     */
    public Body getBody() {
        return body;
    }

    /**
     * 获取   消息类别
     *
     * @return category 消息类别.
     */
    public String getCategory() {
        return category;
    }


    /**
     * 获取   消息id
     *
     * @return id 消息id.
     */
    public String getId() {
        return id;
    }

    /**
     * 获取   接收者的code
     *
     * @return receiverCode.
     */
    public String getReceiverCode() {
        return receiverCode;
    }

    /**
     * 获取   发送消息的code
     *
     * @return remoteCode.
     */
    public String getRemoteCode() {
        return remoteCode;
    }

    /**
     * 设置   基础消息body
     *
     * @param body 设置   基础消息body.
     */
    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * 设置   消息类别
     *
     * @param category 设置   消息类别.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 设置   消息id
     *
     * @param id 设置   消息id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置   接收者的code
     *
     * @param receiverCode 设置   接收者的code.
     */
    public void setReceiverCode(String receiverCode) {
        this.receiverCode = receiverCode;
    }

    /**
     * 设置   发送消息的code
     *
     * @param remoteCode 设置   发送消息的code.
     */
    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    //消息body
    public static class Body implements Serializable {
        private static final long serialVersionUID = -3414363601918607899L;

        /**
         * Read flag of one person, identified by code and name.
         */
        public static class BurnRead implements Serializable {
            private static final long serialVersionUID = 3591208241465326063L;
            private String code;//code
            private String name;//昵称
            private Boolean isRead;// 是否已读

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public Boolean isRead() {
                // Null, as when the key is missing from JSON, reads as false, so this getter never
                // returns null.
                return isRead == null ? false : isRead;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRead(Boolean read) {
                isRead = read;
            }
        }

        private String content;//内容
        private String filePath;//文件路径
        private Boolean burn;//是否是阅后即焚消息
        /**
         * Being transient, it is left out of Java serialization and, by Gson's default, out of
         * JSON, so after a round trip it reads false.
         */
        private transient Boolean hasSendBurnedMsg;//是否发过了已焚毁消息
        private Boolean hasBurned;//是否已焚毁
        @SerializedName("is_encrypt")
        private Boolean isEncrypt;//是否是加密消息
        @SerializedName("encrypt_key")
        private String encryptKey;//加密key
        private String type;// 消息类型,此消息的子类型
        @SerializedName("spt_org")
        private Boolean sptOrg;// 消息上传服务器的位置
        /**
         * Primitive, so it is 0 when absent from JSON.
         */
        private float width;// 宽
        private float height;// 高
        @SerializedName("room_id")
        private String roomId;//所走频道的房间号


        private String originalImagePath;// 原图图片绝对路径
        private Boolean unRead;// 是否是未读消息
        /**
         * JSON key msg_id; this is separate from the id field of the outer message.
         */
        @SerializedName("msg_id")
        private String receiptId;// 回执id
        /**
         * May be null; the getter does not create a list.
         */
        private List<Mix> mixList;//混合消息
        /**
         * Neither transient nor annotated, so it is serialized with the body under its own name.
         */
        private int tempMixIndex;

        private int duration;//语音长度
        private int callDuration;//通话时长

        public int getCallDuration() {
            return callDuration;
        }

        public void setCallDuration(int callDuration) {
            this.callDuration = callDuration;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * 获取   内容
         *
         * @return content 内容.
         */
        public String getContent() {
            return content;
        }

        /**
         * 获取   文件路径
         *
         * @return filePath 文件路径.
         */
        public String getFilePath() {
            return filePath;
        }

        /**
         * 获取   是否是阅后即焚消息
         *
         * @return burn 是否是阅后即焚消息.
         */
        public Boolean isBurn() {
            // Null reads as false, as in every Boolean getter of this class.
            return burn == null ? false : burn;
        }

        /**
         * 获取   是否是加密消息
         *
         * @return isEncrypt 是否是加密消息.
         */
        public Boolean getIsEncrypt() {
            return isEncrypt == null ? false : isEncrypt;
        }

        /**
         * 获取   加密key
         *
         * @return encryptKey 加密key.
         */
        public String getEncryptKey() {
            return encryptKey;
        }

        /**
         * 获取   消息类型,此消息的子类型
         *
         * @return type 消息类型,此消息的子类型.
         */
        public String getType() {
            return type;
        }

        /**
         * 获取   消息上传服务器的位置
         *
         * @return sptOrg 消息上传服务器的位置.
         */
        public Boolean isSptOrg() {
            return sptOrg == null ? false : sptOrg;
        }

        /**
         * 获取   宽
         *
         * @return width 宽.
         */
        public float getWidth() {
            return width;
        }

        /**
         * 获取   原图图片绝对路径
         *
         * @return originalImagePath 原图图片绝对路径.
         */
        public String getOriginalImagePath() {
            return originalImagePath;
        }

        /**
         * 获取   是否是未读消息
         *
         * @return unRead 是否是未读消息.
         */
        public Boolean getUnRead() {
            return unRead == null ? false : unRead;
        }

        /**
         * 获取   回执id
         *
         * @return receiptId 回执id.
         */
        public String getReceiptId() {
            return receiptId;
        }

        /**
         * 获取   混合消息
         *
         * @return mixList 混合消息.
         */
        public List<Mix> getMixList() {
            return mixList;
        }

        /**
         * 获取   高
         *
         * @return height 高.
         */
        public float getHeight() {
            return height;
        }

        /**
         * 设置   内容
         *
         * @param content 设置   内容.
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 设置   文件路径
         *
         * @param filePath 设置   文件路径.
         */
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * 获取   所走频道的房间号
         *
         * @return roomId 所走频道的房间号.
         */
        public String getRoomId() {
            return roomId;
        }

        /**
         * 设置   所走频道的房间号
         *
         * @param roomId 设置   所走频道的房间号.
         */
        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        /**
         * 设置   是否是阅后即焚消息
         *
         * @param burn 设置   是否是阅后即焚消息.
         */
        public void setBurn(Boolean burn) {
            this.burn = burn;
        }

        /**
         * 获取   是否发过了已焚毁消息
         *
         * @return hasSendBurnedMsg 是否发过了已焚毁消息.
         */
        public Boolean isHasSendBurnedMsg() {
            return hasSendBurnedMsg == null ? false : hasSendBurnedMsg;
        }

        /**
         * 设置   是否发过了已焚毁消息
         *
         * @param hasSendBurnedMsg 设置   是否发过了已焚毁消息.
         */
        public void setHasSendBurnedMsg(Boolean hasSendBurnedMsg) {
            this.hasSendBurnedMsg = hasSendBurnedMsg;
        }

        /**
         * 获取   是否已焚毁
         *
         * @return hasBurned 是否已焚毁.
         */
        public Boolean isHasBurned() {
            return hasBurned == null ? false : hasBurned;
        }

        /**
         * 设置   是否已焚毁
         *
         * @param hasBurned 设置   是否已焚毁.
         */
        public void setHasBurned(Boolean hasBurned) {
            this.hasBurned = hasBurned;
        }

        /**
         * 设置   是否是加密消息
         *
         * @param isEncrypt 设置   是否是加密消息.
         */
        public void setIsEncrypt(Boolean isEncrypt) {
            this.isEncrypt = isEncrypt;
        }

        /**
         * 设置   加密key
         *
         * @param encryptKey 设置   加密key.
         */
        public void setEncryptKey(String encryptKey) {
            this.encryptKey = encryptKey;
        }

        /**
         * 设置   消息类型,此消息的子类型
         *
         * @param type 设置   消息类型,此消息的子类型.
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * 设置   消息上传服务器的位置
         *
         * @param sptOrg 设置   消息上传服务器的位置.
         */
        public void setSptOrg(Boolean sptOrg) {
            this.sptOrg = sptOrg;
        }

        /**
         * 设置   宽
         *
         * @param width 设置   宽.
         */
        public void setWidth(float width) {
            this.width = width;
        }

        /**
         * 设置   高
         *
         * @param height 设置   高.
         */
        public void setHeight(float height) {
            this.height = height;
        }

        /**
         * 设置   原图图片绝对路径
         *
         * @param originalImagePath 设置   原图图片绝对路径.
         */
        public void setOriginalImagePath(String originalImagePath) {
            this.originalImagePath = originalImagePath;
        }

        /**
         * 设置   是否是未读消息
         *
         * @param unRead 设置   是否是未读消息.
         */
        public void setUnRead(Boolean unRead) {
            this.unRead = unRead;
        }

        /**
         * 设置   回执id
         *
         * @param receiptId 设置   回执id.
         */
        public void setReceiptId(String receiptId) {
            this.receiptId = receiptId;
        }

        /**
         * 设置   混合消息
         *
         * @param mixList 设置   混合消息.
         */
        public void setMixList(List<Mix> mixList) {
            this.mixList = mixList;
        }

        public int getTempMixIndex() {
            return tempMixIndex;
        }

        public void setTempMixIndex(int tempMixIndex) {
            this.tempMixIndex = tempMixIndex;
        }
    }


    /**
     * One part of a mix message. Text parts use content; image parts use filePath, width and
     * height.
     */
    public static class Mix implements Serializable {
        private static final long serialVersionUID = 4879651738266757224L;
        /**
         * IMAGE and TEXT are the values held in mixType.
         */
        public static final String IMAGE = "image";
        public static final String TEXT = "text";
        public static final String PREFIX_TEXT = "t-t";
        public static final String PREFIX_IMAGE = "t-i";
        private float width;//图片宽
        private float height;//图片高
        private String content;//文字内容
        private String filePath;//文件地址
        private String mixType;//混合消息类型(text,image)

        /**
         * 获取   宽
         *
         * @return width 宽.
         */
        public float getWidth() {
            return width;
        }


        /**
         * 获取   高
         *
         * @return height 高.
         */
        public float getHeight() {
            return height;
        }

        /**
         * 获取   文字内容
         *
         * @return content 文字内容.
         */
        public String getContent() {
            return content;
        }

        /**
         * 获取   文件地址
         *
         * @return filePath 文件地址.
         */
        public String getFilePath() {
            return filePath;
        }

        /**
         * 获取   混合消息类型(text, image)
         *
         * @return mixType 混合消息类型(text, image).
         */
        public String getMixType() {
            return mixType;
        }

        /**
         * 设置   宽
         *
         * @param width 设置   宽.
         */
        public void setWidth(float width) {
            this.width = width;
        }

        /**
         * 设置   高
         *
         * @param height 设置   高.
         */
        public void setHeight(float height) {
            this.height = height;
        }

        /**
         * 设置   文字内容
         *
         * @param content 设置   文字内容.
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 设置   文件地址
         *
         * @param filePath 设置   文件地址.
         */
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * 设置   混合消息类型(text,image)
         *
         * @param mixType 设置   混合消息类型(text,image).
         */
        public void setMixType(String mixType) {
            this.mixType = mixType;
        }
    }

    /**
     * Levels read by getActualLevel; any other value passes through it unchanged.
     */
    public static final int LEVEL_NORMAL = 0;//普通级别
    public static final int LEVEL_BURN = 1;//阅后即焚
    public static final int LEVEL_RECEIPT = 2;//可收到回执

    //消息类型
    public static final String TYPE_MIX = "mix";//混合类型
    public static final String TYPE_TXT = "txt";//文字类型
    public static final String TYPE_FILE = "file";//文件类型
    public static final String TYPE_IMG = "img";//图片
    public static final String TYPE_AUDIO = "audio";//语音
    public static final String TYPE_SIP_ONLINE = "sip_online";//对方设备sip上线(通知消息)
    public static final String TYPE_SIP_OFFLINE = "sip_offline";//对方设备sip离线(通知消息)
    public static final String TYPE_INCORRECT_PUBLIC_KEY = "incorrect_public_key";//密钥不正确
    public static final String TYPE_BURN = "burned";//已焚毁消息
    public static final String TYPE_MARK_READ = "markread";// 已读回执
    public static final String TYPE_WITHDRAW = "withdraw";// 撤回
    public static final String TYPE_CALL = "call";// 通话记录

    public static final String CATEGORY_MSG = "msg";
    public static final String CATEGORY_CMD = "cmd";
    private static final String[] TYPES_BURN_ALLOWED = new String[]{TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_BURN};
    /**
     * Types that get a temporary notification. Withdraw and mix are included; file, call and
     * burned are not.
     */
    private static final String[] TYPES_TEMP_NOTIFY = new String[]{TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_WITHDRAW, TYPE_MIX};
    private static final String[] TYPES_PLAIN = new String[]{TYPE_TXT, TYPE_IMG, TYPE_AUDIO};
    private static final String[] TYPES_PLAIN_ALT = new String[]{TYPE_TXT, TYPE_IMG, TYPE_AUDIO};
    //新消息类型
    private static final String[] TYPES_NEW_MSG = new String[]{TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_MIX};


    /**
     * 获取实际请求等级
     */
    public static int getActualLevel(boolean sendOrRec, int sendingLevel, String chatType) {
        // sendOrRec true means the sender side. A receiver's normal request becomes a receipt
        // request before the file check, e.g. receiver, 0, "txt" gives 2.
        if (!sendOrRec && sendingLevel == BaseChatMsg.LEVEL_NORMAL) {
            sendingLevel = BaseChatMsg.LEVEL_RECEIPT;
        }
        // Any level other than burn on a file, and any type other than file (including null),
        // passes through unchanged, e.g. sender, 1, "txt" stays 1.
        int actualLevel = sendingLevel;//实际请求等级
        //如果当前消息类型是"文件"类型并且消息是阅后即焚,此消息不可进行阅后即焚
        if (TYPE_FILE.equals(chatType)) {
            // Files cannot be burned: sender, 1, "file" gives 0; receiver, 1, "file" gives 2.
            if (sendingLevel == BaseChatMsg.LEVEL_BURN) {
                if (sendOrRec) {
                    //如果是发送者端 按普通消息处理
                    actualLevel = BaseChatMsg.LEVEL_NORMAL;
                } else {
                    //如果是接收者端 按可收到回执消息处理
                    actualLevel = BaseChatMsg.LEVEL_RECEIPT;
                }
            }
        }
        return actualLevel;
    }

    /**
     * 判断消息类型是否在新消息类型中
     */
    public static boolean isInNewMsgType(String type) {
        // A null or empty type gives false; otherwise the type must match a list entry exactly,
        // including case.
        if (!TextUtils.isEmpty(type)) {
            return Arrays.asList(TYPES_NEW_MSG).contains(type);
        }
        return false;
    }

    /**
     * 判断消息是否在临时通知消息中
     */
    public static boolean isInTempShowNotification(String type) {
        // Same rules as isInNewMsgType, checked against the notification list.
        if (!TextUtils.isEmpty(type)) {
            return Arrays.asList(TYPES_TEMP_NOTIFY).contains(type);
        }
        return false;
    }
}
