/*
 * Models a friend application message that can be filled in three ways: from an incoming JSON
 * message by initizlize, from a database row by readFromCursor, or by the constructor.
 * applyFriendToJson writes it back out as JSON. The acceptance state lives in two fields, a
 * boolean and an int code using UN_ACCEPT, ACCEPT or WAIT. The getters and setters for each of
 * these rewrite the other, so even reading one can change stored state.
 */
package com.nordevan.pellaro.model;

import android.database.Cursor;

import com.nordevan.pellaro.db.tableEnity.ChatMsg_;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFriend implements JsonSerializable,Serializable {

    /**
     * Codes held in isAcceptedInteger; ACCEPT (1) is the only value that isAccepted reads as
     * accepted.
     */
    public static final int UN_ACCEPT = 0;
    public static final int ACCEPT = 1;
    public static final int WAIT = 2;
    private static final long serialVersionUID = -5436169520338711914L;

    private int msgType;
    private String msgContent;
    private String username;
    private String userCode;
    private String headUrl;
    private String applyReason;
    /**
     * isAccepted and isAcceptedInteger mirror each other, but the five-argument constructor stores
     * both exactly as given without reconciling them.
     */
    private boolean isAccepted;
    private int isAcceptedInteger;
    private long timestamp;
    private int applyState;

    public ApplyFriend() {

    }

    public ApplyFriend(String userCode, String username, String applyReason,boolean isAccepted,int isAcceptedInteger) {
        this.userCode = userCode;
        this.username = username;
        this.applyReason = applyReason;
        this.isAccepted = isAccepted;
        this.isAcceptedInteger = isAcceptedInteger;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }


    /**
     * Writes the keys that initizlize reads. headUrl and applyReason go into a nested object,
     * which is stored in MessageContent as a JSON string rather than as an object. Acceptance
     * state is not written.
     */
    public JSONObject applyFriendToJson()  throws JSONException{
        JSONObject root = new JSONObject();
        root.put("MessageType",msgType);
        root.put("MessageDate",timestamp);
        root.put("SenderName",username);
        root.put("SenderCode",userCode);
        JSONObject content = new JSONObject();
        content.put("imageURL",headUrl);
        content.put("description",applyReason);
        root.put("MessageContent",content.toString());
        return root;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    /**
     * Rebuilds the code from the boolean and stores it: true gives 1, while false keeps 0 and
     * turns any other code into 2. For example, an object built with false and 1 returns 2 here,
     * and its stored code becomes 2.
     */
    public int getIsAcceptedInteger() {
        if (isAccepted == true){
            isAcceptedInteger = 1;
        }else{
            if (isAcceptedInteger == 0)
                isAcceptedInteger = 0;
            else
                isAcceptedInteger = 2;
        }
        return isAcceptedInteger;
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

    public String getUserCode() {
        return userCode;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public void initizlize(JSONObject root) throws JSONException {
        userCode = root.optString("SenderCode");
        username = root.optString("SenderName");
        timestamp = root.optLong("MessageDate");
        msgType = root.optInt("MessageType");
        // message type 9 carries the friend application details as a nested JSON string
        if (msgType == ChatMsg_.MSG_TYPE_APPLY_FRIEND){
            msgContent = root.optString("MessageContent");
            // Throws JSONException when MessageContent is missing or is not a JSON object string;
            // the sender, date and type fields are already overwritten by then.
            JSONObject content = new JSONObject(msgContent);
            headUrl = content.optString("imageURL");
            applyReason = content.optString("description");
        }
    }

    /**
     * Overwrites the boolean from the code, so calling this first discards a boolean set by the
     * constructor or setAccepted whenever the two disagree.
     */
    public boolean isAccepted() {
        if (isAcceptedInteger == 1){
            isAccepted = true;
        }else{
            isAccepted = false;
        }
        return isAccepted;
    }

    /**
     * These column names must match the stored friend-application rows. Acceptance goes through
     * setIsAcceptedInteger, so the boolean follows the stored code.
     */
    public void readFromCursor(Cursor cursor) {
        setUserCode(cursor.getString(cursor.getColumnIndex("user_code")));
        setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
        setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
        setApplyReason(cursor.getString(cursor.getColumnIndex("apply_reason")));
        setIsAcceptedInteger(cursor.getInt(cursor.getColumnIndex("is_accepted")));
    }

    /**
     * Accepting sets code 1 and declining sets 0; WAIT can only be set through
     * setIsAcceptedInteger or the constructor.
     */
    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
        if (isAccepted == true){
            isAcceptedInteger = 1;
        }else{
            isAcceptedInteger = 0;
        }
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Stores the code as given, so 2 stays WAIT while the boolean becomes false.
     */
    public void setIsAcceptedInteger(int isAcceptedInteger) {
        this.isAcceptedInteger = isAcceptedInteger;
        if (isAcceptedInteger == 1){
            isAccepted = true;
        }else{
            isAccepted = false;
        }
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
