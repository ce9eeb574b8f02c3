/*
 * Stand-in for the ICQ client library, which no package registry serves: only the members this
 * library calls, speaking the line protocol of the stand-in server in stubs/icqstandin (LOGIN,
 * XSTATUS, MESSAGE over TCP, UTF-8), not the real ICQ network protocol.
 */
package ru.caffeineim.protocols.icq.integration.events;

public class LoginErrorEvent {

    private final String errorMessage;

    public LoginErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
