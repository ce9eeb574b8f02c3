/*
 * Checks how the messenger bean routes by message type. Type 1 goes out as mail to a GreenMail
 * SMTP server, type 2 goes to an IcqStandInServer, and type 7 reaches neither. Each
 * IcqStandInServer prints every message it receives into the shared received buffer, and the tests
 * decide delivery by searching that text. Sends are repeated in deliveredOverIcq until the text
 * appears, so the checks do not depend on when a login completes. The second test uses clients
 * built directly on a second server to show that sends are dropped after a refused login or once
 * the server has closed.
 */
package com.garvirel.commons.beans.messenger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvirel.commons.beans.TestDb;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import icqstandin.IcqStandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BMessengerImplTest {

    static GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
    /**
     * One buffer shared by both servers through autoflushing PrintStreams, so one text check
     * covers every printed message.
     */
    static ByteArrayOutputStream received = new ByteArrayOutputStream();
    static IcqStandInServer icq;
    static IBMessenger messenger;

    @BeforeAll
    static void setUp() throws Exception {
        smtp.start();
        // the account and port that vio-beans.xml names
        icq = new IcqStandInServer(15190, new String[] {"100001:secret"}, new PrintStream(received, true));
        icq.start();
        messenger = TestDb.factory("vio-beans.xml").getMessenger();
    }

    @AfterAll
    static void tearDown() throws Exception {
        smtp.stop();
        icq.close();
    }

    /** Sends over ICQ until the stand-in server has printed the message, for at most five seconds. */
    static boolean deliveredOverIcq(IBMessenger m, String uin, String text) throws Exception {
        // Up to 50 attempts 100 ms apart, about five seconds in all. Each attempt sends again, so
        // the text may be printed more than once; the check only needs it once in the whole
        // buffer.
        for (int i = 0; i < 50; i++) {
            m.sendMessage(uin, 2, "ignored", text);
            if (received.toString().contains("message to " + uin + ": " + text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Builds a messenger outside the factory that logs in as account 100002 to the given port.
     * initialize is called only after every setter.
     */
    static BMessengerImpl direct(int port, String password) {
        BMessengerImpl m = new BMessengerImpl();
        m.setLoginIcqServer("localhost");
        m.setLoginIcqPort(port);
        m.setIcqLogin("100002");
        m.setIcqPassword(password);
        m.initialize();
        return m;
    }

    @Test
    void mailIcqAndOtherTypes() throws Exception {
        messenger.sendMessage("ann@localhost", 1, "Report", "Moved");
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertEquals("Report", smtp.getReceivedMessages()[0].getSubject());

        // A newline and a backslash in the text check that the message is printed unchanged.
        assertTrue(deliveredOverIcq(messenger, "200", "two\nlines \\ here"));

        messenger.sendMessage("300", 7, "Other", "nothing");
        assertEquals(1, smtp.getReceivedMessages().length);
        assertFalse(received.toString().contains("nothing"));
    }

    @Test
    void refusedLoginOrLogoutDropsIcqSends() throws Exception {
        // The second server accepts account 100002 only with the password right.
        IcqStandInServer other = new IcqStandInServer(15191, new String[] {"100002:right"}, new PrintStream(received, true));
        other.start();
        BMessengerImpl refused = direct(15191, "wrong");
        // Gives the refused login time to finish before the send that must be dropped.
        Thread.sleep(300);
        refused.sendMessage("400", 2, "s", "refused");

        BMessengerImpl loggedIn = direct(15191, "right");
        assertTrue(deliveredOverIcq(loggedIn, "400", "before"));
        // After the server closes, ten sends are made over about a second; none of them may appear
        // in the buffer.
        other.close();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            loggedIn.sendMessage("400", 2, "s", "after");
        }
        assertFalse(received.toString().contains("refused"));
        assertFalse(received.toString().contains("after"));
    }
}
