package com.nordevan.pellaro.activity.email;

import com.icegreen.greenmail.util.GreenMail;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/**
 * The mail tests' set-up: the server stand-in, the permissions answered yes and GreenMail (ChatTestSupport
 * .startMailServer); after each test the opened screens close before GreenMail stops.
 */
public abstract class MailTestBase {

    protected ChatTestSupport support;
    protected GreenMail mail;

    @Before
    public void startServers() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
        mail = ChatTestSupport.startMailServer();
    }

    @After
    public void stopServers() throws Exception {
        support.closeOpened();
        ChatTestSupport.stopMailServer(mail);
        support.stop();
    }

    /** The mailbox mira@127.0.0.1 (password mailpass1) at GreenMail, as a finished setup has it. */
    static MailAccount miraMailbox() {
        MailAccount account = new MailAccount();
        account.setUserName("mira@127.0.0.1");
        account.setPassword("mailpass1");
        account.setFetcherServerHost("127.0.0.1");
        account.setFetcherServerPort("993");
        account.setFetcherServerSSL(1);
        account.setSenderServerHost("127.0.0.1");
        account.setSenderServerPort("465");
        account.setSenderServerSSL(1);
        account.setValidatePassed(true);
        return account;
    }

    /** The mailbox kept as a finished setup keeps it. */
    static void keepMiraMailbox() {
        EmailManager.saveMailAccount(miraMailbox(), true);
    }

    /**
     * The mailbox screen of the stored mailbox (none: it starts the setup), as the Workbench tab's E-mail item starts
     * it (BaseAppsGroupFragment.clickInternalAppItem, app 1050).
     */
    EmailBoxActivity openInbox() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return support.open(EmailBoxActivity.class,
                EmailBoxActivity.createIntent(app, com.nordevan.pellaro.config.SessionConfig.getEmailAccount(app)));
    }

    /** The stored mailbox's server turns slow: its answers wait until the latch opens. */
    static void slowMailbox(CountDownLatch answer) throws java.io.IOException {
        MailAccount slow = EmailManager.getCurrentAccount(false);
        slow.setFetcherServerPort(String.valueOf(ChatTestSupport.slowRelay(993, answer)));
        EmailManager.saveMailAccount(slow, false);
    }

    /** Whether the mail job on the thread of this name has ended (waits for it). */
    static boolean ended(String job) {
        return ChatTestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> job.equals(t.getName())), 60000);
    }
}
