/*
 * Stand-in for the ICQ client library, which no package registry serves: only the members this
 * library calls, speaking the line protocol of the stand-in server in stubs/icqstandin (LOGIN,
 * XSTATUS, MESSAGE over TCP, UTF-8), not the real ICQ network protocol.
 */
package ru.caffeineim.protocols.icq.integration;

import java.io.IOException;

import ru.caffeineim.protocols.icq.core.OscarConnection;
import ru.caffeineim.protocols.icq.exceptions.ConvertStringException;
import ru.caffeineim.protocols.icq.setting.enumerations.XStatusModeEnum;

public class OscarInterface {

    /** Sends a message to a uin; the text travels on one line, with \\ and line breaks escaped. */
    public static void sendExtendedMessage(OscarConnection con, String uin, String text) throws ConvertStringException {
        try {
            con.send("MESSAGE " + uin + " " + text.replace("\\", "\\\\").replace("\n", "\\n"));
        } catch (IOException e) {
            throw new ConvertStringException("Could not send message to " + uin, e);
        }
    }

    /** Sets the extended status; a connection that is gone is left as it is. */
    public static void changeXStatus(OscarConnection con, XStatusModeEnum status) {
        try {
            con.send("XSTATUS " + status.getXStatus());
        } catch (IOException e) {
            // the logout listener is told when the connection is gone
        }
    }
}
