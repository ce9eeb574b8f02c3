/*
 * Stand-in for the ICQ client library, which no package registry serves: only the members this
 * library calls, speaking the line protocol of the stand-in server in stubs/icqstandin (LOGIN,
 * XSTATUS, MESSAGE over TCP, UTF-8), not the real ICQ network protocol.
 */
package ru.caffeineim.protocols.icq.exceptions;

public class ConvertStringException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConvertStringException(String message, Throwable cause) {
        super(message, cause);
    }
}
