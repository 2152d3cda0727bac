/*
 * Holds one row of the recent-conversation list in tb_recent_msg, keyed by chatroomId, with the
 * last message text, time, counters, send state, mention state, draft and pin flag; avatar is the
 * only field kept out of the table. The CHATROOM_TYPE_* constants name the values stored in
 * chatroomType, and CHATROOM_ID_NEW_INVITE is a fixed id for the new-invite entry. The static
 * buildContent turns an incoming or outgoing ChatMsg into preview text for content. It picks a
 * localized string by message type from the application context and prefixes the sender name for
 * group messages.
 */
package com.nordevan.pellaro.database.dao.domain;

import android.content.Context;
import android.text.TextUtils;

import cn.ittiger.database.annotation.Column;
import cn.ittiger.database.annotation.NotDBColumn;
import cn.ittiger.database.annotation.PrimaryKey;
import cn.ittiger.database.annotation.Table;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 最近会话消息表实体类
 *
 */
@Table(name = "tb_recent_msg")
public class RecentMsg implements Serializable {
    /**
     * 群发消息
     */
    public static final int CHATROOM_TYPE_TROOP = 1;
    /**
     * 点对点聊天
     */
    public static final int CHATROOM_TYPE_C2C = 0;

    /**
     * 会议消息
     */
    public static final int CHATROOM_TYPE_CONFERENCE = 2;


    /**
     * 新邀请的聊天室id
     */
    public static final String CHATROOM_ID_NEW_INVITE = "newInvite";
    /**
     * 新邀请
     */
    public static final int CHATROOM_TYPE_NEW_INVITE = 6;

    /**
     * 消息中心
     */
    public static final int CHATROOM_TYPE_MSG_CENTER = 3;
    /**
     * 邮箱通知
     */
    public static final int CHATROOM_TYPE_EMAIL_NOTICE = 4;
    /**
     * 消息通知-日历
     */
    public static final int CHATROOM_TYPE_CALENDAR_NOTICE = 5;

    /** ================================= column start ========================= **/
    @NotDBColumn
    private String avatar;
    /**
     * Primary key, so each chatroom has at most one recent-message row; the new-invite entry uses
     * CHATROOM_ID_NEW_INVITE here.
     */
    @PrimaryKey(columnName = "chatroom_id")
    private String chatroomId;
    @Column(columnName = "chatroom_name")
    private String chatroomName;
    @Column(columnName = "chatroom_type")
    private int chatroomType;
    @Column(columnName = "content")
    private String content;
    @Column(columnName = "time")
    private long time;
    @Column(columnName = "un_read_msg_count")
    private int unReadMsgCount;
    /**
     * Kept separate from unReadMsgCount; the class never derives one from the other.
     */
    @Column(columnName = "red_msg_count")
    private int redMsgCount;
    @Column(columnName = "chatroom_msg_id")
    private String msgId;
    /**
     * Starts at 1 on a freshly constructed object, so a new entry has send state 1 until it is set
     * otherwise.
     */
    @Column(columnName = "chatroom_msg_state")
    private int msgSendState = 1;//消息发送状态

    /**
     * 被@提醒状态，提醒自己有消息被@。默认值为0
     */
    @Column(columnName = "mention_state")
    private int mentionState = 0;

    /**
     * Unsent text for the chatroom; it is null until set.
     */
    @Column(columnName = "draft")
    private String draft;

    /**
     * 复合状态字段--用于保存各种会话相关状态。
     */
    @Column(columnName = "composite_state")
    private long compositeState = 0;

    /**
     * 列表是否置顶--0-不置顶，默认不置顶；1-置顶
     */
    @Column(columnName = "set_top")
    private long isSetTop;

    /**
     * 同步置顶操作状态
     */
    //取消置顶
    public static final int SYNC_PIN_TOP_CANCEL = 0;
    //置顶
    public static final int SYNC_PIN_TOP_SET = 1;
    //全部取消置顶
    public static final int SYNC_PIN_TOP_CANCEL_ALL = 2;

    //置顶
    public static final int SET_TOP_TRUE = 1;

    /**
     * isSetTop holds SET_TOP_TRUE or SET_TOP_NONE; the SYNC_PIN_TOP_* values are separate
     * operation codes and are not stored in any field here.
     */
    public static final int SET_TOP_NONE = 0;
    /** ================================= column end ========================= **/

