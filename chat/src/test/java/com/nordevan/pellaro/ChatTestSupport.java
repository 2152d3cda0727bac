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

    /** What the system does with a started service: creates it and hands it the start command. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> service = (Class<? extends android.app.Service>) type;
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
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

    public void stop() {
        server.stop();
    }

    /** Opens the hub of this login on its Workbench tab (tab 2) and waits for the app groups to show. */
    public static org.robolectric.android.controller.ActivityController<MainActivity> openWorkbench(Intent hub) {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, hub).setup().visible();
        MainActivity main = controller.get();
        main.findViewById(R.id.radio_official_account).performClick();
        idleUntil(() -> !appNames(main.findViewById(R.id.rv_system_apps)).isEmpty(), 8000);
        return controller;
    }

    /** The names a workbench app grid shows, in order (laid out as on a 1080 px wide screen). */
    public static java.util.List<String> appNames(android.support.v7.widget.RecyclerView grid) {
        java.util.List<String> names = new java.util.ArrayList<>();
        if (grid == null || grid.getAdapter() == null) {
            return names;
        }
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : firstText(holder.itemView));
        }
        return names;
    }

    /** The item of the workbench's system app grid with this name. */
    public static android.view.View workbenchApp(android.app.Activity main, String name) {
        android.support.v7.widget.RecyclerView grid = main.findViewById(R.id.rv_system_apps);
        int index = appNames(grid).indexOf(name);
        if (index < 0) {
            throw new AssertionError("no app " + name + " in " + appNames(grid));
        }
        return grid.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String firstText(android.view.View view) {
        if (view instanceof android.widget.TextView && !"-".contentEquals(((android.widget.TextView) view).getText())) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static int clockJumps;

    /**
     * Starts this test's clock an hour past anything an earlier test in the same sandbox reached: the app keeps its
     * last tap time statically (ClickUtils), and a later test's clock starts again near zero.
     */
    public static void clockPastEarlierTests() {
        android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + ++clockJumps * 3600_000L);
    }
}
