/*
 * Stand-in for the ICQ client library, which no package registry serves: only the members this
 * library calls, speaking the line protocol of the stand-in server in stubs/icqstandin (LOGIN,
 * XSTATUS, MESSAGE over TCP, UTF-8), not the real ICQ network protocol.
 */
package ru.caffeineim.protocols.icq.setting.enumerations;

public class XStatusModeEnum {

    private final int xStatus;

    public XStatusModeEnum(int xStatus) {
        this.xStatus = xStatus;
    }

    public int getXStatus() {
        return xStatus;
    }
}
