package com.telnevio.weldefen.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanex.sdk.f.cmd.model.CmdEntity;
import com.zendanex.sdk.f.cmd.model.CmdMessageParser;
import com.zendanex.sdk.f.cmd.sender.CmdMessage;
import com.zendanex.sdk.f.cmd.sender.CmdMessageBuilder;
import com.zendanex.sdk.listener.CmdListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Command parsing: what the builder sends, the parser (as the room client calls it) turns back into calls. */
@RunWith(ConferenceTestRunner.class)
public class CmdParsingTest {

    private final List<String> calls = new ArrayList<>();
    private final List<CmdEntity> entities = new ArrayList<>();
    private final CmdListener listener = new CmdListener() {
        private void record(String name, CmdEntity entity) {
            calls.add(name);
            entities.add(entity);
        }

        @Override public void onConfMute(CmdEntity e) { record("onConfMute", e); }
        @Override public void onVideoEnable(CmdEntity e) { record("onVideoEnable", e); }
        @Override public void onHandUp(CmdEntity e) { record("onHandUp", e); }
        @Override public void onLockRoom(CmdEntity e) { record("onLockRoom", e); }
        @Override public void onKickMember(CmdEntity e) { record("onKickMember", e); }
        @Override public void onChangeHost(CmdEntity e) { record("onChangeHost", e); }
        @Override public void onScreenShare(CmdEntity e) { record("onScreenShare", e); }
        @Override public void onConfDismiss(CmdEntity e) { record("onConfDismiss", e); }
        @Override public void onConfGlobalMute(CmdEntity e) { record("onConfGlobalMute", e); }
    };

    /** As relayed: the message's params plus the sender's code. */
    private void deliver(String built, String sid) throws Exception {
        JSONObject params = new JSONObject(built).getJSONObject("params");
        params.put("sid", sid);
        listener.onCmdNotification(params);
    }

    @Test
    public void builtMessagesParseBack() throws Exception {
        CmdMessage.Params params = new CmdMessage.Params();
        params.setRoomId("room-1");
        params.setRid("room-1");
        CmdMessageBuilder builder = new CmdMessageBuilder(params);

        JSONObject lock = new JSONObject(builder.buildLockRoom(1));
        assertEquals("cmd", lock.getString("method"));
        assertEquals("room-1", lock.getJSONObject("params").getString("room"));

        deliver(builder.buildConfMute(2, 1, "a,b,"), "host");
        deliver(builder.buildKickMember(1, "c"), "host");
        deliver(builder.buildHandUp(3, 1, "d"), "host");
        deliver(builder.buildVideoEnable(0, "e"), "host");
        deliver(builder.buildConfDismiss(), "host");
        deliver(builder.buildLockRoom(1), "host");
        assertEquals(Arrays.asList("onConfMute", "onKickMember", "onHandUp", "onVideoEnable", "onConfDismiss", "onLockRoom"), calls);

        CmdEntity mute = entities.get(0);
        assertEquals(2, mute.getExtValue());
        assertEquals(1, mute.getScope());
        assertEquals(Arrays.asList("a", "b"), mute.getCodeList());
        assertEquals("host", mute.getSid());
        assertEquals(1, entities.get(1).getExtValue());
        assertEquals(1, entities.get(3).getScope());
        assertNull(entities.get(4).getCodeList());
    }

    @Test
    public void otherTypesAndBadNumbers() throws Exception {
        listener.onCmdNotification(new JSONObject("{\"sid\":\"h\",\"room\":\"r\",\"ext\":{\"ext_type\":\"change_host\",\"new_host_code\":\"n1\"}}"));
        listener.onCmdNotification(new JSONObject("{\"sid\":\"h\",\"room\":\"r\",\"ext\":{\"ext_type\":\"conf_global_mute\",\"ext_value\":\"x\",\"scope\":\"0\"}}"));
        listener.onCmdNotification(new JSONObject("{\"sid\":\"h\",\"room\":\"r\",\"ext\":{\"ext_type\":\"screen_share\",\"ext_value\":1,\"code_list\":\"s\"}}"));
        listener.onCmdNotification(new JSONObject("{\"sid\":\"h\",\"room\":\"r\",\"ext\":{\"ext_type\":\"unknown\"}}"));
        assertEquals(Arrays.asList("onChangeHost", "onConfGlobalMute", "onScreenShare"), calls);
        assertEquals("n1", entities.get(0).getNewHostCode());
        assertEquals(0, entities.get(1).getExtValue());
        assertEquals(1, entities.get(2).getExtValue());
    }
}
