/*
 * Robolectric drives one Workbench session against the fake server from ChatTestSupport, checking
 * both the shown state and the order of network answers. It logs in, waits for the hub's app grid
 * and banner, and follows the settings button to the arrangement page. It drags an app there
 * through the grid's ItemTouchHelper callback, saves with Done, and rebuilds the hub to read the
 * saved order. It then holds one Workbench refresh on a slow route across a log-out and a second
 * log-in, and releases it before the second hub is built. Every controller the test builds goes
 * into `opened`, so that tearDown can destroy it before the support stops.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.fragment.AppsFragment;
import com.nordevan.pellaro.retorfit.factory.HttpClientFactory;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Workbench, hub tab 2: the tab lists the app group the server sends and the ad service's banner ads (a tap
 * opens the ad's page); its settings button opens
 * AppsGroupEditActivity, where an app dragged to a new place and saved with Done keeps that place when the hub
 * is started again; after a log-out, the next account's Workbench shows none of the previous account's apps.
 */
@RunWith(ChatTestRunner.class)
public class WorkbenchJobTest {

    /**
     * Started anew in setUp and stopped last in tearDown; it holds the fake server the test fills
     * through `support.server`.
     */
    private ChatTestSupport support;
    /**
     * Controllers the test builds itself; closeAll empties it mid-test, and tearDown destroys
     * whatever is left.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Each controller is closed separately, so one whose activity the app already finished
        // cannot keep the rest, or support.stop, from running.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        support.stop();
    }

    @Test
    public void workbenchListsAppsAndKeepsARearrangedOrder() throws Exception {
        support.server.createAccount(2, "13911112222", "bench123", "Ines");
        String base = support.server.getBaseUrl();
        // Both ads point their image and page at the fake server's own base URL, so the page an ad
        // opens can be compared with `base + "fair"`.
        support.server.publishAdvertisement("ad-1", "Harbour fair", base + "files/fair.png", base + "fair");
        support.server.publishAdvertisement("ad-2", "Ferry times", base + "files/ferry.png", base + "ferry");
        // Null when the login did not reach the hub, which the next assertion reports.
        Intent hub = ChatTestSupport.loginThroughApp("13911112222", "bench123");
        assertNotNull("the login lands on the hub", hub);

        MainActivity main = openHub(hub);
        RecyclerView grid = main.findViewById(R.id.rv_system_apps);
        // The grid must show exactly these names in this order; the drag below is checked against
        // the same list.
        List<String> initial = Arrays.asList("Calendar", "Channel", "Cloud drive", "E-mail", "Scanner", "Help", "Web app");
        // idleUntil polls the condition until it holds or the milliseconds run out, and returns
        // whether it held; the failure message dumps the grid's adapter and the visibility of the
        // empty and shown layouts.
        boolean listed = ChatTestSupport.idleUntil(() -> initial.equals(names(grid)), 8000);
        assertTrue("the workbench lists the server's system apps: " + names(grid) + " adapter " + grid.getAdapter()
                + " empty " + main.findViewById(R.id.layout_empty_view).getVisibility()
                + " shown " + main.findViewById(R.id.ll_system_apps).getVisibility(), listed);
        assertEquals("System", ((TextView) main.findViewById(R.id.tv_system_apps)).getText().toString());

        Banner banner = main.findViewById(R.id.banner);
        assertTrue("the banner shows the ad service's two ads", ChatTestSupport.idleUntil(
                () -> banner.getCount() == 2 && ((View) banner.getParent()).getVisibility() == View.VISIBLE, 5000));
        // The first banner page is expected to be ad-1, since the opened page's url extra must
        // equal `base + "fair"`.
        banner.getViewPager().getChildAt(0).performClick();
        Intent ad = ChatTestSupport.startedActivity(BrowserWithVideoActivity.class, 3000);
        assertNotNull("tapping an ad opens its page", ad);
        assertEquals(base + "fair", ad.getStringExtra("url"));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        // get() throws if the hub holds no AppsFragment, which fails the test at this point.
        Fragment apps = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppsFragment).findFirst().get();
        apps.getView().findViewById(R.id.rightLayout).performClick();
        Intent editIntent = ChatTestSupport.startedActivity(AppsGroupEditActivity.class, 3000);
        assertNotNull("the settings button opens the app arrangement", editIntent);
        // startedActivity only reports the launched intent, so the page is built here from it and
        // registered for teardown.
        ActivityController<AppsGroupEditActivity> editController =
                Robolectric.buildActivity(AppsGroupEditActivity.class, editIntent).setup().visible();
        opened.add(editController);
        AppsGroupEditActivity edit = editController.get();
        RecyclerView editGrid = edit.findViewById(R.id.rv_system_apps);
        // the page shows its cached apps first; its own server answer, which lists them anew, comes back before the drag
        assertTrue(ChatTestSupport.idleUntil(() -> HttpClientFactory.getClient().dispatcher().runningCallsCount() == 0, 8000));
        assertTrue(ChatTestSupport.idleUntil(() -> initial.equals(names(editGrid)), 8000));

        // the long-press drag of the first app onto the third place, as the grid's drag helper reports it
        dragAndDrop(editGrid, 0, 2);
        List<String> moved = Arrays.asList("Channel", "Cloud drive", "Calendar", "E-mail", "Scanner", "Help", "Web app");
        assertEquals(moved, names(editGrid));
        // The title bar's right button is Done on this page.
        edit.findViewById(R.id.rightLayout).performClick();
        assertTrue("Done saves the order and closes the page", ChatTestSupport.idleUntil(edit::isFinishing, 8000));

        // Destroys the arrangement page and the first hub, so the hub opened next must take the
        // order from what Done saved.
        closeAll();
        MainActivity restarted = openHub(hub);
        RecyclerView again = restarted.findViewById(R.id.rv_system_apps);
        assertTrue("the hub started again shows the saved order",
                ChatTestSupport.idleUntil(() -> moved.equals(names(again)), 8000));

        // Ines pulls her Workbench on a slow network: its answer comes after she logged out and Oda logged in
        java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
        // slowWay returns the port of a route whose answers are held until `answer` counts down;
        // the check below finds the refresh's call by that port.
        int slow = support.slowWay(answer);
        ((in.srain.cube.views.ptr.PtrFrameLayout) restarted.findViewById(R.id.ptr_frame)).autoRefresh();
        okhttp3.Dispatcher calls = HttpClientFactory.getClient().dispatcher();
        // Waits until the refresh is actually in flight on the slow route before the route is
        // switched back.
        assertTrue(ChatTestSupport.idleUntil(() -> calls.runningCalls().stream()
                .anyMatch(call -> call.request().url().port() == slow), 8000));
        // Later calls, such as the log-out and Oda's login, no longer go through the held route.
        support.fastWay();

        // Ines logs out; the next account's Workbench, before its own answer comes, shows none of her apps
        GeneralSettingActivity settings = support.open(GeneralSettingActivity.class, new Intent());
        settings.findViewById(R.id.layout_logout).performClick();
        // tapDialogButton returns whether the dialog offered the log-out button and it was tapped.
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.logout_anyway)));
        assertTrue(ChatTestSupport.idleUntil(() -> !SessionConfig.isLoggedIn(), 8000));
        support.server.createAccount(2, "13911113333", "bench456", "Oda");
        Intent odaHub = ChatTestSupport.loginThroughApp("13911113333", "bench456");
        // Ines's answer is released only after Oda's login, so it arrives inside Oda's session.
        answer.countDown();
        // Up to 60 s, since the held call must first complete once released.
        assertTrue("Ines's late answer comes", ChatTestSupport.idleUntil(() -> calls.runningCalls().stream()
                .noneMatch(call -> call.request().url().port() == slow), 60000));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // its callback, handed to the main thread
        // Oda's hub is built only after the late callback has run on the main thread, so any apps
        // it left behind would show here.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, odaHub).setup().visible();
        opened.add(next);
        next.get().findViewById(R.id.radio_official_account).performClick();
        // An empty list: neither Ines's cached apps nor her late answer may show for Oda.
        assertEquals("Oda's Workbench shows none of Ines's apps", new ArrayList<String>(),
                names(next.get().findViewById(R.id.rv_system_apps)));
    }

    /**
     * openWorkbench builds the hub on its Workbench tab; the controller is kept for closeAll and
     * tearDown.
     */
    private MainActivity openHub(Intent hub) {
        ActivityController<MainActivity> controller = ChatTestSupport.openWorkbench(hub);
        opened.add(controller);
        return controller.get();
    }

