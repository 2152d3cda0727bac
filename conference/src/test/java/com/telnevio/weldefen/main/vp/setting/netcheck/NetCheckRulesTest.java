package com.telnevio.weldefen.main.vp.setting.netcheck;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.netcheck.CheckTask;
import com.telnevio.weldefen.main.netcheck.task.ConnectivityTask;
import com.telnevio.weldefen.main.netcheck.task.HostConnectTask;
import com.telnevio.weldefen.main.netcheck.task.PassthroughCheckTask;
import com.telnevio.weldefen.main.netcheck.task.PingServerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules: the network check's verdicts per result and lag level (< 50 ms normal ... >= 5000 ms error). */
@RunWith(ConferenceTestRunner.class)
public class NetCheckRulesTest {

    /** Records what the page would show. */
    static class Page implements NetCheckView {
        final Map<String, Object> shown = new HashMap<>();
        public void setStepText(String text) { shown.put("step", text); }
        public void setDescription(String text) { shown.put("description", text); }
        public void setResultIcon(int resId) { shown.put("icon", resId); }
        public void setSubTitle(String text) { shown.put("subtitle", text); }
        public void setResultTitle(String title) { shown.put("title", title); }
        public void setStartButtonProgress(boolean isProgress) { }
        public void setCheckingLayoutVisible(boolean isShow) { shown.put("checking", isShow); }
        public void setPermissionResult(String s, int color) { shown.put("permission", s); shown.put("permissionColor", color); }
        public void setConnectedResult(String s, int color) { shown.put("connected", s); shown.put("connectedColor", color); }
        public void setPingResult(String s, int color) { shown.put("ping", s); shown.put("pingColor", color); }
        public void setDnsResult(String s, int color) { shown.put("dns", s); shown.put("dnsColor", color); }
        public void onAllTasksFinished() { shown.put("checking", false); }
        public void onTasksInitialized(int taskCount) { }
        public void setProgress(float progress) { }
        public void hideLoading() { }
        public void showMessage(String message) { }
    }

    private Context context;
    private int green;
    private int yellow;
    private int red;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        green = context.getResources().getColor(R.color.lag_level_green);
        yellow = context.getResources().getColor(R.color.lag_level_yellow);
        red = context.getResources().getColor(R.color.lag_level_red);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    private Map<String, Object> verdict(boolean connected, boolean pingReachable, long ping, boolean dnsReachable, long dns)
            throws Exception {
        ConnectivityTask connectivity = new ConnectivityTask(null);
        set(connectivity, "connected", connected);
        PingServerTask pingTask = new PingServerTask(null);
        set(pingTask, "reachable", pingReachable);
        set(pingTask, "averageLatency", ping);
        HostConnectTask host = new HostConnectTask(null);
        set(host, "reachable", dnsReachable);
        set(host, "duration", dns);
        List<CheckTask> tasks = Arrays.asList(new PassthroughCheckTask(null), connectivity, pingTask, host);
        Page page = new Page();
        new NetCheckTaskCallback(new NetCheckPresenter(page)).onTasksLoaded(tasks);
        return page.shown;
    }

    @Test
    public void fastServerIsNormal() throws Exception {
        Map<String, Object> v = verdict(true, true, 20, true, 10);
        assertEquals(false, v.get("checking"));
        assertEquals(context.getString(R.string.normal), v.get("permission"));
        assertEquals(context.getString(R.string.normal), v.get("connected"));
        assertEquals(green, v.get("connectedColor"));
        assertEquals("20ms", v.get("ping"));
        assertEquals(green, v.get("pingColor"));
        assertEquals(R.drawable.ic_net_check_normal, v.get("icon"));
        assertEquals(context.getString(R.string.network_condition_is_normal), v.get("title"));
        assertEquals("10ms", v.get("dns"));
        assertEquals(green, v.get("dnsColor"));
    }

    @Test
    public void lagLevelsPickColourIconAndTitle() throws Exception {
        Map<String, Object> v = verdict(true, true, 70, true, 70);
        assertEquals(yellow, v.get("pingColor"));
        assertEquals(R.drawable.ic_net_check_delay, v.get("icon"));
        assertEquals(context.getString(R.string.unstable_network), v.get("title"));
        assertEquals(yellow, v.get("dnsColor"));

        v = verdict(true, true, 150, true, 150);
        assertEquals(yellow, v.get("pingColor"));
        assertEquals(R.drawable.ic_net_check_delay, v.get("icon"));
        assertEquals(context.getString(R.string.network_delayed), v.get("title"));

        v = verdict(true, true, 1000, true, 1000);
        assertEquals(red, v.get("pingColor"));
        assertEquals(R.drawable.ic_net_check_delay2, v.get("icon"));
        assertEquals(context.getString(R.string.network_delay2_description), v.get("subtitle"));
        assertEquals(red, v.get("dnsColor"));

        v = verdict(true, true, 6000, true, 6000);
        assertEquals(R.drawable.ic_net_check_error, v.get("icon"));
        assertEquals(context.getString(R.string.no_internet_connection), v.get("title"));
    }

    @Test
    public void unreachableAndDisconnectedAreAbnormal() throws Exception {
        Map<String, Object> v = verdict(false, false, Long.MAX_VALUE, false, Long.MAX_VALUE);
        assertEquals(context.getString(R.string.abnormal), v.get("connected"));
        assertEquals(red, v.get("connectedColor"));
        assertEquals("-", v.get("ping"));
        assertEquals(red, v.get("pingColor"));
        assertEquals("-", v.get("dns"));
        assertEquals(R.drawable.ic_net_check_error, v.get("icon"));
        assertEquals(context.getString(R.string.network_error_description), v.get("subtitle"));
    }

    @Test
    public void progressTextNamesTheStep() {
        Page page = new Page();
        NetCheckPresenter presenter = new NetCheckPresenter(page);
        new NetCheckTaskCallback(presenter).onProgress(2, 4, new PingServerTask(null));
        assertEquals(context.getString(R.string.check_ing, "3", "4"), page.shown.get("step"));
        assertEquals(context.getString(R.string.checking_server_connection), page.shown.get("description"));
    }
}
