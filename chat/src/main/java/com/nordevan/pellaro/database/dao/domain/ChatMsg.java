/*
 * Models one chat message and its payload, and gathers the rules the rest of the app applies to
 * messages by their type strings. A ChatMsg carries the envelope: category, type, sender, receiver
 * and group codes, time, send state, and encryption and file key fields. A nested Body carries the
 * payload for each type, and transient fields hold playback, countdown and retry state that Java
 * serialization drops. Type strings are grouped into arrays, and many of the static predicates
 * answer by checking whether a type is in one of them. Other static helpers derive the
 * counterpart's code and name, file names and local paths, burn countdown length and the effective
 * burn level, while Body.AppData reads and writes typed values in the free-form appdata map.
 */
package com.nordevan.pellaro.database.dao.domain;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.filedownloader.DownLoadStatus;
import com.nordevan.pellaro.filedownloader.ProgressData;
import com.nordevan.pellaro.fileupload.ChatMessage;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.UploadFileProgress;
import com.nordevan.pellaro.utils.FileSizeFormatter;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.EmotionImagePathUtil;
import com.nordevan.pellaro.utils.ArrayUtils;
import com.nordevan.pellaro.utils.NumberParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChatMsg implements ChatMessage, Serializable {

    /**
     * Log tag shared by every LogUtils call here, including those in the nested AppData helpers,
     * which can read this private static field of the enclosing class.
     */
    private static final String TAG = "ChatMsg";
    /**
     * 发送成功。
     */
    public static final int SEND_STATE_SUCC = 1;
    /**
     * 发送中。
     */
    public static final int SEND_STATE_ING = 2;
    /**
     * 发送失败。
     */
    public static final int SEND_STATE_FAIL = 3;
    /**
     * 初始化状态
     */
    public static final int SEND_STATE_INIT = 0;

    /**
     * 消息正在发送中，文件类消息特有状态
     */
    public static final int SEND_STATE_FILE_SENDING = 4;

    //发送和接收的状态
    public static final int IN_SEND_STATUS_COMPRESS = 1;
    /**
     * Together with IN_SEND_STATUS_COMPRESS these are the values stored through setInSendStatus; a
     * freshly built ChatMsg starts at 0, which matches none of the three.
     */
    public static final int IN_SEND_STATUS_UPLOAD = 2;
    public static final int IN_SEND_STATUS_SEND_SIP = 3;

    /**
     * Type strings below are compared with equals against either the envelope type or Body.type,
     * depending on the helper; the arrays further down decide which predicates accept each one.
     */
    public static final String TYPE_ONLINE = "online";

    public static final String TYPE_OFFLINE = "offline";

    public static final String TYPE_KICK = "kick";

    /* 申请添加好友 */
    public static final String TYPE_CONTACT_APPLY = "capply";
    /* 同意好友请求 */
    public static final String TYPE_CONTACT_AGREE = "cagree";
    public static final String TYPE_CONTACT_REMOVE = "crm";

    /* 拒绝好友请求 */
    public static final String TYPE_CONTACT_REFUSE = "crefuse";
    /* 新增关联账号类型(角色为下级) */
    public static final String TYPE_DACC = "dacc";
    /* 申请关联账号(角色为下级) */
    public static final String TYPE_DAPPLY = "dapply";
    /* 邀请上级下线(角色为上级)*/
    public static final String TYPE_DINV = "dinv";

    public static final String TYPE_GACC = "gacc";
    public static final String TYPE_GAPPLY = "gapply";

    public static final String TYPE_NEW_KEY = "newkey";

    /* 消息撤回 */
    public static final String TYPE_WITHDRAW = "withdraw";

    public static final String TYPE_BURNT = "burnt";

    public static final String TYPE_TXT = "txt";

    public static final String TYPE_IMG = "img";

    /* 通话记录 */
    public static final String TYPE_CALL = "call";
    /* 视频通话记录 */
    public static final String TYPE_VIDEO_CALL = "videocall";

    public static final String TYPE_AUDIO = "audio";

    public static final String TYPE_MOV = "mov";

    public static final String TYPE_FILE = "file";

    public static final String TYPE_MIX = "mix";

    public static final String TYPE_CONFERENCE_STATE = "confstate";

    /**
     * Holds the same string as TYPE_CONFERENCE_STATE, so the two constants are interchangeable in
     * every comparison and array lookup.
     */
    public static final String TYPE_CONF_STATE = "confstate";

    public static final String TYPE_CONF_MUTE_STATE = "confmutestate";

    /*群内公告*/
    public static final String TYPE_BULLETIN = "bulletin";
    /*新增群内公告*/
    public static final String TYPE_NEW_BULLETIN = "newbulletin";
    /*更新群内公告*/
    public static final String TYPE_UPDATE_BULLETIN = "updatebulletin";
    /*删除群内公告*/
    public static final String TYPE_DEL_BULLETIN = "delbulletin";
    /*群内分类*/
    public static final String TYPE_GCATE = "gcate";

    public static final String TYPE_GROUP_ADD = "gadd";

    public static final String TYPE_GROUP_REMOVE = "grm";

    public static final String TYPE_DEPARTMENT_REMOVE = "drm";

    public static final String TYPE_GROUP_LEADER_SET = "glset";

    public static final String TYPE_GROUP_REFRESH = "gref";

    public static final String TYPE_GROUP_ENCRYPT = "genc";

    public static final String TYPE_GROUP_INVITE = "ginv";

    /*新的PreKey生成*/
    public static final String TYPE_NEW_PREKEY = "newprekey";

    /* 会议邀请通知*/
    public static final String TYPE_CONFERENCE_INVITE = "confinv";

    /*公钥交换消息*/
    public static final String TYPE_P_PUB_KEY = "ppubkey";

    /** 解密失败消息 */
    public static final String TYPE_DECRYPT_FAIL = "decrypt_fail";

    /** 群禁言 */
    public static final String TYPE_GROUP_MUTE = "gmute";
    /** 拒绝会议通知 */
    public static final String TYPE_DECLINE = "decline";
    /** 语音消息已读(已听) */
    public static final String TYPE_MARK_READ = "markread";

    public static final String TYPE_COMPOSE = "compose";

    /** email邮件消息类型 */
    public static final String TYPE_EMAIL = "email";

    public static final String TYPE_DESTROY = "destroy";

    /** TIP消息类型 */
    public static final String TYPE_TIP = "tip";

    /**
     * 已读同步消息
     */
    public static final String TYPE_SYNC_READ = "syncread";

    /** 日历消息 */
    public static final String TYPE_CALENDAR = "calendar";

    public static final String TYPE_CONTACT = "contact";

    /** ent tip */
    public static final String SUBTYPE_ENT_TIP = "enttip";

    /** 验证消息 */
    public static final String TYPE_VERIFY = "verify";
    public static final String TYPE_GDND = "gdnd";
    /** 部门成员角色变更*/
    public static final String TYPE_DEPT_UPDATE_ROLE = "dupdaterole";
    /** 同步置顶消息*/
    public static final String TYPE_SYNC_PIN_TOP = "syncpintop";
    /** RICH消息*/
    public static final String TYPE_RICH = "rich";
    public static final String TYPE_PUPDATE = "pupdate";

    /**
     * 保存到消息记录表的黑名单消息类型。
     */
    public static final String[] TYPE_SAVE_MSG_RECORD_TABLE_BLACK_LIST = {TYPE_DECRYPT_FAIL, TYPE_COMPOSE};

    /**
     * 非加密状态。
     */
    public static final int ENCRYPT_NONE = 0;

    /** RSA加密状态 */
    public static final int ENCRYPT_RSA = 1;
    /** Ratchet( 双棘轮) 加密状态 */
    public static final int ENCRYPT_RATCHET = 2;

    public static final int MSG_EXT_TYPE_NONE = 0;
    public static final int MSG_EXT_TYPE_AUDIO = 1;

    /**
     * Values of Body.burn. isBurnMessage treats any value other than BURN_NO as a burn message,
     * while isBurnMsgCanSendBurnMsg and isBurnMsgAndBurnAfterSend require exactly BURN_YES, so a
     * burn value of 2 passes the first check and fails the other two.
     */
    public static final int BURN_NO = 0;
    public static final int BURN_YES = 1;

    public static final int NUMVAL_DND_DEFAULT = 0;
    public static final int NUMVAL_DND = 1;

    /**
     * File suffixes picked by getMsgFileName when an image message carries no file name of its
     * own.
     */
    public static final String IMG_JPG = "jpg";

    public static final String IMG_GIF = "gif";

    public static final int USER_ONLINE_STATUE_OFFLINE = 0;
    public static final int USER_ONLINE_STATUE_MOBILE = 2;
    public static final int USER_ONLINE_STATUE_WEB = 4;
    public static final int USER_ONLINE_STATUE_PC = 8;

    public static final int USERAGENT_ANDROID = 2;
    /**
     * Values of the cate field; CATE_ALL_SUPPORT lists all three, and isBeAtInCateMsg accepts only
     * CATEGORY_MSG.
     */
    public static final String CATEGORY_MSG = "msg";
    public static final String CATEGORY_CMD = "cmd";
    public static final String CATEGORY_NOTI = "noti";
    /**
     * Sender code checked by isMsgNotReply, which returns true for a message whose scode equals
     * this value.
     */
    public static final String SEND_CODE_SYS = "99";

    public static final int C_AGREE_FROM_SCAN = 1;


    /**
     * Levels stored in Body.level and passed as is_burn to getActualLevel; LEVEL_BURN_NO_RECEIPT
     * is what separates isBurnMsgAndBurnAfterSend from isBurnMsgCanSendBurnMsg.
     */
    public static final int LEVEL_NORMAL = 0;
    public static final int LEVEL_BURN = 1;
    public static final int LEVEL_RECEIPT = 2;
    //阅后即焚，不显示已读人员范围
    public static final int LEVEL_BURN_NO_RECEIPT = 3;

    /**
     * 不开启阅后即焚。
     */
    public static final int BURN_INIT = 0;
    /**
     * 阅后即焚，未开始倒计时。
     */
    public static final int BURN_NOT_COUNTDOWN = 1;
    /**
     * 阅后即焚，开始倒计时。
     */
    public static final int BURN_COUNTDOWN = 2;
    /**
     * 阅后即焚，已焚毁。
     */
    public static final int BURN_HAS_BURNED = 3;

    public static final int ORG_NONE = 0;
    public static final int ORG_YES = 1;

    /*
     * 	群内输入状态
     * */
    public static final int INPUT_FREE = 0;
    public static final int INPUT_ING = 1;

    //图片戳一戳最大显示时间
    public static final int IMAGE_MAX_COUNT_DOWN_SECOND = 15;

    /**
     * Fixed so that Java serialization checks stay stable; changing the value makes previously
     * serialized ChatMsg instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -7397546383494811098L;
    /**
     * Also returned by getUploadId, so the message id doubles as the upload identity.
     */
    private String id;
    private String cate;//消息分类
    private String type;//消息类型
    private String scode;//发送方code
    private String sname;
    private String rcode;//接收方code
    private String rname;
    private long time;
    private String fname;
    private String gcode;
    private String gname;
    private String subtype;
    private Body body;
    private int burnState;
    private String content;
    private boolean markRead;//是否将既读标志写入数据库
    private boolean isUnReadCountForcedAddOne;//是否在插入数据库的时候将未读条数强制加一
    /**
     * Because of this default, a ChatMsg built without calling setSendState, such as an incoming
     * message, counts as sent: isShowReadNum accepts it and isMsgInSending rejects it.
     */
    private int sendState = SEND_STATE_SUCC;//默认为成功状态
    private boolean syncRead;//是否需要同步既读
    private int ua;//UA(User Agent)
    /**
     * Checked entry by entry in isBeAt and isBeAtInCateMsg; a null or empty array means nobody is
     * mentioned.
     */
    private String[] remindcodes;//at功能
    /**
     * 是否经过RSA加密，0不加密，1加密。
     */
    private int enc;
    /** 文件消息key */
    private String key;
    /** 文件消息Md5 */
    private String kmd5;

    /** 文件消息key */
    private String key_list;
    /** 文件消息Md5 */
    private String kmd5_list;


    /**
     * 当前消息状态，收发的时候会使用。
     */
    private int inSendStatus;

    /**
     * 阅后即焚相关，无格式json。
     */
    private transient String jsonContent;

    /**
     * 阅后即焚消息，当前倒计时时间。
     */
    private transient int curCountDownSecond;
    /**
     * 阅后即焚消息，从倒计时到销毁将消耗的最大时长。
     */
    private transient int maxCountDownSecond;

    //文件多阶段上传(发送)时是否不保存上传状态到消息
    private transient boolean mIsNotSaveFileUploadStatus = false;

    /**
     * 收到新key再重发消息次数。
     */
    private int resendCountInNewKey = 0;

    /** 音频播放状态和进度 */
    private transient Map<String, Integer> richStateMap = new HashMap<>();

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFname() {
        return this.fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getGcode() {
        return this.gcode;
    }

    public void setGcode(String gcode) {
        this.gcode = gcode;
    }

    public String getGname() {
        return this.gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getSubtype() {
        return this.subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Body getBody() {
        return this.body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSendState() {
        return this.sendState;
    }

    public void setSendState(int state) {
        // Every state change is logged at error level together with the message id before the
        // field is written.
        LogUtils.e(TAG, "setSendState: state = " + state + " id=" + this.id);
        this.sendState = state;
    }

    public boolean isMarkRead() {
        return markRead;
    }

    public void setMarkRead(boolean markRead) {
        this.markRead = markRead;
    }

    public boolean isUnReadCountForcedAddOne() {
        return isUnReadCountForcedAddOne;
    }

    public void setUnReadCountForcedAddOne(boolean unReadCountForcedAddOne) {
        isUnReadCountForcedAddOne = unReadCountForcedAddOne;
    }

    public boolean isUnRead() {
        return this.unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    /**
     * Plain flag read and written only through isUnRead and setUnRead.
     */
    private boolean unRead;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimeval() {
        return timeval;
    }

    public void setTimeval(String timeval) {
        this.timeval = timeval;
    }

    public String getSynckey() {
        return synckey;
    }

    public void setSynckey(String synckey) {
        this.synckey = synckey;
    }

    /**
     * String form kept apart from the long time field; chatMsgTimevalLessThanTimestamp compares
     * time, not this value.
     */
    private String timeval;//时间戳
    /**
     * Values of Body.pushtype. Body starts at PUSH_TYPE_DEFAULT_PUSH, and the three isPushType
     * checks compare exactly, so any other int matches none of them.
     */
    public static final int PUSH_TYPE_DEFAULT_PUSH = 0;
    public static final int PUSH_TYPE_FORCE_PUSH = 1;
    public static final int PUSH_TYPE_SILENCE_PUSH = 2;

    private String synckey;//消息同步key

    public int getInSendStatus() {
        return inSendStatus;
    }

    public void setInSendStatus(int inSendStatus) {
        this.inSendStatus = inSendStatus;
    }

    public int getUa() {
        return ua;
    }

    public void setUa(int ua) {
        this.ua = ua;
    }

    public String[] getRemindcodes() {
        return remindcodes;
    }

    public void setRemindcodes(String[] remindcodes) {
        this.remindcodes = remindcodes;
    }

    public int getmParseRetryCount() {
        return mParseRetryCount;
    }

    public void setmParseRetryCount(int mParseRetryCount) {
        this.mParseRetryCount = mParseRetryCount;
    }

    /**
     * Transient, so a copy restored by Java deserialization starts counting from 0 again.
     */
    private transient int mParseRetryCount;//当前接收消息解析的次数.因为存在异常并发,所以并不是原子性操作,不能保证完全准确!

    /**
     * 阅后即焚状态回执。
     */
    public int getBurnState() {
        return burnState;
    }

    public void setBurnState(int burnState) {
        this.burnState = burnState;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public int getEnc() {
        return enc;
    }

    public void setEnc(int enc) {
        this.enc = enc;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKmd5() {
        return kmd5;
    }

    public void setKmd5(String kmd5) {
        this.kmd5 = kmd5;
    }

    public int getCurCountDownSecond() {
        return curCountDownSecond;
    }

    public void setCurCountDownSecond(int curCountDownSecond) {
        this.curCountDownSecond = curCountDownSecond;
    }

    public int getMaxCountDownSecond() {
        return maxCountDownSecond;
    }

    public void setMaxCountDownSecond(int maxCountDownSecond) {
        this.maxCountDownSecond = maxCountDownSecond;
    }

    /**
     * Unlike the parse retry counter, this count is not transient and survives a Java
     * serialization round trip.
     */
    public int getResendCountInNewKey() {
        return resendCountInNewKey;
    }

    public void setResendCountInNewKey(int resendCountInNewKey) {
        this.resendCountInNewKey = resendCountInNewKey;
    }

    public boolean isSyncRead() {
        return syncRead;
    }

    public void setSyncRead(boolean syncRead) {
        this.syncRead = syncRead;
    }

    public String getKey_list() {
        return key_list;
    }

    public void setKey_list(String key_list) {
        this.key_list = key_list;
    }

    public String getKmd5_list() {
        return kmd5_list;
    }

    public void setKmd5_list(String kmd5_list) {
        this.kmd5_list = kmd5_list;
    }

    /**
     * Backed by a transient flag that defaults to false and returns to false on a deserialized
     * copy.
     */
    public boolean ismIsNotSaveFileUploadStatus() {
        return mIsNotSaveFileUploadStatus;
    }

    public void setmIsNotSaveFileUploadStatus(boolean mIsNotSaveFileUploadStatus) {
        this.mIsNotSaveFileUploadStatus = mIsNotSaveFileUploadStatus;
    }

    /**
     * Hands out the live map, so writes through it change this message's audio state; on a
     * deserialized copy it is null.
     */
    public Map<String, Integer> getRichStateMap() {
        return richStateMap;
    }

    @Override
    public String getUploadId() {
        // Delegates to getId, so changing the id also changes the identity the uploader sees.
        return getId();
    }

    @Override
    public String getUploadSourceType() {
        return "";
    }


    /** 音频播放进度map中的时间进度key */
    public static final String KEY_AUDIO_ALL_DURATION = "all_duration";
    /** 音频播放进度map中的播放状态key */
    public static final String KEY_AUDIO_PLAY_STATE = "play_state";
    /** 音频播放进度map中的当前播放进度key */
    public static final String KEY_AUDIO_PLAYED_DURATION = "played_duration";
    /** 音频消息播放状态变量 */
    private transient boolean isAudioPlaying;

    /***
     * 获取音频的总长度
     * @return 音频长度
     */
    public int getAllDuration() {
        // richStateMap is transient: Java deserialization leaves it null rather than running the
        // HashMap initializer, hence the null check. A missing key yields 0, and a stored Integer
        // is unboxed.
        if (richStateMap != null
                && richStateMap.containsKey(KEY_AUDIO_ALL_DURATION)) {
            return richStateMap.get(KEY_AUDIO_ALL_DURATION);
        }
        return 0;
    }

    /***
     * 获取音频的播放进度
     * @return 进度.默认:0
     */
    public int getPlayedProcess() {
        // Same lookup as getAllDuration, keyed by KEY_AUDIO_PLAYED_DURATION; a message that was
        // never played reports 0.
        if (richStateMap != null
                && richStateMap.containsKey(KEY_AUDIO_PLAYED_DURATION)) {
            return richStateMap.get(KEY_AUDIO_PLAYED_DURATION);
        }
        return 0;
    }

    /***
     * 获取音频播放状态
     * @return 播放状态。默认：0
     */
    public int getPlayState() {
        // Same lookup again for KEY_AUDIO_PLAY_STATE, so the state reads 0 until putStateValue
        // stores one.
        if (richStateMap != null
                && richStateMap.containsKey(KEY_AUDIO_PLAY_STATE)) {
            return richStateMap.get(KEY_AUDIO_PLAY_STATE);
        }
        return 0;
    }

    /***
     * 更新音频播放状态和进度字段
     * @param key {@link #KEY_AUDIO_ALL_DURATION KEY_AUDIO_ALL_DURATION}<br>
     *            {@link #KEY_AUDIO_PLAY_STATE KEY_AUDIO_PLAY_STATE}<br>
     *            {@link #KEY_AUDIO_PLAYED_DURATION KEY_AUDIO_PLAYED_DURATION}
     * @param value 值
     */
    public void putStateValue(String key, int value) {
        // On a deserialized copy the map is null and the write is silently dropped, so the three
        // getters above keep returning 0 for that instance.
        if (richStateMap != null) {
            richStateMap.put(key, value);
        }
    }

    /***
     * 设置语音消息播放状态
     * @param audioPlaying true:正在播放。false:停止播放
     */
    public void setAudioPlaying(boolean audioPlaying) {
        // Transient field, so a deserialized message always reports that it is not playing.
        isAudioPlaying = audioPlaying;
    }

    /***
     * 获取语音消息播放状态
     * @return true:正在播放。false:停止播放
     */
    public boolean isAudioPlaying() {
        return isAudioPlaying;
    }

    /***
     *  判断是否是at我的消息
     *  */
    public static boolean isBeAt(String userId, ChatMsg chatMsg) {
        // Only messages from someone else can match, and userId decides that. The match itself
        // uses the self code from SessionConfig, not userId. A remind code equal to "000000" also
        // matches. Null entries are skipped.
        if (!isComingMessage(userId, chatMsg)) {
            return false;
        }
        String[] remindCodes = chatMsg.getRemindcodes();
        // A message with no remind codes can never count as mentioning anyone, whatever its
        // sender.
        if (remindCodes == null
                || remindCodes.length == 0) {
            return false;
        }
        for (int i = 0; i < remindCodes.length; i++) {
            if (remindCodes[i] != null && ("000000".equals(remindCodes[i])
                    || SessionConfig.getSelfCode(VanishApplication.getAppContext()).equals(remindCodes[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isBeAt with one extra gate: cate must equal CATEGORY_MSG. A cmd message whose
     * remind codes include the self code is true for isBeAt but false here. The sender check runs
     * first, so an own message fails before its category is read.
     */
    public static boolean isBeAtInCateMsg(String userId, ChatMsg chatMsg) {
        if (!isComingMessage(userId, chatMsg)) {
            return false;
        }
        if (!CATEGORY_MSG.equals(chatMsg.getCate())) {
            return false;
        }
        String[] remindCodes = chatMsg.getRemindcodes();
        if (remindCodes == null
                || remindCodes.length == 0) {
            return false;
        }
        for (int i = 0; i < remindCodes.length; i++) {
            if (remindCodes[i] != null && ("000000".equals(remindCodes[i])
                    || SessionConfig.getSelfCode(VanishApplication.getAppContext()).equals(remindCodes[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Membership list for isInAllSupportCate.
     */
    public static final String[] CATE_ALL_SUPPORT = new String[]{
            CATEGORY_CMD, CATEGORY_MSG, CATEGORY_NOTI
    };

    /**
     * Scanned by isInAllSupportType. It also holds SUBTYPE_ENT_TIP, so that subtype string passes
     * the type check as well.
     */
    public static final String[] TYPE_All_SUPPORT = new String[]{ /*msg*/TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_FILE, TYPE_MIX, TYPE_CALL, TYPE_VIDEO_CALL/*noti*/, TYPE_GROUP_ADD, TYPE_GROUP_REMOVE, TYPE_GROUP_REFRESH, TYPE_GROUP_ENCRYPT, TYPE_GROUP_MUTE, TYPE_GROUP_LEADER_SET, TYPE_BURNT, TYPE_WITHDRAW, TYPE_NEW_KEY, TYPE_ONLINE, TYPE_OFFLINE, TYPE_KICK, TYPE_CONTACT_APPLY, TYPE_CONTACT_AGREE, TYPE_CONTACT_REMOVE, TYPE_CONTACT_REFUSE, TYPE_CONFERENCE_INVITE, TYPE_CONFERENCE_STATE, TYPE_DECLINE, TYPE_DINV, TYPE_DACC, TYPE_COMPOSE, TYPE_GROUP_INVITE, TYPE_DEPARTMENT_REMOVE, TYPE_MARK_READ, TYPE_CONFERENCE_STATE, TYPE_DECRYPT_FAIL, TYPE_DAPPLY, TYPE_TIP, TYPE_SYNC_READ, TYPE_DESTROY, TYPE_MOV, TYPE_BULLETIN, TYPE_NEW_BULLETIN, TYPE_UPDATE_BULLETIN, TYPE_DEL_BULLETIN, TYPE_GAPPLY, TYPE_GACC, TYPE_GCATE, TYPE_NEW_PREKEY, TYPE_DEPT_UPDATE_ROLE, TYPE_PUPDATE, TYPE_CALENDAR, TYPE_CONF_MUTE_STATE, TYPE_CONTACT, SUBTYPE_ENT_TIP, TYPE_VERIFY, TYPE_GDND, TYPE_SYNC_PIN_TOP, TYPE_RICH, TYPE_P_PUB_KEY
    };

    //显示Notification的消息类型
    public static final String[] TYPE_NEED_SHOW_NOTIFICATION = new String[]{
            /*msg*/TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_FILE, TYPE_MIX, TYPE_DINV, TYPE_CALENDAR, TYPE_CONTACT, TYPE_NEW_BULLETIN, TYPE_UPDATE_BULLETIN, TYPE_RICH
    };
    //需要震动和声音的消息类型
    public static final String[] TYPE_NEED_VIVRATE_SOUND = new String[]{
            /*msg*/TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_FILE, TYPE_MIX, TYPE_CALENDAR, TYPE_CONTACT, TYPE_RICH
    };

    /**
     * Checked by isGroupOpearateMsg; besides the group-prefixed types it includes withdraw,
     * conference state, bulletin changes and conference mute state.
     */
    public static final String[] GROUP_OPERATE = new String[]{TYPE_GROUP_ADD, TYPE_GROUP_REMOVE, TYPE_GROUP_REFRESH, TYPE_GROUP_LEADER_SET, TYPE_GROUP_MUTE, TYPE_WITHDRAW, TYPE_GROUP_INVITE, TYPE_GROUP_ENCRYPT, TYPE_CONFERENCE_STATE, TYPE_NEW_BULLETIN, TYPE_UPDATE_BULLETIN, TYPE_DEL_BULLETIN, TYPE_GCATE, TYPE_CONF_MUTE_STATE};
    /**
     * Checked by isInMsgCate; it includes TYPE_MOV and TYPE_EMAIL, neither of which is in
     * TYPE_NEED_SHOW_NOTIFICATION.
     */
    public static final String[] TYPE_CATE_MSG = new String[]{TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_FILE, TYPE_MIX, TYPE_CALL, TYPE_VIDEO_CALL, TYPE_MOV, TYPE_CALENDAR, TYPE_CONTACT, TYPE_EMAIL};

    /**
     * Checked by isInNotificationNotGoToChatActivity.
     */
    public static final String[] TYPE_NOTIFICATION_NOT_GO_TO_CHATACTIVITY = new String[]{TYPE_GROUP_INVITE, TYPE_DINV, TYPE_GROUP_REMOVE};

    /**
     * 支持发送进行中取消的消息类型.即:显示文件上传动画的消息
     */
    public static final String[] TYPE_SHOW_FILE_UPLOAD_CAN_CANCEL = {
            TYPE_MOV, TYPE_FILE
    };
    //支持阅后即焚模式的消息类型
    public static final String[] TYPE_SUPPORT_BURN_MODE = new String[]{
            /*msg*/TYPE_TXT, TYPE_IMG, TYPE_AUDIO, TYPE_MOV
    };
    /**
     * 需要填TFS_Table的消息类型
     */
    public static final String[] TYPE_NEED_FILL_TFS_TABLE = new String[]{TYPE_TXT, TYPE_MIX, TYPE_CALENDAR, TYPE_RICH};

    /**
     * Listed in TYPE_MSG_WITH_FILE next to real types, so a lookup in that array matches either a
     * body type or this subtype.
     */
    public static final String SUBTYPE_LONG_TXT = "longtxt";

    /***
     * 文件消息
     */
    public static final String[] TYPE_MSG_WITH_FILE = new String[]{
            TYPE_IMG, TYPE_AUDIO, TYPE_MOV, TYPE_MIX, SUBTYPE_LONG_TXT, TYPE_FILE
    };

    /***
     * 判断消息是否为阅后即焚消息
     * */
    public static boolean isBurnMessage(ChatMsg chatMsg) {
        // A null message is reported as not burning and logged as a warning instead of throwing.
        if (chatMsg == null) {
            LogUtils.w(TAG, "isBurnMessage 参数为空");
            return false;
        }
        Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.w(TAG, "isBurnMessage body为空");
            return false;
        }
        // Any nonzero burn value counts: 1 gives true, 0 gives false.
        return body.getBurn() != BURN_NO;
    }

    /**
     * 判断消息是否属于群消息
     */
    public static boolean isTroopMsg(ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.w(TAG, "isTroopMsg 参数为空");
            return false;
        }

        // A group message is one with a non-empty group code; both null and an empty gcode mean a
        // one-to-one chat.
        return !TextUtils.isEmpty(chatMsg.getGcode());
    }

    /**
     * 判断消息是否属于群操作
     */
    public static boolean isGroupOpearateMsg(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isGroupOpearateMsg 参数为空 msgType->" + msgType);
            return false;
        }
        // Each call wraps the shared array in a fixed-size list view and scans it, so the cost
        // grows with the array's length; an empty or null type returns false before the scan.
        return Arrays.asList(GROUP_OPERATE).contains(msgType);
    }

    /**
     * 判断消息是否属于CATE
     */
    public static boolean isInAllSupportCate(String cate) {
        if (TextUtils.isEmpty(cate)) {
            LogUtils.w(TAG, "isInAllSupportCate 参数为空 cate->" + cate);
            return false;
        }
        return Arrays.asList(CATE_ALL_SUPPORT).contains(cate);
    }

    /**
     * 判断消息是否属于type
     */
    public static boolean isInAllSupportType(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isInAllSupportType 参数为空 msgType->" + msgType);
            return false;
        }
        return Arrays.asList(TYPE_All_SUPPORT).contains(msgType);
    }

    /**
     * 判断是否是常规消息类型
     */
    public static boolean isInMsgCate(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isInMsgCate 参数为空 msgType->" + msgType);
            return false;
        }
        return Arrays.asList(TYPE_CATE_MSG).contains(msgType);
    }

    /**
     * 判断类型是否需要出现Notification的type
     */
    public static boolean isInNeedNotifType(String msgType, String cate) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isInNeedNotifType 参数为空 msgType->" + msgType);
            return false;
        }
        // TYPE_NEED_SHOW_NOTIFICATION contains every entry of TYPE_NEED_VIVRATE_SOUND plus
        // TYPE_DINV and the new and updated bulletin types, so those three notify without
        // vibration or sound.
        return Arrays.asList(TYPE_NEED_SHOW_NOTIFICATION).contains(msgType);
    }

    /**
     * 判断类型是否需要发出震动和声音的type
     */
    public static boolean isInNeedVirbateAndSoundType(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isInNeedVirbateAndSoundType 参数为空 msgType->" + msgType);
            return false;
        }
        return Arrays.asList(TYPE_NEED_VIVRATE_SOUND).contains(msgType);
    }

    /**
     * 判断类型是点击Notification不跳转到ChatActivity的type
     */
    public static boolean isInNotificationNotGoToChatActivity(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isInNeedVirbateAndSoundType 参数为空 msgType->" + msgType);
            return false;
        }
        return Arrays.asList(TYPE_NOTIFICATION_NOT_GO_TO_CHATACTIVITY).contains(msgType);
    }

    /**
     * 判断类型是否属于不保存到消息记录表的类型
     */
    public static boolean isInSaveMsgRecordTableBlacklistType(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isInSaveMsgRecordTableBlacklistType 参数为空 msgType->" + msgType);
            return false;
        }
        // True means the type is kept out of the message record table; currently decrypt_fail and
        // compose.
        return Arrays.asList(TYPE_SAVE_MSG_RECORD_TABLE_BLACK_LIST).contains(msgType);
    }

    /**
     * 是否是同步已读消息
     */
    public static boolean isSyncReadMsg(ChatMsg msg) {
        if (msg == null) {
            return false;
        }
        msg.getCate();
        Body body = msg.getBody();
        if (body == null) {
            return false;
        }
        // Decided by Body.type, not by the envelope type field, so a sync-read message must carry
        // the type inside its body.
        if (TYPE_SYNC_READ.equals(body.getType())) {
            return true;
        }
        return false;
    }

    /**
     *
     * 是否是TIP消息
     */
    public static boolean isTip(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.w(TAG, "isTip 参数为空 msgType->" + msgType);
            return false;
        }
        // Exact, case-sensitive match against "tip".
        return TYPE_TIP.equals(msgType);
    }

    /**
     * 【消息时间比较】传入的消息时间 < XXXtimestamp
     * @param chatMsg chat消息.
     * @param XXXTimestamp chatMsg比较的时间戳.
     * @return true:chatMsg.getTime() < XXXTimestamp
     */
    public static boolean chatMsgTimevalLessThanTimestamp(ChatMsg chatMsg, long XXXTimestamp) {
        if (chatMsg == null) {
            return false;
        }
        // Strict comparison: a message whose time equals the timestamp returns false, and so does
        // a null message.
        return chatMsg.getTime() < XXXTimestamp;
    }

    /**
     * 获取消息中指定key的加密类型
     *
     * @param chatMsg 消息
     * @param key ktype中的key
     * @return 加密类型，无效时为0
     */
    public static int getKType(ChatMsg chatMsg, String key) {
        // The message and its body must be non-null here, since both are dereferenced without a
        // check.
        Map<String, String> ktype = chatMsg.getBody().getKtype();
        if (ktype == null) {
            return 0;
        }
        int kType = NumberParser.parseInt(ktype.get(key));
        // Whatever NumberParser returns for the stored text, a negative result is reported as 0,
        // the same as when the ktype map is null.
        if (kType < 0) {
            return 0;
        }
        return kType;
    }

    /**
     * 判断is_burn字段是否为合法值
     *
     * @param isGroupChat 是否群聊
     * @param code 对方code
     * @param is_burn  阅后即焚值
     * @param type 消息类型
     * @return 实际阅后即焚值
     */
    public static int getActualLevel(boolean isGroupChat, String code, int is_burn, String type) {
        // Group chat: only LEVEL_BURN is changed, to LEVEL_NORMAL, when isMsgSupportBurnMode
        // rejects the type, so group is_burn 1 with a rejected type returns 0, while 0, 2 and 3
        // pass through unchanged.
        if (isGroupChat) {
            // 0，普通消息
            // 1，阅后即焚
            if (is_burn == LEVEL_BURN && !isMsgSupportBurnMode(type)) {
                is_burn = LEVEL_NORMAL;
            }
        } else {
            // 0，普通消息
            // 1，阅后即焚
            // 2，保持未读状态
            // 3，阅后即焚不保留
            if (!StringUtils.isEmpty(code)) {
                // A chat with one's own code always drops to LEVEL_NORMAL, whatever level was
                // requested.
                if (code.equals(UserManager.getInstance().getUserCode())) {
                    //如果是自己到自己的会话,不能进行阅后即焚.
                    return LEVEL_NORMAL;
                }
                // For a friend the requested level is returned as is, skipping both adjustments
                // below, so a friend with is_burn 1 and a rejected type still gets 1.
                if (UserManager.getInstance().getFriendCodes().contains(code)) {
                    return is_burn;
                }
            } else {
                // An empty counterpart code is only logged; the message then gets the non-friend
                // rules below.
                LogUtils.e(TAG, "getActualLevel userCode->error");
            }
            // Non-friend: a normal level is raised to LEVEL_RECEIPT, so is_burn 0 returns 2.
            if (is_burn == LEVEL_NORMAL) {
                is_burn = LEVEL_RECEIPT;
            }
            // A burn request whose type isMsgSupportBurnMode rejects also becomes LEVEL_RECEIPT:
            // is_burn 1 with a rejected type returns 2, while is_burn 3 passes through unchanged.
            if (is_burn == LEVEL_BURN && !isMsgSupportBurnMode(type)) {
                is_burn = LEVEL_RECEIPT;
            }
        }
        return is_burn;
    }

    /**
     * Payload carried inside a ChatMsg. One class serves every message type, and which fields are
     * filled depends on the type. Transient members hold playback, download, upload and preview UI
     * state, which Java serialization drops and deserialization resets to default values.
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 8292080499174778095L;
        private int level;
        private int burn;
        //是否进行原图发送 0:否 ;1:是
        private int org;
        private String ccode;
        private String cname;
        private String avatar;
        private String token;
        //答复消息相关的字段
        private long update;
        private String subtype;
        private long origintimeval;
        private String details;
        private String originscode;
        private int reply;
        private int numval;
        private String originfilemd5;
        private String requestid;
        private int gtype;
        private String title;
        private String inviter_code;//没有被邀请人的code为空
        private String inviter_name;//没有被邀请人的名字为空
        private String content;
        private String did;
        private String group_name;
        private ArrayList<DataList> mlist;
        //是否显示翻译
        private boolean showTrans=false;
        private String transLanguage;
        private String transResult;
        private String fname;
        /**
         * Starts at PUSH_TYPE_DEFAULT_PUSH, so a body that never received a push type reads as
         * default push.
         */
        private int pushtype = PUSH_TYPE_DEFAULT_PUSH;
        private transient int smallVideoPreStatus;
        private Formatter formatter;
        /**
         * Maps the JSON name pub_keys onto this field for Gson.
         */
        @SerializedName("pub_keys")
        private PubKeys pubKeys;
        private Field field;
        private Map<String, String> ktype;
        private List<Mix> mixList;
        private int mixIndex;
        private Map<String, Object> appdata;
        private String filePath;
        private DownLoadStatus downLoadStatus;
        private transient boolean isPlaying;
        private transient boolean readyToPlay;
        /**
         * Starts true on a newly built Body, but as a transient field it comes back false after
         * Java deserialization.
         */
        private transient boolean isAutoDownLoad = true;
        private transient boolean isDownloadFail;//处于下载失败状态
        private transient boolean isMessageExpired;

        private String previewimageurl;//this is a url
        private long originfilesize;
        private String msgid;
        private String msgsrc;
        private long totalSpace;
        private String totalSpaceStr;

        private ProgressData progressData;
        private String localPreviewImageUrl;
        private transient UploadFileProgress uploadFileProgress;//上传进度

        private int mcount; // 转发数据的条数
        private String group_code; //群组代码
        private int group_cate;
        private int invtype; // 邀请类型
        private int duration;
        private String gid;
        private String cid;
        private String type;
        private String ftype;
        private int role;
        private int source;
        private int w;
        private int h;
        /**
         * Boxed, so getNormalCall can return null, and unboxing that result into a boolean throws
         * a NullPointerException.
         */
        private Boolean isNormalCall;
        private int imgSendMode;

        private boolean isVideoNeedCompress; //视频消息是否需要压缩，如果需要压缩，发送前进行压缩

        /**
         * 原图片缓存路径
         */
        private  String originImagePath;


        /**
         * Recomputes the string from totalSpace on every call and overwrites the field, so a value
         * passed to setTotalSpaceStr is replaced at the next get.
         */
        public String getTotalSpaceStr() {
            totalSpaceStr = FileSizeFormatter.format(totalSpace);
            return totalSpaceStr;
        }

        public void setTotalSpaceStr(String totalSpaceStr) {
            this.totalSpaceStr = totalSpaceStr;
        }

        public long getTotalSpace() {
            return totalSpace;
        }

        public void setTotalSpace(long totalSpace) {
            this.totalSpace = totalSpace;
        }

        public long getOrigintimeval() {
            return origintimeval;
        }

        public void setOrigintimeval(long origintimeval) {
            this.origintimeval = origintimeval;
        }

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public String getOriginscode() {
            return originscode;
        }

        public void setOriginscode(String originscode) {
            this.originscode = originscode;
        }

        public int getReply() {
            return reply;
        }

        public void setReply(int reply) {
            this.reply = reply;
        }

        public int getNumval() {
            return numval;
        }

        public void setNumval(int numval) {
            this.numval = numval;
        }

        public long getUpdate() {
            return update;
        }

        public void setUpdate(long update) {
            this.update = update;
        }

        public String getCcode() {
            return ccode;
        }

        public void setCcode(String cCode) {
            this.ccode = cCode;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cName) {
            this.cname = cName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * @see #pushtype
         */
        public int getPushtype() {
            return pushtype;
        }

        /**
         * @see #pushtype
         */
        public void setPushtype(int pushtype) {
            this.pushtype = pushtype;
        }

        /**
         * 获取推送消息类型（默认类型）
         */
        public boolean isPushTypeDefault() {
            // The three push type checks are mutually exclusive; a pushtype outside 0, 1 and 2
            // makes all of them false.
            return (pushtype == ChatMsg.PUSH_TYPE_DEFAULT_PUSH);
        }

        /**
         * 获取推送消息类型（强制推送类型）
         */
        public boolean isPushTypeForce() {
            return (pushtype == ChatMsg.PUSH_TYPE_FORCE_PUSH);
        }

        /**
         * 获取推送消息类型（静默推送类型）
         */
        public boolean isPushTypeSilent() {
            return (pushtype == ChatMsg.PUSH_TYPE_SILENCE_PUSH);
        }

        /**
         * Raw map that the static Body.AppData accessors read and write by key.
         */
        public Map getAppData() {
            return appdata;
        }

        public void setAppData(Map appdata) {
            this.appdata = appdata;
        }

        public int getImgSendMode() {
            return imgSendMode;
        }

        public void setImgSendMode(int imgSendMode) {
            this.imgSendMode = imgSendMode;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public int getMcount() {
            return mcount;
        }

        public void setMcount(int mcount) {
            this.mcount = mcount;
        }

        public ArrayList<DataList> getMlist() {
            return mlist;
        }

        public void setMlist(ArrayList<DataList> mlist) {
            this.mlist = mlist;
        }

        public String getTransLanguage() {
            return transLanguage;
        }

        public void setTransLanguage(String transLanguage) {
            this.transLanguage = transLanguage;
        }

        public String getTransResult() {
            return transResult;
        }

        public void setTransResult(String transResult) {
            this.transResult = transResult;
        }

        public boolean isShowTrans() {
            return showTrans;
        }

        public void setShowTrans(boolean showTrans) {
            this.showTrans = showTrans;
        }

        public long getOriginfilesize() {
            return originfilesize;
        }

        public void setOriginfilesize(long originfilesize) {
            this.originfilesize = originfilesize;
        }

        public String getOriginfilemd5() {
            return originfilemd5;
        }

        public void setOriginfilemd5(String originfilemd5) {
            this.originfilemd5 = originfilemd5;
        }

        public String getPreviewimageurl() {
            return previewimageurl;
        }

        public void setPreviewimageurl(String previewimageurl) {
            this.previewimageurl = previewimageurl;
        }

        public String getLocalPreviewImageUrl() {
            return localPreviewImageUrl;
        }

        public void setLocalPreviewImageUrl(String localPreviewImageUrl) {
            this.localPreviewImageUrl = localPreviewImageUrl;
        }

        public ProgressData getProgressData() {
            return progressData;
        }

        public void setProgressData(ProgressData progressData) {
            this.progressData = progressData;
        }

        public UploadFileProgress getUploadFileProgress() {
            return uploadFileProgress;
        }

        public void setUploadFileProgress(UploadFileProgress uploadFileProgress) {
            this.uploadFileProgress = uploadFileProgress;
        }

        public boolean isDownloadFail() {
            return isDownloadFail;
        }

        public void setDownloadFail(boolean downloadFail) {
            isDownloadFail = downloadFail;
        }

        public boolean isMessageExpired() {
            return isMessageExpired;
        }

        public void setMessageExpired(boolean messageExpired) {
            isMessageExpired = messageExpired;
        }

        public boolean isReadyToPlay() {
            return readyToPlay;
        }

        public void setReadyToPlay(boolean readyToPlay) {
            this.readyToPlay = readyToPlay;
        }

        public boolean isAutoDownLoad() {
            return isAutoDownLoad;
        }

        public void setAutoDownLoad(boolean autoDownLoad) {
            isAutoDownLoad = autoDownLoad;
        }

        public boolean isPlaying() {
            return isPlaying;
        }

        public void setPlaying(boolean playing) {
            isPlaying = playing;
        }

        public DownLoadStatus getDownLoadStatus() {
            return downLoadStatus;
        }

        public void setDownLoadStatus(DownLoadStatus downLoadStatus) {
            this.downLoadStatus = downLoadStatus;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getReplacedFilePath() {
            // The stored filePath stays unchanged; only the returned value passes through
            // EmotionImagePathUtil.getReplacedPath, so getFilePath and this method can return
            // different strings for the same body.
            return EmotionImagePathUtil.getReplacedPath(this.filePath);
        }

        public String getGroup_code() {
            return group_code;
        }

        public void setGroup_code(String group_code) {
            this.group_code = group_code;
        }

        public int getGroup_cate() {
            return group_cate;
        }

        public void setGroup_cate(int group_cate) {
            this.group_cate = group_cate;
        }

        public int getInvtype() {
            return invtype;
        }

        public void setInvtype(int invtype) {
            this.invtype = invtype;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getBurn() {
            return burn;
        }

        public void setBurn(int burn) {
            this.burn = burn;
        }

        public List<BurnRead> getBurnReadList() {
            return burnReadList;
        }

        public void setBurnReadList(List<BurnRead> burnReadList) {
            this.burnReadList = burnReadList;
        }

        private List<BurnRead> burnReadList;


        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public Field getField() {
            return field;
        }

        public void setField(Field field) {
            this.field = field;
        }

        /**
         * 获取body内的提示文案Formatter
         */
        public Formatter getFormatter() {
            return this.formatter;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setFormatter(Formatter formatter) {
            this.formatter = formatter;
        }

        public String getFname() {
            return this.fname;
        }

        public String getTitle() {
            return title;
        }


        public void setTitle(String title) {
            this.title = title;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getContent() {
            return this.content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFtype() {
            return ftype;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getRequestid() {
            return requestid;
        }

        public void setRequestid(String requestid) {
            this.requestid = requestid;
        }

        public int getGtype() {
            return gtype;
        }

        public void setGtype(int gtype) {
            this.gtype = gtype;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public int getMixIndex() {
            return mixIndex;
        }

        public void setMixIndex(int mixIndex) {
            this.mixIndex = mixIndex;
        }

        public String getMsgsrc() {
            return msgsrc;
        }

        public void setMsgsrc(String msgsrc) {
            this.msgsrc = msgsrc;
        }

        public String getMsgid() { return msgid; }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public List<Mix> getMixList() {
            return mixList;
        }

        public void setMixList(List<Mix> mixList) {
            this.mixList = mixList;
        }

        public String getInviter_code() {
            return inviter_code;
        }

        public void setInviter_code(String inviter_code) {
            this.inviter_code = inviter_code;
        }

        public String getInviter_name() {
            return inviter_name;
        }

        public void setInviter_name(String inviter_name) {
            this.inviter_name = inviter_name;
        }

        public Map<String, String> getKtype() {
            return ktype;
        }

        public void setKtype(Map<String, String> ktype) {
            this.ktype = ktype;
        }

        public String getBodyString() {
            return bodyString;
        }

        public void setBodyString(String bodyString) {
            this.bodyString = bodyString;
        }

        private String bodyString;

        public PubKeys getPubKeys() {
            return pubKeys;
        }

        public void setPubKeys(PubKeys pubKeys) {
            this.pubKeys = pubKeys;
        }

        public int getOrg() {
            return org;
        }

        public void setOrg(int org) {
            this.org = org;
        }

        public int getSmallVideoPreStatus() {
            return smallVideoPreStatus;
        }

        public void setSmallVideoPreStatus(int smallVideoPreStatus) {
            this.smallVideoPreStatus = smallVideoPreStatus;
        }

        public boolean isVideoNeedCompress() {
            return isVideoNeedCompress;
        }

        public void setVideoNeedCompress(boolean videoNeedCompress) {
            isVideoNeedCompress = videoNeedCompress;
        }

        public String getOriginImagePath() {
            return originImagePath;
        }

        public void setOriginImagePath(String originImagePath) {
            this.originImagePath = originImagePath;
        }

        /***
         * 获取替换后的原图路径。
         * @return 替换后的路径。
         */
        public String getReplacedOriginImagePath() {
            // Same replacement applied to originImagePath; getMsgLocalFilePath uses it for images
            // sent as originals.
            return EmotionImagePathUtil.getReplacedPath(originImagePath);
        }

        public Boolean getNormalCall() {
            return isNormalCall;
        }

        public void setNormalCall(Boolean normalCall) {
            isNormalCall = normalCall;
        }

        /**
         * Static helpers over the appdata map: each getter parses the value under its key and
         * falls back to 0 or null instead of throwing, and each setter puts the value directly, so
         * a setter called with a null map throws a NullPointerException.
         */
        public static final class AppData implements Serializable {

            public static final int VERIFY_VALUE_MINE_QR_CODE_PAGE_OPEN = 1;//加好友app界面带是否开启我的二维码页面 开
            public static final int VERIFY_VALUE_MINE_QR_CODE_PAGE_CLOSE = 0;//加好友app界面带是否开启我的二维码页面 关
            /**
             * @title	【是否开启我的二维码页面】加好友APP界面是否开启【我的二维码页面】:
             * @value	1:开;0:关;
             */
            public static final String VERIFY_KEY_MINE_QR_CODE_PAGE = "mine_qr_page";
            public static final String VERIFY_KEY = "verify_key";

            public static final int FORWARD_ASK = 0;//询问
            public static final int FORWARD_REPLY = 1;//直接回复
            /**
             * 加好友验证消息是否为转发消息。
             */
            public static final String VERIFY_FORWARD = "forward";

            public static final String CHAT_ROOM_NAME_STRING_KEY = "chatroom_name";	//公告channel 的name
            public static final String EXT_TYPE_STRING_KEY = "ext_type";
            public static final String URL_STRING_KEY = "url";
            public static final String CHAT_ROOM_TYPE_INT_KEY = "chatroom_type";	//公告channel 的类型
            public static final String CHAT_ROOM_ID_STRING_KEY = "chatroom_id";	//公告channel 的ID
            public static final String IS_PIN_TOP_INT_KEY = "is_pin_top";
            public static final String DURATION_INT_KEY = "duration";
            public static final String PIN_TIME_LONG_KEY = "pin_time";
            public static final String GROUP_CODE = "group_code";
            public static final String GROUP_NAME = "group_name";
            /**
             * 群邀请人code
             */
            public static final String INVITER_CODE = "inviter_code";
            /**
             * 群邀请人昵称
             */
            public static final String INVITER_NAME = "inviter_name";

            private static final String PHONE_STRING_KEY = "phone";
            private static final String AVATAR_STRING_KEY = "avatar";
            private static final String CODE_STRING_KEY = "code";
            private static final String EMAIL_STRING_KEY = "email";
            private static final String ALL_DAY_INT_KEY = "all_day";
            private static final String REPEATS_INT_KEY = "repeats";
            private static final String START_TIME_LONG_KEY = "start_time";
            private static final String END_TIME_LONG_KEY = "end_time";
            private static final String SUBJECT_STRING_KEY = "subject";
            private static final String ABS_CONTENT_STRING_KEY = "abs_content";
            private static final String OWNER_CODE_STRING_KEY = "owner_code";
            private static final String EVENT_IDENTIFIER_LONG_KEY = "event_identifier";	//通知邀请对方的新增日历事件标识
            private static final String MAIL_ADDR_STRING_KEY = "mail_addr";
            private static final String TITLE_STRING_KEY = "title";
            private static final String MAIL_ID_STRING_KEY = "mail_id";
            private static final String USER_NAME_STRING_KEY = "user_name";

            /**
             * @title	【是否开启我的二维码页面】加好友APP界面是否开启【我的二维码页面】:
             * @value	1:开;0:关;
             */
            public static int getMineQrCode(final Map json) {
                // Uses the int parser, so a missing key gives 0, which equals
                // VERIFY_VALUE_MINE_QR_CODE_PAGE_CLOSE.
                return getAppDataInt(json, VERIFY_KEY_MINE_QR_CODE_PAGE);
            }

            /**
             * 设置开启/关闭我的二维码页面
             * @param json
             * @param value
             */
            public static void setMineQrCode(final Map json, final int value) {
                json.put(VERIFY_KEY_MINE_QR_CODE_PAGE, value);
            }

            /**
             * 加好友验证消息是否为转发消息。
             *
             * @param json
             * @return {@link #FORWARD_ASK} 或 {@link #FORWARD_REPLY}
             */
            public static int getVerifyForward(final Map json) {
                // A missing or non-integer value gives 0, the same as FORWARD_ASK.
                return getAppDataInt(json, VERIFY_FORWARD);
            }

            /**
             * 设置加好友验证消息是否为转发消息。
             */
            public static void setVerifyForward(final Map json, final int value) {
                json.put(VERIFY_FORWARD, value);
            }

            /**
             * @section	加好友验证客户端自定义字段
             */
            public static String getVerifyKey(final Map json) {
                // A missing key returns the four-letter string "null" rather than a null
                // reference, because getAppDataString uses String.valueOf.
                return getAppDataString(json, VERIFY_KEY);
            }

            /**
             * @section	加好友验证客户端自定义字段
             */
            public static void setVerifyKey(final Map json, final String value) {
                json.put(VERIFY_KEY, value);
            }

            /**
             * 公告channel 的名称。
             *
             * @param json JSON数据源。
             */
            public static String getChatRoomName(final Map json) {
                return getAppDataString(json, CHAT_ROOM_NAME_STRING_KEY);
            }


            public static void setChatRoomName(final Map json, final String value) {
                json.put(CHAT_ROOM_NAME_STRING_KEY, value);
            }

            //附加数据动态type
            public static int getExtType(final Map json) {
                return getAppDataInt(json, EXT_TYPE_STRING_KEY);
            }

            public static void setExtType(final Map json, final int value) {
                json.put(EXT_TYPE_STRING_KEY, value);
            }

            public static String getUrl(Map map) {
                return getAppDataString(map, URL_STRING_KEY);
            }

            public static void setUrl(Map map, String value) {
                map.put(URL_STRING_KEY, value);
            }
            public static int getDuration(final Map json) {
                // Read through the float parser and truncated, so a stored 12.7 gives 12 and a
                // stored 12.0 gives 12, whereas getAppDataInt would turn "12.0" into 0.
                return (int) getAppDataFloat(json, DURATION_INT_KEY);
            }

            public static void setDuration(Map jsonObject, int time) {
                jsonObject.put(DURATION_INT_KEY, time);
            }

            public static int getIsPinTop(final Map json) {
                return getAppDataInt(json, IS_PIN_TOP_INT_KEY);
            }

            public static void setIsPinTop(final Map json, final int value) {
                json.put(IS_PIN_TOP_INT_KEY, value);
            }

            public static long getPinTime(final Map json) {
                // Long.valueOf rejects decimal text, so a pin time stored as 1500.0 reads back as
                // 0.
                return getAppDataLong(json, PIN_TIME_LONG_KEY);
            }

            public static void setPinTime(final Map json, final long value) {
                json.put(PIN_TIME_LONG_KEY, value);
            }

            /**
             * 公告channel 的类型。
             *
             * @param json JSON数据源。
             */
            public static int getChatRoomType(final Map json) {
                return getAppDataInt(json, CHAT_ROOM_TYPE_INT_KEY);
            }


            public static void setChatRoomType(final Map json, final int value) {
                json.put(CHAT_ROOM_TYPE_INT_KEY, value);
            }

            /**
             * 公告channel 的ID
             *
             * @param json JSON数据源。
             */
            public static String getChatRoomId(final Map json) {
                return getAppDataString(json, CHAT_ROOM_ID_STRING_KEY);
            }


            public static void setChatRoomId(final Map json, final String value) {
                json.put(CHAT_ROOM_ID_STRING_KEY, value);
            }

            public static String getPhone(Map map) {
                return getAppDataString(map, PHONE_STRING_KEY);
            }

            public static void setPhone(Map map, String value) {
                map.put(PHONE_STRING_KEY, value);
            }

            public static String getAvatar(Map map) {
                return getAppDataString(map, AVATAR_STRING_KEY);
            }

            public static void setAvatar(Map map, String value) {
                map.put(AVATAR_STRING_KEY, value);
            }

            public static String getCode(Map map) {
                return getAppDataString(map, CODE_STRING_KEY);
            }

            public static void setCode(Map map, String value) {
                map.put(CODE_STRING_KEY, value);
            }

            public static String getEmail(Map map) {
                return getAppDataString(map, EMAIL_STRING_KEY);
            }

            public static void setEmail(Map map, String value) {
                map.put(EMAIL_STRING_KEY, value);
            }

            public static int getAll_day(Map map) {
                return getAppDataInt(map, ALL_DAY_INT_KEY);
            }

            public static void setAll_day(Map map, int value) {
                map.put(ALL_DAY_INT_KEY, value);
            }

            public static int getRepeats(Map map) {
                return getAppDataInt(map, REPEATS_INT_KEY);
            }

            public static void setRepeats(Map map, int value) {
                map.put(REPEATS_INT_KEY, value);
            }

            public static long getStart_time(Map map) {
                return getAppDataLong(map, START_TIME_LONG_KEY);
            }

            public static void setStart_time(Map map, long value) {
                map.put(START_TIME_LONG_KEY, value);
            }

            public static long getEnd_time(Map map) {
                return getAppDataLong(map, END_TIME_LONG_KEY);
            }

            public static void setEnd_time(Map map, long value) {
                map.put(END_TIME_LONG_KEY, value);
            }

            public static String getSubject(Map map) {
                return getAppDataString(map, SUBJECT_STRING_KEY);
            }

            public static void setSubject(Map map, String value) {
                map.put(SUBJECT_STRING_KEY, value);
            }

            public static String getAbs_content(Map map) {
                return getAppDataString(map, ABS_CONTENT_STRING_KEY);
            }

            public static void setAbs_content(Map map, String value) {
                map.put(ABS_CONTENT_STRING_KEY, value);
            }

            public static String getOwner_code(Map map) {
                return getAppDataString(map, OWNER_CODE_STRING_KEY);
            }

            public static void setOwner_code(Map map, String value) {
                map.put(OWNER_CODE_STRING_KEY, value);
            }

            public static long getEvent_identifier(Map map) {
                return getAppDataLong(map, EVENT_IDENTIFIER_LONG_KEY);
            }

            public static void setEvent_identifier(Map map, long value) {
                map.put(EVENT_IDENTIFIER_LONG_KEY, value);
            }

            public static String getMail_addr(Map map) {
                return getAppDataString(map, MAIL_ADDR_STRING_KEY);
            }

            public static void setMail_addr(Map map, String value) {
                map.put(MAIL_ADDR_STRING_KEY, value);
            }

            public static String getTitle(Map map) {
                return getAppDataString(map, TITLE_STRING_KEY);
            }

            public static void setTitle(Map map, String value) {
                map.put(TITLE_STRING_KEY, value);
            }

            public static String getMail_id(Map map) {
                return getAppDataString(map, MAIL_ID_STRING_KEY);
            }

            public static void setMail_id(Map map, String value) {
                map.put(MAIL_ID_STRING_KEY, value);
            }

            public static String getUser_name(Map map) {
                return getAppDataString(map, USER_NAME_STRING_KEY);
            }

            public static void setUser_name(Map map, String value) {
                map.put(USER_NAME_STRING_KEY, value);
            }

            public static String getGroupCode(Map map) {
                return getAppDataString(map, GROUP_CODE);
            }

            public static String getGroupName(Map map) {
                return getAppDataString(map, GROUP_NAME);
            }

            /**
             * 获取邀请人code
             *
             * @param map map
             * @return 邀请人code
             */
            public static String getInviterCode(Map map) {
                return getAppDataString(map, INVITER_CODE);
            }

            /**
             * 获取邀请人昵称
             *
             * @param map map
             * @return 邀请人昵称
             */
            public static String getInviterName(Map map) {
                return getAppDataString(map, INVITER_NAME);
            }

            /**
             * @return content内容解析
             */
            public static float getAppDataFloat(final Map json, final String key) {
                try {
                    // A null map throws inside the try and gives 0. A missing key becomes the text
                    // "null", fails to parse and also gives 0, and "12.7" gives 12.7.
                    return Float.valueOf(String.valueOf(json.get(key)));
                } catch (Exception e) {
                    LogUtils.e(TAG, "getAppDataFloat:exception!");
                }
                return 0;
            }

            /**
             * @return content内容解析
             */
            public static int getAppDataInt(final Map json, final String key) {
                try {
                    // "12" gives 12. "12.0", text beyond the int range such as 3000000000, or a
                    // missing key fail to parse and fall back to 0, so 0 cannot be told apart from
                    // an absent value.
                    return Integer.valueOf(String.valueOf(json.get(key)));
                } catch (Exception e) {
                    LogUtils.e(TAG, "getAppDataInt:exception!");
                }
                return 0;
            }

            /**
             * @return content内容解析
             */
            public static long getAppDataLong(final Map json, final String key) {
                try {
                    // Same fallback as the int parser but with a long range, so 3000000000 parses
                    // here while decimal text still gives 0.
                    return Long.valueOf(String.valueOf(json.get(key)));
                } catch (Exception e) {
                    LogUtils.e(TAG, "getAppDataLong:exception!");
                }
                return 0;
            }

            /**
             * @return content内容解析
             */
            public static String getAppDataString(final Map json, final String key) {
                try {
                    // String.valueOf turns a missing key or null value into the string "null";
                    // only a null map reaches the catch and returns a real null, so callers can
                    // get either kind of empty result.
                    return String.valueOf(json.get(key));
                } catch (Exception e) {
                    LogUtils.e(TAG, "getAppDataString:exception!");
                }
                return null;
            }

        }

        /**
         * One entry of Body.mlist. Its fields have package access, so other classes in this
         * package can read and write them directly, not only through the getters and setters.
         */
        public static class DataList implements Serializable {
            private static final long serialVersionUID = 1295672783855316876L;
            int admin_level;
            String avatar;
            String code;
            String conference;
            long ctime;
            String dept_avatar;
            String dept_id;
            String dept_name;
            int encrypt_type;
            String group_name;
            int group_type;
            String id;
            String ip;
            int is_exist;
            String mstate;
            int mute_type;
            String parent_id_list;
            long rtime;
            String state;

            String user_group_name;

            public int getAdmin_level() {
                return admin_level;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getCode() {
                return code;
            }

            public String getConference() {
                return conference;
            }

            public long getCtime() {
                return ctime;
            }

            public String getDept_avatar() {
                return dept_avatar;
            }

            public String getDept_id() {
                return dept_id;
            }

            public String getDept_name() {
                return dept_name;
            }

            public int getEncrypt_type() {
                return encrypt_type;
            }

            public String getGroup_name() {
                return group_name;
            }

            public int getGroup_type() {
                return group_type;
            }

            public String getId() {
                return id;
            }

            public String getIp() {
                return ip;
            }

            public int getIs_exist() {
                return is_exist;
            }

            public String getMstate() {
                return mstate;
            }

            public int getMute_type() {
                return mute_type;
            }

            public String getParent_id_list() {
                return parent_id_list;
            }

            public long getRtime() {
                return rtime;
            }

            public String getState() {
                return state;
            }

            public String getUser_group_name() {
                return user_group_name;
            }

            public void setAdmin_level(int admin_level) {
                this.admin_level = admin_level;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setConference(String conference) {
                this.conference = conference;
            }

            public void setCtime(long ctime) {
                this.ctime = ctime;
            }

            public void setDept_avatar(String dept_avatar) {
                this.dept_avatar = dept_avatar;
            }

            public void setDept_id(String dept_id) {
                this.dept_id = dept_id;
            }

            public void setDept_name(String dept_name) {
                this.dept_name = dept_name;
            }

            public void setEncrypt_type(int encrypt_type) {
                this.encrypt_type = encrypt_type;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public void setGroup_type(int group_type) {
                this.group_type = group_type;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public void setIs_exist(int is_exist) {
                this.is_exist = is_exist;
            }

            public void setMstate(String mstate) {
                this.mstate = mstate;
            }

            public void setMute_type(int mute_type) {
                this.mute_type = mute_type;
            }

            public void setParent_id_list(String parent_id_list) {
                this.parent_id_list = parent_id_list;
            }

            public void setRtime(long rtime) {
                this.rtime = rtime;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setUser_group_name(String user_group_name) {
                this.user_group_name = user_group_name;
            }

        }

        public static class BurnRead implements Serializable {
            private static final long serialVersionUID = 2247999249203875873L;
            private String name;
            private String code;
            private Boolean isRead;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public Boolean isRead() {
                // The flag is a nullable Boolean; an unset value reads as false instead of failing
                // when unboxed.
                return isRead == null ? false : isRead;
            }

            public void setRead(Boolean read) {
                isRead = read;
            }


        }

        public static class Field implements Serializable {
            private static final long serialVersionUID = -4551872983174834202L;
            private String email_binding;

            public String getEmail_binding() {
                return email_binding;
            }

            public void setEmail_binding(String email_binding) {
                this.email_binding = email_binding;
            }
        }

        /**
         * Pairs a key string with a list of argument strings kept in the body; the KEY_ constants
         * are candidate keys.
         */
        public static class Formatter implements Serializable {

            public static final String KEY_RSS = "KEY_RSS";
            public static final String KEY_GSUL = "KEY_GSUL";
            public static final String KEY_SS = "KEY_SS";

            private static final long serialVersionUID = -2282655319688294863L;
            private String key;
            private List<String> args;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public List<String> getArgs() {
                return args;
            }

            public void setArgs(List<String> args) {
                this.args = args;
            }
        }

        /**
         * Two key strings carried in the body under the JSON name pub_keys.
         */
        public static class PubKeys implements Serializable {

            private static final long serialVersionUID = -9090186195377479817L;
            private String mobile;
            private String web;

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getWeb() {
                return web;
            }

            public void setWeb(String web) {
                this.web = web;
            }
        }

        /**
         * One part of a mixed message. getMsgLocalFilePath compares mixType with IMAGE to find the
         * image parts and ignores all other parts.
         */
        public static class Mix implements Serializable {

            private static final long serialVersionUID = -5540747216584636792L;
            public static final String IMAGE="image";
            public static final String TEXT="text";
            public static final String PREFIX_IMAGE = "t-i";
            public static final String PREFIX_TEXT = "t-t";
            private String filePath;
            private String content;
            private String mixType;
            private float height;
            private float width;

            public float getWidth() {
                return width;
            }

            public void setWidth(float width) {
                this.width = width;
            }

            public float getHeight() {
                return height;
            }

            public void setHeight(float height) {
                this.height = height;
            }

            public String getMixType() {
                return mixType;
            }

            public void setMixType(String mixType) {
                this.mixType = mixType;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            /**
             * Returns filePath after EmotionImagePathUtil.getReplacedPath, like the Body method of
             * the same name.
             */
            public String getReplacedFilePath() {
                return EmotionImagePathUtil.getReplacedPath(this.filePath);
            }
        }
    }

    /**
     * 判断消息中是否包含文本消息类型，包含则显示文本
     *
     * @param chatMsg 消息内容
     */
    public static boolean isContainTextMsg(ChatMsg chatMsg) {
        if (chatMsg != null && chatMsg.getBody() != null) {
            // Body.type must be non-null here, since equals is called on it directly; only txt and
            // mix count as containing text.
            return chatMsg.getBody().getType().equals(TYPE_TXT) || chatMsg.getBody().getType().equals(TYPE_MIX);
        } else {
            LogUtils.e(TAG, "isContainTextMsg: chatMsg is null>error!");
            return false;
        }
    }

    /***
     * 获取消息中的文件名称
     * @param chatMsg 消息
     * */
    public static String getMsgFileName(ChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getBody() == null) {
            LogUtils.e(TAG, "getMsgFileName: chatMsg is null>error!");
            return "";
        }
        String fileName = chatMsg.getBody().getFname();
        // Only a null or empty file name triggers the generated names below; an image whose local
        // path AvatarLoader.isGifFile accepts gets a .gif suffix, and any other image gets .jpg.
        if (StringUtils.isEmpty(fileName)) {
            String type = chatMsg.getBody().getType();
            if (TYPE_IMG.equals(type)) {
                String suffix = IMG_JPG;
                String localFilePath = getMsgLocalFilePath(chatMsg);
                if (AvatarLoader.isGifFile(localFilePath)) {
                    suffix = IMG_GIF;
                }
                // The name comes from the current time in milliseconds, so two calls for the same
                // message normally return different names.
                return (System.currentTimeMillis() + "." + suffix);
            } else if (TYPE_MOV.equals(type)) {
                return (System.currentTimeMillis() + ".mp4");
            }
        }
        // Types other than img and mov return the body's file name unchanged, including null or
        // empty.
        return fileName;
    }

    /***
     * 获取本地的文件路径
     * @param chatMsg 消息
     */
    public static String getMsgLocalFilePath(ChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getBody() == null) {
            LogUtils.e(TAG, "getMsgFilePath: chatMsg is null>error!");
            return "";
        }
        String filePath = "";
        String type = chatMsg.getBody().getType();
        if (TYPE_IMG.equals(type)) {
            // Only an original-image send (ORG_YES) tries the original path; with org 0, or an
            // empty original path, control falls through to the body's own file path.
            if (chatMsg.getBody().getOrg() == ORG_YES) {
                filePath = chatMsg.getBody().getReplacedOriginImagePath();
                if (!StringUtils.isEmpty(filePath)) { //如果原图路径不为空，直接返回原图路径
                    return filePath;
                }
            }

        } else if (TYPE_MIX.equals(type)) {
            List<Body.Mix> mixList = chatMsg.getBody().getMixList();
            if (mixList != null && mixList.size() > 0) {
                // There is no break, so when several parts are images the last one's path wins;
                // with no image part the method returns the empty string it started with.
                for (int index = 0; index < mixList.size(); index++) {
                    Body.Mix mix = mixList.get(index);
                    if (Body.Mix.IMAGE.equals(mix.getMixType())) {
                        filePath = mix.getReplacedFilePath();
                    }
                }
            }
            return filePath;
        }
        // Every other type, and the image fallthrough, uses the body's file path after
        // replacement.
        filePath = chatMsg.getBody().getReplacedFilePath();
        return filePath;
    }

    /***
     * 判断是否是解密失败消息
     * @param chatMsg 消息体
     */
    public static boolean isDecyptFailMsg(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return false;
        }
        Body body = chatMsg.getBody();
        if (body == null) {
            return false;
        }
        return TYPE_DECRYPT_FAIL.equals(body.getType());
    }

    /**
     * 判断消息不需要回执的：非真实code的消息
     *
     * @param chatMsg
     */
    public static boolean isMsgNotReply(ChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getBody() == null) {
            LogUtils.e(TAG, "notMsgReply: chatMsg is null>error!");
            // A null message or null body is treated as needing no receipt.
            return true;
        }
        String scode = chatMsg.getScode();
        if (StringUtils.isEmpty(scode)) {
            return true;
        } else if (ChatMsg.SEND_CODE_SYS.equals(scode)) {
            return true;
        }
        // With a non-empty sender code that is not the system code, the result is whether that
        // sender is among the friend codes.
        return UserManager.getInstance().getFriendCodes().contains(scode);
    }

    /**
     * 判断消息是否支持阅后即焚模式
     */
    public static boolean isMsgSupportBurnMode(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.e(TAG, "isMsgSupportBurnMode:msgType is null>error");
            return false;
        }
        // Checked against TYPE_SUPPORT_BURN_MODE, which holds txt, img, audio and mov; an empty
        // type is logged and rejected first.
        return ArrayUtils.contains(TYPE_SUPPORT_BURN_MODE, msgType);
    }

    public static int getMaxCountDownSecond(ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.w(TAG, "getMaxCountDownSecond chatMsg为空");
            return 0;
        }
        Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.w(TAG, "getMaxCountDownSecond body为空");
            return 0;
        }
        String type = body.getType();
        // Text gets one second per 5 characters but never below 15: 100 characters give 20 s, 40
        // characters give 8, which is raised to 15. Images get 15 s, audio and video keep the 5 s
        // default, and any other type logs a warning and also gets 5 s.
        int countDownSecond = 5;//默认5s
        if (TYPE_TXT.equals(type)) {
            //文本消息：每5个字符1s，最少15s。
            int textMsgLength = body.getContent().length();
            countDownSecond = textMsgLength / 5;
            if (countDownSecond < IMAGE_MAX_COUNT_DOWN_SECOND) {
                countDownSecond = IMAGE_MAX_COUNT_DOWN_SECOND;
            }
        } else if (TYPE_IMG.equals(type)) {
            //图片、播放一次15s
            countDownSecond = IMAGE_MAX_COUNT_DOWN_SECOND;
        } else if (TYPE_AUDIO.equals(type) || TYPE_MOV.equals(type)) {
            //音频、视频使用默认时长。
        } else {
            LogUtils.w(TAG, "getMaxCountDownSecond:msgType is error type=" + type);
        }
        return countDownSecond;
    }

    /**
     * 功能描述 判断是否显示已读人数 <br><br>
     *
     * @return true 显示  <br>
     * false 不显示
     */
    public static boolean isShowReadNum(int sendState) {
        // States 1 (sent) and 2 (sending) show the read count; 0 (init), 3 (failed) and 4 (file
        // sending) do not.
        if (sendState == ChatMsg.SEND_STATE_ING || sendState == ChatMsg.SEND_STATE_SUCC) {
            return true;
        }
        return false;
    }

    /***
     * 判断是否需要处理消息过期：文本和通话记录消息不需要
     * @param msgType 消息类型
     * @param msgSubType 消息子类型
     */
    public static boolean isNeedDealMsgExpired(String msgType, String msgSubType) {
        // Only text and the two call record types are exempt; every other type, including a null
        // one, returns true.
        if (TYPE_TXT.equals(msgType)
                || TYPE_CALL.equals(msgType)
                || TYPE_VIDEO_CALL.equals(msgType)) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否需要记录到TFS表的消息类型
     *
     * @param type 消息类型
     */
    public static boolean isNeedFillTfsTable(ChatMsg chatMsg, String type) {
        // Burn messages are excluded before the type is checked; a null message passes that check
        // and is then judged by type alone.
        if (isBurnMessage(chatMsg)) {
            LogUtils.w(TAG, "isNeedFillTfsTable burn msg no need to insert tfs table>warn!");
            return false;
        }
        if (TextUtils.isEmpty(type)) {
            LogUtils.e(TAG, "isNeedFillTfsTable:msgType is null>error");
            return false;
        }
        return ArrayUtils.contains(TYPE_NEED_FILL_TFS_TABLE, type);
    }

    /**
     * 判断消息是否是别人发来的消息。
     *
     * @param userId  操作者的code
     * @param chatMsg 消息实体/单聊消息操作结果
     * @return true 消息的发送者不是操作者 / false 操作者和消息的发送者是同一个人或参数为空
     */
    public static boolean isComingMessage(String userId, ChatMsg chatMsg) {
        // With an empty userId the method cannot tell who sent the message, so it returns false,
        // the same answer as for an own message.
        if (TextUtils.isEmpty(userId) || chatMsg == null) {
            LogUtils.w(TAG, "isComingMessage 参数为空 selfCode->" + userId + ",chatMsg->" + chatMsg);
            return false;
        }
        // Any sender code other than userId counts as incoming, a null scode included: userId "a"
        // with scode "b" or null gives true.
        if (TextUtils.isEmpty(userId) || !userId.equals(chatMsg.getScode())) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 获取会话对方的code：群消息为群code
     * @param chatMsg 消息体
     */
    public static String getRemoteCode(ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.w(TAG, "getRemoteCode 参数为空");
            return null;
        }
        String code;
        // Group messages always resolve to the group code, whoever sent them.
        if (isTroopMsg(chatMsg)) {
            code = chatMsg.getGcode();
        } else {
            // The self code is read again from SessionConfig on every call.
            if (isComingMessage(SessionConfig.getSelfCode(VanishApplication.getAppContext()), chatMsg)) {
                // For a one-to-one message from someone else the counterpart is the sender; for an
                // own message, or when the self code is empty, it is the receiver.
                code = chatMsg.getScode();
            } else {
                code = chatMsg.getRcode();
            }
        }
        return code;
    }

    /***
     * 获取会话对方的名字
     * @param chatMsg 消息体
     */
    public static String getRemoteName(ChatMsg chatMsg) {
        if (chatMsg == null) {
            LogUtils.w(TAG, "getRemoteName 参数为空");
            return null;
        }
        String name;
        // Has no group branch: an incoming group message yields the sender's name and an own group
        // message yields rname.
        if (isComingMessage(SessionConfig.getSelfCode(VanishApplication.getAppContext()), chatMsg)) {
            name = chatMsg.getSname();
        } else {
            name = chatMsg.getRname();
        }
        return name;
    }

    /**
     * 判断支持的消息是否能被取消
     *
     * @param msgType
     */
    public static boolean isMsgCanCancelFileUpload(String msgType) {
        if (TextUtils.isEmpty(msgType)) {
            LogUtils.e(TAG, "isMsgCanCancelFileUpload:msgType is null>error");
            return false;
        }
        // Only mov and file messages offer cancelling an upload while it runs.
        return ArrayUtils.contains(TYPE_SHOW_FILE_UPLOAD_CAN_CANCEL, msgType);
    }

    /**
     * 是否允许发阅后即焚消息
     *
     * @return true 阅后即焚消息且级别不是{@link #LEVEL_BURN_NO_RECEIPT}
     */
    public boolean isBurnMsgCanSendBurnMsg() {
        // A burn message may be sent as burn only when its level is anything but
        // LEVEL_BURN_NO_RECEIPT; a null body or a burn value other than BURN_YES gives false.
        if (getBody() == null) {
            return false;
        }
        if (getBody().getBurn() == BURN_YES) {
            return getBody().getLevel() != LEVEL_BURN_NO_RECEIPT;
        }
        return false;
    }

    /**
     * 是否是发送后即焚的阅后即焚消息
     *
     * @return true 发射后即焚 false 非发射后即焚
     */
    public boolean isBurnMsgAndBurnAfterSend() {
        if (getBody() == null) {
            return false;
        }
        // For a body with burn equal to BURN_YES, exactly one of this method and
        // isBurnMsgCanSendBurnMsg returns true, split by whether the level is
        // LEVEL_BURN_NO_RECEIPT.
        return getBody().getBurn() == BURN_YES
                && getBody().getLevel() == LEVEL_BURN_NO_RECEIPT;
    }

    /***
     * 判断消息是否处于发送中的状态
     * @return true:消息处于发送中状态
     */
    public boolean isMsgInSending() {
        // Covers both in-progress states, 2 and 4; isShowReadNum accepts 2 but not 4, so a file
        // that is still sending hides the read count.
        return SEND_STATE_ING == sendState
                || SEND_STATE_FILE_SENDING == sendState;
    }
}
