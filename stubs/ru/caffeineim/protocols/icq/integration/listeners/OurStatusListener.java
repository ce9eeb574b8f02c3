/*
 * Stand-in for the ICQ client library, which no package registry serves: only the members this
 * library calls, speaking the line protocol of the stand-in server in stubs/icqstandin (LOGIN,
 * XSTATUS, MESSAGE over TCP, UTF-8), not the real ICQ network protocol.
 */
package ru.caffeineim.protocols.icq.integration.listeners;

import ru.caffeineim.protocols.icq.integration.events.LoginErrorEvent;
import ru.caffeineim.protocols.icq.integration.events.StatusEvent;

public interface OurStatusListener {

    void onLogin();

    void onAuthorizationFailed(LoginErrorEvent event);

    void onLogout(Exception e);

    void onStatusResponse(StatusEvent event);
}
