package com.telnevio.weldefen.main.vp.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;
import com.telnevio.weldefen.main.vp.login.PhoneLoginJobTest;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the settings job tests: the stand-in server and the app pointed at it come from
 * the entry tests' support; this adds the ways into the settings pages from the home screen.
 */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** The server list as the stand-in server's config.json gives it (what the app's config loop keeps). */
    static void useServerList(EntryTestSupport srv) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + srv.port + "/config.json").openConnection();
        JsonObject servers = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("servers");
        java.util.List<String> ips = new java.util.ArrayList<>();
        servers.getAsJsonArray("available_ip_list").forEach(e -> ips.add(e.getAsString()));
        com.telnevio.weldefen.main.data.serverinfo.ServersConfig.Servers s =
                new com.telnevio.weldefen.main.data.serverinfo.ServersConfig.Servers();
        s.setWeb_server(servers.get("web_server").getAsString());
        s.setSdk_media_service(servers.get("sdk_media_service").getAsString());
        s.setAvailable_ip_list(ips);
        com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory.getInstance().saveServers(s, false);
    }

    /** Waits for the next startActivityForResult of this action from the activity. */
    public static Intent waitForResultRequest(Activity activity, String action, long timeoutMs) {
        final Intent[] found = new Intent[1];
        EntryTestSupport.idleUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (action.equals(next.intent.getAction())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        if (found[0] == null) {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            throw new AssertionError(action + " was not asked for; latest dialog: " + d
                    + ", started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    + ", toast: " + toastText());
        }
        return found[0];
    }

    /** Starts each test signed out (the account singleton outlives a test in the same sandbox). */
    public static EntryTestSupport startServer() throws Exception {
        AccountMemory.getInstance().reset();
        return EntryTestSupport.start();
    }

    /** Signs in through the app's own phone login pages. */
    public static void signIn(EntryTestSupport srv, String phone) throws Exception {
        PhoneLoginJobTest.signInByPhone(srv, phone);
        drainStarted();
    }

    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The home title-bar button: HomeLogicHandler.openGeneralSettings opens the hub. */
    public static GeneralSettingActivity openHub(HomeActivity home) throws Exception {
        drainStarted();
        ShellTestSupport.passClickGuard();
        HomeLogicHandler.getInstance().openGeneralSettings(home, null);
        return launch(GeneralSettingActivity.class);
    }

    /** Waits for the next start of this activity and creates it from the started intent. */
    public static <T extends Activity> T launch(Class<T> cls) {
        Intent intent = EntryTestSupport.waitForStart(cls, 10000);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        EntryTestSupport.idleUntil(() -> true, 0);
        return activity;
    }

    /** Forgets activities started before now, so waitForStart sees only the next ones. */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // skip
        }
    }

    /** A click after the app's click guards (300 ms and 1000 ms windows) have passed. */
    public static void click(View view) throws Exception {
        ShellTestSupport.passClickGuard();
        view.performClick();
        EntryTestSupport.idleUntil(() -> true, 0);
    }

    /** The first fragment of this type in the activity. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Text of the latest toast (the app's toasts carry their text in a TextView), or null. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() instanceof android.widget.TextView) {
            return ((android.widget.TextView) toast.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The signed-in account as the server holds it (get-user-info with the app's token). */
    public static JsonObject serverAccount(EntryTestSupport srv) throws Exception {
        String[] answer = srv.post("/weldefen-ms/user/get-user-info", AccountMemory.getInstance().getToken());
        JsonObject json = JsonParser.parseString(answer[0]).getAsJsonObject();
        return json.has("payload") && json.get("payload").isJsonObject() ? json.getAsJsonObject("payload") : json;
    }
}
