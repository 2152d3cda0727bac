/*
 * Turns an incoming command JSON object into a CmdEntity and hands it to the CmdListener callback
 * that matches its ext_type. parse reads sid, rid and room from the top level, then ext_type,
 * scope, ext_value and code_list from the ext object. The numeric strings fall back to 0 when they
 * are empty or cannot be parsed. An unknown type is logged and dropped. With a null listener the
 * entity is still built, but nothing receives it.
 */
package com.zendanex.sdk.f.cmd.model;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.zendanex.droid.Logger;

import com.zendanex.sdk.listener.CmdListener;

public class CmdMessageParser {


    /**
     * Returns null for null or empty input. Otherwise it splits on commas without trimming, so "a,
     * b" gives "a" and " b", and String.split drops trailing empties, so "a,b," gives [a, b]. The
     * list is fixed-size and backed by the array.
     */
    private static List<String> splitCodeList(String codeListStr) {
        if (TextUtils.isEmpty(codeListStr)) {
            return null;
        }
        String[] codeArray = codeListStr.split(",");
        if (codeArray == null) {
            return null;
        }
        return Arrays.asList(codeArray);
    }

    public static void parse(JSONObject dataObject, CmdListener listener) {
        if (dataObject == null) {
            Logger.e("CmdMessageParser", " parse dataObject is null");
            return;
        }
        // optString yields an empty string, not null, for an absent key, so these values and those
        // read from ext are never null.
        String sid = dataObject.optString("sid");
        String rid = dataObject.optString("rid");
        String roomId = dataObject.optString("room");
        JSONObject exts = dataObject.optJSONObject("ext");
        Logger.d("CmdMessageParser", " parse sid=" + sid + "\nrid=" + rid + "\nroomId=" + roomId + "\next=" +
                (exts == null ? "" : exts.toString()));
        // A missing ext is replaced by an empty object so the reads below return empty strings.
        // extType then matches no branch, and the message ends in the unsupported-type log.
        if (exts == null) {
            exts = new JSONObject();
        }
        String extType = exts.optString("ext_type");
        String scopeStr = exts.optString("scope");
        String extValueStr = exts.optString("ext_value");
        String codeListStr = exts.optString("code_list");
        // scope stays 0 for an empty string. A value such as "2x" logs the NumberFormatException
        // and also leaves 0.
        int scope = 0;
        if (!TextUtils.isEmpty(scopeStr)) {
            try {
                scope = Integer.parseInt(scopeStr);
            } catch (Exception e) {
                Logger.e("CmdMessageParser", " parse scopeStr=" + scopeStr, e);
            }
        }
        // Same fallback as scope: an empty or unparseable ext_value leaves extValue at 0.
        int extValue = 0;
        if (!TextUtils.isEmpty(extValueStr)) {
            try {
                extValue = Integer.parseInt(extValueStr);
            } catch (Exception e) {
                Logger.e("CmdMessageParser", " parse extValue=" + extValue, e);
            }
        }
        List<String> codeList = splitCodeList(codeListStr);
        CmdEntity cmdEntity = new CmdEntity(roomId, sid, extType, extValue, scope, codeList);
        // Putting the literal first keeps each comparison free of a null check. Only the first
        // matching type fires, and each branch calls exactly one listener method.
        if ("conf_mute".equals(extType)) {//全员禁言、取消全员禁言
            if (listener != null) {
                listener.onConfMute(cmdEntity);
            }
        } else if ("video_enable".equals(extType)) {//全员禁视、取消全员禁视
            if (listener != null) {
                listener.onVideoEnable(cmdEntity);
            }
        } else if ("hand_up".equals(extType)) {//举手、取消举手
            if (listener != null) {
                listener.onHandUp(cmdEntity);
            }
        } else if ("lock_room".equals(extType)) {//会议上锁、会议解锁
            if (listener != null) {
                listener.onLockRoom(cmdEntity);
            }
        } else if ("kick_member".equals(extType)) {//踢人
            if (listener != null) {
                listener.onKickMember(cmdEntity);
            }
        } else if ("change_host".equals(extType)) {//更改(移交管理员)房间主持人
            // new_host_code is read only here. If it is absent the entity gets an empty string,
            // not null.
            cmdEntity.setNewHostCode(exts.optString("new_host_code"));
            if (listener != null) {
                listener.onChangeHost(cmdEntity);
            }
        } else if ("screen_share".equals(extType)) {//收到有人共享屏幕
            if (listener != null) {
                listener.onScreenShare(cmdEntity);
            }
        } else if ("conf_dismiss".equals(extType)) {//解散会议
            if (listener != null) {
                listener.onConfDismiss(cmdEntity);
            }
        } else if ("conf_global_mute".equals(extType)) {//全员禁麦、会议解除禁麦
            if (listener != null) {
                listener.onConfGlobalMute(cmdEntity);
            }
        } else {
            Logger.e("CmdMessageParser", " parse extType = " + extType + " not support>error!", null);
        }
    }


}
