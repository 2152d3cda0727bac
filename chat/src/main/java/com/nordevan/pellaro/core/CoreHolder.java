package com.nordevan.pellaro.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.event.RegistrationEvent;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

import java.io.File;

/**
 * Holds the SIP core that VanishService starts: creates it, registers the logged-in account
 * (user code, token as password) with the SIP server of the server config, drives its iterate
 * loop on the main thread and follows the registration state.
 */
public class CoreHolder {

    private static final String TAG = "CoreHolder";
    private static final long ITERATE_INTERVAL = 20L;

    private static CoreHolder instance;
    private static volatile boolean idle = true;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The meeting invitations not yet shown, by group. */
    private final java.util.Map<String, com.nordevan.pellaro.database.dao.domain.ChatMsg> invitations =
            java.util.Collections.synchronizedMap(new java.util.HashMap<>());
    private LinphoneCore core;
    private boolean tcpTunnel;

    /** Last registration state reported by the core. */
    public LinphoneCore.RegistrationState registrationState = LinphoneCore.RegistrationState.RegistrationNone;

    private final Runnable iterate = new Runnable() {
        @Override
        public void run() {
            LinphoneCore lc = core;
            if (lc == null) {
                return;
            }
            lc.iterate();
            handler.postDelayed(this, ITERATE_INTERVAL);
        }
    };

    private final LinphoneCoreListenerBase listener = new LinphoneCoreListenerBase() {
        @Override
        public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
                                      LinphoneCore.RegistrationState state, String message) {
            registrationState = state;
            LogUtils.info(TAG, "registrationState " + state + " " + message);
            EventBus.getDefault().post(new RegistrationEvent(state, message));
        }