    public String getAvatar() {
        return avatar;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public String getChatroomName() {
        return chatroomName;
    }

    public int getChatroomType() {
        return chatroomType;
    }

    public long getCompositeState() {
        return compositeState;
    }

    public String getContent() {
        return content;
    }

    public String getDraft() {
        return draft;
    }

    public long getIsSetTop() {
        return isSetTop;
    }

    public int getMentionState() {
        return mentionState;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgSendState() {
        return msgSendState;
    }

    public int getRedMsgCount() {
        return redMsgCount;
    }

    public long getTime() {
        return time;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    /**
     * @param avatar the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 仅当新状态大于当前状态时才更新。
     * */
    public void setBigMentionState(int newState) {
        // Keeps the larger of the current and new mention state. With mentionState 1, a call with
        // 2 sets 2, while a call with 0 leaves 1, so a weaker mention never overwrites a stronger
        // one; setMentionState overwrites unconditionally.
        int currentState = this.mentionState;
        if (newState > currentState) {
            currentState = newState;
        }
        mentionState = currentState;
    }

    /**
     * @param chatroomId the chatroomId to set
     */
    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    /**
     * @param chatroomName the chatroomName to set
     */
    public void setChatroomName(String chatroomName) {
        this.chatroomName = chatroomName;
    }

    /**
     * @param chatroomType the chatroomType to set
     */
    public void setChatroomType(int chatroomType) {
        this.chatroomType = chatroomType;
    }

    public void setCompositeState(long compositeState) {
        this.compositeState = compositeState;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setIsSetTop(long isSetTop) {
        this.isSetTop = isSetTop;
    }

    public void setMentionState(int mentionState) {
        this.mentionState = mentionState;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgSendState(int msgSendState) {
        this.msgSendState = msgSendState;
    }

    public void setRedMsgCount(int redMsgCount) {
        this.redMsgCount = redMsgCount;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @param unReadMsgCount the unReadMsgCount to set
     */
    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    /**
     * @param chatMsg：消息实体对象
     * @param chatRoomType：会话类型
     * @param isReceive:是否是接收的消息
     * @param msgType：消息类型
     * @param content：原始消息内容
     * @param randomValue:随机数
     */
    public static String buildContent(ChatMsg chatMsg, int chatRoomType, boolean isReceive, String msgType, String content, String randomValue) {
        // When chatRoomType equals 1, the preview becomes one of two fixed strings chosen by
        // isReceive. msgType, randomValue, the original content and the sender prefix are all
        // ignored in that case.
        if (chatRoomType == 1) {// 只显示收到或发送了悄悄话的提示
            if (isReceive) {
                content = VanishApplication.getAppContext().getString(R.string.notify_you_receive_a_pillow_talk);
            } else {
                content = VanishApplication.getAppContext().getString(R.string.notify_you_send_a_pillow_talk);
            }
        } else {

            boolean isTip = ChatMsg.isTip(msgType);
            // Tips, and group-operation messages outside a message category, return the original
            // content at once, with no type string and no sender prefix.
            if (isTip || (ChatMsg.isGroupOpearateMsg(msgType) && !ChatMsg.isInMsgCate(msgType))) {// 是提示信息则直接用界面显示 ,如果消息分类，则需要根据消息分类设置消息内容
                return content;
            }

            if ("txt".equals(msgType)) {// 纯文本消息
                // Plain text keeps its original content when randomValue is null or empty;
                // otherwise the text is replaced by the notify_full_txt string.
                if (!StringUtils.isEmpty(randomValue)) {//非阅后即焚消息
                    content = VanishApplication.getAppContext().getString(R.string.notify_full_txt);
                }
            } else if ("img".equals(msgType)) {// 图片消息

                content = VanishApplication.getAppContext().getString(R.string.notify_img);
            } else if ("audio".equals(msgType)) {// 语音消息

                content = VanishApplication.getAppContext().getString(R.string.notify_audio);
            } else if ("file".equals(msgType)) {// 文件消息

                content = VanishApplication.getAppContext().getString(R.string.notify_file);
            } else if ("mix".equals(msgType)) {// 图文消息

                content = VanishApplication.getAppContext().getString(R.string.notify_image_text);
            } else if ("call".equals(msgType)) {// 音讯

                // getNormalCall returns a Boolean that may be null; null counts as false, so only
                // an explicit true picks notify_regular_call.
                Boolean normalCall = chatMsg.getBody().getNormalCall();

                // 是否为普通音讯
                if (normalCall != null && normalCall) {
                    content = VanishApplication.getAppContext().getString(R.string.notify_regular_call);
                } else {
                    content = VanishApplication.getAppContext().getString(R.string.notify_call);
                }
            } else if ("mov".equals(msgType)) {// 视频消息

                content = VanishApplication.getAppContext().getString(R.string.notify_video);
            } else if ("calendar".equals(msgType)) {//日历消息
                content = VanishApplication.getAppContext().getString(R.string.notify_calendar);
            } else if ("videocall".equals(msgType)) {// 视频通话
                content = VanishApplication.getAppContext().getString(R.string.notify_video_call);
            } else if ("email".equals(msgType)) {// 邮件消息
                content = VanishApplication.getAppContext().getString(R.string.notify_email);
            } else if ("contact".equals(msgType)) {// 最近通讯录-收到别人分享的通讯录名片
                String recentContactString = VanishApplication.getAppContext().getString(R.string.recent_contact);
                // With a shared contact's AppData present, the recent_contact string is used as a
                // format pattern filled with the contact's user name. If chatMsg, its body or its
                // AppData is missing, it falls back to notify_contact.
                if (chatMsg != null && chatMsg.getBody() != null && chatMsg.getBody().getAppData() != null) {
                    String user_name = ChatMsg.Body.AppData.getUser_name(chatMsg.getBody().getAppData());
                    content = String.format(recentContactString, user_name);
                } else {
                    content = VanishApplication.getAppContext().getString(R.string.notify_contact);
                }
            } else if ("rich".equals(msgType)) {//富信息
                ChatMsg.Body body = chatMsg.getBody();
                // A missing body gives an empty title, so the preview is just the notify_link
                // string.
                String title = body != null ? body.getTitle() : "";
                content = VanishApplication.getAppContext().getString(R.string.notify_link) + title;
            }

            // Group messages with a sender name get that name and a colon in front; for example,
            // sname alpha with an image gives alpha: followed by the notify_img string. Types
            // matched by no branch above keep their original content and still get the prefix.
            if (ChatMsg.isTroopMsg(chatMsg)
                    && !TextUtils.isEmpty(chatMsg.getSname())) {// 如果是群发消息，并且sname不为空，则在消息记录中显示sendername+":"+消息类型
                content = chatMsg.getSname() + ":" + content;
            }
        }

        return content;
    }
}
