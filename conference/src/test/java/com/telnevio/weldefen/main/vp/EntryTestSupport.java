package com.telnevio.weldefen.main.vp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telnevio.stubs.server.ConferenceServer;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared by the login / meeting-entry job tests: the stand-in server with the app pointed at it
 * ({@link ShellTestSupport}), and waits for asynchronous work (HTTP answers arrive on the main
 * looper).
 */
public final class EntryTestSupport {

    public final ShellTestSupport shell;
    public final ConferenceServer server;
    public final int port;

    private EntryTestSupport(ShellTestSupport shell) {
        this.shell = shell;
        this.server = shell.server;
        this.port = shell.server.getPort();
    }

    public static EntryTestSupport start() throws Exception {
        return new EntryTestSupport(ShellTestSupport.start());
    }

    public void stop() {
        shell.stop();
    }

    /** The SMS code the server issued to this phone (asks the server object, never a constant). */
    public String smsCode(String phone) {
        return server.smsCode(phone);
    }

    /**
     * Runs the main looper a frame at a time (and lets background threads work) until the
     * condition holds: what is due now, bounded because a view that reposts itself each frame
     * (a scroller) never runs out at a fixed time, then the clock moves on by one frame. A cap over a
     * second waits for the app's own work and is raised to a minute at least, as a loaded machine
     * needs (the met condition ends it at once); a cap of a second or less is a pause.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + (timeoutMs <= 1000 ? timeoutMs : Math.max(timeoutMs, 60000));
        org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            for (int i = 0; i < 500 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits for the next started activity of the given class; others started meanwhile are skipped. */
    public static Intent waitForStart(Class<?> activity, long timeoutMs) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        if (found[0] == null) {
            throw new AssertionError(activity.getSimpleName() + " was not started");
        }
        return found[0];
    }

    /** Form POST to the server as another participant; returns {body, x-auth-token}. */
    public String[] post(String path, String token, String... fields) throws Exception {
        return shell.post(path, token, fields);
    }

    /** Another participant (a visitor) creates a meeting; returns {inviteId, conferenceUri, token, payload json}. */
    public String[] otherPeerCreatesMeeting(String topic) throws Exception {
        String[] login = post("/weldefen-ms/user/visitors-to-login", null,
                "accountId", "peer-" + System.nanoTime(), "uuid", "peer-uuid", "isOversea", "0");
        com.google.gson.JsonObject account = com.google.gson.JsonParser.parseString(login[0])
                .getAsJsonObject().getAsJsonObject("payload");
        String[] created = post("/weldefen-ms/conference/create-conference", login[1],
                "code", account.get("code").getAsString(), "codeList", account.get("code").getAsString(),
                "conferenceName", topic, "userConferenceName", "Peer");
        com.google.gson.JsonObject conf = com.google.gson.JsonParser.parseString(created[0])
                .getAsJsonObject().getAsJsonObject("payload");
        return new String[]{conf.get("conferenceInviteId").getAsString(),
                conf.get("conferenceUri").getAsString(), created[1], conf.toString()};
    }

    /** The meeting's host (another participant) locks or unlocks the room through the command endpoint. */
    public void lockRoom(String[] meeting, int lock) throws Exception {
        String cmd = "{\"method\":\"cmd\",\"params\":{\"room\":\"" + meeting[1] + "\",\"rid\":\""
                + meeting[1] + "\",\"ext\":{\"ext_type\":\"lock_room\",\"ext_value\":" + lock
                + ",\"scope\":\"all\",\"code_list\":\"\"}}}";
        post("/weldefen-ms/conference/set", meeting[2], "setContent", cmd);
    }

    /** The presenter of the home page's current fragment (what its buttons call). */
    public static com.telnevio.weldefen.main.vp.home.BaseHomePresenter homePresenter(
            com.telnevio.weldefen.main.vp.home.HomeActivity home) throws Exception {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.telnevio.weldefen.main.vp.home.BaseHomeFragment) {
                java.lang.reflect.Field field = com.telnevio.weldefen.main.vp.home.BaseHomeFragment.class
                        .getDeclaredField("presenter");
                field.setAccessible(true);
                Object presenter = field.get(f);
                if (presenter != null) {
                    return (com.telnevio.weldefen.main.vp.home.BaseHomePresenter) presenter;
                }
            }
        }
        throw new AssertionError("home shows no fragment with a presenter");
    }
}
