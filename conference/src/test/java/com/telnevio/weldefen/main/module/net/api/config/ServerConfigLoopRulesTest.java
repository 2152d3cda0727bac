/*
 * Checks ServerIpLoader's config loop against a cached server list of three addresses. The first
 * has no listener, the second is the local server from ShellTestSupport, and the third is the
 * meeting host. After saving that list and resetting ServerInfoMemory and ServiceFactory, the base
 * URL points at the dead address. startLoop is then expected to move on to the second address,
 * store it as the web server and leave ipIndex at 1. Last, an update check through the re-pointed
 * HTTP services must yield a parsed BaseEntity. Each test starts the server and resets the account
 * first, and stops the server afterwards.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.data.serverinfo.ServersCache;
import com.telnevio.weldefen.main.data.serverinfo.ServersConfig;
import com.telnevio.weldefen.main.module.net.api.update.UpdateRequest;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.session.http.ServiceFactory;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Server config rules: the config loop asks the cached addresses in order (three tries each), keeps the
 * first answer, and a changed web server re-points the HTTP services, which still parse answers.
 */
@RunWith(ConferenceTestRunner.class)
public class ServerConfigLoopRulesTest {

    private ShellTestSupport support;

    @Before
    public void setUp() throws Exception {
        // start() already saves a server list pointing at the local server; the test replaces that
        // list with its own.
        support = ShellTestSupport.start();
        AccountMemory.getInstance().reset();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Binds port 0 to get a free port from the system, and try-with-resources closes the socket
     * again, so nothing listens on the returned port.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void unreachableAddressIsSkippedAndAnswerReplacesTheWebServer() throws Exception {
        // Another host name than the live server, so the change re-points the services.
        String dead = "localhost:" + closedPort();
        ServersConfig.Servers cached = new ServersConfig.Servers();
        cached.setWeb_server(dead);
        List<String> ips = new ArrayList<>();
        ips.add(dead);
        ips.add(support.address);
        ips.add(com.telnevio.weldefen.main.net.address.ServerAddresses.getMeetingHost());
        cached.setAvailable_ip_list(ips);
        ServersCache.save(cached);
        // The resets come after the save so that memory and the HTTP services rebuild from the new
        // cache; the next assert confirms the base URL now names the dead address.
        ServerInfoMemory.getInstance().reset();
        ServiceFactory.reset();
        assertEquals("http://" + dead, WebUrls.getServerBaseUrl());

        ServerIpLoader.startLoop();
        // A cap over a second is raised to a minute inside idleUntil; the wait ends as soon as the
        // web server equals the live address.
        assertTrue("the second address answered", ShellTestSupport.idleUntil(
                () -> support.address.equals(ServerInfoMemory.getInstance().getWebServer()), 15000));
        // Index 1 is the second cached address, so index 0 was tried and passed over.
        assertEquals(1, ServerIpLoader.ipIndex);
        assertEquals("http://" + support.address, WebUrls.getServerBaseUrl());
        // The re-pointed services still turn the JSON envelope into objects.
        final Object[] answer = new Object[1];
        UpdateRequest.checkUpdate(RuntimeEnvironment.getApplication(),
                new NotLoginCallback<BaseEntity<UpdateInfo>>(null, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<UpdateInfo> entity) {
                        answer[0] = entity;
                    }

                    @Override
                    public void onComplete(BaseEntity<UpdateInfo> entity) {
                        // A null entity is stored as "failed", so the wait still ends and the
                        // instanceof check below reports the failure instead of timing out.
                        answer[0] = entity == null ? "failed" : entity;
                    }
                });
        assertTrue(ShellTestSupport.idleUntil(() -> answer[0] != null, 10000));
        assertTrue("parsed envelope, got " + answer[0], answer[0] instanceof BaseEntity);
    }
}