        @Override
        public void messageReceived(LinphoneCore lc, org.linphone.core.LinphoneChatRoom chatRoom,
                                    org.linphone.core.LinphoneChatMessage message) {
            onMessage(message == null ? null : message.getText());
        }
    };

    /**
     * A chat message arrived over SIP (the sender's ChatMsg as JSON): control messages go to their
     * handlers, others are stored and the chat screens are told.
     */
    private void onMessage(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        com.nordevan.pellaro.database.dao.domain.ChatMsg msg;
        try {
            msg = com.nordevan.pellaro.utils.GsonHelper.getInstance().getSafeGson()
                    .fromJson(text, com.nordevan.pellaro.database.dao.domain.ChatMsg.class);
        } catch (com.google.gson.JsonParseException e) {
            LogUtils.w(TAG, "bad message: " + e);
            return;
        }
        if (msg == null || msg.getType() == null || handleNotice(msg)) {
            return;
        }
        String remote = com.nordevan.pellaro.database.dao.domain.ChatMsg.getRemoteCode(msg);
        boolean troop = com.nordevan.pellaro.database.dao.domain.ChatMsg.isTroopMsg(msg);
        com.nordevan.pellaro.database.biz.chat.ChatMsgBiz biz =
                com.nordevan.pellaro.database.DatabaseManager.getBiz(com.nordevan.pellaro.database.biz.chat.ChatMsgBiz.class);
        if (biz != null && !TextUtils.isEmpty(remote)
                && (msg.getId() == null || !biz.isExist(troop, remote, msg.getId()))) {
            biz.saveMsg(troop, remote, msg, true, true);
        }
        EventBus.getDefault().post(new com.nordevan.pellaro.event.ChatMsgUpdateEvent(remote, 1, msg));
        if (com.nordevan.pellaro.utils.DeviceUtils.isAppInBackground(context)) {
            com.nordevan.pellaro.manager.CallNotifier.notifyMessage(msg);
        }
    }

    /**
     * A notice that is no chat message goes to its handler, the same whether it came over SIP or by
     * the sync (DataSyncHelper); false for a chat message.
     */
    public boolean handleNotice(com.nordevan.pellaro.database.dao.domain.ChatMsg msg) {
        String type = msg.getType();
        String remote = com.nordevan.pellaro.database.dao.domain.ChatMsg.getRemoteCode(msg);
        boolean troop = com.nordevan.pellaro.database.dao.domain.ChatMsg.isTroopMsg(msg);
        com.nordevan.pellaro.database.biz.chat.ChatMsgBiz biz =
                com.nordevan.pellaro.database.DatabaseManager.getBiz(com.nordevan.pellaro.database.biz.chat.ChatMsgBiz.class);
        if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_COMPOSE.equals(type)) {
            EventBus.getDefault().post(new com.nordevan.pellaro.event.ComposeStateEvent(msg.getScode(),
                    com.nordevan.pellaro.utils.NumberParser.parseInt(msg.getContent(), 0)));
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_CONF_STATE.equals(type)
                || com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_CONF_MUTE_STATE.equals(type)) {
            EventBus.getDefault().post(new com.nordevan.pellaro.event.ConfStateEvent(msg.getGcode(),
                    msg.getBody() == null ? null : msg.getBody().getMlist()));
            // the server's state of a meeting with nobody in it: the meeting ended, its invitation waits no more
            boolean going = !com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_CONF_STATE.equals(type);
            if (msg.getBody() != null && msg.getBody().getMlist() != null) {
                for (com.nordevan.pellaro.database.dao.domain.ChatMsg.Body.DataList m : msg.getBody().getMlist()) {
                    going |= m != null && "ACTIVE".equals(m.getState());
                }
            }
            if (!going) {
                invitations.remove(msg.getGcode());
            }
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_CONFERENCE_INVITE.equals(type)) {
            invitations.put(msg.getGcode(), msg);
            openInvitations();
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_WITHDRAW.equals(type)) {
            com.nordevan.pellaro.database.dao.domain.ChatMsg old = biz == null ? null : biz.queryById(msg.getContent());
            if (old != null) {
                com.nordevan.pellaro.presenter.BurnMsgPresenter.markWithdrawn(old);
                biz.updateChatMsg(troop, remote, old, false, old.getSendState());
                EventBus.getDefault().post(new com.nordevan.pellaro.event.ChatMsgUpdateEvent(remote, 4, old));
            }
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_MARK_READ.equals(type)) {
            // {"gcode": group or "", "ids": [ids of our messages the sender has read]}
            java.util.List<String> ids = new java.util.ArrayList<>();
            String gcode = null;
            try {
                com.google.gson.JsonObject o = new com.google.gson.JsonParser().parse(msg.getContent()).getAsJsonObject();
                if (o.has("gcode") && !o.get("gcode").isJsonNull()) {
                    gcode = o.get("gcode").getAsString();
                }
                if (o.has("ids") && o.get("ids").isJsonArray()) {
                    for (com.google.gson.JsonElement el : o.getAsJsonArray("ids")) {
                        ids.add(el.getAsString());
                    }
                }
            } catch (com.google.gson.JsonParseException | IllegalStateException e) {
                LogUtils.w(TAG, "markread content: " + e);
            }
            if (ids.isEmpty()) {
                EventBus.getDefault().post(new com.nordevan.pellaro.event.ChatMsgUpdateEvent(remote, 5, msg));
            } else {
                String chat = !TextUtils.isEmpty(gcode) ? gcode : msg.getScode();
                EventBus.getDefault().post(new com.nordevan.pellaro.event.ChatMsgUpdateEvent(chat, 5, ids, msg.getScode()));
            }
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_BURNT.equals(type)) {
            // the reader burnt our message (content: its id; subtype: its group, if any): mark it read by them
            String chat = !TextUtils.isEmpty(msg.getSubtype()) ? msg.getSubtype() : msg.getScode();
            // stored on the message: read, and the reader read in its group read list
            com.nordevan.pellaro.database.dao.domain.ChatMsg burnt = biz == null ? null : biz.queryById(msg.getContent());
            if (burnt != null) {
                burnt.setMarkRead(true);
                if (burnt.getBody() != null && burnt.getBody().getBurnReadList() != null) {
                    for (com.nordevan.pellaro.database.dao.domain.ChatMsg.Body.BurnRead read : burnt.getBody().getBurnReadList()) {
                        if (read.getCode() != null && read.getCode().equals(msg.getScode())) {
                            read.setRead(true);
                        }
                    }
                }
                biz.updateChatMsg(com.nordevan.pellaro.database.dao.domain.ChatMsg.isTroopMsg(burnt),
                        com.nordevan.pellaro.database.dao.domain.ChatMsg.getRemoteCode(burnt), burnt);
            }
            EventBus.getDefault().post(new com.nordevan.pellaro.event.ChatMsgUpdateEvent(chat, 5,
                    java.util.Collections.singletonList(msg.getContent()), msg.getScode()));
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_CONTACT_APPLY.equals(type)
                || com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_GAPPLY.equals(type)
                || com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_DINV.equals(type)
                || com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_DAPPLY.equals(type)) {
            com.nordevan.pellaro.core.sync.DataSyncHelper.requestArrived();
        } else if (com.nordevan.pellaro.database.dao.domain.ChatMsg.TYPE_CONTACT_AGREE.equals(type)) {
            // a friend request accepted (to or by this account): the friend list follows, as after an accept, and a list
            // loaded later (the contacts tab made after the login's pull) asks the server
            com.nordevan.pellaro.database.DatabaseManager.putValue(com.nordevan.pellaro.presenter.UserListPresenter.KEY_FRIENDS_CHANGED, "1");
            EventBus.getDefault().post(new com.nordevan.pellaro.event.ContactListChangedEvent(true));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Opens the meeting invitations kept, once no pull runs: a later page of the pull may end their meeting, and the
     * pull calls this at its end. Before the hub is up the invitation screen waits for the hub's start, to show over
     * it, unless its meeting ends first.
     */
    public static void openInvitations() {
        CoreHolder h = instance;
        if (h == null || com.nordevan.pellaro.core.sync.DataSyncHelper.isPulling()) {
            return;
        }
        for (com.nordevan.pellaro.database.dao.domain.ChatMsg msg : new java.util.ArrayList<>(h.invitations.values())) {
            Runnable open = () -> {
                if (h.invitations.remove(msg.getGcode(), msg)) {
                    new com.nordevan.pellaro.core.message.CallMessageHandler(h.context, false).process(msg);
                }
            };
            h.handler.post(() -> {
                if (com.nordevan.pellaro.manager.ActivityStack.getInstance().hasActivity(com.nordevan.pellaro.activity.MainActivity.class)) {
                    open.run();
                } else {
                    com.nordevan.pellaro.presenter.ChainDealHelper.add(open);
                }
            });
        }
    }

    /** Drops the meeting invitations kept (the user is cleared): an opening queued for them opens nothing. */
    public static void dropInvitations() {
        CoreHolder h = instance;
        if (h != null) {
            h.invitations.clear();
        }
    }

    private CoreHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CoreHolder getInstance() {
        if (instance == null) {
            instance = new CoreHolder(VanishApplication.getAppContext());
        }
        return instance;
    }

    public static CoreHolder get() {
        return getInstance();
    }

    /** The running core; null before start() or after destroy(). */
    public static LinphoneCore getCore() {
        CoreHolder h = instance;
        return h == null ? null : h.core;
    }

    public static LinphoneCore getLc() {
        return getCore();
    }

    public static LinphoneCore getLinphoneCore() {
        return getCore();
    }

    /** Phone line state (from the phone-state receiver): busy on the phone means not idle. */
    public static void setIdle(boolean isIdle) {
        idle = isIdle;
    }

    public static boolean isIdle() {
        return idle;
    }

    /** Creates the core when needed and registers the logged-in account. */
    public synchronized void start() {
        if (!SessionConfig.isLoggedIn(context)) {
            LogUtils.warn(TAG, "start: not logged in");
            return;
        }
        if (core == null) {
            try {
                LinphoneCoreFactory.instance().setDebugMode(DebugConfig.isLinphoneLogOpen(context), TAG);
                core = LinphoneCoreFactory.instance().createLinphoneCore(listener, context);
            } catch (LinphoneCoreException e) {
                ExceptionUtils.handle(e);
                return;
            }
            handler.post(iterate);
            com.nordevan.pellaro.call.CallManager.getInstance().attachCore(core);
        }
        register();
    }

    /** (Re)creates the account's proxy config and auth info from the stored session. */
    public synchronized void register() {
        if (core == null) {
            return;
        }
        String user = SessionConfig.getUserCode(context);
        String password = SessionConfig.getToken(context);
        String server = ApiUrls.getSipServer();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(server)) {
            LogUtils.warn(TAG, "register: no user or sip server");
            return;
        }
        String host = server.replaceFirst("^sips?:", "").replaceFirst("^[a-z]+://", "");
        String domain = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        try {
            core.clearProxyConfigs();
            core.clearAuthInfos();
            LinphoneAuthInfo auth = LinphoneCoreFactory.instance().createAuthInfo(user, null, password, null, null, domain);
            core.addAuthInfo(auth);
            String identity = "sip:" + user + "@" + domain;
            String proxy = "sip:" + host + (tcpTunnel ? ";transport=tcp" : "");
            LinphoneProxyConfig cfg = LinphoneCoreFactory.instance().createProxyConfig(core, identity, proxy, null);
            cfg.enableRegister(true);
            cfg.setExpires(DebugConfig.getRegistrationExpirationTime());
            core.addProxyConfig(cfg);
            core.setDefaultProxyConfig(cfg);
            core.refreshRegisters();
        } catch (LinphoneCoreException e) {
            ExceptionUtils.handle(e);
        }
    }

    /** Ends the registration (the account stays configured). */
    public synchronized void unregister() {
        if (core == null) {
            return;
        }
        LinphoneProxyConfig cfg = core.getDefaultProxyConfig();
        if (cfg != null) {
            cfg.edit();
            cfg.enableRegister(false);
            cfg.done();
        }
        registrationState = LinphoneCore.RegistrationState.RegistrationCleared;
    }

    /** Registers again (e.g. after the network came back). */
    public void refresh() {
        LinphoneCore lc = core;
        if (lc != null) {
            lc.refreshRegisters();
        }
    }

    public void onNetworkChanged(ConnectivityManager cm, boolean noConnectivity) {
        LinphoneCore lc = core;
        if (lc == null) {
            return;
        }
        lc.setNetworkReachable(!noConnectivity);
        if (!noConnectivity) {
            lc.refreshRegisters();
        }
    }

    public void setTcpTunnel(boolean enabled) {
        tcpTunnel = enabled;
        register();
    }

    public String getConfigPath() {
        return new File(context.getFilesDir(), "linphonerc").getAbsolutePath();
    }

    public void enableCamera(LinphoneCall call, boolean enabled) {
        if (call != null) {
            call.enableCamera(enabled);
        }
    }

    /** Switches video on in the current call. */
    public void addVideo() {
        LinphoneCore lc = core;
        LinphoneCall call = lc == null ? null : lc.getCurrentCall();
        if (call != null) {
            updateCall(call, true);
        }
    }

    public void updateCall(LinphoneCall call, boolean video) {
        LinphoneCore lc = core;
        if (lc == null || call == null) {
            return;
        }
        LinphoneCallParams params = lc.createCallParams(call);
        params.setVideoEnabled(video);
        lc.updateCall(call, params);
    }

    public synchronized void destroy() {
        handler.removeCallbacks(iterate);
        if (core != null) {
            core.destroy();
            core = null;
        }
        registrationState = LinphoneCore.RegistrationState.RegistrationNone;
    }
}
