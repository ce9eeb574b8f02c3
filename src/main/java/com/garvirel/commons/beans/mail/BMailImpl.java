/*
 * Sends plain-text, attachment and HTML mail through Jakarta Mail. The user-id overload first
 * reads the address from the database, then hands it to the plain-text send. Each send builds a
 * fresh Session from the current host and port, sets the sender from from, the recipients parsed
 * from to and a UTF-8 subject, and then calls Transport.send. Mail and file errors are logged and
 * rethrown through failure as a BMailException, while a database error in the lookup gets its own
 * codes. Only the user-id overload uses dataSource.
 */
package com.garvirel.commons.beans.mail;

import com.garvirel.utils.db.CommonOperations;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * Sends mail through an SMTP server; a user's address is read from account_usr.email.
 */
public class BMailImpl implements IBMail {

    private static Logger log = Logger.getLogger(BMailImpl.class);

    private BasicDataSource dataSource = null;
    /**
     * With no setter call, mail goes to port 25 on the local host.
     */
    private String smtpHost = "localhost";
    private int smtpPort = 25;
    private String from;

    public void sendMail(String to, String subject, String text) throws BMailException {
        try {
            MimeMessage message = newMessage(to, subject);
            // setText with a charset makes a text/plain part encoded as UTF-8.
            message.setText(text, "UTF-8");
            send(message);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void sendMail(String to, File attachment, String subject, String text) throws BMailException {
        try {
            MimeMessage message = newMessage(to, subject);
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            MimeBodyPart file = new MimeBodyPart();
            // attachFile reads the file from disk, so a missing or unreadable file surfaces as the
            // IOException caught below.
            file.attachFile(attachment);
            // The text part comes first, so mail readers show it as the body with the file after
            // it.
            message.setContent(new MimeMultipart(body, file));
            send(message);
        } catch (MessagingException | IOException e) {
            throw failure(e);
        }
    }

    public void sendHtmlMail(String to, String html, String subject) throws BMailException {
        try {
            MimeMessage message = newMessage(to, subject);
            message.setContent(html, "text/html; charset=UTF-8");
            send(message);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    private static final String GET_USER_EMAIL = "select email from account_usr where id = ?";

    public void sendMail(long userId, String subject, String text) throws BMailException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        String to = null;
        try {
            conn = dataSource.getConnection();
            pstmt = conn.prepareStatement(GET_USER_EMAIL);
            pstmt.setLong(1, userId);
            ResultSet rs = pstmt.executeQuery();
            // Only the first row is read; with no row, or a NULL email, to stays null and the
            // check below throws.
            if (rs.next()) {
                to = rs.getString(1);
            }
        } catch (SQLException e) {
            // conn is still null here when getConnection itself failed, and the helper then does
            // nothing.
            CommonOperations.rollbackConnection(conn);
            throw new BMailException("application.internal-subd-error",
                    "application.internal-subd-error.get-user-email", e.getMessage(), e);
        } finally {
            CommonOperations.closeStatement(pstmt);
            CommonOperations.closeConnection(conn);
        }
        if (to == null) {
            throw new BMailException("mail.error", "mail.error.no-user-email.message", "No e-mail address for user " + userId);
        }
        // The send starts only after the connection is closed, so no database connection is held
        // during the SMTP exchange.
        sendMail(to, subject, text);
    }

    private MimeMessage newMessage(String to, String subject) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        // Both timeouts are in milliseconds: ten seconds to connect and ten for each read, so an
        // unreachable server fails instead of hanging.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(from));
        // parse accepts a comma-separated list, so to may name several recipients; a malformed
        // address throws AddressException, which is a MessagingException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject, "UTF-8");
        return message;
    }

    private void send(MimeMessage message) throws MessagingException {
        Transport.send(message);
        // Runs only after Transport.send returned, so this log line marks a mail accepted for
        // sending.
        log.debug("mail sent to " + InternetAddress.toString(message.getAllRecipients()));
    }

    /**
     * Returns rather than throws, so each catch reads throw failure(e) and visibly ends there.
     */
    private static BMailException failure(Exception e) {
        log.error("Could not send mail", e);
        return new BMailException("mail.error", "mail.error.could-not-send.message", e.getMessage(), e);
    }

    public BasicDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(BasicDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
