/*
 * Sends mail through the IBMail bean to a GreenMail SMTP server on its test port. setUp starts the
 * server, resets the vio database and takes the bean from the factory built on vio-beans.xml, so
 * the bean's SMTP settings come from that file. The first test checks each send form in turn and
 * finds each message by its subject. received matches messages by subject against a running total
 * kept in count. The second test builds a BMailImpl by hand, aimed at a port where nothing
 * listens, to reach the error path.
 */
package com.garvirel.commons.beans.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvirel.commons.beans.TestDb;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BMailImplTest {

    static GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
    static IBMail mail;

    @BeforeAll
    static void setUp() throws Exception {
        smtp.start();
        TestDb.reset("vio");
        mail = TestDb.factory("vio-beans.xml").getMail();
    }

    @AfterAll
    static void tearDown() {
        smtp.stop();
    }

    /**
     * Running total of messages the server should hold; received raises it by one per call. So
     * received may only follow a send that really delivers, and the failing send at the end of the
     * first test is never followed by received.
     */
    static int count;

    /** The message the server has received with this subject, waited for. */
    static MimeMessage received(String subject) throws Exception {
        // Waits up to five seconds until the server holds count messages in total; the third call,
        // for example, waits for three.
        assertTrue(smtp.waitForIncomingEmail(5000, ++count));
        // Every received message is searched, so the order in which messages arrive does not
        // matter.
        for (MimeMessage m : smtp.getReceivedMessages()) {
            if (subject.equals(m.getSubject())) {
                return m;
            }
        }
        throw new AssertionError("no message " + subject);
    }

    @Test
    void everyFormReachesTheServer() throws Exception {
        mail.sendMail("ann@localhost", "Plain", "Hello");
        MimeMessage message = received("Plain");
        assertEquals("ann@localhost", message.getAllRecipients()[0].toString());
        assertEquals("Hello", GreenMailUtil.getBody(message));

        File file = File.createTempFile("scan", ".txt");
        Files.writeString(file.toPath(), "scanned");
        mail.sendMail("bob@localhost", file, "Scan", "See attached");
        // The attachment form arrives as a multipart message: part 0 is the text and part 1 is the
        // file under its temporary name.
        Multipart parts = (Multipart) received("Scan").getContent();
        assertEquals("See attached", parts.getBodyPart(0).getContent());
        assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
        assertEquals("scanned", GreenMailUtil.getBody(parts.getBodyPart(1)));

        mail.sendHtmlMail("ann@localhost", "<b>Bold</b>", "Html");
        message = received("Html");
        assertTrue(message.isMimeType("text/html"));
        assertEquals("<b>Bold</b>", message.getContent());

        // The value returned by exec is used as the new account's id, and sendMail(id, ...) mails
        // the address stored in that row.
        long id = TestDb.exec("vio", "insert into account_usr(login, password, account_type_id, email) values ('c', 'eA==', 2, 'cid@localhost')");
        mail.sendMail(id, "To user", "Yours");
        assertEquals("cid@localhost", received("To user").getAllRecipients()[0].toString());
        // No account exists with id + 1 after the reset, so the send fails with BMailException and
        // reaches no server.
        assertThrows(BMailException.class, () -> mail.sendMail(id + 1, "To nobody", "x"));
        // Four messages in total, which shows the failed send added none.
        assertEquals(4, smtp.getReceivedMessages().length);
    }

    @Test
    void unreachableServerGivesMailException() {
        BMailImpl unreachable = new BMailImpl();
        // One above GreenMail's SMTP test port; nothing listens there in this test, so connecting
        // fails.
        unreachable.setSmtpPort(ServerSetupTest.SMTP.getPort() + 1);
        unreachable.setFrom("vio@localhost");
        BMailException e = assertThrows(BMailException.class, () -> unreachable.sendMail("ann@localhost", "s", "t"));
        // The failure must keep the underlying exception as its cause and carry the error code
        // mail.error.
        assertNotNull(e.getCause());
        assertEquals("mail.error", e.getErrorCode());
    }
}
