/*
 * Exercises the app's JavaScript bridge without a script engine. ShadowWebView records loads,
 * evaluated scripts and registered interfaces, so loadPage replays the page events to the app's
 * WebViewClient and returns the object registered as jsVanish. The tests then call its methods as
 * the page would. Answers going back to the page are read from the last evaluated script, which
 * result decodes. The invitation test also fetches the page itself over HTTP to take the group
 * data it embeds.
 */
package com.nordevan.pellaro.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.GroupProfileActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.jsbridge.JavaScriptBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Web app with the native JS bridge: the workbench's web app opens in BrowserWithVideoActivity; the page's
 * script asks the bridge the app registers ("jsVanish") for authorisation, which the server grants, gets the user
 * info and opens a group chat. A page the server does not authorise gets a refusal and no app function.
 * Robolectric's WebView runs no script, so the test makes the page's calls on the registered bridge object and reads
 * what the app evaluates back into the page.
 */
@RunWith(ChatTestRunner.class)
public class WebAppJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void webAppFromWorkbenchIsAuthorisedAndItsBridgeCallsReachTheApp() throws Exception {
        String me = support.server.createAccount(2, "13922223333", "webapp123", "Tove");
        Intent hub = ChatTestSupport.loginThroughApp("13922223333", "webapp123");
        assertNotNull(hub);
        ActivityController<MainActivity> main = ChatTestSupport.openWorkbench(hub);
        // Registered with support, so the hub is torn down when support stops in tearDown.
        support.closeAtStop(main);
        ChatTestSupport.workbenchApp(main.get(), "Web app").performClick();
        Intent page = ChatTestSupport.startedActivity(BrowserWithVideoActivity.class, 3000);
        assertNotNull("the web app opens in the browser", page);

        // The workbench entry must point at the test server's demo page, built from its base URL.
        String url = support.server.getBaseUrl() + "webapp/demo";
        BrowserWithVideoActivity browser = support.open(BrowserWithVideoActivity.class, page);
        WebView view = browser.findViewById(R.id.scroll_webView);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        JavaScriptBridge bridge = loadPage(view, url);

        // the page's script: jsVanish.startToAuthorize('onAuthorized')
        bridge.startToAuthorize("onAuthorized");
        // String.valueOf turns a missing script into the text "null", so the check simply fails
        // until a script arrives, for up to 8000 ms.
        assertTrue("the authorisation result returns to the page", ChatTestSupport.idleUntil(
                () -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("javascript:onAuthorized("), 8000));
        // The evaluated script is the failure message, so a refusal shows its reason.
        assertTrue(web.getLastEvaluatedJavascript(), result(web.getLastEvaluatedJavascript()).getBoolean("isSuccess"));