    /**
     * Unlike tearDown, this catches nothing, so a controller that fails to close fails the test;
     * clearing the list stops tearDown from destroying them twice.
     */
    private void closeAll() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * Simulates a drag without touch events: it takes the grid's ItemTouchHelper, the last one if
     * several are found, and reads its private mCallback by reflection. It calls onMove as the
     * helper does mid-drag and clearView as it does on drop. It then measures the grid 1080 px
     * wide with unbounded height and lays it out, so the view holders show the new order when
     * names() reads them.
     */
    private static void dragAndDrop(RecyclerView grid, int from, int to) {
        ItemTouchHelper helper = null;
        for (int i = 0; i < grid.getItemDecorationCount(); i++) {
            if (grid.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) grid.getItemDecorationAt(i);
            }
        }
        assertNotNull("the grid can be dragged", helper);
        try {
            Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
            assertTrue(callback.isLongPressDragEnabled());
            RecyclerView.ViewHolder dragged = grid.findViewHolderForAdapterPosition(from);
            // onMove returns true only when the adapter accepted the move from `from` to `to`.
            assertTrue(callback.onMove(grid, dragged, grid.findViewHolderForAdapterPosition(to)));
            callback.clearView(grid, dragged);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
    }

    private static List<String> names(RecyclerView grid) {
        return ChatTestSupport.appNames(grid);
    }
}
