/*
 * Builds the JSON text for each outgoing command type. Every build method makes an ext object,
 * nests it as params.ext beside room and rid, and puts params under a base object whose method is
 * "cmd". Numbers are written as strings, the form CmdMessageParser reads back with
 * Integer.parseInt.
 */
package com.zendanex.sdk.f.cmd.sender;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 信令消息构造器
 */
public class CmdMessageBuilder extends CmdMessage {

    public CmdMessageBuilder(Params params) {
        super(params);
    }

    /**
     * Short form for commands without targets: scope 0, and an empty code list, so code_list is
     * omitted.
     */
    private JSONObject buildExt(String currentExtType, int extValue) throws JSONException {
        return buildExt(currentExtType, extValue, 0, "");
    }

    /**
     * ext_value and scope are always written as strings, and code_list only when it is non-empty.
     * For example, ("hand_up", 1, 1, "a,b") gives
     * {"ext_type":"hand_up","ext_value":"1","scope":"1","code_list":"a,b"}.
     */
    private JSONObject buildExt(String currentExtType, int extValue, int scope, String codeList) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("ext_type", currentExtType);
        object.put("ext_value", extValue + "");
        object.put("scope", scope + "");
        if (!TextUtils.isEmpty(codeList)) {
            object.put("code_list", codeList);
        }
        return object;
    }


    @Override
    public String getMethod() {
        return "cmd";
    }

    /**
     * The result has the shape {"method":"cmd","params":{"room":…,"rid":…,"ext":{…}}}, and the
     * other build methods repeat the same steps.
     */
    public String buildLockRoom(int extValue) throws JSONException {
        JSONObject extObject = buildExt("lock_room", extValue);
        JSONObject paramsObject = buildParamsJson();
        paramsObject.put("ext", extObject);
        JSONObject jsonObject = buildBaseJson();
        jsonObject.put("params", paramsObject);
        return jsonObject.toString();
    }


    public String buildConfMute(int extValue, int scope, String codeList) throws JSONException {
        JSONObject extObject = buildExt("conf_mute", extValue, scope, codeList);
        JSONObject paramsObject = buildParamsJson();
        paramsObject.put("ext", extObject);
        JSONObject jsonObject = buildBaseJson();
        jsonObject.put("params", paramsObject);
        return jsonObject.toString();
    }

    public String buildKickMember(int scope, String codeList) throws JSONException {
        // ext_value is fixed at 1 for kicks, so the caller chooses only the scope and the target
        // codes.
        JSONObject extObject = buildExt("kick_member", 1, scope, codeList);
        JSONObject paramsObject = buildParamsJson();
        paramsObject.put("ext", extObject);
        JSONObject jsonObject = buildBaseJson();
        jsonObject.put("params", paramsObject);
        return jsonObject.toString();
    }

    public String buildHandUp(int extValue, int scope, String codeList) throws JSONException {
        JSONObject extObject = buildExt("hand_up", extValue, scope, codeList);
        JSONObject paramsObject = buildParamsJson();
        paramsObject.put("ext", extObject);
        JSONObject jsonObject = buildBaseJson();
        jsonObject.put("params", paramsObject);
        return jsonObject.toString();
    }

    public String buildVideoEnable(int extValue, String codeList) throws JSONException {
        // scope is fixed at 1 here, whereas buildConfMute and buildHandUp take it from the caller.
        JSONObject extObject = buildExt("video_enable", extValue, 1, codeList);
        JSONObject paramsObject = buildParamsJson();
        paramsObject.put("ext", extObject);
        JSONObject jsonObject = buildBaseJson();
        jsonObject.put("params", paramsObject);
        return jsonObject.toString();
    }

    public String buildConfDismiss() throws JSONException {
        // Dismissal carries no targets: ext_value is 1, scope is 0 and there is no code_list.
        JSONObject extObject = buildExt("conf_dismiss", 1);
        JSONObject paramsObject = buildParamsJson();
        paramsObject.put("ext", extObject);
        JSONObject jsonObject = buildBaseJson();
        jsonObject.put("params", paramsObject);
        return jsonObject.toString();
    }


}
