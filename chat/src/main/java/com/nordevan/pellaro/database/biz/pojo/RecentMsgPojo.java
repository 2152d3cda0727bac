package com.nordevan.pellaro.database.biz.pojo;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.model.BaseSortData;
import com.nordevan.pellaro.utils.TextEllipsisUtils;

import org.apache.commons.lang3.StringUtils;

public class RecentMsgPojo extends BaseSortData {
    private String chatroomId;
    private String chatroomName;
    private int chatroomType;
    private String content;
    private String draft;
    private long time;
    private long isSetTop;
    private int unReadMsgCount;
    private int memberCount;
    private String avatar;
    private int groupGenre;
    private int encryptType;
    private String publicKey;
    private String msgId;
    public String unicodeMsg;
    private int msgSendState = 1;
    private int mentionState = 0;
    private boolean isNeedRefreshAvatar;
    private int adminLevel;
    private int muteType;//全员禁言
    private int redMsgCount;//红包个数
    private String messageMode;//消息免打扰类型，"default"或空代表未开启免打扰
    public String showTime;
    private String memoName;//备注
    private boolean isRobot;
    private boolean isCanSendMsg;//是否可以发送消息
    public boolean isSelect;

    public RecentMsgPojo() {
    }

    /**
     * Unlike the RecentMsg copy, this does not set redMsgCount, which stays 0.
     */
    public RecentMsgPojo(String chatroomId, String chatroomName, int chatroomType, String content, String draft,
        long time, int unReadMsgCount, long isSetTop, String msgId, int msgSendState, int mentionState) {
        this.chatroomId = chatroomId;
        this.chatroomName = chatroomName;
        this.chatroomType = chatroomType;
        this.content = content;
        this.draft = draft;
        this.time = time;
        this.unReadMsgCount = unReadMsgCount;
        this.isSetTop = isSetTop;
        this.msgId = msgId;
        this.msgSendState = msgSendState;
        this.mentionState = mentionState;
    }

    /**
     * Copies only the stored conversation fields. avatar, memberCount, messageMode, memoName and
     * the flags keep their defaults, so a fresh copy is never treated as do-not-disturb until
     * setMessageMode is called.
     */
    public RecentMsgPojo(RecentMsg recentMsg) {
        this.chatroomId = recentMsg.getChatroomId();
        this.chatroomName = recentMsg.getChatroomName();
        this.chatroomType = recentMsg.getChatroomType();
        this.content = recentMsg.getContent();
        this.draft = recentMsg.getDraft();
        this.time = recentMsg.getTime();
        this.unReadMsgCount = recentMsg.getUnReadMsgCount();
        this.isSetTop = recentMsg.getIsSetTop();
        this.msgId = recentMsg.getMsgId();
        this.msgSendState = recentMsg.getMsgSendState();
        this.mentionState = recentMsg.getMentionState();
        this.redMsgCount = recentMsg.getRedMsgCount();
    }

    /**
     * 获取实际未读消息数，消息免打扰时有@提醒返回1，否则返回0
     */
    public static int getActualUnReadCount(RecentMsgPojo recentMsg) {
        // With do-not-disturb on, the raw count is ignored. Any nonzero mentionState gives a badge
        // of 1, otherwise 0, so 30 unread with no mention shows nothing. recentMsg must be
        // non-null.
        if (isDnd(recentMsg.getMessageMode())) {
            return recentMsg.getMentionState() != 0 ? 1 : 0;
        } else {
            return recentMsg.getUnReadMsgCount();
        }
    }

    public static String getShowUnreadCount(int unReadCount) {
        // Counts above 99 are capped for display: 100 gives "99+" and 99 gives "99". Zero and
        // negative values are returned as plain text.
        return unReadCount > 99 ? "99+" : unReadCount + "";
    }

    public static boolean isDnd(String messageMode) {
        // Null, empty and "default" all mean do-not-disturb is off. Any other value, known or not,
        // turns it on.
        return !TextUtils.isEmpty(messageMode) && !"default".equals(messageMode);
    }

