/*
 * Sends a message either by email, through the injected mailer, or over ICQ, through an Oscar
 * connection, chosen by a numeric address type. Setters supply the ICQ login, password, server and
 * port, and initialize must run after them to open the connection. The login result arrives later
 * through the inner listener, which sets a volatile flag that sendMessage checks before each ICQ
 * send. Failures from either channel are logged and rethrown as BMessengerException.
 */
package com.garvirel.commons.beans.messenger;

import com.garvirel.commons.beans.CommonsBeansException;
import com.garvirel.commons.beans.mail.IBMail;

import java.util.Calendar;

import org.apache.log4j.Logger;

import ru.caffeineim.protocols.icq.core.OscarConnection;
import ru.caffeineim.protocols.icq.exceptions.ConvertStringException;
import ru.caffeineim.protocols.icq.integration.OscarInterface;
import ru.caffeineim.protocols.icq.integration.events.LoginErrorEvent;
import ru.caffeineim.protocols.icq.integration.events.StatusEvent;
import ru.caffeineim.protocols.icq.integration.listeners.OurStatusListener;
import ru.caffeineim.protocols.icq.setting.enumerations.XStatusModeEnum;

/**
 * Бизнес компонент - создание и отсылка различных сообщений - ICQ, JABBER и т.д.
 */
public class BMessengerImpl implements IBMessenger {
    private Logger log = Logger.getLogger(BMessengerImpl.class);

    /**
     * Null by default; it must be set before a type 1 (email) message is sent.
     */
    private IBMail mailer = null;
    private String loginIcqServer = "login.icq.com";
    private int loginIcqPort = 5190;

    private String icqLogin;
    private String icqPassword;

    /**
     * Set only by the status listener: true after a successful login, false again after a logout.
     */
    private volatile boolean icqClientInitialized = false;

    /**
     * Created in initialize and shared with the listener, which closes it on logout.
     */
    private OscarConnection con;

    public BMessengerImpl() {
    }

    public void initialize()
    {

        try
        {
            // Reads the current server, port and credential fields, so the setters must run first;
            // a repeated call replaces con with a new connection.
            this.con = new  OscarConnection(loginIcqServer,loginIcqPort,icqLogin,icqPassword);
            con.addOurStatusListener(new StatusListener());

            // The flag is not set here but only in onLogin, so ICQ sends stay disabled until that
            // callback fires.
            con.connect();
        }
        catch (Exception e)
        {
            // A failure is only logged; email still works, and ICQ sends are skipped because the
            // flag stays false.
            log.error("Could not initialize ICQ client",e);
        }
    }

    public void sendMessage(String address, int addressTypeId, String subject, String text) throws BMessengerException {
        // Millisecond timestamp that tags this call's error log lines so they can be matched.
        long methodId = Calendar.getInstance().getTimeInMillis();
        String logString = new StringBuffer()
                .append("sendMessage called, ")
                .append("address = ").append(address)
                .append("addressTypeId = ").append(addressTypeId)
                .append("subject = ").append(subject)
                .append("text = ").append(text)
                .toString();
        log.debug(logString);

        try {
            // For example, 1 sends mail, 2 sends ICQ, and any other id such as 3 returns without
            // sending or throwing.
            switch (addressTypeId) {
                case 1:
                    //E-MAIL
                    mailer.sendMail(address, subject, text);
                    break;
                case 2:
                    //ICQ
                    if(!icqClientInitialized)
                        log.error("WARNING! Could not send message, because ICQ client is not initialized");
                    else
                        OscarInterface.sendExtendedMessage(con,address,text);
                    break;
                default:
                    break;
            }

        } catch (CommonsBeansException e) {
            log.error(new StringBuffer()
                    .append("Could not sendMessage, methodId = ").append(methodId)
                    .toString(), e);
            // Keeps the mail failure's error code, message key and text for the caller.
            throw new BMessengerException(e.getErrorCode(), e.getMessageKey(), e.getMessageText());
        } catch (ConvertStringException e) {
            log.error(new StringBuffer()
                    .append("Could not sendMessage, methodId = ").append(methodId)
                    .toString(), e);
            // For example, code "icq.send.message.error" with key
            // "icq.send.message.error.could-not-send-message.text", and the library's message as
            // text.
            throw new BMessengerException("icq.send.message.error", new StringBuffer().append("icq.send.message.error").append(".could-not-send-message.text").toString(), e.getMessage());
        }
    }

    /**
     * An inner class so that it can write the outer flag and use con.
     */
    private class StatusListener implements OurStatusListener
    {
        @Override
        public void onAuthorizationFailed(LoginErrorEvent event)
        {
            log.error(new StringBuffer("ICQ client could not login, message =").append(event.getErrorMessage()));
        }

        @Override
        public void onLogin()
        {
            log.debug("ICQ client logged in successfully");
            // From here sendMessage may use the connection, until a logout.
            icqClientInitialized = true;
            OscarInterface.changeXStatus(con, new XStatusModeEnum(6));
        }

        @Override
        public void onLogout(Exception e)
        {
            // Later ICQ sends are dropped, as before a login.
            icqClientInitialized = false;
            con.close();
        }

        @Override
        public void onStatusResponse(StatusEvent event)
        {
            //nothing to do
        }
    }



    /**
     * @return the mailer
     */
    public IBMail getMailer() {
        return mailer;
    }

    /**
     * @param mailer the mailer to set
     */
    public void setMailer(IBMail mailer) {
        this.mailer = mailer;
    }

    public String getIcqLogin()
    {
        return icqLogin;
    }

    public void setIcqLogin(String icqLogin)
    {
        this.icqLogin = icqLogin;
    }

    public String getIcqPassword()
    {
        return icqPassword;
    }

    public void setIcqPassword(String icqPassword)
    {
        this.icqPassword = icqPassword;
    }

    public int getLoginIcqPort()
    {
        return loginIcqPort;
    }

    public void setLoginIcqPort(int loginIcqPort)
    {
        this.loginIcqPort = loginIcqPort;
    }

    public String getLoginIcqServer()
    {
        return loginIcqServer;
    }

    public void setLoginIcqServer(String loginIcqServer)
    {
        this.loginIcqServer = loginIcqServer;
    }
}
