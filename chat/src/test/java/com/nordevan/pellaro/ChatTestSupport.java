package com.nordevan.pellaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.google.gson.Gson;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.retorfit.entity.ServersConfig;
import com.telnevio.stubs.chatserver.ChatServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test setup shared by the chat app's tests: starts the backend stand-in on this machine and points the app at it
 * through its own setting only, the cached server config (prefs "server_config", key "servers") that the network
 * layer reads before the env's reserved hosts.
 */
public final class ChatTestSupport {

    public final ChatServer server;
    public final String address;

    private ChatTestSupport(ChatServer server) {
        this.server = server;
        this.address = "127.0.0.1:" + server.getPort();
    }

    public static ChatTestSupport start() throws Exception {
        ChatServer server = new ChatServer(0);
        server.start();
        ChatTestSupport support = new ChatTestSupport(server);
        forgetSipCore();
        support.pointAppAtServer();
        return support;
    }

    private void pointAppAtServer() {
        ServersConfig.Servers servers = new ServersConfig.Servers();
        servers.setMainServer(address);
        servers.setFileServer(address);
        servers.setCloudServer(address);
        servers.setWebServer(address);
        servers.setSip_server(address);
        servers.setStat_server(address);
        RuntimeEnvironment.getApplication().getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
                .putString("servers", new Gson().toJson(servers)).commit();
    }

    /** The app's runtime permission prompts, answered yes. */
    public static void answerPermissionPromptsYes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
    }

    /** The services runStartedServices made that are not stopped yet, by class name. */
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> RUNNING =
            new java.util.HashMap<>();

    /**
     * What the system does with a started service: creates it (once) and hands it the start command; a stopped one
     * is destroyed.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> service = (Class<? extends android.app.Service>) type;
                org.robolectric.android.controller.ServiceController<?> running = RUNNING.get(type.getName());
                if (running == null) {
                    running = Robolectric.buildService(service, intent).create();
                    RUNNING.put(type.getName(), running);
                }
                running.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<?> stopped =
                    RUNNING.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
    }

    /** Runs the main looper and started services (background threads keep working) until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The account as a finished login leaves it stored (user code and session token). */
    public static void storeLoggedInAccount(String userCode) {
        com.nordevan.pellaro.retorfit.entity.Self self = new com.nordevan.pellaro.retorfit.entity.Self();
        self.setCode(userCode);
        self.setUsername(userCode);
        self.setToken("token-" + userCode);
        com.nordevan.pellaro.config.AppConfig3.saveSelf(self);
    }

    /** The last activity of that class the app asked to start since the previous call, or null. */
    public static Intent nextStarted(Class<?> activity) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** The next activity the app started of this class (others started meanwhile are passed over), or null. */
    public static Intent startedActivity(Class<?> type, long timeoutMs) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while (found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /** Logs in as a user does: account and password typed into LoginActivity, login clicked; returns the hub's intent. */
    public static Intent loginThroughApp(String account, String password) {
        android.app.Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return startedActivity(MainActivity.class, 10000);
    }

    /**
     * A second account's SIP core on this machine (the other party of a call), registered with the server's relay
     * under its password; the test drives it with iterate(), as a phone's main loop would.
     */
    public org.linphone.core.LinphoneCore peerCore(String code, String password,
                                                   org.linphone.core.LinphoneCoreListener listener) throws Exception {
        org.linphone.core.LinphoneCoreFactory factory = org.linphone.core.LinphoneCoreFactory.instance();
        org.linphone.core.LinphoneCore core = factory.createLinphoneCore(listener, RuntimeEnvironment.getApplication());
        core.addAuthInfo(factory.createAuthInfo(code, null, password, null, null, "127.0.0.1"));
        org.linphone.core.LinphoneProxyConfig cfg =
                factory.createProxyConfig(core, "sip:" + code + "@127.0.0.1", "sip:" + address, null);
        cfg.enableRegister(true);
        core.addProxyConfig(cfg);
        core.setDefaultProxyConfig(cfg);
        core.refreshRegisters();
        return core;
    }

    /**
     * The app keeps its SIP core in a static holder, made for the application of the test that logged in first; each
     * test's application starts its own (as a new process would), so a core left by an earlier test is ended here
     * (and the services it left running are forgotten).
     */
    private static void forgetSipCore() throws Exception {
        java.lang.reflect.Field holder = com.nordevan.pellaro.core.CoreHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        com.nordevan.pellaro.core.CoreHolder left = (com.nordevan.pellaro.core.CoreHolder) holder.get(null);
        if (left != null) {
            left.destroy();
            holder.set(null, null);
        }
        com.nordevan.pellaro.call.CallManager.getInstance().clear();
        RUNNING.clear();
        // taps are timed against the last one on the clock, which starts again with each test
        for (String last : new String[]{"lastClickTime", "lastDoubleClickTime"}) {
            java.lang.reflect.Field click = com.nordevan.pellaro.utils.ClickUtils.class.getDeclaredField(last);
            click.setAccessible(true);
            click.setLong(null, 0L);
        }
    }

    public void stop() {
        server.stop();
    }
}