    /**
     * 是否是群聊
     */
    public static boolean isTroop(RecentMsgPojo recentMsg) {
        if (recentMsg == null) {
            return false;
        }
        // Types 1 and 2 are the group kinds, and a null entry counts as not a group.
        return recentMsg.getChatroomType() == RecentMsg.CHATROOM_TYPE_TROOP
            || recentMsg.getChatroomType() == RecentMsg.CHATROOM_TYPE_CONFERENCE;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public String getChatroomName() {
        return chatroomName;
    }

    public void setChatroomName(String chatroomName) {
        this.chatroomName = chatroomName;
    }

    public int getChatroomType() {
        return chatroomType;
    }

    public void setChatroomType(int chatroomType) {
        this.chatroomType = chatroomType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public long getIsSetTop() {
        return isSetTop;
    }

    public void setIsSetTop(long isSetTop) {
        this.isSetTop = isSetTop;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getGroupGenre() {
        return groupGenre;
    }

    public void setGroupGenre(int groupGenre) {
        this.groupGenre = groupGenre;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public int getMsgSendState() {
        return msgSendState;
    }

    public void setMsgSendState(int msgSendState) {
        this.msgSendState = msgSendState;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public boolean isNeedRefreshAvatar() {
        return isNeedRefreshAvatar;
    }

    public void setNeedRefreshAvatar(boolean needRefreshAvatar) {
        isNeedRefreshAvatar = needRefreshAvatar;
    }

    public int getMentionState() {
        return mentionState;
    }

    public void setMentionState(int mentionState) {
        this.mentionState = mentionState;
    }

    public int getAdminLevel() {
        return adminLevel;
    }

    public void setAdminLevel(int adminLevel) {
        this.adminLevel = adminLevel;
    }

    public int getMuteType() {
        return muteType;
    }

    public void setMuteType(int muteType) {
        this.muteType = muteType;
    }

    public int getRedMsgCount() {
        return redMsgCount;
    }

    public void setRedMsgCount(int redMsgCount) {
        this.redMsgCount = redMsgCount;
    }

    public String getMessageMode() {
        return messageMode;
    }

    public void setMessageMode(String messageMode) {
        this.messageMode = messageMode;
    }

    public String getShowSelfName(TextView chatroomName, Context context) {
        // Without a view there is no width to measure against, so an empty string is returned.
        if (chatroomName == null) {
            return "";
        }
        String myName = getChatroomName();
        // An empty or null stored name falls back to the default name for this context before
        // ellipsizing.
        myName = StringUtils.isEmpty(myName) ? SessionConfig.getDefaultName(context) : myName;
        // The view's max width bounds the ellipsized text. 15 and the myself label are passed
        // through unchanged to TextEllipsisUtils.
        final int spacing = chatroomName.getMaxWidth();
        return TextEllipsisUtils.getEllipsizedName(chatroomName, myName, 15,
            context.getString(R.string.myself), spacing);
    }

    public boolean isMsgSending() {
        // States 2 and 4 both count as in progress. The field's initial value 1 does not, though
        // the argument constructors overwrite it.
        return msgSendState == 2 || msgSendState == 4;
    }

    public String getShowNameFirstMemo() {
        // A non-empty memo wins over the room name. An empty memo falls back even when the room
        // name is null.
        return !TextUtils.isEmpty(memoName) ? memoName : chatroomName;
    }

    public String getMemoName() {
        return memoName;
    }

    public void setMemoName(String memoName) {
        this.memoName = memoName;
    }

    public boolean getIsRobot() {
        return isRobot;
    }

    public void setIsRobot(boolean robot) {
        isRobot = robot;
    }

    public boolean isCanSendMsg() {
        return isCanSendMsg;
    }

    public void setCanSendMsg(boolean canSendMsg) {
        isCanSendMsg = canSendMsg;
    }
}
