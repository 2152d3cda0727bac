/*
 * Extends User with a self code and an unread count. It fills the inherited code, username,
 * nickName, companyName and detail fields either from an offline-package JSON object or from a
 * database cursor row. The cursor path reads fixed column names, so the query feeding it must
 * select all of them.
 */
package com.nordevan.pellaro.retorfit.entity;

import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 好友列表展示实体类
 * 好友code 昵称  单位名称 签名 用户名
 * 也用于接收离线包回来的本地存储联系人
 */

public class LocalContact extends User {
    private static final long serialVersionUID = -1628047428289038699L;

    /**
     * 与自己聊天的时候当前联系人的code，用于存到库中字段排查与自己聊天的记录
     */
    private String selfCode;


    /**
     * 未读消息数
     */
    private int unReadMsgCount;

    public String getSelfCode() {
        return selfCode;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    /**
     * 从离线包的json中读取联系人，username为空时使用name
     */
    public void parseDumpLocalContact(JSONObject jsonObject) {
        // optString yields "" rather than null for a missing key, so this method leaves every
        // mapped field non-null.
        code = jsonObject.optString("code");
        username = jsonObject.optString("username");
        nickName = jsonObject.optString("nick_name");
        detail = jsonObject.optString("memo_string");
        companyName = jsonObject.optString("owner_company");
        // Fallback example: {"name":"Li"} with no username key leaves username as "Li"; if both
        // keys are missing, username stays "".
        if (TextUtils.isEmpty(username)) {
            username = jsonObject.optString("name");
        }
    }

    public void readLocalContactFromCursor(Cursor cursor) {
        readLocalContactFromCursor(cursor, true);
    }

    /**
     * 从cursor中读取LocalContact数据
     */
    public void readLocalContactFromCursor(Cursor cursor, boolean isNeedUnReadMsg) {
        code = cursor.getString(cursor.getColumnIndex("code"));
        username = cursor.getString(cursor.getColumnIndex("contactName"));
        // With false, unReadMsgCount keeps its previous value, which is 0 on a fresh object, so
        // the query may omit un_read_msg_count.
        if (isNeedUnReadMsg) {
            unReadMsgCount = cursor.getInt(cursor.getColumnIndex("un_read_msg_count"));
        }
        selfCode = cursor.getString(cursor.getColumnIndex("self_code"));
        nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        companyName = cursor.getString(cursor.getColumnIndex("companyName"));
        detail = cursor.getString(cursor.getColumnIndex("detail"));
    }

    public void setSelfCode(String selfCode) {
        this.selfCode = selfCode;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }
}