        // getVanishUserInfo returns JSON text; ClientCode must equal the code createAccount
        // returned.
        JSONObject user = new JSONObject(bridge.getVanishUserInfo());
        assertEquals(me, user.getString("ClientCode"));
        // The group name is passed percent-encoded as the page would send it; only the group id is
        // checked in the started intent.
        bridge.joinGroupChat("{\"user_in_group\":\"1\",\"group_id\":\"g-web-1\",\"group_name\":\"Field%20team\"}");
        Intent chat = ChatTestSupport.startedActivity(GroupChatActivity.class, 3000);
        assertNotNull("the page's call opens the group chat", chat);
        // The extras are compared through their text form, so the id may sit under any key.
        assertTrue(String.valueOf(chat.getExtras()), String.valueOf(chat.getExtras()).contains("g-web-1"));
    }

    /** A group's invitation link opened in the browser: its page hands the group over with numbers, the group's page opens. */
    @Test
    public void invitationPageOpensTheGroupsPage() throws Exception {
        support.server.createAccount(2, "13922225555", "webapp789", "Ilse");
        String owner = support.server.createAccount(2, "13922226666", "webapp012", "Jari");
        String group = support.server.createGroup(owner, "Book club");
        // The invite URL is requested as the group's owner through a separate login.
        String link = support.serverCall(support.loginElsewhere(2, "13922226666", "webapp012"), "api/group/invite_url",
                "group_id", group).getAsJsonObject("payload").get("url").getAsString();
        assertNotNull(ChatTestSupport.loginThroughApp("13922225555", "webapp789"));
        BrowserWithVideoActivity browser = support.open(BrowserWithVideoActivity.class,
                BrowserWithVideoActivity.getIntent(org.robolectric.RuntimeEnvironment.getApplication(), "Invitation", link));
        WebView view = browser.findViewById(R.id.scroll_webView);
        ShadowWebView web = shadowOf(view);
        JavaScriptBridge bridge = loadPage(view, link);

        // the page's script: authorise, then jsVanish.joinGroupChat(JSON.stringify(groupInfo))
        bridge.startToAuthorize("onAuthorized");
        assertTrue(ChatTestSupport.idleUntil(
                () -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("javascript:onAuthorized("), 8000));
        String page;
        // The WebView loads nothing, so the test fetches the invitation page itself to get what
        // its script would pass.
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // "." does not match a line break, so groupInfo must sit on one line; the greedy match
        // runs to the last "}" before a ";" on that line.
        java.util.regex.Matcher groupInfo = java.util.regex.Pattern.compile("var groupInfo = (\\{.*\\});").matcher(page);
        assertTrue(page, groupInfo.find());
        // The same JSON text is passed as the page's script passes it after authorising.
        bridge.joinGroupChat(groupInfo.group(1));
        Intent profile = ChatTestSupport.startedActivity(GroupProfileActivity.class, 3000);
        assertNotNull("the invitation opens the group's page", profile);
        // The invitation leads to the group's profile page, carrying the server's group id as
        // group_id.
        assertEquals(group, profile.getStringExtra("group_id"));
    }

    @Test
    public void pageTheServerDoesNotAuthoriseIsRefusedTheAppsFunctions() throws Exception {
        support.server.createAccount(2, "13922224444", "webapp456", "Aino");
        assertNotNull(ChatTestSupport.loginThroughApp("13922224444", "webapp456"));
        // The host uses the reserved .invalid name, so it cannot resolve and nothing is fetched
        // from it.
        String url = "http://pages.example.invalid/webapp/demo";
        BrowserWithVideoActivity browser = support.open(BrowserWithVideoActivity.class,
                BrowserWithVideoActivity.getIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), "Elsewhere", url));
        WebView view = browser.findViewById(R.id.scroll_webView);
        ShadowWebView web = shadowOf(view);
        JavaScriptBridge bridge = loadPage(view, url);

        bridge.startToAuthorize("onAuthorized");
        assertTrue("the refusal returns to the page", ChatTestSupport.idleUntil(
                () -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("javascript:onAuthorized("), 8000));
        String answer = web.getLastEvaluatedJavascript();
        JSONObject refusal = result(answer);
        assertEquals(answer, false, refusal.getBoolean("isSuccess"));
        assertEquals("This page may not use the app's functions", refusal.getString("errorMessage"));
        // After a refusal the bridge gives out no user info.
        assertEquals(null, bridge.getVanishUserInfo());
        bridge.joinGroupChat("{\"user_in_group\":\"1\",\"group_id\":\"g-web-2\",\"group_name\":\"Other\"}");
        // Checked at once with no wait: the refused page's call starts no group chat.
        assertEquals(null, ChatTestSupport.nextStarted(GroupChatActivity.class));
    }

    /** The result the script "javascript:onAuthorized(...)" hands the page: its one argument, a string of JSON. */
    private static JSONObject result(String script) throws org.json.JSONException {
        // Strips the call prefix and the closing bracket. Wrapping the argument in brackets lets
        // JSONArray parse it as a quoted JSON string, and getString(0) gives the unescaped text.
        // For example, onAuthorized("{\"isSuccess\":true}") gives {"isSuccess":true}. The script
        // must end right after ")".
        String argument = script.substring("javascript:onAuthorized(".length(), script.length() - 1);
        return new JSONObject(new org.json.JSONArray("[" + argument + "]").getString(0));
    }

    /** What the WebView reports while it loads the page, then the bridge the app registered for its script. */
    private static JavaScriptBridge loadPage(WebView view, String url) {
        ShadowWebView web = shadowOf(view);
        // Started and then finished, in the order a real load reports them, before the bridge is
        // looked up.
        web.getWebViewClient().onPageStarted(view, url, null);
        web.getWebViewClient().onPageFinished(view, url);
        Object bridge = web.getJavascriptInterface("jsVanish");
        assertNotNull("the app registers its bridge as jsVanish", bridge);
        // Fails with a ClassCastException if something other than a JavaScriptBridge is registered
        // under that name.
        return (JavaScriptBridge) bridge;
    }
}
