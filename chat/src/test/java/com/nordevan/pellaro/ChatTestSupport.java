package com.nordevan.pellaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.widget.EditText;

import com.google.gson.Gson;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.retorfit.entity.ServersConfig;
import com.telnevio.stubs.chatserver.ChatServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        freshClickClock();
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

    /**
     * The app's fast-click guard remembers its last click in a static field, which outlives a test in the shared
     * sandbox while each test's clock starts anew: as in a fresh process on a phone, whose clock since boot is far
     * past it, the last click lies long ago.
     */
    private static void freshClickClock() throws ReflectiveOperationException {
        for (String name : new String[] {"lastClickTime", "lastDoubleClickTime"}) {
            java.lang.reflect.Field field = com.nordevan.pellaro.utils.ClickUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, Long.MIN_VALUE / 2);
        }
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
     * is destroyed. The activity manager lists the services running.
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
        java.util.List<android.app.ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
        for (String name : RUNNING.keySet()) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(app, name);
            running.add(info);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** The first view of the tree under root (root first, then each child's tree in order) that matches, or null. */
    public static View firstView(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = firstView(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the step that makes the server send a meeting state of the group, then waits, with the caller's wait, until the app's bus has delivered it. */
    public static boolean confStateDelivered(String groupCode, java.util.concurrent.Callable<?> send,
            Predicate<BooleanSupplier> waiter) throws Exception {
        boolean[] heard = new boolean[1];
        Object after = new Object() {
            public void onEventMainThread(com.nordevan.pellaro.event.ConfStateEvent state) {
                heard[0] |= groupCode.equals(state.getGroupCode());
            }
        };
        com.ypy.eventbus.EventBus.getDefault().register(after);
        send.call();
        boolean delivered = waiter.test(() -> heard[0]);
        com.ypy.eventbus.EventBus.getDefault().unregister(after);
        return delivered;
    }

    /**
     * Runs the main looper and started services (background threads keep working) until the condition holds. A cap
     * over a second waits for the app's own work and is raised to a minute at least, as a loaded machine needs (the
     * met condition ends it at once); a cap of a second or less is a pause for the work the looper has been handed.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + (timeoutMs <= 1000 ? timeoutMs : Math.max(timeoutMs, 60000));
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

    /** The contrast ratio of a text colour on its background colour (1 to 21; words read from about 3). */
    public static double contrast(int text, int background) {
        double a = android.graphics.Color.luminance(text) + 0.05, b = android.graphics.Color.luminance(background) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** Taps the contacts half of a picker's segment bar. */
    public static void tapContactsTab(android.app.Activity picker) {
        android.view.View segments = picker.findViewById(R.id.segment_control_bottom);
        long t = android.os.SystemClock.uptimeMillis();
        segments.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
                segments.getWidth() * 0.75f, 5, 0));
        segments.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP,
                segments.getWidth() * 0.75f, 5, 0));
    }

    /** Whether the app's pull of what the server kept for the account is under way. */
    public static boolean pulling() {
        try {
            java.lang.reflect.Field running = com.nordevan.pellaro.core.sync.DataSyncHelper.class
                    .getDeclaredField("RUNNING");
            running.setAccessible(true);
            return ((java.util.concurrent.atomic.AtomicBoolean) running.get(null)).get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account as a finished login leaves it stored (user code and session token). */
    public static void storeLoggedInAccount(String userCode) {
        com.nordevan.pellaro.retorfit.entity.Self self = new com.nordevan.pellaro.retorfit.entity.Self();
        self.setCode(userCode);
        self.setUsername(userCode);
        self.setToken("token-" + userCode);
        com.nordevan.pellaro.config.SessionConfig.saveSelf(self);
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
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup().visible();
        android.app.Activity login = controller.get();
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent hub = startedActivity(MainActivity.class, 10000);
        if (hub != null) {
            // the hub covers the login screen, which the system then stops (and destroys, as it finished)
            controller.pause().stop();
            if (login.isFinishing()) {
                controller.destroy();
            }
        }
        return hub;
    }

    /** The names of the group list kept in memory, which a group list shows first (read as the app's presenter does). */
    public static java.util.List<String> keptGroupNames() {
        java.util.List<String> kept = new java.util.ArrayList<>();
        new com.nordevan.pellaro.presenter.GroupCategoryPresenter(
                new com.nordevan.pellaro.presenter.GroupCategoryPresenter.GroupCategoryCallback() {
            @Override
            public void onListLoaded(java.util.List<com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo> list) {
                list.forEach(group -> kept.add(group.getName()));
            }
        }).getGroupCategoryList(com.nordevan.pellaro.presenter.GroupCategoryPresenter.ROOT_ID, false);
        return kept;
    }

    /** Taps the button with this text on the dialog showing last; false if there is none. */
    public static boolean tapDialogButton(String buttonText) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, buttonText,
                android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view instanceof android.widget.Button) {
                return view.performClick();
            }
        }
        return false;
    }

    /** A finger down and up on the middle of the view, as the screen lays it out. */
    public static void fingerOn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** A user's tap: after a pause, as the app drops taps within 500 ms of the last (ClickUtils.isFastClick). */
    public static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view under root showing exactly this text (a list row the adapter made off screen too), or else its
     * nearest parent that takes taps; false if no view shows the text.
     */
    public static boolean tapText(android.view.View root, String text) {
        java.util.ArrayList<android.view.View> views = new java.util.ArrayList<>();
        root.findViewsWithText(views, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : views) {
            if (view instanceof android.widget.TextView
                    && text.contentEquals(((android.widget.TextView) view).getText())) {
                while (view != null && !view.hasOnClickListeners()) {
                    view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
                }
                org.junit.Assert.assertNotNull(text + " takes taps", view);
                tap(view);
                return true;
            }
        }
        return false;
    }

    /** Taps the view showing this text in the dialog shown last, as tapText does; asserts the dialog offers it. */
    public static void tapInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertNotNull("a dialog is shown", dialog);
        org.junit.Assert.assertTrue("the dialog offers " + text, tapText(dialog.getWindow().getDecorView(), text));
    }

    /** A file on the phone for the user to pick (the app's external files, folder "picked"). */
    public static java.io.File fileOnPhone(String name, String text) throws java.io.IOException {
        java.io.File dir = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        java.nio.file.Files.write(file.toPath(), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return file;
    }

    /** On a cloud drive screen, uploads a file from the phone: the add button, "upload file", the file picked. */
    public static void uploadFromPhone(android.app.Activity drive, java.io.File file) {
        drive.findViewById(R.id.rightLayout).performClick();
        tapInDialog(drive.getString(R.string.my_cloud_drive_upload_file));
        idleUntil(() -> false, 200);
        Intent chooser = shadowOf(drive).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(drive).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** The row on screen in the list showing this text, or null. */
    public static android.view.View shownRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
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

    /** The screens opened through this support, in the order they were opened. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened =
            new java.util.ArrayList<>();

    /** Opens the screen this intent starts as the system shows it (created, started, resumed, visible). */
    public <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        org.junit.Assert.assertNotNull(type.getSimpleName() + " is started", intent);
        return open(Robolectric.buildActivity(type, intent)).get();
    }

    /** Shows the screen of this controller (setup, visible); stop() closes it. */
    public <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> open(
            org.robolectric.android.controller.ActivityController<T> controller) {
        controller.setup().visible();
        return closeAtStop(controller);
    }

    /** A screen the test opened itself, for stop() to close with the others. */
    public <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> closeAtStop(
            org.robolectric.android.controller.ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Closes the screen opened last (pause, stop, destroy), as the system does with a finished one. */
    public void closeLast() {
        opened.remove(opened.size() - 1).pause().stop().destroy();
    }

    /** Closes the screens opened through this support, the last opened first. */
    public void closeOpened() {
        while (!opened.isEmpty()) {
            closeLast();
        }
    }

    /** Closes the opened screens, ends the app's process and stops the server stand-in. */
    public void stop() {
        closeOpened();
        endAppProcess();
        server.stop();
    }

    /** In a chat room: the function menu's Album, which hands the room back that one video of that length (ms). */
    public static void pickChatAlbumVideo(android.app.Activity room, java.io.File video, long ms) {
        tap(room.findViewById(R.id.btn_add_file));
        android.view.View[] albumCell = new android.view.View[1];
        org.junit.Assert.assertTrue("the function menu offers the album", idleUntil(() -> (albumCell[0] = menuCell(
                room.findViewById(R.id.chat_function_menu_view), room.getString(R.string.function_album))) != null, 60000));
        tap(albumCell[0]);
        java.util.ArrayList<com.photoselector.model.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(new com.photoselector.model.LocalMedia(video.getAbsolutePath(), ms, 3, "video/mp4", 320, 240));
        shadowOf(room).receiveResult(startedActivity(com.photoselector.ui.PhotoSelectorActivity.class, 3000),
                android.app.Activity.RESULT_OK, new Intent().putExtra("photos", picked));
    }

    /** A chat room's function-menu cell of that name (the grid makes cells as it scrolls them into view, so it is asked for it). */
    public static android.view.View menuCell(android.view.View v, String name) {
        if (v instanceof android.widget.GridView) {
            android.widget.GridView grid = (android.widget.GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                android.view.View cell = grid.getAdapter().getView(i, null, grid);
                if (texts(cell).contains(name)) {
                    return cell;
                }
            }
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = menuCell(((android.view.ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list shown under the view (the first one on screen), or null. */
    public static android.widget.ListView shownList(android.view.View view) {
        if (view instanceof android.widget.ListView && view.isShown()) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = shownList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the text views under the view, in layout order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** The row of the list as its adapter shows it at that position. */
    public static android.view.View row(android.widget.ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row showing that text, or -1. */
    public static int rowOf(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A form POST to the server stand-in as another account's app or SIP core makes one (token: its session, or
     * null); asserts success and returns the payload (an empty object when it is not one).
     */
    public com.google.gson.JsonObject post(String path, String token, String... fields) throws java.io.IOException {
        com.google.gson.JsonObject envelope = serverCall(token, path.substring(1), fields);
        org.junit.Assert.assertEquals(path + ": " + envelope, 0, envelope.get("status").getAsInt());
        return envelope.get("payload").isJsonObject() ? envelope.getAsJsonObject("payload")
                : new com.google.gson.JsonObject();
    }

    /**
     * Has the registration send a message of a file on the file server (its url, encrypted with key): a picture, video,
     * file or voice; name and seconds (a length) are left out when null or 0.
     */
    public void sendServedSipMessage(String reg, String from, String fromName, String to, String id, String type,
                                     String name, String url, String key, int seconds) throws java.io.IOException {
        long time = System.currentTimeMillis();
        String fname = name == null ? "" : "\"fname\":\"" + name + "\",";
        post("/api/sip/message", null, "reg", reg, "to", to, "id", id, "body", "{\"id\":\"" + id + "\",\"cate\":\"msg\","
                + "\"type\":\"" + type + "\",\"scode\":\"" + from + "\",\"sname\":\"" + fromName + "\",\"rcode\":\"" + to
                + "\",\"time\":" + time + ",\"timeval\":\"" + time + "\",\"content\":\"" + url + "\"," + fname
                + "\"key\":\"" + key + "\",\"body\":{\"type\":\"" + type + "\",\"content\":\"" + url + "\"," + fname
                + (seconds > 0 ? "\"duration\":" + seconds + "," : "") + "\"ktype\":{\"content\":\"1\"}}}");
    }

    /** The SIP MESSAGE event whose chat message body has that content, among those waiting for the registration. */
    public com.google.gson.JsonObject sipMessage(String reg, String content) {
        return sipMessage(reg, body -> body.has("content") && content.equals(body.get("content").getAsString()));
    }

    /** The SIP MESSAGE event whose chat message body is the one asked for, among those waiting for the registration. */
    public com.google.gson.JsonObject sipMessage(String reg, Predicate<com.google.gson.JsonObject> which) {
        com.google.gson.JsonArray events;
        try {
            events = post("/api/sip/poll", null, "reg", reg, "after", "0", "wait", "0").getAsJsonArray("events");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (com.google.gson.JsonElement e : events) {
            com.google.gson.JsonObject event = e.getAsJsonObject();
            if (!"message".equals(event.get("kind").getAsString())) {
                continue;
            }
            com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(event.get("body").getAsString())
                    .getAsJsonObject().getAsJsonObject("body");
            if (body != null && which.test(body)) {
                return event;
            }
        }
        return null;
    }

    /**
     * What the end of the app's process does to what outlives a test in this JVM: the SIP core stops and its holder
     * (which keeps the Application it was made with; each test makes a new one) is forgotten, and so is the event
     * bus (its main-thread poster is bound to the main looper of the test that made it), the call state, the meeting
     * the user was in, the companies and contacts kept for the forward pickers and the services left running.
     */
    public static void endAppProcess() {
        com.nordevan.pellaro.core.CoreHolder.getInstance().destroy();
        setStatic(com.nordevan.pellaro.core.CoreHolder.class, "instance", null);
        setStatic(com.ypy.eventbus.EventBus.class, "defaultInstance", null);
        com.nordevan.pellaro.call.CallManager.getInstance().clear();
        setStatic(com.weldefen.data.conference.ConferenceDataManager.class, "instance", null);
        com.nordevan.pellaro.manager.ConferenceManager.getInstance().release();
        setStatic(com.nordevan.pellaro.company.CompanyDataManager.class, "sInstance", null);
        RUNNING.clear();
        // a new process counts no started screen
        setStatic(com.nordevan.pellaro.VanishApplication.class, "activeCount", 0);
        setStatic(com.nordevan.pellaro.activity.BaseActivity.class, "actiCount", 0);
        // nor the first pull of its start
        setStatic(com.nordevan.pellaro.manager.SyncBootstrap.class, "started", false);
    }

    /** The app's process ends and the system starts it again: its Application starts anew on the data it stored. */
    public static void restartAppProcess() {
        endAppProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** A static field of the process set as a new process has it (null, 0 or false). */
    private static void setStatic(Class<?> type, String staticField, Object value) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Another client's login at the server (form fields as the app sends them, no device id, so the app's own later
     * login is not taken for a new device); returns its session token.
     */
    public String loginElsewhere(int type, String account, String password) {
        return serverCall(null, "api/user/login", "type", String.valueOf(type), "account", account,
                "password", password)
                .getAsJsonObject("payload").get("token").getAsString();
    }

    /** A form POST to the server as the logged-in account of this token (null: none) does it; the envelope. */
    public com.google.gson.JsonObject serverCall(String token, String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(fields[i], "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            try (java.io.InputStream in = c.getInputStream()) {
                return com.google.gson.JsonParser.parseString(
                        new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static javax.net.ssl.SSLContext sslBeforeMail;

    /**
     * GreenMail on 127.0.0.1 at the ports the app gives a new mailbox (IMAP 993 / SMTP 465 over SSL, MailBoxSettings),
     * and the JVM's default TLS trusting GreenMail's own certificate (nothing else is loosened).
     */
    public static com.icegreen.greenmail.util.GreenMail startMailServer() throws Exception {
        com.icegreen.greenmail.util.ServerSetup imaps = new com.icegreen.greenmail.util.ServerSetup(993, "127.0.0.1", "imaps");
        com.icegreen.greenmail.util.ServerSetup smtps = new com.icegreen.greenmail.util.ServerSetup(465, "127.0.0.1", "smtps");
        // the first TLS server socket loads GreenMail's key store, slow in the sandbox
        imaps.setServerStartupTimeout(60000);
        smtps.setServerStartupTimeout(60000);
        com.icegreen.greenmail.util.GreenMail mail;
        // another build on this machine may hold the ports for its own mail test: wait until it frees them
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            mail = new com.icegreen.greenmail.util.GreenMail(
                    new com.icegreen.greenmail.util.ServerSetup[]{imaps, smtps});
            try {
                mail.start();
                break;
            } catch (IllegalStateException busy) {
                mail.stop();
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(
                javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trust.init(new com.icegreen.greenmail.util.DummySSLServerSocketFactory().getKeyStore());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        sslBeforeMail = javax.net.ssl.SSLContext.getDefault();
        javax.net.ssl.SSLContext.setDefault(tls);
        return mail;
    }

    public static void stopMailServer(com.icegreen.greenmail.util.GreenMail mail) throws Exception {
        if (mail != null) {
            mail.stop();
        }
        if (sslBeforeMail != null) {
            javax.net.ssl.SSLContext.setDefault(sslBeforeMail);
            sslBeforeMail = null;
        }
    }

    /** The first view on screen showing exactly this text, or null. */
    public static android.view.View viewWithText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    private String servers;

    /**
     * Points the app's servers at a port whose connections reach the server with their answers held until the latch
     * opens (a slow network), until fastWay(); returns that port.
     */
    public int slowWay(java.util.concurrent.CountDownLatch answer) throws java.io.IOException {
        int way = slowRelay(server.getPort(), answer);
        android.content.SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("server_config", 0);
        servers = config.getString("servers", "");
        config.edit().putString("servers", servers.replace(address, "127.0.0.1:" + way)).commit();
        return way;
    }

    /** A port whose connections reach this machine's port with their answers held until the latch opens. */
    public static int slowRelay(int port, java.util.concurrent.CountDownLatch answer) throws java.io.IOException {
        java.net.ServerSocket way = new java.net.ServerSocket(0, 8, java.net.InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                java.net.Socket app = way.accept();
                java.net.Socket server = new java.net.Socket(way.getInetAddress(), port);
                daemon(() -> app.getInputStream().transferTo(server.getOutputStream()));
                daemon(() -> {
                    answer.await();
                    return server.getInputStream().transferTo(app.getOutputStream());
                });
            }
        });
        return way.getLocalPort();
    }

    /** The app reaches its servers directly again; calls already on the slow way stay on it. */
    public void fastWay() {
        RuntimeEnvironment.getApplication().getSharedPreferences("server_config", 0).edit()
                .putString("servers", servers).commit();
    }

    private static void daemon(java.util.concurrent.Callable<?> work) {
        Thread thread = new Thread(() -> {
            try {
                work.call();
            } catch (Exception ended) {
                // the connection ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** A text as the server hands it on: sent now, by one account to another, each with its name. */
    public static String textMessage(String id, String from, String fromName, String to, String toName, String text) {
        long now = System.currentTimeMillis();
        return "{\"id\":\"" + id + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from
                + "\",\"sname\":\"" + fromName + "\",\"rcode\":\"" + to + "\",\"rname\":\"" + toName + "\",\"time\":" + now
                + ",\"timeval\":\"" + now + "\",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text + "\"}}";
    }

    /** The server queues a text and FCM hands its push to the app. */
    public void push(String from, String to, String text) {
        String msg = "{\"id\":\"" + text + "\",\"cate\":\"msg\",\"type\":\"txt\",\"scode\":\"" + from
                + "\",\"rcode\":\"" + to + "\",\"content\":\"" + text + "\",\"body\":{\"content\":\"" + text + "\"}}";
        server.deliver(msg);
        Intent push = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("payload", "{\"payload\":" + msg + "}");
        Robolectric.buildService(com.nordevan.pellaro.fcm.AppFirebaseMessagingService.class, push)
                .create().get().handleIntent(push);
    }

    /** Whether the status bar shows a notification with this text. */
    public static boolean notified(String text) {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(shadowOf(n).getContentText())));
    }
}
