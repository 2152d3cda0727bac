package com.telnevio.weldefen.main.vp.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.FastClickUtils;
import com.telnevio.stubs.server.ConferenceServer;
import com.telnevio.weldefen.main.data.account.Account;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServersCache;
import com.telnevio.weldefen.main.data.serverinfo.ServersConfig;
import com.telnevio.weldefen.main.db.DbManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.net.address.ServerAddresses;
import com.telnevio.weldefen.main.session.http.ServiceFactory;

import okhttp3.Dispatcher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Test setup shared by the conference app's tests: starts the stand-in server and points the app at it through its own settings only —
 * prefs "debug_config" (is_http_mode = true, env = 0) and the server list the config loop reads
 * first (ServersCache, with the local server before the env's default host so that host is never
 * asked) — then rebuilds the HTTP stack from those settings.
 */
public final class ShellTestSupport {

    public final ConferenceServer server;
    public final String address;

    private ShellTestSupport(ConferenceServer server) {
        this.server = server;
        this.address = "127.0.0.1:" + server.getPort();
    }

    public static ShellTestSupport start() throws Exception {
        ConferenceServer server = new ConferenceServer(0);
        server.start();
        ShellTestSupport support = new ShellTestSupport(server);
        support.pointAppAtServer();
        return support;
    }

    private void pointAppAtServer() {
        SPUtils.getInstance("debug_config").put("is_http_mode", true);
        DebugConfig.setEnv(0);
        ServersConfig.Servers servers = new ServersConfig.Servers();
        servers.setWeb_server(address);
        servers.setWeb_file_server(address);
        servers.setSdk_media_service(address + "/server-zendanex");
        List<String> ips = new ArrayList<>();
        ips.add(address);
        ips.add(ServerAddresses.getMeetingHost());
        servers.setAvailable_ip_list(ips);
        ServersCache.save(servers);
        ServerInfoMemory.getInstance().reset();
        ServiceFactory.reset();
        ZendaNexFacade.updateGlobalConfig();
        // each test starts signed out: the account singleton outlives the test's application
        AccountMemory.getInstance().reset();
        // and with no click of an earlier test held against its first one
        FastClickUtils.lastClickTime = 0;
    }

    /**
     * Waits out the app's fast-click guards (1 s at most) before the next tap: on the app's clock,
     * which the guards read, and on the wall clock, for the work still running in the background.
     */
    public static void passClickGuard() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        Thread.sleep(1100);
    }

    /** The app's runtime permission prompts, answered yes. */
    public static void answerPermissionPromptsYes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void stop() {
        // the app's requests still under way are answered now, onto this test's main looper (the
        // next test starts with it empty), not onto the next test's: a minute at most
        for (long end = System.currentTimeMillis() + 60000; !requestsDone() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(20_000_000L);
        }
        server.stop();
        if (DbManager.isInstanceCreated()) {
            DbManager.getInstance().close();
        }
    }

    /** Runs the main looper (background threads keep working) until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        return com.telnevio.weldefen.main.vp.EntryTestSupport.idleUntil(condition, timeoutMs);
    }

    /** True once the app's HTTP client has no request under way or waiting: each answer is on the main looper. */
    public static boolean requestsDone() {
        Dispatcher dispatcher = ServiceFactory.getUnsafeClient().dispatcher();
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
    }

    /** Plain form POST against the server as another client; returns {body, x-auth-token}. */
    public String[] post(String path, String token, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("x-auth-token", token);
        }
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        String newToken = c.getHeaderField("x-auth-token");
        return new String[]{body, newToken != null ? newToken : token};
    }

    public static JsonObject payload(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("payload");
    }

    /**
     * Logs a phone number in at the server (SMS code as the server issued it) and makes that the
     * app's account, as a phone login does: account fields, token, login state 2, saved.
     * Returns {account code, token}.
     */
    public String[] phoneLoginAsAppUser(String phone) throws Exception {
        post("/weldefen-ms/tool/send-sms", null, "phone", phone, "countryCode", "86");
        String[] login = post("/weldefen-ms/user/phone-login", null, "phone", phone,
                "verifyCode", server.smsCode(phone), "countryCode", "86");
        JsonObject json = payload(login[0]);
        Account account = new Account();
        account.setCode(json.get("code").getAsString());
        account.setUsername(json.has("username") && !json.get("username").isJsonNull() ? json.get("username").getAsString() : null);
        account.setPhone(phone);
        account.setUserConferenceId(json.has("userConferenceId") && !json.get("userConferenceId").isJsonNull()
                ? json.get("userConferenceId").getAsString() : null);
        AccountMemory.getInstance().updateAccount(account, false);
        AccountMemory.getInstance().updateToken(login[1], false);
        AccountMemory.getInstance().updateLoginState(2, true);
        return new String[]{account.getCode(), login[1]};
    }

    /** A meeting created at the server by the given token's account; returns the payload. */
    public JsonObject createMeeting(String token, String code, String topic) throws Exception {
        String[] created = post("/weldefen-ms/conference/create-conference", token,
                "code", code, "codeList", code, "conferenceName", topic, "userConferenceName", "Host");
        return payload(created[0]);
    }

    /** A fresh visitor at the server (another participant); returns {code, token}. */
    public String[] otherVisitor() throws Exception {
        String[] login = post("/weldefen-ms/user/visitors-to-login", null,
                "accountId", "peer-" + System.nanoTime(), "uuid", "peer-uuid");
        return new String[]{payload(login[0]).get("code").getAsString(), login[1]};
    }
}
