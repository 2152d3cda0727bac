/*
 * Represents one call log entry, either loaded from a database row by readFromCursor or built
 * through setters. Timestamps are kept in seconds: setTimestamp divides its millisecond argument
 * by 1000, and readFromCursor multiplies the stored seconds by 1000 before formatting them into
 * timestampFormatStr. Call direction and missed state are int codes given by the constants.
 */
package com.nordevan.pellaro.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.nordevan.pellaro.utils.DateUtils;

public class CallHistory {

    /**
     * Values for inOutType and missedInCall respectively; readFromCursor copies the stored ints
     * without checking them.
     */
    public static final int TYPE_IN_CALL = 0;
    public static final int TYPE_OUT_CALL = 1;
    public static final int NOT_MISSED = 0;
    public static final int MISSED_IN_CALL = 1;

    /**
     * selfId is set only through setSelfId; readFromCursor leaves it unchanged.
     */
    private String  selfId, remoteCode, remoteName, callDuration, timestampFormatStr;
    private int missedInCall, inOutType;
    private long timestamp;

    /**
     * Returns "00:00" when the duration is null or empty, so this getter never returns null.
     */
    public String getCallDuration() {
        if (TextUtils.isEmpty(callDuration)) {
            return "00:00";
        }
        return callDuration;
    }

    public int getInOutType() {
        return inOutType;
    }

    public int getMissedInCall() {
        return missedInCall;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public String getRemoteName() {
        return remoteName;
    }


    public String getSelfId() {
        return selfId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTimestampFormatStr() {
        return timestampFormatStr;
    }

    public void readFromCursor(Cursor cursor) {
        remoteCode = cursor.getString(cursor.getColumnIndex("remote_code"));
        remoteName = cursor.getString(cursor.getColumnIndex("remote_name"));
        callDuration = cursor.getString(cursor.getColumnIndex("call_duration"));
        // The column holds seconds and is read as an int; multiplying the long by 1000 gives the
        // milliseconds that DateUtils.formatTimestamp receives.
        timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
        timestampFormatStr = DateUtils.formatTimestamp(timestamp * 1000);
        inOutType = cursor.getInt(cursor.getColumnIndex("in_out_type"));
        missedInCall = cursor.getInt(cursor.getColumnIndex("missed_in_call"));
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public void setInOutType(int inOutType) {
        this.inOutType = inOutType;
    }

    public void setMissedInCall(int missedInCall) {
        this.missedInCall = missedInCall;
    }

    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }

    // stored in seconds, given in milliseconds
    public void setTimestamp(long timestamp) {
        // Integer division truncates, so 5500 ms is stored as 5.
        this.timestamp = timestamp / 1000;
    }

    /**
     * This string is not derived from timestamp, and setTimestamp leaves it unchanged, so the two
     * must be set together.
     */
    public void setTimestampFormatStr(String timestampFormatStr) {
        this.timestampFormatStr = timestampFormatStr;
    }
}
