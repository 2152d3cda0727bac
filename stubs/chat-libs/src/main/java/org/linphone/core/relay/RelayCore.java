// Stand-in for the linphone 3.x SIP core (org.linphone.core.LinphoneCore, not served). It registers the account of
// the default proxy config with the SIP relay of the chat server stand-in (the server the app names as its SIP
// server), sends MESSAGEs and call signalling there over HTTP, and long-polls the relay for what other cores sent to
// it. Network work runs on the core's own threads; every callback (registration, call and message states, received
// messages) reaches the listeners inside iterate(), on the thread that drives the core, except the end of a call this
// core terminates or declines, which they hear during that call. Audio and video are plain.
package org.linphone.core.relay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

final class RelayCore implements LinphoneCore {

    private static final Logger LOG = Logger.getLogger("SipRelayCore");
    private static final int SEND_TIMEOUT_MS = 15_000;
    /** The relay answers a poll after at most this long when nothing arrives. */
    private static final int POLL_WAIT_S = 20;
    private static final int POLL_TIMEOUT_MS = (POLL_WAIT_S + 10) * 1000;
    private static final long RETRY_REGISTER_S = 10;

    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService network;
    private final Thread poller;
    private final Object pollLock = new Object();
    private final String instance = UUID.randomUUID().toString();

    private final List<RelayProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private volatile RelayProxyConfig defaultProxy;
    private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final List<RelayCall> calls = new CopyOnWriteArrayList<>();
    private final Map<String, RelayChatRoom> rooms = new LinkedHashMap<>();
    private final AtomicBoolean registerScheduled = new AtomicBoolean();

    /** The relay registration: its id, the relay's base URL, the proxy config it belongs to. */
    private volatile String regId;
    private volatile String regBase;
    private volatile RelayProxyConfig regConfig;
    private volatile long lastSeq;

    private volatile boolean destroyed;
    private volatile boolean reachable = true;
    private volatile boolean micMuted;
    private volatile int videoDevice;

    RelayCore(LinphoneCoreListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        network = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "sip-relay-send");
            t.setDaemon(true);
            return t;
        });
        poller = new Thread(this::pollLoop, "sip-relay-poll");
        poller.setDaemon(true);
        poller.start();
    }

    static void debug(String message) {
        if (RelayCoreFactory.debug) {
            LOG.info(message);
        } else {
            LOG.fine(message);
        }
    }

    // ---------------------------------------------------------------- driving

    private void post(Runnable r) {
        if (!destroyed) {
            pending.add(r);
        }
    }

    /**
     * Only runs the callbacks that the network threads queued. Sending and polling go on by
     * themselves whether or not iterate is called, unlike linphone, whose iterate does the SIP and
     * network work itself.
     */
    @Override
    public void iterate() {
        Runnable r;
        while ((r = pending.poll()) != null) {
            r.run();
        }
    }

    @Override
    public void addListener(LinphoneCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- accounts and registration

    @Override
    public void addProxyConfig(LinphoneProxyConfig proxyConfig) throws LinphoneCoreException {
        if (!(proxyConfig instanceof RelayProxyConfig) || ((RelayProxyConfig) proxyConfig).core() != this) {
            throw new LinphoneCoreException("not a proxy config of this core: " + proxyConfig);
        }
        if (!proxyConfigs.contains(proxyConfig)) {
            proxyConfigs.add((RelayProxyConfig) proxyConfig);
        }
        if (defaultProxy == null) {
            defaultProxy = (RelayProxyConfig) proxyConfig;
        }
    }

    @Override
    public void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig) {
        if (proxyConfig == null) {
            defaultProxy = null;
        } else if (proxyConfig instanceof RelayProxyConfig && proxyConfigs.contains(proxyConfig)) {
            defaultProxy = (RelayProxyConfig) proxyConfig;
        }
    }

    @Override
    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    @Override
    public void clearProxyConfigs() {
        proxyConfigs.clear();
        defaultProxy = null;
        dropRegistration();
    }

    @Override
    public void addAuthInfo(LinphoneAuthInfo info) {
        if (info != null) {
            authInfos.add(info);
        }
    }

    @Override
    public void clearAuthInfos() {
        authInfos.clear();
    }

    @Override
    public void refreshRegisters() {
        RelayProxyConfig cfg = defaultProxy;
        if (destroyed || cfg == null || !cfg.registerEnabled()) {
            return;
        }
        if (!reachable) {
            postRegistration(cfg, RegistrationState.RegistrationFailed, "Network unreachable");
            return;
        }
        scheduleRegister(0);
    }

    /** Called by a proxy config when its register switch changed. */
    void onProxyConfigChanged(RelayProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg)) {
            return;
        }
        if (cfg.registerEnabled()) {
            if (cfg == defaultProxy) {
                refreshRegisters();
            }
        } else if (cfg == defaultProxy) {
            dropRegistration();
            postRegistration(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    private void scheduleRegister(long delaySeconds) {
        if (destroyed || network.isShutdown() || !registerScheduled.compareAndSet(false, true)) {
            return;
        }
        try {
            network.schedule(this::register, delaySeconds, TimeUnit.SECONDS);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            registerScheduled.set(false);
        }
    }

    /** Registers the default proxy config's account at the relay (on the network thread). */
    private void register() {
        registerScheduled.set(false);
        RelayProxyConfig cfg = defaultProxy;
        if (destroyed || cfg == null || !cfg.registerEnabled() || !reachable) {
            return;
        }
        postRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        String user = cfg.identityAddress().getUserName();
        LinphoneAuthInfo auth = authFor(user);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("user", user);
        f.put("password", auth == null ? "" : auth.getPassword());
        f.put("expires", String.valueOf(cfg.getExpires()));
        f.put("instance", instance);
        String base = cfg.serverBase();
        if (regId != null && base.equals(regBase) && regConfig == cfg) {
            f.put("reg", regId);
        }
        try {
            RelayHttp.Answer a = RelayHttp.post(base, "api/sip/register", f, SEND_TIMEOUT_MS);
            if (cfg != defaultProxy || destroyed) {
                return;
            }
            if (a.ok()) {
                String id = a.payload.optString("reg", "");
                if (!id.equals(regId)) {
                    lastSeq = 0;
                }
                regBase = base;
                regConfig = cfg;
                regId = id;
                synchronized (pollLock) {
                    pollLock.notifyAll();
                }
                debug("registered " + user + " at " + base + " as " + id);
                postRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
            } else {
                debug("registration of " + user + " refused: " + a);
                postRegistration(cfg, RegistrationState.RegistrationFailed, a.msg);
            }
        } catch (IOException e) {
            debug("registration of " + user + " failed: " + e);
            postRegistration(cfg, RegistrationState.RegistrationFailed, "io error: " + e.getMessage());
            scheduleRegister(RETRY_REGISTER_S);
        }
    }

    private LinphoneAuthInfo authFor(String user) {
        for (LinphoneAuthInfo a : authInfos) {
            if (user != null && user.equals(a.getUsername())) {
                return a;
            }
        }
        return authInfos.isEmpty() ? null : authInfos.get(0);
    }

    /**
     * Ends the relay registration (the relay forgets it; what was queued for it is kept for the account). Runs on the
     * network thread after what was sent before it, so that a call's bye or a message still goes out first.
     */
    private void dropRegistration() {
        if (network.isShutdown()) {
            return;
        }
        network.execute(() -> {
            String id = regId;
            String base = regBase;
            regId = null;
            regConfig = null;
            if (id == null) {
                return;
            }
            Map<String, String> f = new LinkedHashMap<>();
            f.put("reg", id);
            try {
                RelayHttp.post(base, "api/sip/unregister", f, SEND_TIMEOUT_MS);
            } catch (IOException e) {
                debug("unregister failed: " + e);
            }
        });
    }

    private void postRegistration(RelayProxyConfig cfg, RegistrationState state, String message) {
        post(() -> {
            cfg.setState(state);
            for (LinphoneCoreListener l : listeners) {
                l.registrationState(this, cfg, state, message);
            }
        });
    }

    /** The own address: the default proxy config's identity. */
    SipAddress localAddress() {
        RelayProxyConfig cfg = defaultProxy;
        return cfg == null ? null : cfg.identityAddress();
    }

    private String domain() {
        SipAddress local = localAddress();
        return local == null ? null : local.getDomain();
    }

    private SipAddress addressOf(String user) {
        return new SipAddress(user, domain(), 0, null);
    }

    // ---------------------------------------------------------------- receiving

    private void pollLoop() {
        int failures = 0;
        while (!destroyed) {
            String id = regId;
            String base = regBase;
            if (id == null || !reachable) {
                synchronized (pollLock) {
                    try {
                        pollLock.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                continue;
            }
            Map<String, String> f = new LinkedHashMap<>();
            f.put("reg", id);
            f.put("after", String.valueOf(lastSeq));
            f.put("wait", String.valueOf(POLL_WAIT_S));
            try {
                RelayHttp.Answer a = RelayHttp.post(base, "api/sip/poll", f, POLL_TIMEOUT_MS);
                failures = 0;
                if (!id.equals(regId)) {
                    continue;
                }
                if (!a.ok()) {
                    // the relay no longer knows this registration: register again
                    debug("poll refused: " + a);
                    regId = null;
                    scheduleRegister(0);
                    continue;
                }
                JSONArray events = a.payload.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    final JSONObject ev = events.optJSONObject(i);
                    if (ev == null) {
                        continue;
                    }
                    long seq = ev.optLong("seq", 0);
                    if (seq <= lastSeq) {
                        continue;
                    }
                    lastSeq = seq;
                    debug("event " + ev);
                    post(() -> onEvent(ev));
                }
            } catch (IOException e) {
                failures++;
                debug("poll failed: " + e);
                if (failures >= 3 && id.equals(regId)) {
                    regId = null;
                    scheduleRegister(0);
                }
                try {
                    Thread.sleep(Math.min(5000, 500L * failures));
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** One event the relay delivered (on the thread that drives the core). */
    private void onEvent(JSONObject ev) {
        String kind = ev.optString("kind", "");
        if ("message".equals(kind)) {
            onMessage(ev);
            return;
        }
        if ("invite".equals(kind)) {
            onInvite(ev);
            return;
        }
        RelayCall call = findCall(ev.optString("call_id", ""));
        if (call == null || call.isTerminated()) {
            return;
        }
        switch (kind) {
            case "ringing":
                if (call.state == LinphoneCall.State.OutgoingInit || call.state == LinphoneCall.State.OutgoingProgress) {
                    changeState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
                }
                break;
            case "accept":
                if (call.isOutgoingPending()) {
                    boolean video = ev.optBoolean("video", false);
                    RelayCallParams remote = new RelayCallParams(video);
                    call.remoteParams = remote;
                    RelayCallParams mine = call.params.copy();
                    mine.setVideoEnabled(mine.getVideoEnabled() && video);
                    call.params = mine;
                    changeState(call, LinphoneCall.State.Connected, "Connected");
                    changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
                }
                break;
            case "decline": {
                Reason reason = reasonOf(ev.optString("reason", ""), Reason.Declined);
                call.setError(reason, codeOf(reason), ev.optString("body", reason.name()));
                end(call, reason == Reason.Declined ? LinphoneCall.State.CallEnd : LinphoneCall.State.Error,
                        "Call declined");
                break;
            }
            case "cancel":
                call.setError(Reason.None, 487, ev.optString("body", "Request terminated"));
                end(call, LinphoneCall.State.CallEnd, ev.optString("body", "Call terminated"));
                break;
            case "bye":
                call.setError(Reason.None, 0, null);
                end(call, LinphoneCall.State.CallEnd, "Call terminated");
                break;
            case "pause":
                if (!call.isRinging() && !call.isOutgoingPending()) {
                    call.remotePaused = true;
                    changeState(call, call.settledState(), "Call paused by remote");
                }
                break;
            case "resume":
                if (!call.isRinging() && !call.isOutgoingPending()) {
                    call.remotePaused = false;
                    changeState(call, call.settledState(), "Call resumed by remote");
                }
                break;
            case "update":
                if (!call.isRinging() && !call.isOutgoingPending()) {
                    boolean video = ev.optBoolean("video", false);
                    call.remoteParams = new RelayCallParams(video);
                    RelayCallParams mine = call.params.copy();
                    mine.setVideoEnabled(video);
                    call.params = mine;
                    changeState(call, LinphoneCall.State.CallUpdatedByRemote, "Call updated by remote");
                    changeState(call, call.settledState(), "Call updated");
                }
                break;
            default:
                debug("unknown event " + kind);
        }
    }

    private void onMessage(JSONObject ev) {
        SipAddress from = addressOf(ev.optString("from", ""));
        SipAddress to = addressOf(ev.optString("to", ""));
        RelayChatRoom room = room(from);
        RelayChatMessage message = new RelayChatMessage(ev.optString("id", null), room, ev.optString("body", ""),
                ev.optString("content_type", "text/plain"), from, to, false, ev.optLong("time", System.currentTimeMillis()));
        JSONObject headers = ev.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String name = it.next();
                message.addCustomHeader(name, headers.optString(name, null));
            }
        }
        message.changeState(LinphoneChatMessage.State.Delivered);
        for (LinphoneCoreListener l : listeners) {
            l.messageReceived(this, room, message);
        }
    }

    private void onInvite(JSONObject ev) {
        String callId = ev.optString("call_id", "");
        if (callId.isEmpty() || findCall(callId) != null) {
            return;
        }
        SipAddress remote = addressOf(ev.optString("from", ""));
        String display = ev.optString("display", "");
        if (!display.isEmpty()) {
            remote.setDisplayName(display);
        }
        boolean video = ev.optBoolean("video", false);
        RelayCallParams remoteParams = new RelayCallParams(video);
        JSONObject headers = ev.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String name = it.next();
                remoteParams.addCustomHeader(name, headers.optString(name, null));
            }
        }
        RelayCall call = new RelayCall(callId, CallDirection.Incoming, localAddress(), remote,
                new RelayCallParams(video), remoteParams);
        calls.add(call);
        // the core answers an INVITE with "ringing" by itself
        sendCallEvent(call, "ringing", null, null);
        call.state = LinphoneCall.State.IncomingReceived;
        fireCallState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
    }

    // ---------------------------------------------------------------- call states

    private RelayCall findCall(String callId) {
        for (RelayCall c : calls) {
            if (c.callId.equals(callId)) {
                return c;
            }
        }
        return null;
    }

    /** Sets a call's state and tells the listeners (on the thread that drives the core). */
    private void changeState(RelayCall call, LinphoneCall.State state, String message) {
        if (call.isTerminated() && state != LinphoneCall.State.CallReleased) {
            return;
        }
        if (state == LinphoneCall.State.Connected && call.connectedAt == 0) {
            call.connectedAt = System.currentTimeMillis();
        }
        if ((state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) && call.endedAt == 0) {
            call.endedAt = System.currentTimeMillis();
        }
        call.state = state;
        if (state == LinphoneCall.State.CallReleased) {
            calls.remove(call);
        }
        fireCallState(call, state, message);
    }

    private void fireCallState(RelayCall call, LinphoneCall.State state, String message) {
        for (LinphoneCoreListener l : listeners) {
            l.callState(this, call, state, message);
        }
    }

    /** Ends a call: CallEnd or Error, then CallReleased. */
    private void end(RelayCall call, LinphoneCall.State state, String message) {
        if (call.isTerminated()) {
            return;
        }
        changeState(call, state, message);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private void postState(RelayCall call, LinphoneCall.State state, String message) {
        post(() -> changeState(call, state, message));
    }

    private static Reason reasonOf(String name, Reason fallback) {
        for (Reason r : Reason.values()) {
            if (r.name().equals(name)) {
                return r;
            }
        }
        return fallback;
    }

    /** The SIP status that goes with a reason. */
    private static int codeOf(Reason reason) {
        switch (reason) {
            case Declined:
                return 603;
            case Busy:
                return 486;
            case NotFound:
                return 404;
            case NotAnswered:
            case NoResponse:
                return 408;
            case DoNotDisturb:
            case TemporarilyUnavailable:
                return 480;
            case Unauthorized:
            case BadCredentials:
                return 401;
            case NotAcceptable:
                return 488;
            case NotImplemented:
                return 501;
            case Gone:
                return 410;
            case IOError:
            case ServerTimeout:
                return 503;
            default:
                return 0;
        }
    }

    private static Reason reasonOfStatus(int code) {
        switch (code) {
            case 401:
            case 407:
                return Reason.Unauthorized;
            case 404:
                return Reason.NotFound;
            case 408:
                return Reason.NotAnswered;
            case 480:
                return Reason.TemporarilyUnavailable;
            case 486:
                return Reason.Busy;
            case 488:
                return Reason.NotAcceptable;
            case 603:
                return Reason.Declined;
            default:
                return Reason.Unknown;
        }
    }

    /**
     * Sends one call event to the relay (on the network thread); {@code onResult} runs with the answer (null when the
     * relay could not be reached) on the network thread.
     */
    private void sendCallEvent(RelayCall call, String kind, Map<String, String> extra,
                               java.util.function.Consumer<RelayHttp.Answer> onResult) {
        if (network.isShutdown()) {
            return;
        }
        network.execute(() -> {
            String id = regId;
            RelayHttp.Answer answer = null;
            if (id != null) {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("reg", id);
                f.put("call_id", call.callId);
                f.put("to", call.remote.getUserName());
                if (extra != null) {
                    f.putAll(extra);
                }
                try {
                    answer = RelayHttp.post(regBase, "api/sip/" + kind, f, SEND_TIMEOUT_MS);
                } catch (IOException e) {
                    debug(kind + " of " + call.callId + " failed: " + e);
                }
            }
            if (onResult != null) {
                onResult.accept(answer == null ? new RelayHttp.Answer(1, id == null ? 401 : 503,
                        id == null ? "Not registered" : "Service unavailable", null) : answer);
            }
        });
    }

    // ---------------------------------------------------------------- placing and answering calls

    @Override
    public LinphoneAddress interpretUrl(String destination) throws LinphoneCoreException {
        SipAddress a = SipAddress.parse(destination);
        if (a.getUserName() != null && a.getDomain() == null) {
            return new SipAddress(a.getUserName(), domain(), 0, a.getDisplayName());
        }
        return a;
    }

    @Override
    public LinphoneCall invite(String destination) throws LinphoneCoreException {
        return inviteAddressWithParams(interpretUrl(destination), createCallParams(null));
    }

    @Override
    public LinphoneCall inviteAddressWithParams(LinphoneAddress destination, LinphoneCallParams params)
            throws LinphoneCoreException {
        if (destination == null || destination.getUserName() == null) {
            throw new LinphoneCoreException("no one to call");
        }
        if (destroyed || defaultProxy == null) {
            throw new LinphoneCoreException("no SIP account configured");
        }
        SipAddress to = destination instanceof SipAddress ? (SipAddress) destination
                : new SipAddress(destination.getUserName(), destination.getDomain(), destination.getPort(),
                destination.getDisplayName());
        RelayCallParams p = params instanceof RelayCallParams ? ((RelayCallParams) params).copy()
                : new RelayCallParams(params != null && params.getVideoEnabled());
        final RelayCall call = new RelayCall(UUID.randomUUID().toString(), CallDirection.Outgoing, localAddress(), to,
                p, null);
        call.state = LinphoneCall.State.OutgoingInit;
        calls.add(call);
        post(() -> fireCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call"));
        Map<String, String> f = new LinkedHashMap<>();
        f.put("video", String.valueOf(p.getVideoEnabled()));
        SipAddress local = localAddress();
        if (local != null && local.getDisplayName() != null) {
            f.put("display", local.getDisplayName());
        }
        if (!p.headers().isEmpty()) {
            f.put("headers", new JSONObject(p.headers()).toString());
        }
        sendCallEvent(call, "invite", f, a -> post(() -> {
            if (call.isTerminated()) {
                return;
            }
            if (a.ok()) {
                if (call.state == LinphoneCall.State.OutgoingInit) {
                    changeState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                }
            } else {
                Reason reason = reasonOfStatus(a.statusCode);
                call.setError(reason, a.statusCode, a.msg);
                end(call, LinphoneCall.State.Error, a.msg);
            }
        }));
        return call;
    }

    @Override
    public LinphoneCall getCurrentCall() {
        for (RelayCall c : calls) {
            LinphoneCall.State s = c.state;
            if (!c.isTerminated() && s != LinphoneCall.State.Paused && s != LinphoneCall.State.Pausing) {
                return c;
            }
        }
        return null;
    }

    @Override
    public LinphoneCall[] getCalls() {
        List<LinphoneCall> list = new ArrayList<>();
        for (RelayCall c : calls) {
            if (c.state != LinphoneCall.State.CallReleased) {
                list.add(c);
            }
        }
        return list.toArray(new LinphoneCall[0]);
    }

    @Override
    public boolean isIncall() {
        for (RelayCall c : calls) {
            if (!c.isTerminated()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public LinphoneCallParams createCallParams(LinphoneCall call) {
        if (call instanceof RelayCall) {
            return ((RelayCall) call).params.copy();
        }
        return new RelayCallParams(false);
    }

    private RelayCall own(LinphoneCall call) throws LinphoneCoreException {
        if (!(call instanceof RelayCall) || !calls.contains(call)) {
            throw new LinphoneCoreException("not a call of this core: " + call);
        }
        return (RelayCall) call;
    }

    @Override
    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        acceptCallWithParams(call, null);
    }

    @Override
    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        final RelayCall c = own(call);
        if (!c.isRinging() || c.answered) {
            throw new LinphoneCoreException("the call is not ringing: " + c);
        }
        c.answered = true;
        RelayCallParams remote = c.remoteParams;
        boolean video = params != null ? params.getVideoEnabled() && remote != null && remote.getVideoEnabled()
                : remote != null && remote.getVideoEnabled();
        RelayCallParams mine = params instanceof RelayCallParams ? ((RelayCallParams) params).copy() : c.params.copy();
        mine.setVideoEnabled(video);
        c.params = mine;
        Map<String, String> f = new LinkedHashMap<>();
        f.put("video", String.valueOf(video));
        sendCallEvent(c, "accept", f, a -> post(() -> {
            if (c.isTerminated()) {
                return;
            }
            if (a.ok()) {
                changeState(c, LinphoneCall.State.Connected, "Connected");
                changeState(c, LinphoneCall.State.StreamsRunning, "Streams running");
            } else {
                c.setError(reasonOfStatus(a.statusCode), a.statusCode, a.msg);
                end(c, LinphoneCall.State.Error, a.msg);
            }
        }));
    }

    @Override
    public void declineCall(LinphoneCall call, Reason reason) {
        if (!(call instanceof RelayCall)) {
            return;
        }
        RelayCall c = (RelayCall) call;
        if (!c.isRinging() || c.answered) {
            terminateCall(call);
            return;
        }
        c.answered = true;
        Reason r = reason == null ? Reason.Declined : reason;
        Map<String, String> f = new LinkedHashMap<>();
        f.put("reason", r.name());
        sendCallEvent(c, "decline", f, null);
        c.setError(r, codeOf(r), r.name());
        end(c, LinphoneCall.State.CallEnd, "Call declined");
    }

    @Override
    public void terminateCall(LinphoneCall call) {
        if (!(call instanceof RelayCall)) {
            return;
        }
        RelayCall c = (RelayCall) call;
        if (c.isTerminated()) {
            return;
        }
        if (c.isRinging() && !c.answered) {
            declineCall(c, Reason.Declined);
            return;
        }
        sendCallEvent(c, c.isOutgoingPending() ? "cancel" : "bye", null, null);
        c.setError(Reason.None, 0, null);
        end(c, LinphoneCall.State.CallEnd, "Call terminated");
    }

    @Override
    public void terminateAllCalls() {
        for (RelayCall c : calls) {
            terminateCall(c);
        }
    }

    private boolean running(RelayCall c) {
        return !c.isTerminated() && !c.isRinging() && !c.isOutgoingPending();
    }

    @Override
    public int pauseCall(LinphoneCall call) {
        if (!(call instanceof RelayCall) || !running((RelayCall) call) || ((RelayCall) call).localPaused) {
            return -1;
        }
        final RelayCall c = (RelayCall) call;
        c.localPaused = true;
        postState(c, LinphoneCall.State.Pausing, "Pausing call");
        sendCallEvent(c, "pause", null, a -> post(() -> {
            if (!c.isTerminated()) {
                changeState(c, c.settledState(), "Call paused");
            }
        }));
        return 0;
    }

    @Override
    public int resumeCall(LinphoneCall call) {
        if (!(call instanceof RelayCall) || !running((RelayCall) call) || !((RelayCall) call).localPaused) {
            return -1;
        }
        final RelayCall c = (RelayCall) call;
        c.localPaused = false;
        postState(c, LinphoneCall.State.Resuming, "Resuming call");
        sendCallEvent(c, "resume", null, a -> post(() -> {
            if (!c.isTerminated()) {
                changeState(c, c.settledState(), "Call resumed");
            }
        }));
        return 0;
    }

    @Override
    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (!(call instanceof RelayCall) || !running((RelayCall) call)) {
            return -1;
        }
        final RelayCall c = (RelayCall) call;
        RelayCallParams mine = params instanceof RelayCallParams ? ((RelayCallParams) params).copy() : c.params.copy();
        if (params != null) {
            mine.setVideoEnabled(params.getVideoEnabled());
        }
        c.params = mine;
        postState(c, LinphoneCall.State.CallUpdating, "Updating call");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("video", String.valueOf(mine.getVideoEnabled()));
        sendCallEvent(c, "update", f, a -> post(() -> {
            if (!c.isTerminated()) {
                changeState(c, c.settledState(), "Call updated");
            }
        }));
        return 0;
    }

    // ---------------------------------------------------------------- chat

    @Override
    public LinphoneChatRoom getOrCreateChatRoom(String to) {
        try {
            return room((SipAddress) interpretUrl(to));
        } catch (LinphoneCoreException e) {
            debug("no chat room for " + to + ": " + e.getMessage());
            return null;
        }
    }

    private RelayChatRoom room(SipAddress peer) {
        String key = peer.getUserName() + "@" + peer.getDomain();
        synchronized (rooms) {
            RelayChatRoom room = rooms.get(key);
            if (room == null) {
                room = new RelayChatRoom(this, peer);
                rooms.put(key, room);
            }
            return room;
        }
    }

    /** Sends a MESSAGE through the relay; its state goes InProgress, then Delivered or NotDelivered. */
    void sendMessage(RelayChatRoom room, final RelayChatMessage message) {
        post(() -> message.changeState(LinphoneChatMessage.State.InProgress));
        if (network.isShutdown()) {
            post(() -> message.changeState(LinphoneChatMessage.State.NotDelivered));
            return;
        }
        final String to = room.getPeerAddress().getUserName();
        network.execute(() -> {
            String id = regId;
            boolean delivered = false;
            if (id != null && to != null) {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("reg", id);
                f.put("to", to);
                f.put("id", message.id);
                f.put("body", message.getText() == null ? "" : message.getText());
                f.put("content_type", message.contentType());
                if (!message.headers().isEmpty()) {
                    f.put("headers", new JSONObject(message.headers()).toString());
                }
                try {
                    RelayHttp.Answer a = RelayHttp.post(regBase, "api/sip/message", f, SEND_TIMEOUT_MS);
                    delivered = a.ok();
                    if (!delivered) {
                        debug("message " + message.id + " to " + to + " refused: " + a);
                    }
                } catch (IOException e) {
                    debug("message " + message.id + " to " + to + " failed: " + e);
                }
            }
            final LinphoneChatMessage.State state = delivered ? LinphoneChatMessage.State.Delivered
                    : LinphoneChatMessage.State.NotDelivered;
            post(() -> message.changeState(state));
        });
    }

    // ---------------------------------------------------------------- devices (plain: no media)

    @Override
    public void muteMic(boolean muted) {
        // Only the flag is kept, since this stub has no audio stream to silence, whereas linphone
        // stops sending microphone sound while muted.
        micMuted = muted;
    }

    @Override
    public boolean isMicMuted() {
        return micMuted;
    }

    /**
     * The switch is ignored here and no audio route changes, unlike linphone, which moves call
     * audio to or from the loudspeaker.
     */
    @Override
    public void enableSpeaker(boolean enabled) {
    }

    @Override
    public void setVideoDevice(int id) {
        // The id is only stored and handed back by getVideoDevice; no camera is opened or
        // switched, unlike linphone, which selects that capture device.
        videoDevice = id;
    }

    @Override
    public int getVideoDevice() {
        return videoDevice;
    }

    /**
     * The window is ignored and no remote video is drawn, unlike linphone, which renders the
     * call's incoming video into it.
     */
    @Override
    public void setVideoWindow(Object window) {
    }

    /**
     * The window is ignored and no local camera preview appears, unlike linphone, which draws the
     * preview into it.
     */
    @Override
    public void setPreviewWindow(Object window) {
    }

    // ---------------------------------------------------------------- network and life

    @Override
    public void setNetworkReachable(boolean reachable) {
        boolean was = this.reachable;
        this.reachable = reachable;
        if (was && !reachable) {
            RelayProxyConfig cfg = regConfig;
            if (cfg != null) {
                postRegistration(cfg, RegistrationState.RegistrationNone, "Network unreachable");
            }
        } else if (!was && reachable) {
            synchronized (pollLock) {
                pollLock.notifyAll();
            }
        }
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        for (RelayCall c : calls) {
            if (!c.isTerminated()) {
                if (c.isRinging()) {
                    sendCallEvent(c, "decline", java.util.Collections.singletonMap("reason", Reason.Busy.name()), null);
                } else {
                    sendCallEvent(c, c.isOutgoingPending() ? "cancel" : "bye", null, null);
                }
            }
        }
        dropRegistration();
        destroyed = true;
        pending.clear();
        // what is queued (bye, unregister) still goes out; the poll ends when the relay drops the registration
        network.shutdown();
        LOG.log(Level.FINE, "core destroyed");
    }
}
